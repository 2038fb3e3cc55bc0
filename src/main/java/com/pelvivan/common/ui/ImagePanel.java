/*
 * Panel that draws one image at its natural size in its top-left corner, on top of the normal
 * background.
 */
package com.pelvivan.common.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Class ImagePanel.java is intended
 * to provide image containing panel.
 */
public final class ImagePanel extends JPanel {

  private Image image;

  public ImagePanel(Image image) {
    this.image = image;
  }

  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);
    // With a null observer, a partly loaded image draws whatever is available, and no repaint
    // follows when more of it arrives.
    g.drawImage(image, 0, 0, null);
  }

}
