/*
 * Prompt for a new file name in a given folder that keeps OK disabled while the typed name is
 * already taken there. A document listener checks the folder again on every edit and shows a
 * status text beside the field.
 */
package com.pelvivan.common.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class RenameFileDialog extends BaseDialog {
  RenameFileDialog dialog;

  JLabel newNameLabel = new JLabel("New file name:");

  JLabel statusLabel = new JLabel();

  JTextField nameField;

  private String folder;

  private RenameFileDialog(String name, String folder) {
    this.folder = folder;
    setTitle("Change File Name");
    setSize(530, 120);
    nameField = new JTextField(name);
    // The whole initial name is selected, so typing replaces it.
    nameField.setSelectionStart(0);
    nameField.setSelectionEnd(nameField.getText().length());

    contentPanel.setLayout(new GridLayout(1, 1));

    statusLabel.setMinimumSize(new Dimension(130, 20));
    statusLabel.setPreferredSize(new Dimension(130, 20));
    nameField.setMinimumSize(new Dimension(250, 20));
    nameField.setPreferredSize(new Dimension(250, 20));

    // Every insert, remove or attribute change runs the existence check again against the current
    // text.
    nameField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateStatus();
      }

      public void removeUpdate(DocumentEvent e) {
        updateStatus();
      }

      public void insertUpdate(DocumentEvent e) {
        updateStatus();
      }

      private void updateStatus() {
        // isNameFree returns true when the name is free, so this branch is the case where a file
        // is already there.
        if (!isNameFree(nameField.getText())) {
          statusLabel.setText("File already exists.");
          okButton.setEnabled(false);
        } else {
          statusLabel.setText("");
          okButton.setEnabled(true);
        }
      }
    });

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());
    mainPanel.add(newNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5,
            5), 0, 0));
    mainPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
            5, 5, 5), 0, 0));
    mainPanel.add(statusLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));
    contentPanel.add(mainPanel);
    // OK starts disabled and only the listener can enable it, so an untouched initial name cannot
    // be confirmed even if it is free.
    okButton.setEnabled(false);
  }

  // Returns true when no file with the given name exists in the folder.
  private boolean isNameFree(String name) {
    // Example: folder "/tmp" and name "a.txt" check "/tmp/a.txt" on a system whose separator is
    // "/".
    if (!new File(folder + System.getProperty("file.separator") + name)
        .exists()) {
      return true;
    } else {
      return false;
    }
  }

  private String getNewName() {
    return nameField.getText();
  }
}
