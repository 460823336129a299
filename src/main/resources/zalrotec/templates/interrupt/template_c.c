<#assign m = moduleName n = model.instanceNumber>
/* ${m} synchronous driver (interrupt, buffered), generated */
#include <xc.h>
#include "${m?lower_case}.h"

#define ${m}_TX_BUFFER_SIZE ${model.transmitBufferSize}
#define ${m}_RX_BUFFER_SIZE ${model.receiveBufferSize}

static volatile uint16_t txHead, txTail, txRemaining;
static volatile uint8_t txBuffer[${m}_TX_BUFFER_SIZE];
static volatile uint16_t rxHead, rxTail, rxCount;
static volatile uint8_t rxBuffer[${m}_RX_BUFFER_SIZE];

<#list model.initializers as init>
<#if init.comment?has_content>/* ${init.comment} */
</#if>
void ${m}_${init.name}(void)
{
    PIE3bits.RC${n}IE = 0;
    PIE3bits.TX${n}IE = 0;
<#list init.registers as r>
    ${r.name} = ${r.value};<#if r.comment??> // ${r.comment}</#if>
</#list>
    txHead = 0;
    txTail = 0;
    txRemaining = ${m}_TX_BUFFER_SIZE;
    rxHead = 0;
    rxTail = 0;
    rxCount = 0;
<#if model.usesInterrupt("RCI")>
    PIE3bits.RC${n}IE = 1;
</#if>
}

</#list>
uint8_t ${m}_Read(void)
{
    uint8_t rxData;
    while(0 == rxCount)
    {
    }
    rxData = rxBuffer[rxTail++];
    if(rxTail >= ${m}_RX_BUFFER_SIZE)
    {
        rxTail = 0;
    }
    PIE3bits.RC${n}IE = 0;
    rxCount--;
    PIE3bits.RC${n}IE = 1;
    return rxData;
}

void ${m}_Write(uint8_t txData)
{
    while(0 == txRemaining)
    {
    }
    if(0 == PIE3bits.TX${n}IE)
    {
        TX${n}REG = txData;
    }
    else
    {
        PIE3bits.TX${n}IE = 0;
        txBuffer[txHead++] = txData;
        if(txHead >= ${m}_TX_BUFFER_SIZE)
        {
            txHead = 0;
        }
        txRemaining--;
    }
<#if model.usesInterrupt("TXI")>
    PIE3bits.TX${n}IE = 1;
</#if>
}

void ${m}_Transmit_ISR(void)
{
    if(txRemaining < ${m}_TX_BUFFER_SIZE)
    {
        TX${n}REG = txBuffer[txTail++];
        if(txTail >= ${m}_TX_BUFFER_SIZE)
        {
            txTail = 0;
        }
        txRemaining++;
    }
    else
    {
        PIE3bits.TX${n}IE = 0;
    }
}

void ${m}_Receive_ISR(void)
{
    if(RC${n}STAbits.OERR)
    {
        RC${n}STAbits.CREN = 0;
        RC${n}STAbits.CREN = 1;
    }
    rxBuffer[rxHead++] = RC${n}REG;
    if(rxHead >= ${m}_RX_BUFFER_SIZE)
    {
        rxHead = 0;
    }
    rxCount++;
}
<#include "/zalrotec/templates/stdio.ftl">
