// Stand-in for the code-configurator host: the configuration of a USART mode, with its instance
// number, the stdio choice and the software buffer sizes (8 bytes until set).
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

public class USARTDefaultModel extends ModuleConfigurationModel
{
    private static final String DEFAULT_BUFFER_SIZE = "8";

    private final String instanceNumber;
    private boolean useStdio;
    private String receiveBufferSize = DEFAULT_BUFFER_SIZE;
    private String transmitBufferSize = DEFAULT_BUFFER_SIZE;

    public USARTDefaultModel(String name, String instanceNumber)
    {
        super(name);
        this.instanceNumber = instanceNumber;
    }

    public String getInstanceNumber() { return instanceNumber; }
    public boolean getUseStdio() { return useStdio; }
    public void setUseStdio(boolean useStdio) { this.useStdio = useStdio; }
    public String getReceiveBufferSize() { return receiveBufferSize; }
    public void setReceiveBufferSize(int size) { receiveBufferSize = Integer.toString(size); }
    public String getTransmitBufferSize() { return transmitBufferSize; }
    public void setTransmitBufferSize(int size) { transmitBufferSize = Integer.toString(size); }

    public void resetBuffers()
    {
        receiveBufferSize = DEFAULT_BUFFER_SIZE;
        transmitBufferSize = DEFAULT_BUFFER_SIZE;
    }

    /** The mode is left: the interrupts it used go with it. */
    public void cleanUp()
    {
        clearUsedInterrupts();
    }
}
