<#-- the header of both drivers declares the ISRs when the model uses interrupts -->
<#include "/zalrotec/templates/noninterrupt/template_h.h">
