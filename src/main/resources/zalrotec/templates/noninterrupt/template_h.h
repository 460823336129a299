<#assign m = moduleName>
/* ${m} synchronous driver (<#if model.useInterrupt>interrupt, buffered<#else>blocking</#if>), generated */
#ifndef ${m}_H
#define ${m}_H

#include <stdint.h>

<#list model.initializers as init>
void ${m}_${init.name}(void);
</#list>
uint8_t ${m}_Read(void);
void ${m}_Write(uint8_t txData);
<#if model.useInterrupt>
void ${m}_Receive_ISR(void);
void ${m}_Transmit_ISR(void);
</#if>

#endif
