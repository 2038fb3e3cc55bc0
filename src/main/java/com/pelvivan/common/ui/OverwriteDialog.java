/*
 * Modal prompt asking whether to overwrite one named file, reporting the answer as an int code.
 * The constructor puts a message panel above a centered row of buttons, and every button is wired
 * to this dialog's actionPerformed. Each button handler stores its code in result and disposes the
 * window. Callers show the dialog, which blocks while it is modal, and then read getResult;
 * closing the dialog any other way leaves CANCEL.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OverwriteDialog extends JDialog implements ActionListener {
  /**
   * Choice codes that getResult reports to the caller.
   */
  public static final int YES = 0;
  public static final int YES_TO_ALL = 1;
  public static final int NO = 2;
  public static final int NO_TO_ALL = 3;
  public static final int CHANGE_NAME = 4;
  public static final int CANCEL = -1;
  public static final int ABORT = -2;

  protected JPanel messagePanel;

  protected JButton yesButton;
  protected JButton yesToAllButton;
  protected JButton noButton;
  protected JButton noToAllButton;
  protected JButton changeNameButton;
  protected JButton cancelButton;

  /**
   * Starts as CANCEL and is reset to CANCEL on every show, so a dialog dismissed without a button
   * reports CANCEL.
   */
  protected int result = CANCEL;

  private OverwriteDialog(String fileName, boolean changeNameButtonEnabled) {
    this(null, fileName, changeNameButtonEnabled);
  }

  public OverwriteDialog(JFrame frame, String fileName,
                         boolean changeNameButtonEnabled) {
    super(frame);

    setModal(true);
    setTitle("Confirm overwriting");

    messagePanel = new JPanel();
    messagePanel.setBorder(BorderFactory
        .createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory
            .createEmptyBorder(5, 5, 5, 5)));

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

    yesButton = new JButton("Yes");
    yesButton.setMnemonic('Y');

    yesToAllButton = new JButton("Yes to All");
    yesToAllButton.setMnemonic('A');

    noButton = new JButton("No");
    noButton.setMnemonic('N');

    noToAllButton = new JButton("No to All");
    noToAllButton.setMnemonic('T');

    // Built and wired even when changeNameButtonEnabled is false; in that case it is just not
    // added to the panel, so it can never fire.
    changeNameButton = new JButton("Change Name");
    changeNameButton.setMnemonic('h');

    cancelButton = new JButton("Cancel");
    cancelButton.setMnemonic('C');

    // Glue at both ends centers the buttons, and a 5-pixel strut goes before every button but the
    // first, including the optional Change Name button.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(yesButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(yesToAllButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(noButton);
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(noToAllButton);
    if (changeNameButtonEnabled) {
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(changeNameButton);
    }
    buttonPanel.add(Box.createHorizontalStrut(5));
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createHorizontalGlue());

    yesButton.addActionListener(this);
    yesToAllButton.addActionListener(this);
    noButton.addActionListener(this);
    noToAllButton.addActionListener(this);
    changeNameButton.addActionListener(this);
    cancelButton.addActionListener(this);

    messagePanel.add(new JLabel("'" + fileName
        + "' already exists in the current folder. Do you want to overwrite?"));

    // Enter triggers Cancel, so a stray key press never selects an overwrite.
    getRootPane().setDefaultButton(cancelButton);
    getContentPane().setLayout(new BorderLayout(20, 20));
    getContentPane().add(messagePanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    setLocationByPlatform(true);
    pack();
  }

  @Override
  public final void setVisible(boolean visible) {
    if (visible) {
      // Reset before the super call because, with the dialog modal, super.setVisible(true) blocks
      // until the dialog is disposed.
      result = CANCEL;
    }
    super.setVisible(visible);
  }

  public final int getResult() {
    return result;
  }

  private void onYes() {
    result = YES;
    dispose();
  }

  private void onYesToAll() {
    result = YES_TO_ALL;
    dispose();
  }

  private void onNo() {
    result = NO;
    dispose();
  }

  private void onNoToAll() {
    result = NO_TO_ALL;
    dispose();
  }

  private void onChangeName() {
    result = CHANGE_NAME;
    dispose();
  }

  private void onCancel() {
    result = CANCEL;
    dispose();
  }

  public final void actionPerformed(ActionEvent e) {
    Object o;
    // The checks are independent ifs, but a source matches at most one button, so exactly one
    // handler runs for a click on any of the buttons.
    if ((o = e.getSource()) == yesButton)
      onYes();
    if (o == yesToAllButton)
      onYesToAll();
    if (o == noButton)
      onNo();
    if (o == noToAllButton)
      onNoToAll();
    if (o == changeNameButton) {
      onChangeName();
      return;
    }
    if (o == cancelButton) {
      onCancel();
    }
  }

}
