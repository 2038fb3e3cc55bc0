/*
 * Builds a settings page for choosing a device and how to talk to it: a built-in access module
 * tuned by packet-size and delay sliders, or an external module loaded from a file path. The
 * constructor lays out the controls and then sets their state from the core (selected mode, device
 * list) and from the stored properties via loadSettings. Listeners are attached only after that,
 * so loading does not trigger the handlers. itemStateChanged and stateChanged keep slider labels
 * and enabled states in step with the user's choices. apply() writes or removes properties, calls
 * app.applySettings, and then passes the chosen device to the application.
 */
package com.pelvivan.defsim.ui.settings;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.ExtensionFileChooser;
import com.pelvivan.common.ui.TitlePanel;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.DeviceEntry;
import com.pelvivan.defsim.core.Settings;
import com.pelvivan.defsim.device.DefsimDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class DeviceSettingsPage extends TitlePanel implements SettingsPage, ItemListener, ChangeListener {
    private JLabel availableDevicesLabel = new JLabel("Available devices:");
    /**
     * Holds the core's device entries; apply casts the selection back to DeviceEntry.
     */
    private JComboBox deviceCombo = new JComboBox();
    private JButton updateButton = new JButton("Update Device List");

    private JRadioButton builtInRadio = new JRadioButton("Built-in access module");
    private JRadioButton externalRadio = new JRadioButton("External module");

    private JTextField pathField = new JTextField();
    private JButton pathBrowseButton = new JButton("Browse...");
    /**
     * Both default check boxes start selected, but loadSettings sets them from the stored
     * properties before the page is shown.
     */
    private JCheckBox defaultPathCheck = new JCheckBox("Default path", true);

    /**
     * Packet size ranges from 1 to 32; values outside that range are clamped by the slider's
     * model.
     */
    private JSlider packetSizeSlider = new JSlider(1, DefsimDevice.MAX_PACKET_SIZE);
    /**
     * Delay ranges from 10 to 500 and is shown in milliseconds by updatePacketLabels.
     */
    private JSlider delaySlider = new JSlider(10, 500);

    private JLabel packetSizeLabel = new JLabel();
    private JLabel delayLabel = new JLabel();

    private JCheckBox defaultSettingsCheck = new JCheckBox("Default settings", true);

    private final static String PACKET_SIZE_PREFIX = "Packet size: ";
    private final static String DELAY_PREFIX = "Delay between packets: ";

    private MainFrame app;

    public DeviceSettingsPage(MainFrame app) {
        this.app = app;

        setTitle("Device");

        availableDevicesLabel.setHorizontalAlignment(SwingConstants.LEFT);
        availableDevicesLabel.setMinimumSize(new Dimension(110, 20));
        availableDevicesLabel.setPreferredSize(new Dimension(110, 20));
        availableDevicesLabel.setMaximumSize(new Dimension(110, 20));

        deviceCombo.setMinimumSize(new Dimension(140, 20));
        deviceCombo.setPreferredSize(new Dimension(140, 20));
        deviceCombo.setMaximumSize(new Dimension(140, 20));

        pathField.setMinimumSize(new Dimension(140, 20));
        pathField.setPreferredSize(new Dimension(140, 20));
        pathField.setMaximumSize(new Dimension(140, 20));

        updateButton.setMinimumSize(new Dimension(90, 20));
        updateButton.setPreferredSize(new Dimension(90, 20));
        updateButton.setMaximumSize(new Dimension(90, 20));
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reloadDevices();
            }
        }

        );

        pathBrowseButton.setMinimumSize(new Dimension(90, 20));
        pathBrowseButton.setPreferredSize(new Dimension(90, 20));
        pathBrowseButton.setMaximumSize(new Dimension(90, 20));
        pathBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExtensionFileChooser fileChooser = new ExtensionFileChooser(pathField.getText());

                fileChooser.setDialogTitle("Select DefSim Module");
                fileChooser.setApproveButtonText("Select");

                if (fileChooser.showOpenDialog(DeviceSettingsPage.this) == ExtensionFileChooser.APPROVE_OPTION) {
                    if (fileChooser.getSelectedFile().exists())
                        pathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    else JOptionPane.showMessageDialog(DeviceSettingsPage.this, "File do not exist!", "Error Selecting DefSim Module", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        );

        // With range 1..32 a major spacing of 31 puts ticks and labels only at 1 and 32; snapping
        // to minor ticks of 1 keeps every integer in between reachable by dragging.
        packetSizeSlider.setMajorTickSpacing(31);
        packetSizeSlider.setMinorTickSpacing(1);
        packetSizeSlider.setSnapToTicks(true);
        packetSizeSlider.setPaintTicks(true);
        packetSizeSlider.setPaintLabels(true);
        packetSizeSlider.setPaintTrack(true);
        packetSizeSlider.setAlignmentX(0);

        // Minor ticks every 10 and major spacing 490 on 10..500 give labels only at 10 and 500,
        // and snapping limits dragged values to 10, 20, ... 500.
        delaySlider.setMinorTickSpacing(10);
        delaySlider.setMajorTickSpacing(490);
        delaySlider.setSnapToTicks(true);
        delaySlider.setPaintTicks(true);
        delaySlider.setPaintLabels(true);
        delaySlider.setPaintTrack(true);
        delaySlider.setValueIsAdjusting(true);
        delaySlider.setAlignmentX(0);

        packetSizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The 50-pixel left border indents the value labels under the radio button.
        packetSizeLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
        packetSizeLabel.setAlignmentX(0);

        delayLabel.setHorizontalAlignment(SwingConstants.LEFT);
        delayLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
        delayLabel.setAlignmentX(0);

        defaultSettingsCheck.setHorizontalAlignment(SwingConstants.LEFT);
        defaultSettingsCheck.setAlignmentX(0);

        // first panel row
        getContent().setLayout(new GridBagLayout());
        getContent().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContent().add(availableDevicesLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 10, 2, 2), 0, 0));
        getContent().add(deviceCombo, new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        getContent().add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // second panel row
        getContent().add(updateButton, new GridBagConstraints(1, 1, 1, 1, 0.5, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        JPanel connPanel = new JPanel();
        // The communication panel spans columns 0 and 1 and fills horizontally.
        getContent().add(connPanel, new GridBagConstraints(0, 2, 2, 1, 1000.5, 5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 2, 2), 0, 0));
        connPanel.setBorder(BorderFactory.createTitledBorder("Communication method"));
        connPanel.setLayout(new BorderLayout(5, 5));

        // The group makes the two radio buttons exclusive; updateEnabledState relies on exactly
        // one of them being selected.
        ButtonGroup connGroup = new ButtonGroup();

        JPanel builtInPanel = new JPanel();
        connPanel.add(builtInPanel, BorderLayout.NORTH);
        builtInPanel.setLayout(new BorderLayout());
        // The struts on each side indent the slider block so it sits inside the radio button's
        // text.
        builtInPanel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        builtInPanel.add(Box.createHorizontalStrut(70), BorderLayout.EAST);
        connGroup.add(builtInRadio);
        builtInPanel.add(builtInRadio, BorderLayout.NORTH);

        JPanel packetPanel = new JPanel();
        builtInPanel.add(packetPanel, BorderLayout.CENTER);
        packetPanel.setLayout(new BoxLayout(packetPanel, BoxLayout.Y_AXIS));
        packetPanel.add(Box.createVerticalStrut(5));
        packetPanel.add(packetSizeLabel);
        packetPanel.add(packetSizeSlider);
        packetPanel.add(delayLabel);
        packetPanel.add(delaySlider);
        packetPanel.add(Box.createVerticalStrut(3));
        packetPanel.add(defaultSettingsCheck);
        // The strut in the centre only leaves a gap between the built-in and external sections.
        connPanel.add(Box.createVerticalStrut(10), BorderLayout.CENTER);

        JPanel externalPanel = new JPanel();
        connPanel.add(externalPanel, BorderLayout.SOUTH);
        externalPanel.setLayout(new BorderLayout());
        externalPanel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);

        connGroup.add(externalRadio);
        externalPanel.add(externalRadio, BorderLayout.NORTH);

        JPanel pathPanel = new JPanel();
        pathPanel.setLayout(new GridBagLayout());
        externalPanel.add(pathPanel, BorderLayout.CENTER);
        pathPanel.add(pathField, new GridBagConstraints(0, 1, 1, 1, 4, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pathPanel.add(pathBrowseButton, new GridBagConstraints(1, 1, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        pathPanel.add(defaultPathCheck, new GridBagConstraints(0, 2, 1, 1, 4, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));

        // The empty panel in row 4 has vertical weight 80, so it absorbs spare height and keeps
        // the controls at the top.
        getContent().add(new JPanel(), new GridBagConstraints(1, 4, 1, 1, 5, 80, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));

        // The mode must be selected before loadSettings, because loadSettings ends with
        // updateEnabledState, which reads the radio buttons.
        selectCommunicationMode();
        loadSettings();

        // A new DefaultComboBoxModel selects its first entry, so the core's current device is
        // selected explicitly afterwards.
        deviceCombo.setModel(new DefaultComboBoxModel(app.getCore().getDevices()));
        deviceCombo.setSelectedItem(app.getCore().getSelectedDevice());

        // Listeners are added last so that the setSelected and setValue calls made while loading
        // do not reach itemStateChanged or stateChanged.
        defaultPathCheck.addItemListener(this);
        defaultSettingsCheck.addItemListener(this);
        builtInRadio.addItemListener(this);
        externalRadio.addItemListener(this);

        delaySlider.addChangeListener(this);
        packetSizeSlider.addChangeListener(this);
    }

    /**
     * Asks the application to rescan and then replaces the combo model; the new model selects its
     * first entry if the list is not empty, so the earlier choice is not restored.
     */
    protected void reloadDevices() {
        // Rescan for the available devices
        app.findDevices();
        deviceCombo.setModel(new DefaultComboBoxModel(app.getCore().getDevices()));
    }

    private MainFrame getApp() {
        return app;
    }

    /**
     * The core's flag picks which radio button starts selected; the ButtonGroup clears the other
     * one.
     */
    private void selectCommunicationMode() {
        if (app.getCore().usesSimulator())
            builtInRadio.setSelected(true);
        else
            externalRadio.setSelected(true);
    }

    /**
     * 
     * Invoked when an item has been selected or deselected.
     * The code written for this method performs the operations
     * that need to occur when an item is selected (or deselected).
     *  
     */
    public void itemStateChanged(ItemEvent e) {
        // One handler serves both check boxes and both radio buttons; radio changes skip the
        // branches and only refresh enabled states.
        Object source = e.getSource();

        if (source == defaultPathCheck) {
            // Checking "Default path" overwrites the field with the install path followed by the
            // default module file name; unchecking leaves the last text in place for editing.
            if (defaultPathCheck.isSelected())
                pathField.setText(app.getInstallPath() + Settings.MODULE_PATH);
        } else if (source == defaultSettingsCheck) {
            // Checking "Default settings" resets the sliders to 32 and 10, the same defaults
            // loadSettings uses; unchecking keeps the current values.
            if (defaultSettingsCheck.isSelected()) {
                packetSizeSlider.setValue(DefsimDevice.DEFAULT_PACKET_SIZE);
                delaySlider.setValue(DefsimDevice.DEFAULT_DELAY);
                updatePacketLabels();
            }
        }

        // Runs for every item event, including the deselect event of the radio button that lost
        // its selection.
        updateEnabledState();
    }

    public void stateChanged(ChangeEvent e) {
        // Either slider moving refreshes both labels, since one method formats both.
        updatePacketLabels();
    }

    /**
     * A key is written only for a non-default choice and removed otherwise, so loadSettings reads
     * a missing key as "use the default".
     */
    public void apply() {
        Properties settings = app.getSettings();

        // For example, choosing the external module stores "useExternalModule"="true"; choosing
        // the built-in module removes the key.
        if (externalRadio.isSelected())
            settings.setProperty(Settings.KEY_USE_EXTERNAL_MODULE, "true");
        else
            settings.remove(Settings.KEY_USE_EXTERNAL_MODULE);

        if (!defaultPathCheck.isSelected())
            settings.setProperty(Settings.KEY_PATH_SPECIFIC, pathField.getText());
        else
            settings.remove(Settings.KEY_PATH_SPECIFIC);

        // For example, sliders at 16 and 100 with "Default settings" unchecked store
        // "packetSize"="16" and "delay"="100".
        if (!defaultSettingsCheck.isSelected()) {
            settings.setProperty(Settings.KEY_PACKET_SIZE, String.valueOf(packetSizeSlider.getValue()));
            settings.setProperty(Settings.KEY_DELAY, String.valueOf(delaySlider.getValue()));
        } else {
            settings.remove(Settings.KEY_PACKET_SIZE);
            settings.remove(Settings.KEY_DELAY);
        }
        // The properties are changed before applySettings is called, so the application works from
        // the new values.
        app.applySettings();

        // Get selected device
        DeviceEntry device = (DeviceEntry) deviceCombo.getSelectedItem();
        app.setSelectedDevice(device);
    }

    public JPanel getPanel() {
        return this;
    }

    public String getTitle() {
        return getTitleText();
    }

    public ImageIcon getIcon() {
        return app.loadIcon("BlueBox48x48.png");
    }

    private void updatePacketLabels() {
        // For example, values 16 and 100 give "Packet size: 16" and "Delay between packets: 100
        // ms".
        packetSizeLabel.setText(PACKET_SIZE_PREFIX + packetSizeSlider.getValue());
        delayLabel.setText(DELAY_PREFIX + delaySlider.getValue() + " ms");
    }

    /**
     * Update enabled state for slider labels too
     * @param slider
     * @param enabled
     */
    private static void setSliderEnabled(JSlider slider, boolean enabled) {
        slider.setEnabled(enabled);

        // Both sliders have a label table because setPaintLabels(true) was called with a major
        // tick spacing set; a slider without one would make getLabelTable return null here.
        Enumeration en = slider.getLabelTable().elements();
        while (en.hasMoreElements()) {
            JLabel label = (JLabel) en.nextElement();
            label.setEnabled(enabled);
        }
    }

    private void loadSettings() {

        // A stored specific path means the user turned off the default module path.
        String usePath = app.getSetting(Settings.KEY_PATH_SPECIFIC);

        if (usePath != null) {
            defaultPathCheck.setSelected(false);
            pathField.setText(usePath);
        } else {
            defaultPathCheck.setSelected(true);
            pathField.setText(app.getInstallPath() + Settings.MODULE_PATH);
        }

        // default packet size
        packetSizeSlider.setValue(DefsimDevice.DEFAULT_PACKET_SIZE);
        // default delay
        delaySlider.setValue(DefsimDevice.DEFAULT_DELAY);
        //Check from Property settings packet size
        String size = app.getSetting(Settings.KEY_PACKET_SIZE);
        // A null value is turned into a NumberFormatException so that it falls into the same empty
        // catch as bad text: "abc" keeps the default, and an in-range number such as "16" is
        // applied.
        try {
            if (size == null) {
                throw new NumberFormatException();
            }
            int value = Integer.parseInt(size);
            // A parsed value outside the slider's range is clamped by its model, so "100" shows as
            // 32.
            packetSizeSlider.setValue(value);
        } catch (NumberFormatException ne) {}
        //Check from Property settings delay
        String sleep = app.getSetting(Settings.KEY_DELAY);
        try {
            if (sleep == null) {
                throw new NumberFormatException();
            }
            int value = Integer.parseInt(sleep);
            delaySlider.setValue(value);
        } catch (NumberFormatException ne) {}

        // "Default settings" is checked only when both keys are missing; if either is present,
        // even with unparseable text, it is unchecked.
        if (size == null && sleep == null)
            defaultSettingsCheck.setSelected(true);
        else
            defaultSettingsCheck.setSelected(false);

        // Called directly because the item listeners are not yet attached, so the check box
        // changes above did not trigger it.
        updateEnabledState();
        updatePacketLabels();
    }

    private void updateEnabledState() {
        /* External module enabled*/
        boolean enabled = externalRadio.isSelected();
        boolean defaultPath = defaultPathCheck.isSelected();

        defaultPathCheck.setEnabled(enabled);
        pathField.setEnabled(enabled && (!defaultPath));
        pathBrowseButton.setEnabled(enabled && (!defaultPath));

        /* Built-in access module enabled*/
        enabled = builtInRadio.isSelected();
        // The variable is reused for the built-in section: the sliders and their labels are
        // enabled only with the built-in module selected and "Default settings" unchecked.
        defaultPath = defaultSettingsCheck.isSelected();

        defaultSettingsCheck.setEnabled(enabled);
        packetSizeLabel.setEnabled(enabled && (!defaultPath));
        delayLabel.setEnabled(enabled && (!defaultPath));
        setSliderEnabled(packetSizeSlider, enabled && (!defaultPath));
        setSliderEnabled(delaySlider, enabled && (!defaultPath));
    }
}
