/*
 * OkDialog that shows one white, non-resizable message label, optionally with an icon above the
 * text. Every constructor ends up in initContent, which adds the label to the inherited message
 * panel.
 */
package com.pelvivan.common.ui;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class MessageDialog extends OkDialog {

  JLabel messageLabel = new JLabel();

  private MessageDialog(Frame parentFrame) {
    super(parentFrame);
    initContent("");
  }

  public MessageDialog(String title, String message, Frame parentFrame) {
    super(title, parentFrame);
    initContent(message);
  }

  private MessageDialog(String title, String message, ImageIcon icon,
      Frame parentFrame) {
    super(title, parentFrame);
    setMessage(message, icon);
  }

  private void setMessage(String message, ImageIcon icon) {
    initContent(message);
    messageLabel.setIcon(icon);
    // Centers the text horizontally under the icon.
    messageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    messageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
  }

  private void initContent(String message) {
    // The fixed 300 by 400 size replaces the size set by OkDialog's pack.
    setSize(300, 400);
    messagePanel.add(messageLabel);
    messageLabel.setText(message);
    messageLabel.setOpaque(true);
    messageLabel.setBackground(Color.white);
    messagePanel.setBackground(Color.white);
    setResizable(false);
  }

}
