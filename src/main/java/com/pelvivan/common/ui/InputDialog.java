/*
 * Base for single-line text prompts: a label, a text field and an error label sit in one row
 * inside the content panel, with the OK button coming from BaseDialog. Subclasses set the prompt
 * through setLabel, implement checkInput, and read the text with getInput after the dialog closes.
 * A document listener updates OK and the error label on every edit.
 */
package com.pelvivan.common.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class InputDialog extends BaseDialog {

  private JLabel label = new JLabel();

  private JLabel errorLabel = new JLabel();

  private JTextField inputField = new JTextField();

  public InputDialog(JFrame parent) {
    super(parent);
    initLayout(parent);
  }

  /**
   * The text is set after initLayout has attached the listener, so a non-empty initialText fires
   * an insert event that checks it, while an empty or null one fires nothing and OK stays
   * disabled. The whole text is then selected, so typing replaces it.
   */
  public InputDialog(JFrame parent, String initialText) {
    super(parent);
    initLayout(parent);
    inputField.setText(initialText);
    inputField.setSelectionStart(0);
    inputField.setSelectionEnd(inputField.getText().length());
  }

  private void initLayout(JFrame parent) {
    setSize(530, 120);
    // Called after setSize so that the dialog is centered on parent using its final 530 by 120
    // size.
    setLocationRelativeTo(parent);
    contentPanel.setLayout(new GridLayout(1, 1));
    errorLabel.setMinimumSize(new Dimension(130, 20));
    errorLabel.setPreferredSize(new Dimension(130, 20));
    inputField.setMinimumSize(new Dimension(250, 20));
    inputField.setPreferredSize(new Dimension(250, 20));

    inputField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateStatus();
      }

      public void removeUpdate(DocumentEvent e) {
        updateStatus();
      }

      public void insertUpdate(DocumentEvent e) {
        updateStatus();
      }

      // The text is checked inside the try; on a normal return the error label is cleared and OK
      // follows the result of checkInput, and any exception's message is shown with OK disabled.
      private void updateStatus() {
        try {
          boolean valid = checkInput();
          errorLabel.setText("");
          okButton.setEnabled(valid);
        } catch (Exception e) {
          errorLabel.setText(e.getMessage());
          okButton.setEnabled(false);
        }
      }
    });

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5,
            5), 0, 0));
    panel.add(inputField, new GridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
            5, 5, 5), 0, 0));
    panel.add(errorLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));
    contentPanel.add(panel);
    // Stays disabled until an edit of the field, or a non-empty initial text, passes checkInput.
    okButton.setEnabled(false);
  }

  public final void setLabel(String label) {
    this.label.setText(label);
  }

  public abstract boolean checkInput() throws Exception;

  public final String getInput() {
    return inputField.getText();
  }
}
