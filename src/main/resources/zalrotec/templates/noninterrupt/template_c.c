<#assign m = moduleName n = model.instanceNumber>
/* ${m} synchronous driver (blocking), generated */
#include <xc.h>
#include "${m?lower_case}.h"

<#list model.initializers as init>
<#if init.comment?has_content>/* ${init.comment} */
</#if>
void ${m}_${init.name}(void)
{
<#list init.registers as r>
    ${r.name} = ${r.value};<#if r.comment??> // ${r.comment}</#if>
</#list>
}

</#list>
uint8_t ${m}_Read(void)
{
    while(!PIR3bits.RC${n}IF)
    {
    }
    if(RC${n}STAbits.OERR)
    {
        RC${n}STAbits.CREN = 0;
        RC${n}STAbits.CREN = 1;
    }
    return RC${n}REG;
}

void ${m}_Write(uint8_t txData)
{
    while(!TX${n}STAbits.TRMT)
    {
    }
    TX${n}REG = txData;
}
<#include "/zalrotec/templates/stdio.ftl">
