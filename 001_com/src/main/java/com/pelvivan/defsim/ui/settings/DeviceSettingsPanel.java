/*
 * Builds the "Device" settings tab: a combo of devices taken from the MainFrame's device
 * controller, a button that rescans for devices, and a choice between a built-in and an external
 * access module with an optional custom module path. The initial state comes from the
 * "defsim.path.specific" property and the controller's isBuiltInModuleUsed flag. itemStateChanged
 * keeps the enabled state of the path field, browse button and default-path checkbox in step with
 * the radios and the checkbox. save() writes "useExternalModule" and "defsim.path.specific" into
 * the MainFrame's Properties, then calls configureModule and sets the active device from the
 * combo's selection.
 */
package com.pelvivan.defsim.ui.settings;

import com.pelvivan.common.settings.ui.SettingsTab;
import com.pelvivan.common.ui.FileChooser;
import com.pelvivan.common.ui.SettingsPanel;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Constants;
import com.pelvivan.defsim.core.Device;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//***********************************************************
// Panel for device settings.
// Implements SettingsTab and ItemListener.
//***********************************************************
public final class DeviceSettingsPanel extends SettingsPanel implements
  SettingsTab, ItemListener {

  // Attributes
  // Label with text "Available devices:"
  private JLabel deviceLabel = new JLabel("Available devices:");
  // Available devices.
  private JComboBox deviceCombo = new JComboBox();
  // "Update Device List" button.
  private JButton updateButton = new JButton("Update Device List");
  // Radio with text "Built-in access module".
  private JRadioButton builtInRadio = new JRadioButton("Built-in access module");
  // Radio with text "External module" 
  private JRadioButton externalRadio = new JRadioButton("External module");
  // Path to the external module.
  private JTextField pathField = new JTextField();
  // "Browse..." button.
  private JButton browseButton = new JButton("Browse...");
  // CheckBox with text "Default path".
  private JCheckBox defaultPathCheck = new JCheckBox("Default path", true);
  // MainFrame.
  private MainFrame app;
  
  //***********************************************************
  // Constructor of class. 
  //***********************************************************
  public DeviceSettingsPanel(MainFrame app) {
    // Set MainFrame.
    this.app = app;
    // Set title of panel.
    setPanelTitle("Device");
    // Path controls start disabled and are enabled only when a specific path is stored; the radio
    // selection made later in the constructor recomputes these states again.
    pathField.setEnabled(false);
    browseButton.setEnabled(false);
    if(app.getProperty("defsim.path.specific") != null) { 
      pathField.setText(app.getProperty("defsim.path.specific"));
      // The checkbox listener is attached further down, so this setSelected fires no event, and
      // the enabled states are set by hand on the next two lines.
      defaultPathCheck.setSelected(false);
      pathField.setEnabled(true);
      browseButton.setEnabled(true);
    } else { 
      // The default module path is the working directory string joined directly to
      // Constants.moduleDir, with no separator added here.
      pathField.setText(app.getWorkingDir() + Constants.moduleDir);
    }
    // Set properties of labels and fields.
    deviceLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // Min, preferred and max sizes are all set to the same value so that GridBagLayout keeps these
    // widgets at a fixed 110x20, 140x20 or 90x20.
    deviceLabel.setMinimumSize(new Dimension(110, 20));
    deviceLabel.setPreferredSize(new Dimension(110, 20));
    deviceLabel.setMaximumSize(new Dimension(110, 20));
    deviceCombo.setMinimumSize(new Dimension(140, 20));
    deviceCombo.setPreferredSize(new Dimension(140, 20));
    deviceCombo.setMaximumSize(new Dimension(140, 20));
    pathField.setMinimumSize(new Dimension(140, 20));
    pathField.setPreferredSize(new Dimension(140, 20));
    pathField.setMaximumSize(new Dimension(140, 20));
    // Set properties of button and add ActionListener.
    updateButton.setMinimumSize(new Dimension(90, 20));
    updateButton.setPreferredSize(new Dimension(90, 20));
    updateButton.setMaximumSize(new Dimension(90, 20));
    // Rescans devices and rebuilds the combo model.
    updateButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        refreshDeviceList();
      }
    });
    // Set properties of button and add ActionListener.
    browseButton.setMinimumSize(new Dimension(90, 20));
    browseButton.setPreferredSize(new Dimension(90, 20));
    browseButton.setMaximumSize(new Dimension(90, 20));
    browseButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // The chooser opens at whatever path text is currently in the field.
        FileChooser chooser = new FileChooser(pathField.getText());
        chooser.setDialogTitle("Select DefSim Module");
        chooser.setApproveButtonText("Select");
        // An approved choice replaces the field text only if the file exists; otherwise an error
        // dialog is shown and the field keeps its old text.
        if(chooser.showOpenDialog(DeviceSettingsPanel.this) ==
          JFileChooser.APPROVE_OPTION)
          if(chooser.getSelectedFile().exists())
            pathField.setText(chooser.getSelectedFile().getAbsolutePath());
          else JOptionPane.showMessageDialog(DeviceSettingsPanel.this,
            "File do not exist!", "Error Selecting DefSim Module",
            JOptionPane.ERROR_MESSAGE);
      }
    });
    // Set ItemListener for defaultPathCheck.
    defaultPathCheck.addItemListener(this);
    // Add all components of panel.
    this.getContentPanel().setLayout(new GridBagLayout());
    // The grid has four rows. Row 0 holds the label, the combo and an empty filler. Row 1 puts the
    // update button under the combo. Row 2 holds the communication group box across two columns.
    // Row 4 holds a filler with a large weighty that pushes everything else upward.
    this.getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.getContentPanel().add(deviceLabel,
      new GridBagConstraints(0, 0, 1, 1, 0.5d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 10, 2, 2), 0, 0));
    this.getContentPanel().add(deviceCombo,
      new GridBagConstraints(1, 0, 1, 1, 0.5d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    this.getContentPanel().add(new JPanel(),
      new GridBagConstraints(2, 0, 1, 1, 0.5d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    this.getContentPanel().add(updateButton,
      new GridBagConstraints(1, 1, 1, 1, 0.5d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    // communicationPanel for "Communication method" group box.
    JPanel communicationPanel = new JPanel();
    // The group box spans columns 0 and 1, takes weighty 5 so it receives more vertical space than
    // rows 0 and 1, and uses a 20 pixel top inset to separate it from the device row.
    this.getContentPanel().add(communicationPanel,
      new GridBagConstraints(0, 2, 2, 1, 0.5d, 5d,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(20, 0, 2, 2), 0, 0));
    // Set properties of communicationPanel. 
    communicationPanel.setBorder(BorderFactory.createTitledBorder("Communication method"));
    communicationPanel.setLayout(new BorderLayout(5, 5));
    // comModeGroup for adding radioes to the same group.
    final ButtonGroup comModeGroup = new ButtonGroup();
    // Set properties of builtInRadio and add to comModeGroup and communicationPanel.
    builtInRadio.addItemListener(this);
    // The ButtonGroup keeps only one radio selected at a time; both radios share this panel as
    // their item listener.
    comModeGroup.add(builtInRadio);
    communicationPanel.add(builtInRadio, BorderLayout.NORTH);
    // externalPanel we need for center component of communicationPanel.
    final JPanel externalPanel = new JPanel();
    communicationPanel.add(externalPanel, BorderLayout.CENTER);
    externalPanel.setLayout(new BorderLayout());
    // The strut indents the external radio and its path controls 20 pixels relative to the
    // built-in radio.
    externalPanel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
    // Set properties of externalRadio and add to comModeGroup and externalPanel.
    externalRadio.addItemListener(this); 
    comModeGroup.add(externalRadio);
    externalPanel.add(externalRadio, BorderLayout.NORTH);
    // pathPanel for pathField, browseButton and defaultPathCheck. 
    final JPanel pathPanel = new JPanel();
    pathPanel.setLayout(new GridBagLayout());
    externalPanel.add(pathPanel, BorderLayout.CENTER);
    // Add components to panel.
    pathPanel.add(pathField, new GridBagConstraints(0, 1, 1, 1, 4d, 1d,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets(2, 2, 2, 2), 0, 0));
    // Fill NONE keeps the browse button at its fixed size while the path field, with weightx 4,
    // takes the extra width.
    pathPanel.add(browseButton, new GridBagConstraints(1, 1, 1, 1, 0.5d, 1d,
      GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2,
        2), 0, 0));
    // The checkbox sits in the row under the path field, in the same column.
    pathPanel.add(defaultPathCheck, new GridBagConstraints(0, 2, 1, 1, 4d, 1d,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2),
      0, 0));
    // Add empty panel to change spaces between components.
    this.getContentPanel().add(new JPanel(),
      new GridBagConstraints(1, 4, 1, 1, 5d, 80d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 0), 0, 0));
    // Select communication mode.
    selectCommunicationMode();
    // Fill deviceCombo field with device names.
    deviceCombo.setModel(new DefaultComboBoxModel(
      app.getDeviceController().getDevices()));
  }

  // Action when updateButton clicked.  
  protected final void refreshDeviceList() {
    // searchDevices runs before the model is rebuilt so the combo shows the fresh list; a new
    // DefaultComboBoxModel built from a non-empty array selects its first item, so the previous
    // selection is dropped.
    app.searchDevices();
    // Fill deviceCombo field with device names.
    deviceCombo.setModel(new DefaultComboBoxModel(app
      .getDeviceController().getDevices()));
  }
  
  // *************************************
  // Returns MainFrame. 
  // *************************************  
  private MainFrame getApp() { return app; }

  // *************************************
  // Set selected communication mode.
  // *************************************  
  private void selectCommunicationMode() {
    // Both radios start unselected and already have listeners, so selecting one here fires
    // itemStateChanged, which sets the path controls' enabled state to match the chosen mode.
    if(app.getDeviceController().isBuiltInModuleUsed())
      builtInRadio.setSelected(true);
    else
      externalRadio.setSelected(true);
  }

  //ItemListener method used for handling radio button and checkbox events. 
  public final void itemStateChanged(ItemEvent e) {
    // Radio events arrive for both deselection and selection; each one recomputes from the radios'
    // current state, so their order does not matter.
    Object source = e.getSource();
    if(source instanceof JRadioButton) {
      boolean isSelected = externalRadio.isSelected();
      defaultPathCheck.setEnabled(isSelected);
      // In external mode, the field and browse button are enabled only while the default path is
      // unchecked. For example, external mode with default checked gives a disabled field and
      // browse button, while the checkbox is enabled.
      pathField.setEnabled(isSelected && !defaultPathCheck.isSelected());
      browseButton.setEnabled(isSelected && !defaultPathCheck.isSelected());
    } else if(source == defaultPathCheck) {
      boolean isSelected = defaultPathCheck.isSelected();
      // A checked default path disables manual editing and browsing.
      pathField.setEnabled(!isSelected);
      browseButton.setEnabled(!isSelected);
      // Checking the box resets the field to the working-directory path; unchecking it leaves the
      // current text in place for editing.
      if(isSelected)
        pathField.setText(app.getWorkingDir() + Constants.moduleDir);
    }
  }
  // *************************************
  // Save properties.
  // *************************************
  public final void save() {
    // The MainFrame's own Properties are changed in place, so configureModule below reads the
    // new values.
    Properties settings = app.getSettings();
    // An absent "useExternalModule" key stands for built-in mode, so the key is removed rather
    // than set to false.
    if(externalRadio.isSelected())
      settings.setProperty("useExternalModule", "true");
    else
      settings.remove("useExternalModule");
    // The specific path is stored whenever default is unchecked, even if the built-in radio is
    // selected.
    if(!defaultPathCheck.isSelected())
      settings.setProperty("defsim.path.specific", pathField.getText());
    else
      settings.remove("defsim.path.specific");
    // configureModule runs after the properties are updated so it can read the new values; the
    // cast accepts null when the combo has no selection.
    app.configureModule();
    app.getDeviceController().setActiveDevice( 
      (Device) deviceCombo.getSelectedItem());
  }
  // *************************************
  // Returns DeviceSettingsPanel panel. 
  // *************************************
  public final JPanel getPanel() { return this; }

  // *************************************
  // Returns the title of the panel.
  // *************************************
  public final String getTitle() { return getPanelTitle(); }

  // *************************************
  // Return icon of panel.
  // *************************************
  public final ImageIcon getIcon() {
    // Loaded through the MainFrame on each call.
    return app.loadIcon("BlueBox48x48.png");
  }
}
