/*
 * Drives UsartV1SynchronousMode the way a user would, by clicking and typing into the private
 * Swing controls of its viewer, then checks the selected Initializer, the data model and the host:
 * pin owners, the stdio property, the interrupt list, the generate list and the generated files.
 * control() finds the controls by reflection, and enable() builds a mode in the example's order of
 * construction, enableMode and additionalActions. openProject loads the device file again before
 * each test, giving a modules list in which index 0 is EUSART1 and index 1 is EUSART2. Every baud
 * rate number asserted fits the synchronous rate Fosc / (4 * (n + 1)), where n = SPBRGH * 256 +
 * SPBRGL.
 */
package zalrotec;

import static org.junit.jupiter.api.Assertions.*;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.modules.models.USARTDefaultModel;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, as the example (the host's part) joins the mode, its panel and the stand-in host. */
class UsartV1SynchronousModeTest
{
    final PCGManager host = PCGManager.getManager();
    List<Module> modules;

    @BeforeEach
    void openProject() throws Exception
    {
        modules = host.loadDevice(Paths.get("stubs", "device.txt"));
    }

    /**
     * No reloadConfiguration here, so each mode starts from its defaults.
     */
    UsartV1SynchronousMode enable(int module)
    {
        UsartV1SynchronousMode mode = new UsartV1SynchronousMode(modules.get(module));
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    @SuppressWarnings("unchecked")
    static <T> T control(Object panel, String name) throws Exception
    {
        // The loop has no end test: it climbs superclasses until some class declares the field. A
        // name that no class in the chain declares ends in a NullPointerException once
        // getSuperclass returns null past Object.
        for (Class<?> type = panel.getClass(); ; type = type.getSuperclass())
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked, so a wrong target type fails with a ClassCastException
                // where the caller uses the value, not here.
                return (T) field.get(panel);
            } catch (NoSuchFieldException e) {
                // declared by the container the panel extends
            }
    }

    /** Types into an editable box's editor and presses Enter. */
    static void type(JComboBox<?> box, String text)
    {
        // The cast holds only for an editable box whose editor component is a JTextField, as with
        // the default combo box editor.
        JTextField editor = (JTextField) box.getEditor().getEditorComponent();
        editor.setText(text);
        editor.postActionEvent();
    }

    static Initializer selected(UsartV1SynchronousMode mode)
    {
        return ((USARTDefaultModel) mode.getDataModel()).getSelectedInitializer();
    }

    static String register(Initializer init, String name)
    {
        // get() throws NoSuchElementException when the initializer has no register of that name,
        // so a missing register fails the test instead of giving null.
        return init.getRegisters().stream().filter(r -> r.getName().equals(name)).findFirst().get().getValue();
    }

    static String error(UsartV1SynchronousMode mode) throws Exception
    {
        return ((JLabel) control(mode.getViewer(), "errorField")).getText().trim();
    }

    static List<String> interrupts(PCGManager host)
    {
        // Each interrupt is flattened to "module name display function", so a whole list can be
        // compared with List.of strings.
        return host.getInterruptList().stream().map(i -> i.getModuleName() + " " + i.getName() + " " + i.getDisplay() + " " + i.getFunction()).collect(Collectors.toList());
    }

    @Test
    void enableSetsUpTheDefaultInitializerPinsAndGenerateList() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        Initializer init = selected(mode);
        assertEquals("InitializerDefault", init.getName());
        assertEquals("synchronous", init.getOptionByAlias("SYNC"));
        assertEquals("enabled", init.getOptionByAlias("SPEN"));
        assertEquals("9600", init.getAdditionalSettingOption("baudrateSetting"));
        // SPBRGH 1 and SPBRGL 160 give n = 416, and 16000000 / (4 * 417) = 9592.3 Hz, which is the
        // -0.080 % error asserted below.
        assertEquals("160", init.getOptionByAlias("SPBRGL"));
        assertEquals("1", init.getOptionByAlias("SPBRGH"));
        assertEquals("16bit_generator", init.getOptionByAlias("BRG16"));
        assertEquals("9600", ((JComboBox<?>) control(mode.getViewer(), "baudRateInput")).getSelectedItem());
        assertEquals("Error: -0.080 %", error(mode));
        for (String function : new String[] {"CK1", "DT1"})
        {
            // Asking again for the owning module hands back the pin it already holds, which lets
            // the test inspect it.
            Pin pin = host.requestPin(function, modules.get(0));
            assertEquals(modules.get(0), host.getPinOwner(pin));
            assertEquals(function, pin.getCustomName());
            assertEquals(Pin.BIDIRECTIONAL, pin.getDirection());
            assertTrue(pin.isDigital());
            assertFalse(pin.getStartingValue());
            assertFalse(pin.isWpuEnabled());
        }
        assertTrue(host.getGenerateList().contains(mode));
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    void panelSettingsReachTheSelectedInitializerAndTheGenerateList() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        // This takes the mode off the generate list, so the later contains check proves it was a
        // panel change that put it back.
        mode.codeGenerationSuccessful();
        assertFalse(host.getGenerateList().contains(mode));

        ((JComboBox<?>) control(mode.getViewer(), "deviceBox")).setSelectedItem("Master");
        ((JComboBox<?>) control(mode.getViewer(), "transmissionBitsBox")).setSelectedItem("9");
        ((AbstractButton) control(mode.getViewer(), "transmitEnable")).doClick(0);
        Initializer init = selected(mode);
        assertEquals("0xF0", register(init, "TX1STA"));
        assertTrue(host.getGenerateList().contains(mode));

        ((JComboBox<?>) control(mode.getViewer(), "receptionBitsBox")).setSelectedItem("9");
        ((JComboBox<?>) control(mode.getViewer(), "clockPolarityBox")).setSelectedItem("Inverted");
        ((AbstractButton) control(mode.getViewer(), "srenEnable")).doClick(0);
        ((AbstractButton) control(mode.getViewer(), "crenEnable")).doClick(0);
        ((AbstractButton) control(mode.getViewer(), "usartEnable")).doClick(0);
        assertEquals("0x70", register(init, "RC1STA"));
        // The Inverted clock polarity is stored under this option name.
        assertEquals("async_inverted_sync_risingedge", init.getOptionByAlias("SCKP"));
        assertEquals("0x18", register(init, "BAUD1CON"));
    }

    @Test
    void baudRateSetsTheRegistersAndErrorAndRefusesWhatIsNoRate() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        JComboBox<?> baud = control(mode.getViewer(), "baudRateInput");
        baud.setSelectedItem("115200");
        // n = 34 gives 16000000 / (4 * 35) = 114285.7 Hz, an error of -0.794 %.
        assertEquals("34", selected(mode).getOptionByAlias("SPBRGL"));
        assertEquals("0", selected(mode).getOptionByAlias("SPBRGH"));
        assertEquals("Error: -0.794 %", error(mode));
        assertNull(((JLabel) control(mode.getViewer(), "errorField")).getIcon());

        // A zero, a negative, a non-number and an empty entry are each refused and leave 115200
        // selected.
        for (String wrong : new String[] {"0", "-300", "96k", ""})
        {
            type(baud, wrong);
            assertEquals("115200", baud.getSelectedItem(), wrong);
        }
        JTextField editor = (JTextField) baud.getEditor().getEditorComponent();
        editor.setText("96k");
        // The verifier on "96k" still returns true, so focus may leave, but it writes the last
        // accepted rate back into the editor and the initializer keeps 115200.
        assertTrue(editor.getInputVerifier().verify(editor));
        assertEquals("115200", editor.getText());
        assertEquals("115200", selected(mode).getAdditionalSettingOption("baudrateSetting"));

        // At 1 MHz the closest n for 115200 is 1, and 1000000 / 8 = 125000 Hz is 8.507 % high; an
        // error that large also gets an icon on the label.
        host.setClockFrequency(1000000);
        assertEquals("Error: 8.507 %", error(mode));
        assertNotNull(((JLabel) control(mode.getViewer(), "errorField")).getIcon());
    }

    @Test
    void clockChangeRecomputesEveryInitializer() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        ((AbstractButton) control(mode.getViewer(), "addButton")).doClick(0);
        ((JComboBox<?>) control(mode.getViewer(), "baudRateInput")).setSelectedItem("19200");
        mode.codeGenerationSuccessful();

        // The 32 MHz clock reaches both initializers, not just the selected one: 9600 gives n = 3
        // * 256 + 64 = 832 and 19200 gives n = 416, the same counts 9600 had at 16 MHz.
        host.setClockFrequency(32000000);
        List<Initializer> inits = mode.getDataModel().getInitializers();
        assertEquals("64", inits.get(0).getOptionByAlias("SPBRGL"));
        assertEquals("3", inits.get(0).getOptionByAlias("SPBRGH"));
        assertEquals("160", inits.get(1).getOptionByAlias("SPBRGL"));
        assertEquals("1", inits.get(1).getOptionByAlias("SPBRGH"));
        // A newly enabled EUSART2 at 9600 has n = 832 at this clock, and 32000000 / (4 * 833) =
        // 9603.8 Hz is +0.040 %.
        assertEquals("Error: 0.040 %", error(enable(1)));
        assertTrue(host.getGenerateList().contains(mode));
    }

    @Test
    void interruptsAreListedAndBuffersFreedOnlyWhileEnabled() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        AbstractButton interrupts = control(mode.getViewer(), "interruptEnabled");
        JComboBox<?> rx = control(mode.getViewer(), "rxBufferSize");
        JComboBox<?> tx = control(mode.getViewer(), "txBufferSize");
        interrupts.doClick(0);
        // Enabling interrupts lists RCI before TXI, both under EUSART1.
        assertEquals(List.of("EUSART1 RCI Byte Received Receive_ISR", "EUSART1 TXI Byte Transmitted Transmit_ISR"), interrupts(host));
        assertTrue(mode.getDataModel().usesInterrupt("RCI") && mode.getDataModel().usesInterrupt("TXI"));
        assertTrue(rx.isEnabled() && tx.isEnabled());
        assertEquals("/zalrotec/templates/interrupt/template_c.c", mode.getCTemplate());
        assertEquals("/zalrotec/templates/interrupt/template_h.h", mode.getHTemplate());

        // These sizes are picked while interrupts are on, so the asserts below show that turning
        // them off sets both buffers back to 8 in the model and in the boxes.
        rx.setSelectedItem("16");
        tx.setSelectedItem("64");
        interrupts.doClick(0);
        assertTrue(host.getInterruptList().isEmpty());
        assertFalse(mode.getDataModel().getUseInterrupt());
        USARTDefaultModel model = (USARTDefaultModel) mode.getDataModel();
        assertEquals("8", model.getReceiveBufferSize());
        assertEquals("8", model.getTransmitBufferSize());
        assertEquals("8", rx.getSelectedItem());
        assertFalse(rx.isEnabled() || tx.isEnabled());
        assertEquals("/zalrotec/templates/noninterrupt/template_c.c", mode.getCTemplate());
        assertEquals("/zalrotec/templates/noninterrupt/template_h.h", mode.getHTemplate());
    }

    @Test
    void bufferSizesKeepOnlyPositiveNumbers() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        ((AbstractButton) control(mode.getViewer(), "interruptEnabled")).doClick(0);
        USARTDefaultModel model = (USARTDefaultModel) mode.getDataModel();
        JComboBox<?> rx = control(mode.getViewer(), "rxBufferSize");
        JComboBox<?> tx = control(mode.getViewer(), "txBufferSize");
        // The 32s are accepted first, so the later asserts can tell a refused entry from the
        // default of 8.
        type(rx, "32");
        type(tx, "32");
        for (String wrong : new String[] {"abc", "0"})
        {
            type(rx, wrong);
            type(tx, wrong);
            assertEquals("32", rx.getSelectedItem());
            assertEquals("32", tx.getSelectedItem());
        }
        assertEquals("32", model.getReceiveBufferSize());
        assertEquals("32", model.getTransmitBufferSize());
    }

    @Test
    void stdioIsHeldByOneModuleAtATime() throws Exception
    {
        UsartV1SynchronousMode eusart1 = enable(0);
        UsartV1SynchronousMode eusart2 = enable(1);
        AbstractButton stdio1 = control(eusart1.getViewer(), "useStdio");
        AbstractButton stdio2 = control(eusart2.getViewer(), "useStdio");
        // Claiming stdio stores the module name under the host's "stdio" property, which disables
        // the other module's check box.
        stdio1.doClick(0);
        assertEquals("EUSART1", host.getProperty("stdio"));
        assertTrue(((USARTDefaultModel) eusart1.getDataModel()).getUseStdio());
        assertTrue(stdio1.isEnabled());
        assertFalse(stdio2.isEnabled());

        eusart2.cleanUp();
        USARTDefaultModel model2 = (USARTDefaultModel) eusart2.getDataModel();
        // The model flag is forced on before re-enabling. While EUSART1 holds stdio, enableMode
        // clears the flag and leaves the box off and disabled.
        model2.setUseStdio(true);
        eusart2.enableMode();
        // After cleanUp the old viewer is gone, so the control is looked up again on the panel
        // that enableMode built.
        stdio2 = control(eusart2.getViewer(), "useStdio");
        assertFalse(stdio2.isEnabled() || stdio2.isSelected() || model2.getUseStdio());

        // Releasing stdio removes the property, and the re-enabled EUSART2 sees that and enables
        // its box again.
        stdio1.doClick(0);
        assertNull(host.getProperty("stdio"));
        assertTrue(stdio2.isEnabled());
    }

    @Test
    void initializerRowAddsRemovesPicksRenamesAndComments() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        ModuleConfigurationModel model = mode.getDataModel();
        AbstractButton add = control(mode.getViewer(), "addButton");
        JComboBox<?> picker = control(mode.getViewer(), "initializerBox");
        JComboBox<?> device = control(mode.getViewer(), "deviceBox");
        device.setSelectedItem("Master");
        // Duplicate default names get a number, giving InitializerNew and then InitializerNew1,
        // and each add selects the new one.
        add.doClick(0);
        add.doClick(0);
        assertEquals(List.of("InitializerDefault", "InitializerNew", "InitializerNew1"),
                model.getInitializers().stream().map(Initializer::getName).collect(Collectors.toList()));
        assertEquals(2, model.getSelectedInitializerIndex());
        assertEquals("InitializerNew1", picker.getSelectedItem());
        // A new initializer starts as slave whatever the selected one was, and the device box
        // follows the selection: Slave here, Master again once index 0 is picked.
        assertEquals("slave_mode", selected(mode).getOptionByAlias("CSRC"));
        assertEquals("Slave", device.getSelectedItem());

        picker.setSelectedIndex(0);
        assertEquals(0, model.getSelectedInitializerIndex());
        assertEquals("Master", device.getSelectedItem());

        JTextField name = control(mode.getViewer(), "nameField");
        JTextField comment = control(mode.getViewer(), "commentField");
        // Enter in the name field renames the selected initializer, and the picker then shows the
        // new name.
        name.setText("Fast");
        name.postActionEvent();
        comment.setText("for the sensor");
        comment.postActionEvent();
        assertEquals("Fast", model.getInitializers().get(0).getName());
        assertEquals("for the sensor", model.getInitializers().get(0).getComment());
        assertEquals("Fast", picker.getSelectedItem());

        picker.setSelectedIndex(1);
        ((AbstractButton) control(mode.getViewer(), "removeButton")).doClick(0);
        assertEquals(List.of("Fast", "InitializerNew1"),
                model.getInitializers().stream().map(Initializer::getName).collect(Collectors.toList()));
        assertEquals("InitializerNew1", selected(mode).getName());
    }

    @Test
    void pinsLostOrHeldElsewhereRaiseAlertsThatAllocationClears()
    {
        // SPI1 holds CK1 before EUSART1 is enabled, so the mode cannot get that pin and raises
        // alert 1, the CK alert; alert 0 is the DT alert.
        Module other = new Module("SPI1", null);
        Pin ck = host.requestPin("CK1", other);
        UsartV1SynchronousMode mode = enable(0);
        assertEquals("The CK pin is not allocated to this module", mode.getAlerts().get(1));

        host.releasePin(ck);
        // The test calls pinAllocated itself after freeing the pin. That clears the alert and sets
        // the pin bidirectional with a low starting value.
        mode.pinAllocated(ck);
        assertTrue(mode.getAlerts().isEmpty());
        assertEquals(Pin.BIDIRECTIONAL, ck.getDirection());
        assertFalse(ck.getStartingValue());

        mode.pinDeallocated(ck);
        assertEquals("The CK pin is not allocated to this module", mode.getAlerts().get(1));
        Pin dt = host.requestPin("DT1", modules.get(0));
        mode.pinDeallocated(dt);
        assertEquals("The DT pin is not allocated to this module", mode.getAlerts().get(0));
        // pinAllocated also turns the weak pull-up off, and only the DT alert is cleared, which
        // leaves the CK alert alone.
        dt.enableWpu(true);
        mode.pinAllocated(dt);
        assertFalse(dt.isWpuEnabled());
        assertEquals(1, mode.getAlerts().size());
    }

    @Test
    void savedConfigurationReloadsWholeIntoANewMode() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        ((AbstractButton) control(mode.getViewer(), "addButton")).doClick(0);
        ((JComboBox<?>) control(mode.getViewer(), "transmissionBitsBox")).setSelectedItem("9");
        ((JComboBox<?>) control(mode.getViewer(), "baudRateInput")).setSelectedItem("19200");
        ((AbstractButton) control(mode.getViewer(), "interruptEnabled")).doClick(0);
        ((JComboBox<?>) control(mode.getViewer(), "rxBufferSize")).setSelectedItem("16");
        ((JComboBox<?>) control(mode.getViewer(), "txBufferSize")).setSelectedItem("32");
        ((AbstractButton) control(mode.getViewer(), "useStdio")).doClick(0);
        // SYNC is forced to asynchronous on the selected initializer (index 1), yet after the
        // reload it reads synchronous again.
        selected(mode).setOptionByAlias("SYNC", "asynchronous");
        Properties saved = new Properties();
        mode.getSaveConfiguration().store(saved, "EUSART1");
        StringWriter file = new StringWriter();
        // The Properties go through text, as the example's project file does, and come back under
        // the same "EUSART1" key.
        saved.store(file, null);
        // cleanUp frees the pins and stdio first, so the asserts below show that the reload claims
        // them again.
        mode.cleanUp();

        Properties project = new Properties();
        project.load(new StringReader(file.toString()));
        UsartV1SynchronousMode reloaded = new UsartV1SynchronousMode(modules.get(0));
        reloaded.reloadConfiguration(new ReloadModuleData(project, "EUSART1"));
        // reloadConfiguration takes both pins by itself, before enableMode is called.
        assertFalse(host.isPinAvailable("CK1", null) || host.isPinAvailable("DT1", null));
        reloaded.enableMode();

        USARTDefaultModel model = (USARTDefaultModel) reloaded.getDataModel();
        List<Initializer> inits = model.getInitializers();
        assertEquals(2, inits.size());
        assertEquals("InitializerNew", inits.get(1).getName());
        assertEquals("9-bit", inits.get(1).getOptionByAlias("TX9"));
        assertEquals("19200", inits.get(1).getAdditionalSettingOption("baudrateSetting"));
        assertEquals("synchronous", inits.get(1).getOptionByAlias("SYNC"));
        assertEquals("8-bit", inits.get(0).getOptionByAlias("TX9"));
        assertTrue(model.usesInterrupt("RCI") && model.usesInterrupt("TXI"));
        assertEquals("16", model.getReceiveBufferSize());
        assertEquals("32", model.getTransmitBufferSize());
        assertTrue(model.getUseStdio());
        assertEquals("EUSART1", host.getProperty("stdio"));
        assertEquals(2, host.getInterruptList().size());
    }

    @Test
    void generateWritesEachRegisterAndTheDriverTheModelUses(@TempDir Path folder) throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        host.generate(folder.toFile());
        String c = Files.readString(folder.resolve("eusart1.c"));
        // 0xA0 and 0x01 are the 160 and 1 of the 9600 default, so n = 416 as in the first test.
        for (String line : new String[] {"TX1STA = 0x10;", "RC1STA = 0x80;", "BAUD1CON = 0x08;", "SP1BRGL = 0xA0; // Baud Rate = 9600", "SP1BRGH = 0x01;"})
            assertTrue(c.contains(line), line);
        assertTrue(Files.readString(folder.resolve("eusart1.h")).contains("void EUSART1_InitializerDefault(void);"));
        assertFalse(c.contains("Receive_ISR"));
        // Generating takes the mode off the list. The interrupt and stdio clicks below put it
        // back, so the second generate rewrites the files.
        assertFalse(host.getGenerateList().contains(mode));

        ((AbstractButton) control(mode.getViewer(), "interruptEnabled")).doClick(0);
        ((AbstractButton) control(mode.getViewer(), "useStdio")).doClick(0);
        host.generate(folder.toFile());
        c = Files.readString(folder.resolve("eusart1.c"));
        assertTrue(c.contains("void EUSART1_Receive_ISR(void)") && c.contains("void EUSART1_Transmit_ISR(void)"));
        // With stdio on, the driver also defines putch, and with interrupts on the initializer
        // sets RC1IE.
        assertTrue(c.contains("PIE3bits.RC1IE = 1;") && c.contains("void putch(char txData)"));
        assertTrue(Files.readString(folder.resolve("eusart1.h")).contains("void EUSART1_Receive_ISR(void);"));
    }

    @Test
    void cleanUpReleasesEverythingTheModeHeld() throws Exception
    {
        UsartV1SynchronousMode mode = enable(0);
        ((AbstractButton) control(mode.getViewer(), "interruptEnabled")).doClick(0);
        ((AbstractButton) control(mode.getViewer(), "useStdio")).doClick(0);
        // The description is the module name alone, which the example uses as the tab title.
        assertEquals("EUSART1", mode.getConfigurationDescription());
        mode.cleanUp();
        // After cleanUp both pins are free, and the stdio property, every listener, the
        // interrupts, the generate entry and the viewer are gone.
        assertTrue(host.isPinAvailable("CK1", null) && host.isPinAvailable("DT1", null));
        assertNull(host.getProperty("stdio"));
        assertFalse(host.hasPCGListeners() || host.hasPropertyListeners("stdio"));
        assertTrue(host.getInterruptList().isEmpty());
        assertFalse(host.getGenerateList().contains(mode));
        assertNull(mode.getViewer());
    }
}
