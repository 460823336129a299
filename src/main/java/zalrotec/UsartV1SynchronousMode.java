/*
 * Configures an EUSART peripheral in synchronous mode for a code-generator plug-in, keeping a list
 * of register initializers in a USARTDefaultModel and showing the selected one in a
 * UsartV1SynchronousViewer. enableMode builds the default initializer, the viewer and the pin,
 * stdio and interrupt state, and cleanUp undoes each of those steps. Viewer edits arrive through
 * viewerChanged and clock changes arrive through pcgSettingChanged. Both paths rewrite initializer
 * options and, through the codeGenerated flag, put the module back on the generate list. The five
 * extra settings that getSaveConfiguration stores are read back by reloadConfiguration under the
 * same keys. computeBaudRateErrorSync turns the baud setting into SPBRG/SPBRGH values and a
 * percentage error.
 */
package zalrotec;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.modules.models.USARTDefaultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for viewer events, module events, PCG setting events and the shared
 * "stdio" property, and registers itself for each of these only in enableMode.
 */
public class UsartV1SynchronousMode extends
        ModuleMode implements ViewerEventListener,
ModuleEventListener, PropertyChangeListener
{
    public static final boolean     ON              = true;
    public static final boolean     OFF             = false;
    public static final boolean     SET = true;
    public static final boolean     RESET = false;
                        
    /**
     * Register bit aliases, passed to setOptionByAlias and getOptionByAlias on an Initializer to
     * read or write individual register fields.
     */
    public static final String      TX9 = "TX9";
    public static final String      RX9 = "RX9";
    public static final String      SYNC_MODE = "SYNC";
    public static final String      USART_MODE = "CSRC"; 
    public static final String      CLOCK_POLARITY = "SCKP";
    public static final String      CONTINUOUS_RECEIVE = "CREN";
    public static final String      SINGLE_RECEIVE = "SREN";
    public static final String      WAKE_UP_ENABLE = "WUE";
    public static final String      ADDRESS_DETECT = "ADDEN";
    public static final String      AUTOBAUD_DETECT = "ABDEN";
    
    /**
     * Option values stored under the aliases above. The TX and RX 9-bit and 8-bit values are the
     * same strings, so either pair can be compared with either alias.
     */
    public static final String      USART_MODULE_MASTER = "master_mode";
    public static final String      USART_MODULE_SLAVE = "slave_mode";

    public static final String      USART_MODE_SYNCHRONOUS = "synchronous";
    public static final String      USART_MODE_ASYNCHRONOUS = "asynchronous";
    public static final String      USART_CLOCK_NON_INVERTED = "async_noninverted_sync_fallingedge";
    public static final String      USART_CLOCK_INVERTED = "async_inverted_sync_risingedge";
    public static final String      USART_INTERRUPT = "interrupt";

    public static final String      USART_TX_9BITS = "9-bit";
    public static final String      USART_TX_8BITS = "8-bit";

    public static final String      USART_RX_9BITS = "9-bit";
    public static final String      USART_RX_8BITS = "8-bit";

    public static final String      USART_ENABLE = "SPEN";
    public static final String      USART_TX_ENABLE = "TXEN";

    /**
     * "enabled" is also the value written under the SPEN alias when a new initializer is created,
     * and the value viewerChanged checks for when the interrupt setting is turned on.
     */
    public static final String      USART_CONTINUOUS_RECEIVE_ENABLED = "enabled";
    public static final String      USART_CONTINUOUS_RECEIVE_DISABLED = "disabled";
    
    public static final String      USART_BRG16_SETTING = "BRG16";
    public static final String      USART_BRG16_16 = "16bit_generator";
    public static final String      USART_BRG16_8 = "8bit_generator";

    /**
     * Key of the per-initializer additional setting that holds the requested baud rate as a
     * decimal string. It is not a register alias.
     */
    public static final String      BAUD_RATE_SETTING = "baudrateSetting";
    /**
     * Not final. The constructor assigns it, so it holds the low-byte register alias chosen by the
     * most recently constructed instance.
     */
    public static String            BAUD_RATE_LOW;
    public static final String      BAUD_RATE_HIGH = "SPBRGH";
    public static final String      DEFAULT_BAUDRATE = "9600";

    public static final String      USE_STDIO = "stdio";

    public static final String      INPUT_BUFFER_SIZE = "inputBuffer";
    public static final String      OUTPUT_BUFFER_SIZE = "outputBuffer";

    // Pin Alerts
    private static final int ALERT_ID_NO_RX_PIN = 0;
    /**
     * Each pin has its own alert ID, so removing the CK alert leaves a pending DT alert in place,
     * and the reverse also holds.
     */
    private static final String ALERT_MESSAGE_NO_RX_PIN = "The DT pin is not allocated to this module";
    private static final int ALERT_ID_NO_TX_PIN = 1;
    private static final String ALERT_MESSAGE_NO_TX_PIN = "The CK pin is not allocated to this module";

    /**
     * Interrupt source names, display labels and ISR function names passed together to
     * addToIntSrcList. The source names are also the keys getSaveConfiguration uses for the saved
     * interrupt flags.
     */
    public static final String INTERRUPT_TRANSMIT = "TXI";
    public static final String INTERRUPT_RECEIVE = "RCI";
    public static final String INTERRUPT_TRANSMIT_FUNCTION = "Transmit_ISR";
    public static final String INTERRUPT_TRANSMIT_DISPLAY = "Byte Transmitted";
    public static final String INTERRUPT_RECEIVE_FUNCTION = "Receive_ISR";
    public static final String INTERRUPT_RECEIVE_DISPLAY = "Byte Received";


    /**
     * Created once in the constructor and kept for the life of the mode. cleanUp calls its cleanUp
     * but does not replace it.
     */
    private USARTDefaultModel model;
    /**
     * Rebuilt on every enableMode and set to null by cleanUp, so methods that use it assume the
     * mode is enabled.
     */
    private UsartV1SynchronousViewer               viewer;

    /**
     * Pins currently held by this mode, or null when not allocated. They are filled by setTxPin
     * and setRxPin and cleared on deallocation or cleanUp.
     */
    private Pin txPin;
    private Pin rxPin;
    /**
     * Set true after a successful generation. Any later edit other than an initializer selection
     * resets it to false and puts the module back on the generate list.
     */
    private boolean codeGenerated = false;

    /**
     * The instance number is the module name with the "EUSART" or "USART" prefix removed. For
     * example, "EUSART2" gives "2" and a plain "USART" gives the empty string, which then appears
     * in pin names such as "CK2" or "CK".
     */
    public UsartV1SynchronousMode(Module moduleBase)
    {
        //The text displayed in the modes combo box.
        super(moduleBase, "EUSART driver (Blocking/Non-Blocking)");
        
        String instanceNumber = "";
        if (moduleBase.getModuleName().contains("EUSART"))
            instanceNumber = moduleBase.getModuleName().replaceAll("EUSART", "");
        else
            instanceNumber = moduleBase.getModuleName().replaceAll("USART", "");
        
        model = new USARTDefaultModel("EUSART Synchronous (SYNC)", instanceNumber);
        // Devices whose module data has an SPBRGL alias use it for the low baud byte. All other
        // devices fall back to SPBRG.
        BAUD_RATE_LOW = (moduleBase.getModuleData().containsSettingByAlias("SPBRGL") ? "SPBRGL" : "SPBRG");
    }

    /**
     * Creates a new initializer with the given name. 
     */
    private void addNewInitializer(String initializerName)
    {
        //set an initializer using default settings
        Initializer init = new Initializer(initializerName);
        // The initializer gets one register interface for every register in the module data, so
        // every register alias can be set on it afterwards.
        ModuleData moduleData = super.getModuleData();

        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while(registersIterator.hasNext())
        {
            init.add(registersIterator.next().getRegisterInterface());
        }
        
        // Each new initializer starts in synchronous mode with the serial port enabled and a 9600
        // baud default. The SPBRG values are filled in later by computeBaudRateErrorSync when the
        // initializer is displayed.
        init.setOptionByAlias(UsartV1SynchronousMode.SYNC_MODE, UsartV1SynchronousMode.USART_MODE_SYNCHRONOUS);
        init.setOptionByAlias(UsartV1SynchronousMode.USART_ENABLE, UsartV1SynchronousMode.USART_CONTINUOUS_RECEIVE_ENABLED);
        init.setAdditionalSetting(UsartV1SynchronousMode.BAUD_RATE_SETTING, UsartV1SynchronousMode.DEFAULT_BAUDRATE);
        
        model.addInitializer(init);
        // The new initializer is last in the list, so size-1 selects the one just added.
        int initIndex = model.getInitializers().size()-1;
        model.setSelectedInitializer(initIndex);
    }

    /**
     * Matches the allocated pin by function name, checking the CK name before the DT name, and
     * clears the matching alert. It returns null in every case.
     */
    public String pinAllocated(Pin pin)
    {
        // With instance "1", a pin whose function name contains "CK1" becomes the TX (clock) pin,
        // and the method returns without testing DT.
        String txPinName = "CK" + model.getInstanceNumber();
        if (pin.getFunctionName().contains(txPinName))
        {
            setTxPin(pin, txPinName);
            removeAlert(ALERT_ID_NO_TX_PIN);
            return null;
        }
        
        String rxPinName = "DT" + model.getInstanceNumber();
        if (pin.getFunctionName().contains(rxPinName))
        {
            setRxPin(pin, rxPinName);
            removeAlert(ALERT_ID_NO_RX_PIN);
        }
        return null;
    }

    /**
     * Only a pin this mode currently holds raises an alert. Any other pin is ignored.
     */
    public void pinDeallocated(Pin pin)
    {
        if (pin.equals(txPin))
        {
            reportAlert(ALERT_ID_NO_TX_PIN, ALERT_MESSAGE_NO_TX_PIN);
            txPin = null;
        }
        else if (pin.equals(rxPin))
        {
            reportAlert(ALERT_ID_NO_RX_PIN, ALERT_MESSAGE_NO_RX_PIN);
            rxPin = null;
        }
    }

    public ModeContainer getViewer(){
        return viewer;
    }

    /**
     * Order matters: the initializer list must be non-empty before the viewer is built from it,
     * and the viewer must exist before displayCurrentInitializer, the stdio calls and the
     * interrupt calls use it.
     */
    public void enableMode()
    {
        /*  everything we need to start the viewer */
        if (model.getInitializers().isEmpty()) 
           addNewInitializer("InitializerDefault");
           
        /* the default initializer */
        model.setSelectedInitializer(0);

        // A fresh viewer is created on each enable, so all of its state is pushed again from the
        // model below.
        viewer = new UsartV1SynchronousViewer(model.getInitializers());
        viewer.addViewerListener(this);
        viewer.setName(getModuleName());

        // Pins already held, for example after reloadConfiguration, are kept. Otherwise each pin
        // is requested only if the manager reports it available, and an alert is raised if it is
        // not.
        if (txPin == null)
        {
            String txPinName = "CK" + model.getInstanceNumber();
            if (PCGManager.getManager().isPinAvailable(txPinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(txPinName, moduleBase);
                setTxPin(pin, txPinName);
            }
            else
                reportAlert(ALERT_ID_NO_TX_PIN, ALERT_MESSAGE_NO_TX_PIN);
        }
        if (rxPin == null)
        {
            String rxPinName = "DT" + model.getInstanceNumber();
            if (PCGManager.getManager().isPinAvailable(rxPinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(rxPinName, moduleBase);
                setRxPin(pin, rxPinName);
            }
            else
                reportAlert(ALERT_ID_NO_RX_PIN, ALERT_MESSAGE_NO_RX_PIN);
        }
        //update the graphical interface as necessary
        displayCurrentInitializer();
        // The PCG listener lets clock changes reach pcgManagerActionPerformed so the baud
        // registers are recomputed.
        PCGManager.getManager().addPCGListener(this);
        // The "stdio" property holds the name of the module that has claimed stdio. If any owner
        // is already recorded, this mode turns stdio off and greys out the option. Otherwise it
        // offers the option and claims the property if its model already uses stdio.
        if (PCGManager.getManager().getProperty(UsartV1SynchronousMode.USE_STDIO) != null){
        	viewer.enableUseStdio(false);
        	model.setUseStdio(false);
        	viewer.setUseStdio(false);
        }else {
        	boolean useStdio = model.getUseStdio();
        	viewer.enableUseStdio(true);
        	viewer.setUseStdio(useStdio);
        	if (useStdio)
        		PCGManager.getManager().putProperty(UsartV1SynchronousMode.USE_STDIO, getModuleName(), moduleBase);
        }
        
        // Registered after the initial stdio decision, so propertyChange handles only later claims
        // and releases by other modules.
        PCGManager.getManager().addPropertyChangeListener(UsartV1SynchronousMode.USE_STDIO, this);

        
        // The interrupt state from the model sets the checkbox and buffer fields, and when it is
        // on, both RCI and TXI are registered as interrupt sources again.
        boolean state = model.getUseInterrupt();
        viewer.setUsartInterrupt(state);
        viewer.enableBufferFields(state);
        viewer.setReceiveBufferSize(model.getReceiveBufferSize());
        viewer.setTransmitBufferSize(model.getTransmitBufferSize());

        if (state)
        {
           addToIntSrcList(INTERRUPT_RECEIVE, INTERRUPT_RECEIVE_DISPLAY, INTERRUPT_RECEIVE_FUNCTION);
           addToIntSrcList(INTERRUPT_TRANSMIT, INTERRUPT_TRANSMIT_DISPLAY, INTERRUPT_TRANSMIT_FUNCTION);
        }
    }

    /**
     * Asks for focus and queues the module for generation.
     */
    public void additionalActions()
    {
       needsFocus();
       addToGenerateList();
    }

    /**
     * Listeners are detached first, so no later event reaches viewerChanged or propertyChange
     * while the viewer is being torn down. The stdio property is removed only when this mode holds
     * it.
     */
    public void cleanUp()
    {
        PCGManager manager = PCGManager.getManager();
        manager.removePCGListener(this);
        manager.removePropertyChangeListener(UsartV1SynchronousMode.USE_STDIO, this);
        if (model.getUseStdio())
                        manager.removeProperty(UsartV1SynchronousMode.USE_STDIO);
        if (viewer != null)
        {
           viewer.removeViewerListener(this);
           viewer.cleanUp();
           viewer = null;
        }
        if (model != null)
        {
                model.cleanUp();
        }
        // Held pins go back to the manager so another module can request them. The fields are
        // nulled so a later enableMode requests the pins again.
        if (txPin != null)
        {
            manager.releasePin(txPin);
            txPin = null;
        }
        if(rxPin != null)
        {
            manager.releasePin(rxPin);
            rxPin = null;
        }
        removeFromGenerateList();
        removeAllInterrupts();
    }

    //does all the work to save the data and returns for the xml file
    public SaveConfigurationData getSaveConfiguration()
    {
        // set up the data that will be saved for the XML
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());

        // Besides the initializers, five other settings are saved: the two interrupt flags as
        // "true"/"false", the two buffer sizes and the stdio flag. reloadConfiguration reads all
        // five back by the same keys.
        retVal.addSetting(UsartV1SynchronousMode.INTERRUPT_RECEIVE, Boolean.toString(model.usesInterrupt(UsartV1SynchronousMode.INTERRUPT_RECEIVE)));
        retVal.addSetting(UsartV1SynchronousMode.INTERRUPT_TRANSMIT, Boolean.toString(model.usesInterrupt(UsartV1SynchronousMode.INTERRUPT_TRANSMIT)));
        retVal.addSetting(UsartV1SynchronousMode.INPUT_BUFFER_SIZE, model.getReceiveBufferSize());
        retVal.addSetting(UsartV1SynchronousMode.OUTPUT_BUFFER_SIZE, model.getTransmitBufferSize());
        retVal.addSetting(UsartV1SynchronousMode.USE_STDIO, Boolean.toString(model.getUseStdio()));
        return retVal;
    }

    /**
     * The configuration is described only by the module name.
     */
    public String getConfigurationDescription()
    {
        return getModuleName();
    }

    /**
     * Clearing the generate list here pairs with the codeGenerated checks in viewerChanged and
     * pcgManagerActionPerformed, which re-add the module after the next edit.
     */
    public void codeGenerationSuccessful()
    {
        codeGenerated=true;
        removeFromGenerateList();
    }

    /**
     * A failed generation leaves codeGenerated false and the generate list unchanged.
     */
    public void codeGenerationFailed() { }

    public void moduleChanged(ModuleEvent me) { }

    @Override
    public ModuleConfigurationModel getDataModel(){
        return model;
    }


    /**
     * Recomputes the baud registers of the selected initializer first, so the displayed SPBRG
     * values and error match the current clock and baud. Then it pushes that initializer's options
     * to the viewer.
     */
    private void displayCurrentInitializer(){
       int selectedInitializerNum = model.getSelectedInitializerIndex();

       Initializer initializer = model.getSelectedInitializer();

       /* get current baudrate error */
       float error = computeBaudRateErrorSync(initializer);

       // The error is shown to three decimals, and the last argument flags it when it lies outside
       // -2% to +2%. For example, -0.080 is not flagged but 2.150 is.
       viewer.displayCurrentInitializerSettings(selectedInitializerNum, 
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.USART_ENABLE), 
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.USART_TX_ENABLE), 
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.USART_MODE),
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.CLOCK_POLARITY),
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.TX9),
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.RX9),                                                
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.SINGLE_RECEIVE),
                                                initializer.getOptionByAlias(UsartV1SynchronousMode.CONTINUOUS_RECEIVE),
                                                initializer.getAdditionalSettingOption(UsartV1SynchronousMode.BAUD_RATE_SETTING),
                                                String.format("%.3f", error), (error < -2 || error > 2));

    }

    /**
     * Turning buffering off resets the model's buffer sizes before the fields are refreshed. In
     * both cases the viewer ends up showing the model's values.
     */
    private void setBuffers(boolean state)
    {
       if( !state )
       {
          model.resetBuffers();
          viewer.enableBufferFields(false);
       }
       else
       {
          viewer.enableBufferFields(true);
       }
       viewer.setTransmitBufferSize(model.getTransmitBufferSize());
       viewer.setReceiveBufferSize(model.getReceiveBufferSize());
    }

    /**
     * Only events from this mode's own viewer are handled. "action" events manage the initializer
     * list, and "setting" events change options. Here the property and the setting name are the
     * same string.
     */
    public void viewerChanged(final ViewerEvent ve){
       Object source = ve.getSource();
       if (source.equals(viewer)){
          String property = ve.getProperty();
          String type = ve.getType();
          if (type.equals("action")){
             if (property.equals("addInitializer")){
                // The new name is made unique against the existing initializers. The module is
                // queued for generation at once when code has not been generated yet.
                addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
                if(!codeGenerated)
                  addToGenerateList();
                displayCurrentInitializer();
             } else if (property.equals("removeInit")) {
                //remove the selected initializer from the initializer set
                model.removeSelectedInitializer();
                displayCurrentInitializer();
             } else if (property.equals("initializerChanged")) {
                // The event value is the list index, which is assumed to be an Integer.
                int selected = ((Integer) ve.getValue()).intValue();
                model.setSelectedInitializer(selected);
                displayCurrentInitializer();
             } else if (property.equals("initializerNameChanged")) {
                model.setSelectedInitializerName(ve.getValue().toString());
             } else if (property.equals("initializerComment")) {
                model.setSelectedInitializerComment(ve.getValue().toString());
             }
          } else if (type.equals("setting")){
             String setting = ve.getProperty();
             if (setting.equals(USART_INTERRUPT)){
                boolean use = false;
                // Only the exact value "enabled" registers both interrupt sources and enables the
                // buffers. Any other value removes every interrupt and resets the buffers.
                if (ve.getValue().equals("enabled")){
                   addToIntSrcList(INTERRUPT_RECEIVE, INTERRUPT_RECEIVE_DISPLAY, INTERRUPT_RECEIVE_FUNCTION);
                   addToIntSrcList(INTERRUPT_TRANSMIT, INTERRUPT_TRANSMIT_DISPLAY, INTERRUPT_TRANSMIT_FUNCTION);
                   setBuffers(true);
                   use = true;
                } else {
                   removeAllInterrupts();
                   setBuffers(false);
                 }
             } else if (setting.equals(UsartV1SynchronousMode.USE_STDIO)) {
                 // The Boolean value updates the model and then the shared property. Enabling
                 // stores this module's name and disabling stores null, and other modes react in
                 // propertyChange.
                 model.setUseStdio(((Boolean)ve.getValue()).booleanValue());
                 PCGManager.getManager().putProperty(UsartV1SynchronousMode.USE_STDIO, ((Boolean)ve.getValue()).booleanValue() ? getModuleName() : null, moduleBase);
                 
             } else if (setting.equals(UsartV1SynchronousMode.INPUT_BUFFER_SIZE)) {
                // Input that is not a number, or is zero or negative, is ignored. The viewer is
                // then reset to the model's size, so typing "abc" or "0" redisplays the previous
                // value.
                String newBufferSize = (String) ve.getValue();
                try{
                    int size = Integer.parseInt(newBufferSize);
                    if (size > 0){
                        model.setReceiveBufferSize(size);
                    }
                }catch (NumberFormatException nfe){
                }
                viewer.setReceiveBufferSize(model.getReceiveBufferSize());
             } else if (setting.equals(UsartV1SynchronousMode.OUTPUT_BUFFER_SIZE)) {
                String newBufferSize = (String) ve.getValue();
                try{
                    int size = Integer.parseInt(newBufferSize);
                    if (size > 0){
                        model.setTransmitBufferSize(size);
                    }
                }catch (NumberFormatException nfe){
                }

                viewer.setTransmitBufferSize(model.getTransmitBufferSize());
             } else {
                // The baud rate is an additional setting rather than a register alias, so it
                // bypasses updateSelectedInitializerByAlias. displayCurrentInitializer then
                // recomputes the SPBRG registers from the new value.
                if (property.equals(BAUD_RATE_SETTING))
                {
                    /* get selected initializer */
                    Initializer selectedInitializer = model.getSelectedInitializer();
                    
                    selectedInitializer.setAdditionalSetting(BAUD_RATE_SETTING, (String)ve.getValue());
                    
                    displayCurrentInitializer();

                    if (!property.equals("initializerChanged") && codeGenerated)
                    {
                        addToGenerateList();
                        codeGenerated = false;
                    }
                    // Returns early because the regeneration check has just been done for this
                    // path.
                    return;
                }

                // Every other setting is written to the selected initializer as a register option
                // under the given alias.
                model.updateSelectedInitializerByAlias(setting, ve.getValue().toString());
             }
          }
          // Selecting another initializer changes no generated output, so only other edits put a
          // generated module back on the generate list.
          if (!property.equals("initializerChanged") && codeGenerated)
          {
              addToGenerateList();
              codeGenerated = false;
          }
       }
    }
  
    /**
     * Only "clockChanged" events are handled. The baud registers of every initializer depend on
     * the clock frequency, not just those of the one on display.
     */
    private void pcgManagerActionPerformed(PCGEvent ae){
       if ( ae.getEventType().equals("clockChanged") ){
          List<Initializer> initializers = model.getInitializers();

          // The returned error is discarded. The call is made for its side effect of writing the
          // SPBRG, SPBRGH and BRG16 options.
          for (int i=0; i<initializers.size(); i++)
          {
            Initializer initializer = initializers.get(i);

            /* recompute the baud rate registers for the new clock */
            computeBaudRateErrorSync(initializer);
          }
          displayCurrentInitializer();
          
          // Output generated under the old clock is stale, so the module is queued again and asks
          // for focus.
          if (codeGenerated){
              codeGenerated = false;
              addToGenerateList();
              needsFocus();
          }
       }
    }
    
    /**
     * Restores the initializers and other settings from saved data.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data)
    {
        // Each saved initializer is rebuilt over fresh register interfaces from the current module
        // data. Its saved register options and additional settings, including the baud rate, are
        // then copied on top.
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        while(initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            ModuleData moduleData = super.getModuleData();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while(registersIterator.hasNext())
            {
                init.add(registersIterator.next().getRegisterInterface());
            }

            Iterator<String> settings = next.getSettings();
            while(settings.hasNext())
            {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }

            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while(additionalSettings.hasNext())
            {
                String addSett = additionalSettings.next();
                init.setAdditionalSetting(addSett, next.getAdditionalSetting(addSett));
            }
            // SYNC is forced to synchronous after the saved options are copied, so a reloaded
            // initializer is always in this mode's sync setting.
            init.setOptionByAlias(SYNC_MODE, USART_MODE_SYNCHRONOUS);
            model.addInitializer(init);
        }

        // A missing or unparsable stdio value leaves stdio off.
        String temp = data.getOtherSettingOption(UsartV1SynchronousMode.USE_STDIO);
        boolean state = false;
        if (temp != null){
            if (Boolean.parseBoolean(temp))
                state = true;
        }
        model.setUseStdio(state);
        
        // Each saved interrupt flag that parses as true adds the matching interrupt from the
        // module data to the model's used interrupts.
        temp = data.getOtherSettingOption(UsartV1SynchronousMode.INTERRUPT_RECEIVE);
        if (temp != null)
        {
            if(Boolean.parseBoolean(temp))
                        model.addUsedInterrupt(this.getModuleData().getInterrupt(UsartV1SynchronousMode.INTERRUPT_RECEIVE));
        }
        temp = data.getOtherSettingOption(UsartV1SynchronousMode.INTERRUPT_TRANSMIT);
        if (temp != null)
        {
                if(Boolean.parseBoolean(temp))
                        model.addUsedInterrupt(this.getModuleData().getInterrupt(UsartV1SynchronousMode.INTERRUPT_TRANSMIT));
        }
        // A missing value passes null to Integer.parseInt, which throws NumberFormatException and
        // is caught. A missing, non-numeric or non-positive size therefore keeps the model's
        // current buffer size.
        temp = data.getOtherSettingOption(UsartV1SynchronousMode.INPUT_BUFFER_SIZE);
        try{
            int size = Integer.parseInt(temp);
            if (size > 0)
                model.setReceiveBufferSize(size);
        }catch (NumberFormatException nfe){
        }
        temp = data.getOtherSettingOption(UsartV1SynchronousMode.OUTPUT_BUFFER_SIZE);
        try{
            int size = Integer.parseInt(temp);
            if (size > 0)
                model.setTransmitBufferSize(size);
        }catch (NumberFormatException nfe){
        }

        // Pins are requested the same way as in enableMode, but no alert is raised when they are
        // unavailable.
        if(txPin == null){
           String txPinName = "CK" + model.getInstanceNumber();
            if (PCGManager.getManager().isPinAvailable(txPinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(txPinName, moduleBase);
                setTxPin(pin, txPinName);
            }
        }
        if(rxPin == null){
           String rxPinName = "DT" + model.getInstanceNumber();
            if (PCGManager.getManager().isPinAvailable(rxPinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(rxPinName, moduleBase);
                setRxPin(pin, rxPinName);
            }
        }
        // Always returns null.
        return null;
    }


    /**
     * Only events whose source is the PCGManager itself are forwarded.
     */
    public void pcgSettingChanged(PCGEvent evt)
    {
        Object source = evt.getSource();
        if(source instanceof PCGManager)
            pcgManagerActionPerformed(evt);
    }
  
    /**
     * Computes SPBRG for synchronous mode, writes the low and high bytes and the BRG16 choice into
     * the initializer, and returns the baud error as a percentage.
     */
    private float computeBaudRateErrorSync(Initializer initializer)
    {
        long spbrghl;
        float actualBaudRate, error, frequency;
        String baud = initializer.getAdditionalSettingOption(BAUD_RATE_SETTING);
        // Without a stored baud setting, 9600 is used. The stored value must be a decimal integer,
        // otherwise Long.parseLong throws NumberFormatException.
        if (baud == null)
            baud = UsartV1SynchronousMode.DEFAULT_BAUDRATE;
        long baudRate = Long.parseLong(baud);
        frequency = PCGManager.getManager().getClockFrequency();
        // synchronous mode: baud = Fosc / (4 * (SPBRG + 1)), rounded to nearest
        spbrghl = (long)(frequency/(baudRate*4) - .5);
        
        initializer.setAdditionalCommentForSettingByAlias(BAUD_RATE_LOW, "Baud Rate = " + baud); 
        initializer.setAdditionalCommentForSettingByAlias(BAUD_RATE_HIGH, "Baud Rate = " + baud); 
        
        // For example, with a 16 MHz clock and 9600 baud, 16000000/38400 = 416.67 and subtracting
        // 0.5 gives 416 after truncation. The low byte is 416 & 0xFF = 160 and the high byte is 1.
        // Bits above 16 are dropped by the masks.
        initializer.setOptionByAlias(BAUD_RATE_LOW, Long.toString(spbrghl&0xFF));
        initializer.setOptionByAlias(BAUD_RATE_HIGH, Long.toString((spbrghl>>8)&0xFF));
        // spbrghl+1 as 1 is subtracted during run time
        actualBaudRate = frequency/(4*(spbrghl+1));
        // Continuing the example, the actual rate is 16000000/(4*417) = 9592.33, so the error is
        // (9592.33-9600)*100/9600 = -0.080%.
        error = (actualBaudRate - baudRate)*100 / baudRate;

        // check the brg16 settings and apply as necessary
        if ( spbrghl <= 255 )
        {
             // Values up to 255 fit the 8-bit generator, and 416 in the example selects the 16-bit
             // generator. For values of 65535 or more, neither branch runs and the existing BRG16
             // option is left as it is.
             initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_8);
        }
        else if ( spbrghl < 65535 )
        {
             initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_16);
        }
        return error;
    }
  
    /**
     * The model's interrupt flag selects between the interrupt and non-interrupt C template
     * resources. getHTemplate makes the same choice for the header.
     */
    public String getCTemplate() {
       if(model.getUseInterrupt()){
          return "/zalrotec/templates/interrupt/template_c.c";
       } else{
          return "/zalrotec/templates/noninterrupt/template_c.c";
       }
    }

    public String getHTemplate() {
       if(model.getUseInterrupt()){
          return "/zalrotec/templates/interrupt/template_h.h";
       } else{
          return "/zalrotec/templates/noninterrupt/template_h.h";
       }
    }
    
    /**
     * In synchronous mode, DT and CK are set to bidirectional digital pins that start low. Only
     * the DT pin also has its weak pull-up disabled.
     */
    private void setRxPin(Pin pin, String rxPinName){
        rxPin = pin;
        rxPin.setCustomName(rxPinName);
        rxPin.setDirection(Pin.BIDIRECTIONAL);
        rxPin.setDigital(true);
        rxPin.setStartingValue(false);
        rxPin.enableWpu(false);
    }
    private void setTxPin(Pin pin, String txPinName){
        txPin = pin;
        txPin.setCustomName(txPinName);
        txPin.setDirection(Pin.BIDIRECTIONAL);
        txPin.setDigital(true);
        txPin.setStartingValue(false);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A null value means stdio was released, so the option is offered again. A different
        // module's name greys the option out. This module's own name changes nothing.
        if (evt.getNewValue() == null)
        	viewer.enableUseStdio(true);
        else if (!evt.getNewValue().equals(getModuleName()))
        	viewer.enableUseStdio(false);

    }
  

}
