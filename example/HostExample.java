// The example plays the host's part: it loads the stand-in device's EUSART1 and EUSART2, reloads the
// saved project, enables a UsartV1SynchronousMode for each and shows their panels in one window with
// the host's clock and Generate. Closing the window saves the project and cleans the modes up.

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import zalrotec.UsartV1SynchronousMode;

/**
 * PROJECT is a relative path, so the project file is read from and written to the working
 * directory; start loads it and closing the window rewrites it.
 */
public class HostExample
{
    static final Path PROJECT = Paths.get("project.properties");

    public static void main(String[] args)
    {
        // start builds Swing components, so it runs on the event dispatch thread; any exception it
        // throws is printed and ends the process with status 1.
        SwingUtilities.invokeLater(() -> {
            try {
                start();
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        });
    }

    static void start() throws Exception
    {
        PCGManager host = PCGManager.getManager();
        Properties project = new Properties();
        // With no saved file the Properties stay empty, and the check before reloadConfiguration
        // then leaves every mode at its defaults.
        if (Files.exists(PROJECT))
            try (Reader in = Files.newBufferedReader(PROJECT)) {
                project.load(in);
            }
        List<ModuleMode> modes = new ArrayList<>();
        JTabbedPane tabs = new JTabbedPane();
        for (Module module : host.loadDevice(Paths.get("stubs", "device.txt")))
        {
            // The device file lists EUSART1 and EUSART2, so this loop builds one mode and one tab
            // for each, in file order.
            ModuleMode mode = new UsartV1SynchronousMode(module);
            // Reloading comes before enableMode, as in the test that reloads a mode, and it is
            // keyed by the module name that the close handler saves under.
            if (!project.isEmpty())
                mode.reloadConfiguration(new ReloadModuleData(project, module.getModuleName()));
            // enableMode and then additionalActions is the same order the tests' enable helper
            // uses.
            mode.enableMode();
            mode.additionalActions();
            modes.add(mode);
            tabs.addTab(mode.getConfigurationDescription(), null, mode.getViewer(), mode.getDisplayName());
        }
        tabs.setSelectedComponent(host.getFocusedMode().getViewer());

        JTextField clock = new JTextField(Long.toString(host.getClockFrequency()), 10);
        // The typed clock reaches the host only when Enter is pressed; the host then tells its
        // listeners, which recompute rates and errors.
        clock.addActionListener(e -> host.setClockFrequency(Long.parseLong(clock.getText().trim())));
        JButton generate = new JButton("Generate");
        // Each press writes lower-case module-named .c and .h files into a "generated" folder
        // under the working directory.
        generate.addActionListener(e -> host.generate(new File("generated")));
        JPanel top = new JPanel();
        top.add(new JLabel("Clock (Hz):"));
        top.add(clock);
        top.add(generate);

        JFrame frame = new JFrame("Stand-in host");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // All modes store into one Properties, each under its own module name, so a single
                // file holds the whole project.
                Properties saved = new Properties();
                for (ModuleMode mode : modes)
                    mode.getSaveConfiguration().store(saved, mode.getModuleName());
                try (Writer out = Files.newBufferedWriter(PROJECT)) {
                    saved.store(out, "stand-in host project");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Cleanup runs after saving, because the saved data is read from each mode while
                // it is still enabled.
                for (ModuleMode mode : modes)
                    mode.cleanUp();
            }
        });
        frame.add(top, BorderLayout.NORTH);
        frame.add(tabs, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
