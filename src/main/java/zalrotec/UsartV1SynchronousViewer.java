/*
 * Presents the synchronous-mode USART settings of one initializer as a Swing form and turns each
 * user edit into a fireViewerEvent("setting", key, value) call. Stored values enter through
 * displayCurrentInitializerSettings and the small setters, which turn strings such as
 * "master_mode" or "9-bit" into widget labels; the private handlers turn labels back into the same
 * strings. The baud rate is checked by both an input verifier and an item listener, and each falls
 * back to oldbaudRate, the last rate pushed in for display. The constructor must build the widgets
 * with initComponents before anything else touches them.
 */
package zalrotec;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Uses fireViewerEvent, stopFire, setSelectedInitializer, setInitializers, relayout, cleanUp and
 * getIt from ModeContainer; every outgoing change goes through fireViewerEvent with "setting" as
 * its first argument.
 */
public class UsartV1SynchronousViewer extends ModeContainer {

    /**
     * Holds the last receive buffer size passed to setReceiveBufferSize; sizes the user types into
     * rxBufferSize do not update it.
     */
    String receiveSize;
    /**
     * Holds the last transmit buffer size passed to setTransmitBufferSize; user edits to
     * txBufferSize do not update it.
     */
    String transmitSize;
    String oldApiName;
    /**
     * Fallback text that both baud-rate validators restore when input is not a positive long; it
     * is assigned only in displayCurrentInitializerSettings and stays null until that first runs.
     */
    String oldbaudRate;
    /**
     * Editable combo for the baud rate; its editor text field carries the input verifier installed
     * in the constructor.
     */
    private WideComboBox baudRateInput;
    private JLabel clockLabel;
    private JComboBox<String> clockPolarityBox;
    private JCheckBox crenEnable;
    private JComboBox<String> deviceBox;
    private JLabel errorField;
    private JCheckBox interruptEnabled;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JComboBox<String> receptionBitsBox;
    /**
     * Editable, so any typed text can become the selected item and is sent as the inputBuffer
     * value.
     */
    private JComboBox rxBufferSize;
    private JPanel settings;
    private JCheckBox srenEnable;
    private JLabel synchronousMasterModeLabel;
    private JComboBox<String> transmissionBitsBox;
    private JCheckBox transmitEnable;
    private JComboBox txBufferSize;
    private JCheckBox usartEnable;
    private JCheckBox useStdio;

