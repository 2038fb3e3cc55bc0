/*
 * Builds the "General" settings tab: one editable field for the working directory, a browse button
 * limited to directories, and a filler row. The field is loaded from the "workingDir" property of
 * the MainFrame's settings in the constructor, and save() writes the field's text back under the
 * same key without checking typed text.
 */
package com.pelvivan.defsim.ui.settings;

import com.pelvivan.common.settings.ui.SettingsTab;
import com.pelvivan.common.ui.FileChooser;
import com.pelvivan.common.ui.SettingsPanel;
import com.pelvivan.defsim.MainFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//***********************************************************
// Panel for general settings.
// Implements SettingsTab.
//***********************************************************
public final class GeneralSettingsPanel extends SettingsPanel implements
  SettingsTab {

  // Attributes
  // Label with text "Working directory:"
  private JLabel dirLabel = new JLabel("Working directory:");
  // Field for path to working directory.
  private JTextField dirField = new JTextField();
  // "Browse..." button.
  private JButton browseButton = new JButton("Browse...");
  // MainFrame.
  private MainFrame app;
  
  //***********************************************************
  // Constructor of class. 
  //***********************************************************
  public GeneralSettingsPanel(MainFrame app) {
    // Set MainFrame.
    this.app = app;
    // Set title of panel.
    setPanelTitle("General");
    // Set properties of panel.
    this.getContentPanel().setLayout(new GridBagLayout());
    // Set dirField field.
    dirField.setText(app.getSettings().getProperty("workingDir"));
    // Set properties of dirLabel and dirField.
    dirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // The label is right-aligned and fixed at 110x20 next to a field fixed at 140x20 and a button
    // fixed at 90x20.
    dirLabel.setMinimumSize(new Dimension(110, 20));
    dirLabel.setPreferredSize(new Dimension(110, 20));
    dirLabel.setMaximumSize(new Dimension(110, 20));
    dirField.setMinimumSize(new Dimension(140, 20));
    dirField.setPreferredSize(new Dimension(140, 20));
    dirField.setMaximumSize(new Dimension(140, 20));
    // Set properties of browseButton and add ActionListener.
    browseButton.setMinimumSize(new Dimension(90, 20));
    browseButton.setPreferredSize(new Dimension(90, 20));
    browseButton.setMaximumSize(new Dimension(90, 20));
    browseButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // An empty extension array with the "All Folders" description is passed to the chooser,
        // which opens at the path currently in the field.
        FileChooser chooser = new FileChooser(new String[] {},
          "All Folders", dirField.getText());
        // Only directories can be chosen, and with the accept-all filter disabled the dialog lists
        // folders only.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Select Working Directory");
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setApproveButtonText("Select");
        // An approved choice replaces the field text only if the directory exists; otherwise an
        // error dialog is shown and the text is kept.
        if(chooser.showOpenDialog(GeneralSettingsPanel.this) == 
            JFileChooser.APPROVE_OPTION)
          if(chooser.getSelectedFile().exists())
            dirField.setText(chooser.getSelectedFile().getAbsolutePath());
          else JOptionPane.showMessageDialog(GeneralSettingsPanel.this,
            "Directory do not exist!", "Error Selecting Directory",
            JOptionPane.ERROR_MESSAGE);
      }
    });
    // Add component to panel.
    this.getContentPanel().add(dirLabel,
      new GridBagConstraints(0, 0, 1, 1, 0.5d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 0, 2, 2), 0, 0));
    // Weightx 4 against 0.5 for its neighbours gives the field most of the extra width in the row.
    this.getContentPanel().add(dirField,
      new GridBagConstraints(1, 0, 1, 1, 4d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    // The browse button sits in column 2, to the right of the field.
    this.getContentPanel().add(browseButton,
      new GridBagConstraints(2, 0, 1, 1, 0.5d, 1d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    // Add empty panel to change spaces between components.
    this.getContentPanel().add(new JPanel(),
      new GridBagConstraints(1, 3, 1, 1, 5d, 80d,
        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 0), 0, 0));
  }

  // *************************************
  // Save properties.
  // *************************************
  public final void save() {
    // If "workingDir" was missing at load time, JTextField.setText(null) left the field empty, so
    // an empty string is saved unless the user types or browses.
    app.getSettings().setProperty("workingDir", dirField.getText());
  }

  // *************************************
  // Returns GeneralSettingsPanel panel. 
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
    // The icon is loaded through the MainFrame each time this is called.
    return app.loadIcon("GeneralSettings.png");
  }
}
