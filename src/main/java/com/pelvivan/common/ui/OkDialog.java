/*
 * Modal dialog base with one OK button under a message panel that subclasses fill. Callers show it
 * with display or setVisible(true), which blocks while the dialog is modal. Once that call
 * returns, isConfirmed tells whether OK closed the dialog. The confirmed flag is reset on each
 * show and set only by onOk.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Serves as a superclass for modal ok-dialogs.
 * 
 * Class OkDialog provides a quite convenient
 * way to construct a dialogs. It includes one button: "OK".
 */
public class OkDialog extends JDialog implements ActionListener {

  /**
   * Main message pane.
   * Message components should be placed here.
   */
  protected JPanel messagePanel;

  /**
   * Button panel.
   */
  protected JPanel buttonPanel;

  /**
   * OK button.
   */
  protected JButton okButton;

  /**
   * Shows that OK button was hit.
   */
  protected boolean confirmed = false;

  /**
   * Constructs dialog without parent frame. Dialog is modal.
   */
  public OkDialog() {
    this((Frame)null);
  }

  /**
   * Constructs modal dialog with the given parent frame.
   * 
   * @param parent
   *   parent frame
   */
  public OkDialog(Frame parent) {
    super(parent);
    // Modal, so setVisible(true) blocks the caller until dispose.
    setModal(true);

    messagePanel = new JPanel();
    messagePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    buttonPanel = new JPanel();

    okButton = new JButton("OK");
    okButton.setMnemonic('O');

    buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(okButton);

    okButton.addActionListener(this);

    // Enter activates OK.
    getRootPane().setDefaultButton(okButton);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
    // Escape closes the dialog without confirming it.
    getRootPane().getActionMap().put("cancelAction", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    getContentPane().setLayout(new BorderLayout(20, 20));
    getContentPane().add(messagePanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    setLocationByPlatform(true);
    pack();
  }

  /**
   * Constructs modal dialog with the given parent frame and
   * the specified title.
   * 
   * @param title
   *   dialog's title
   * @param parent
   *   parent frame
   */
  public OkDialog(String title, Frame parent) {
    this(parent);
    setTitle(title);
  }

  /**
   * Sets dialog visibility.
   * When dialog becames visible it reset's its confirmed state.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // Reset before super.setVisible, which blocks while the dialog is modal, so a close without
      // OK reads as not confirmed.
      confirmed = false;
    }
    super.setVisible(visible);
  }

  /**
   * Shows dialog on the screen.
   */
  public final void display() {
    // Brought to the front first, then shown; the call returns only once the dialog is closed.
    toFront();
    setVisible(true);
  }

  /**
   * if OK button hit this method's return true.
   */
  public final boolean isConfirmed() {
    return confirmed;
  }

  /**
   * OK button action handler.
   */
  protected final void onOk() {
    // Set before dispose so the flag is already true when the blocked setVisible call returns.
    confirmed = true;
    dispose();
  }

  /**
   * Fires corresponding event to user clicks.
   * 
   * @param e
   *   user action event
   */
  public void actionPerformed(ActionEvent e) {
    // Events from any other source are ignored.
    if (e.getSource() == okButton)
      onOk();
  }

}