    public UsartV1SynchronousViewer(List<Initializer> initList) {
        // Every widget field is null until this runs, so it must come before the colour and
        // verifier setup below, which dereference settings and baudRateInput.
        initComponents();
        super.relayout();
        super.setInitializers(initList);

        //set color of the component
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        // The colour is read from the look-and-feel defaults under "PCG.backgroundColor"; if that
        // key is missing the value is null, and a null background makes a Swing component use its
        // parent's colour.
        this.setBackground(color);
        // settings is a separate child panel, so it needs the same colour set on it directly.
        settings.setBackground(color);

        // Verify contents of baudrate input box before accepting new setting
        JTextField tf = (JTextField) baudRateInput.getEditor().getEditorComponent();
        // Checks typed baud-rate text when the editor field is about to lose focus: a positive
        // long such as "9600" is sent as baudrateSetting, while "0", "-5", "abc" or a number
        // beyond Long.MAX_VALUE is replaced by oldbaudRate.
        tf.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String newBaudRate = tf.getText();
                try {
                    // Long.parseLong accepts only an optional sign and decimal digits, so text
                    // with spaces or a decimal point, such as "96.0", also ends in the catch
                    // branch.
                    long baudRate = Long.parseLong(newBaudRate);
                    if (baudRate > 0) {
                        fireViewerEvent("setting", "baudrateSetting", newBaudRate);
                    } else {
                        tf.setText(oldbaudRate);
                    }

                } catch (NumberFormatException nfe) {
                    tf.setText(oldbaudRate);
                }
                // Returning true even after a revert always lets focus move on; bad text is
                // corrected in place rather than blocking the user.
                return true;
            }
        });
    }

    /**
     * Every string argument must be non-null, since each branch calls equals on it. Any value
     * other than the one matched takes the else branch, so an unknown clockPolarity shows
     * "Non-Inverted" and an unknown tx9 shows "8"; errorState only picks the icon.
     */
    public void displayCurrentInitializerSettings(int selectedInitializerIndex, String spen, String txen, String master, String clockPolarity, String tx9, String rx9, String sren, String cren, String baudRate, String error, boolean errorState) {

        super.setSelectedInitializer(selectedInitializerIndex);
        //Set the Clock Polarity Field
        if (clockPolarity.equals("async_inverted_sync_risingedge")) {
            // When this changes the combo's selection, clockPolarityBoxItemStateChanged runs and
            // fires SCKP with the matching stored value; for example, showing "Inverted" sends
            // "async_inverted_sync_risingedge" back.
            clockPolarityBox.setSelectedItem("Inverted");
        } else {
            clockPolarityBox.setSelectedItem("Non-Inverted");
        }

        //Set the Transmission Bits
        if (tx9.equals("9-bit")) {
            transmissionBitsBox.setSelectedItem("9");
        } else {
            transmissionBitsBox.setSelectedItem("8");
        }

        //Set the Reception Bits
        if (rx9.equals("9-bit")) {
            receptionBitsBox.setSelectedItem("9");
        } else {
            receptionBitsBox.setSelectedItem("8");
        }

        //Set the device operation mode
        if (master.equals("master_mode")) {
            deviceBox.setSelectedItem("Master");
        } else {
            deviceBox.setSelectedItem("Slave");
        }




        //Set the Serial port value
        if (spen.equals("enabled")) {
            // JCheckBox.setSelected fires item and change events but no action event, so the
            // action handlers that send SPEN, TXEN, SREN and CREN do not run for these display
            // updates.
            usartEnable.setSelected(true);
        } else {
            usartEnable.setSelected(false);
        }

        //Set the Tranmission mode
        if (txen.equals("enabled")) {
            transmitEnable.setSelected(true);
        } else {
            transmitEnable.setSelected(false);
        }

        //Set the Serial Single Receive
        if (sren.equals("enabled")) {
            srenEnable.setSelected(true);
        } else {
            srenEnable.setSelected(false);
        }

        //Set the Serial Receive mode
        if (cren.equals("enabled")) {
            crenEnable.setSelected(true);
        } else {
            crenEnable.setSelected(false);
        }

        //Set the baudrate field
        baudRateInput.setSelectedItem(baudRate);
        // oldbaudRate is assigned after the selection above, so a listener run by that
        // setSelectedItem still falls back to the previous value; from here on, this rate is what
        // both validators restore.
        oldbaudRate = baudRate;

        //Set the baudrate error message
        errorField.setText("Error: " + error + " % ");

        //Set icon to warning if the error state is set
        if (errorState) {
            // errorField shows the text "Error: <error> % " in both cases; the warning icon
            // appears only when errorState is true, and null removes it.
            errorField.setIcon(PCGIconProvider.WARNING_ICON);
        } else {
            errorField.setIcon(null);
        }

    }

    @Override
    protected void cleanUp() {
        // Base-class cleanup runs first, and then all child components are removed from the
        // viewer.
        super.cleanUp();
        super.removeAll();
        this.removeAll();
    }

    void setUsartInterrupt(boolean state) {
        // The inherited stopFire flag is raised only around the programmatic change; because
        // setSelected fires no action event, interruptEnabledActionPerformed is not run by this
        // call.
        this.stopFire = true;
        interruptEnabled.setSelected(state);
        this.stopFire = false;
    }

    /**
     * Changes only whether the user can toggle useStdio, not whether it is checked; setUseStdio
     * sets the checked state.
     */
    void enableUseStdio(boolean state) {
        useStdio.setEnabled(state);
    }
  
    void setUseStdio(boolean state) {
        // Uses the same stopFire bracket as setUsartInterrupt, applied to the stdio checkbox.
        this.stopFire = true;
        useStdio.setSelected(state);
        this.stopFire = false;
    }
    
    void setReceiveBufferSize(String size) {
        // The value is stored and then shown. Because the combo is editable, a size that is not in
        // the list, such as "128", is still selected, and a changed selection runs
        // rxBufferSizeItemStateChanged, which fires inputBuffer with it.
        this.receiveSize = size;
        rxBufferSize.setSelectedItem(receiveSize);
    }

    void setTransmitBufferSize(String size) {
        // Mirrors setReceiveBufferSize for the transmit side; a changed selection fires
        // outputBuffer.
        this.transmitSize = size;
        txBufferSize.setSelectedItem(transmitSize);
    }

    /**
     * Enables or disables both buffer-size combos together; their selections and the stored sizes
     * stay as they are.
     */
    public void enableBufferFields(boolean state) {
        rxBufferSize.setEnabled(state);
        txBufferSize.setEnabled(state);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        settings = new JPanel();
        synchronousMasterModeLabel = new JLabel();
        jLabel13 = new JLabel();
        clockLabel = new JLabel();
        jLabel25 = new JLabel();
        errorField = new JLabel();
        usartEnable = new JCheckBox();
        transmitEnable = new JCheckBox();
        crenEnable = new JCheckBox();
        srenEnable = new JCheckBox();
        baudRateInput = new WideComboBox();
        jLabel14 = new JLabel();
        clockPolarityBox = new JComboBox<>();
        deviceBox = new JComboBox<>();
        transmissionBitsBox = new JComboBox<>();
        receptionBitsBox = new JComboBox<>();
        jLabel26 = new JLabel();
        jLabel4 = new JLabel();
        jLabel27 = new JLabel();
        jLabel5 = new JLabel();
        rxBufferSize = new JComboBox<>();
        txBufferSize = new JComboBox<>();
        interruptEnabled = new JCheckBox();
        useStdio = new JCheckBox();

        // Passing null clears any fixed maximum size, so the maximum is computed again from the
        // layout.
        setMaximumSize(null);

        // The matte border draws one-pixel black lines on the left, bottom and right; the top
        // inset is zero, so no top line is drawn.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        synchronousMasterModeLabel.setText("Device is:");

        jLabel13.setText("Transmission Bits: ");

        clockLabel.setText("Clock Polarity:");

        jLabel25.setText("Baud Rate:");

        errorField.setText("Error:");

        // The USART checkbox starts checked, and the other checkboxes start unchecked until the
        // display methods set them.
        usartEnable.setSelected(true);
        usartEnable.setText("Enable USART");
        usartEnable.setBorder(null);
        // Checkbox handlers are action listeners, so they react to user clicks and not to
        // setSelected calls from the display methods.
        usartEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                usartEnableActionPerformed(evt);
            }
        });

        transmitEnable.setText("Enable Transmit");
        transmitEnable.setBorder(null);
        transmitEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                transmitEnableActionPerformed(evt);
            }
        });

        crenEnable.setText("Enable Continous Receive");
        crenEnable.setBorder(null);
        crenEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                crenEnableActionPerformed(evt);
            }
        });

        srenEnable.setText("Enable Single Receive");
        srenEnable.setBorder(null);
        srenEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                srenEnableActionPerformed(evt);
            }
        });

        // Editable so that rates outside the preset list can be typed; typed text is then checked
        // by the verifier and the item listener.
        baudRateInput.setEditable(true);
        // The presets are strings, which matches the String cast in baudRateInputItemStateChanged
        // and the text that Long.parseLong reads.
        baudRateInput.setModel(new DefaultComboBoxModel<>(new String[]{"300", "1200", "2400", "9600", "10417", "19200", "57600", "115200"}));
        // The prototype value fixes the display width from the rendering of 115200 instead of
        // measuring every item.
        baudRateInput.setPrototypeDisplayValue(115200);
        // JComboBox item listeners get a DESELECTED event for the old item and a SELECTED event
        // for the new one; every combo handler here acts only on SELECTED.
        baudRateInput.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                baudRateInputItemStateChanged(evt);
            }
        });

        jLabel14.setText("Reception Bits:");

        clockPolarityBox.setFont(new Font("Tahoma", Font.PLAIN, 11)); // NOI18N
        // The handler matches on the text, so the item order does not matter: "Non-Inverted" maps
        // to one stored value and anything else to the other.
        clockPolarityBox.setModel(new DefaultComboBoxModel<>(new String[]{"Non-Inverted", "Inverted"}));
        clockPolarityBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                clockPolarityBoxItemStateChanged(evt);
            }
        });

        deviceBox.setFont(new Font("Tahoma", Font.PLAIN, 11)); // NOI18N
        // "Slave" is listed first, so a new form shows Slave until
        // displayCurrentInitializerSettings selects otherwise.
        deviceBox.setModel(new DefaultComboBoxModel<>(new String[]{"Slave", "Master"}));
        deviceBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                deviceBoxItemStateChanged(evt);
            }
        });

        // The bit-count handlers test the item text for "8"; only "8" and "9" are offered.
        transmissionBitsBox.setModel(new DefaultComboBoxModel<>(new String[]{"8", "9"}));
        transmissionBitsBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                transmissionBitsBoxItemStateChanged(evt);
            }
        });

        receptionBitsBox.setModel(new DefaultComboBoxModel<>(new String[]{"8", "9"}));
        receptionBitsBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                receptionBitsBoxItemStateChanged(evt);
            }
        });

        // Lays out three columns: checkboxes and the device row on the left, then the labels, then
        // their combos. Rows are aligned on the text baseline.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(synchronousMasterModeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceBox, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                    .addComponent(transmitEnable)
                    .addComponent(usartEnable)
                    .addComponent(crenEnable)
                    .addComponent(srenEnable))
                .addGap(45, 45, 45)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jLabel25)
                        .addComponent(clockLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel13, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jLabel14))
                .addGap(2, 2, 2)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(baudRateInput, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                            .addComponent(clockPolarityBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(errorField))
                    .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(transmissionBitsBox, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(receptionBitsBox, GroupLayout.Alignment.LEADING, 0, 90, Short.MAX_VALUE)))
                .addContainerGap(92, Short.MAX_VALUE))
        );
        // Rows from the top: USART enable with baud rate and error text, transmit with
        // transmission bits, single receive with reception bits, continuous receive with clock
        // polarity, and then the device mode row.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel25, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(usartEnable)
                    .addComponent(baudRateInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(errorField))
                .addGap(7, 7, 7)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(transmitEnable)
                    .addComponent(jLabel13)
                    .addComponent(transmissionBitsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(receptionBitsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(srenEnable))
                .addGap(5, 5, 5)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clockLabel)
                    .addComponent(clockPolarityBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(crenEnable))
                .addGap(5, 5, 5)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(synchronousMasterModeLabel)
                    .addComponent(deviceBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8))
        );

        jLabel26.setText(" Software Receive Buffer Size:");

        jLabel4.setText("Bytes");

        jLabel27.setText(" Software Transmit Buffer Size: ");

        jLabel5.setText("Bytes");

        rxBufferSize.setEditable(true);
        // The trailing comma in the array initializer is legal Java and adds no element, so this
        // list holds the same four sizes as txBufferSize.
        rxBufferSize.setModel(new DefaultComboBoxModel<>(new String[]{"8", "16", "32", "64", }));
        rxBufferSize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                rxBufferSizeItemStateChanged(evt);
            }
        });

        txBufferSize.setEditable(true);
        txBufferSize.setModel(new DefaultComboBoxModel<>(new String[]{"8", "16", "32", "64"}));
        txBufferSize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txBufferSizeItemStateChanged(evt);
            }
        });

        interruptEnabled.setText("Enable EUSART Interrupts");
        interruptEnabled.setBorder(null);
        interruptEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnabledActionPerformed(evt);
            }
        });

        useStdio.setText("Redirect STDIO to USART");
        useStdio.setToolTipText("Include STDIO library in the USART driver");
        useStdio.setBorder(null);
        // Because it is not focusable, clicking it does not take keyboard focus away from another
        // field such as the baud-rate editor.
        useStdio.setFocusable(false);
        useStdio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useStdioActionPerformed(evt);
            }
        });

        // The outer layout is installed on the container that getIt returns: settings on top, then
        // the interrupt and stdio row, then the two buffer-size rows.
        GroupLayout layout = new GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(interruptEnabled)
                        .addGap(40, 40, 40)
                        .addComponent(useStdio))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel27, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel26, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(txBufferSize, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel5))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(rxBufferSize, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // From the top: settings with no gap above it, then the interrupt/stdio row, the transmit
        // buffer row and the receive buffer row, each 10 pixels apart.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(interruptEnabled)
                    .addComponent(useStdio))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txBufferSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel27, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel5))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel26, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(rxBufferSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addGap(10, 10, 10))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void usartEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_usartEnableActionPerformed
      // Sends "enabled" or "disabled" under SPEN; these are the strings
      // displayCurrentInitializerSettings compares spen against, so the value round-trips.
      fireViewerEvent("setting", "SPEN", (usartEnable.isSelected()) ? "enabled" : "disabled");
    }//GEN-LAST:event_usartEnableActionPerformed

    private void transmitEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_transmitEnableActionPerformed
      // Sends TXEN with the same "enabled"/"disabled" strings that
      // displayCurrentInitializerSettings reads for txen.
      fireViewerEvent("setting", "TXEN", (transmitEnable.isSelected()) ? "enabled" : "disabled");    
    }//GEN-LAST:event_transmitEnableActionPerformed

    private void crenEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_crenEnableActionPerformed
      // Sends CREN as "enabled" or "disabled", which is the form displayCurrentInitializerSettings
      // expects for cren.
      fireViewerEvent("setting", "CREN", (crenEnable.isSelected()) ? "enabled" : "disabled");
    }//GEN-LAST:event_crenEnableActionPerformed

    private void srenEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_srenEnableActionPerformed
      // Sends SREN as "enabled" or "disabled", which is the form displayCurrentInitializerSettings
      // expects for sren.
      fireViewerEvent("setting", "SREN", (srenEnable.isSelected()) ? "enabled" : "disabled");
    }//GEN-LAST:event_srenEnableActionPerformed

  private void rxBufferSizeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rxBufferSizeItemStateChanged
    // Filtering on SELECTED keeps each selection change to one inputBuffer event instead of one
    // for the old item and one for the new.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      // The selected item is sent without conversion, so a typed size arrives as the text the user
      // entered.
      fireViewerEvent("setting", "inputBuffer", rxBufferSize.getSelectedItem());
    }
  }//GEN-LAST:event_rxBufferSizeItemStateChanged

  private void txBufferSizeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_txBufferSizeItemStateChanged
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      // Sends the transmit size under outputBuffer once per selection change, without conversion.
      fireViewerEvent("setting", "outputBuffer", txBufferSize.getSelectedItem());
    }
  }//GEN-LAST:event_txBufferSizeItemStateChanged

  /**
   * Runs when a preset is picked or typed text is committed; the same positive-long test as the
   * verifier decides between sending baudrateSetting and restoring oldbaudRate.
   */
  private void baudRateInputItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_baudRateInputItemStateChanged
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      // The cast relies on the selected item being a String, as the presets set in initComponents
      // are.
      String newBaudRate = (String) baudRateInput.getSelectedItem();
      try {
        long baudRate = Long.parseLong(newBaudRate);
        if (baudRate > 0) {
          fireViewerEvent("setting", "baudrateSetting", newBaudRate);
        } else {
          // Selecting the fallback counts as a new selection, so this handler runs again for it
          // and sends it as baudrateSetting when it is a positive rate.
          baudRateInput.setSelectedItem(oldbaudRate);
        }

      } catch (NumberFormatException nfe) {
        baudRateInput.setSelectedItem(oldbaudRate);
      }
    }
  }//GEN-LAST:event_baudRateInputItemStateChanged

  private void interruptEnabledActionPerformed(ActionEvent evt) {//GEN-FIRST:event_interruptEnabledActionPerformed
    // Sends the interrupt choice as "enabled" or "disabled"; setUsartInterrupt is the inbound path
    // for the same checkbox.
    fireViewerEvent("setting", "interrupt", (interruptEnabled.isSelected()) ? "enabled" : "disabled");
  }//GEN-LAST:event_interruptEnabledActionPerformed

  private void useStdioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useStdioActionPerformed
    // Unlike the other checkboxes, stdio is sent as the Boolean from isSelected, not as an
    // "enabled"/"disabled" string.
    fireViewerEvent("setting", "stdio", useStdio.isSelected());
  }//GEN-LAST:event_useStdioActionPerformed

  private void clockPolarityBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_clockPolarityBoxItemStateChanged
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      Object state; 

      // The test must look for "Non-Inverted" and not "Inverted", since "Non-Inverted" also
      // contains "Inverted". With the two offered items, "Non-Inverted" maps to the falling-edge
      // value and "Inverted" to the rising-edge one.
      if (clockPolarityBox.getSelectedItem().toString().contains("Non-Inverted")) {  
        //if Clock Polarity is non-inverted            
        state = "async_noninverted_sync_fallingedge"; // Setting actual SCKP bit         
      } else {
        state = "async_inverted_sync_risingedge"; // Setting actual SCKP bit         
      }

      // SCKP carries the two strings that displayCurrentInitializerSettings reads back; only
      // "async_inverted_sync_risingedge" is shown as "Inverted".
      fireViewerEvent("setting", "SCKP", state);      
    }
  }//GEN-LAST:event_clockPolarityBoxItemStateChanged

  private void deviceBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_deviceBoxItemStateChanged
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      Object state; 
      
      // Any item without "Slave" counts as master, so "Master" sends "master_mode", the exact
      // string displayCurrentInitializerSettings checks before showing Master.
      if (deviceBox.getSelectedItem().toString().contains("Slave")) {  
         //if we select slave mode
         state = "slave_mode";
      } else {        
         //if we select master mode
         state = "master_mode";
      }
      
      // The mode is sent under CSRC as "slave_mode" or "master_mode".
      fireViewerEvent("setting", "CSRC", state);
    }
  }//GEN-LAST:event_deviceBoxItemStateChanged

  private void transmissionBitsBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_transmissionBitsBoxItemStateChanged

    if (evt.getStateChange() == ItemEvent.SELECTED) {
      Object state; 
      
      // Text containing "8" maps to "8-bit" and anything else to "9-bit". Picking "9" sends
      // "9-bit", which displayCurrentInitializerSettings turns back into "9".
      if (transmissionBitsBox.getSelectedItem().toString().contains("8")) {  
         //if we select 8-bit transmission mode
         state = "8-bit"; // Setting actual TX9 bit
      } else {        
         //if we select 9-bit transmission mode
         state = "9-bit"; // Setting actual TX9 bit
      }

      fireViewerEvent("setting", "TX9", state);
    }
  }//GEN-LAST:event_transmissionBitsBoxItemStateChanged

  private void receptionBitsBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_receptionBitsBoxItemStateChanged
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      Object state; 
      
      // Uses the same mapping as the transmission box, sent under RX9 instead of TX9, and matches
      // the rx9 check in displayCurrentInitializerSettings.
      if (receptionBitsBox.getSelectedItem().toString().contains("8")) {  
         //if we select 8-bit receive mode
         state = "8-bit"; // Setting actual RX9 bit
      } else {        
         //if we select 9-bit receive mode
         state = "9-bit"; // Setting actual RX9 bit
      }
      
      fireViewerEvent("setting", "RX9", state);      
    }

  }//GEN-LAST:event_receptionBitsBoxItemStateChanged
}
