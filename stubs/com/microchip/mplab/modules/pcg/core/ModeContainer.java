// Stand-in for the code-configurator host: the panel of a mode. It shows the mode's own panel,
// getIt(), under the host's initializer row (pick, add, remove, rename, comment), whose use is
// reported as "action" ViewerEvents, and sends the mode's "setting" events to its listeners.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel
{
    protected boolean stopFire;
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private final JPanel it = new JPanel();
    private final JPanel initializerRow = new JPanel();
    private final JComboBox<String> initializerBox = new JComboBox<>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(16);
    private List<Initializer> initializers = new ArrayList<>();

    public ModeContainer()
    {
        initializerBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED)
                fireViewerEvent("action", "initializerChanged", initializerBox.getSelectedIndex());
        });
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            setSelectedInitializer(initializerBox.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
        initializerRow.add(new JLabel("Initializer:"));
        initializerRow.add(initializerBox);
        initializerRow.add(addButton);
        initializerRow.add(removeButton);
        initializerRow.add(new JLabel("Name:"));
        initializerRow.add(nameField);
        initializerRow.add(new JLabel("Comment:"));
        initializerRow.add(commentField);
    }

    public JPanel getIt() { return it; }

    public void relayout()
    {
        removeAll();
        setLayout(new BorderLayout());
        add(initializerRow, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        revalidate();
    }

    public void setInitializers(List<Initializer> initializers)
    {
        this.initializers = initializers;
        setSelectedInitializer(initializers.isEmpty() ? -1 : 0);
    }

    /** Shows the initializers' names with the one at index picked, without reporting it. */
    public void setSelectedInitializer(int index)
    {
        boolean fire = stopFire;
        stopFire = true;
        initializerBox.removeAllItems();
        for (Initializer initializer : initializers)
            initializerBox.addItem(initializer.getName());
        initializerBox.setSelectedIndex(index);
        nameField.setText(index < 0 ? "" : initializers.get(index).getName());
        commentField.setText(index < 0 ? "" : initializers.get(index).getComment());
        stopFire = fire;
    }

    public void addViewerListener(ViewerEventListener listener) { listeners.add(listener); }
    public void removeViewerListener(ViewerEventListener listener) { listeners.remove(listener); }

    public void fireViewerEvent(String type, String property, Object value)
    {
        if (stopFire)
            return;
        ViewerEvent event = new ViewerEvent(this, type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners))
            listener.viewerChanged(event);
    }

    protected void cleanUp()
    {
        listeners.clear();
        initializers = new ArrayList<>();
    }
}
