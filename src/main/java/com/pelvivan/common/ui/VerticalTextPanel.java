/*
 * Paints a single line of text on a filled background, by default rotated so that it reads from
 * bottom to top.
 */
package com.pelvivan.common.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * Class represents panel for displaying text vertically
 *
 *
 */
public final class VerticalTextPanel extends JPanel {
    private boolean flipped = false;
    private boolean vertical = true;
    private String text = "";


    /**
     * @param text set text
     */
    public final void setText(String text) {
        this.text=text;
    }


    private String getText() {
        return text;
    }


    private void setFlipped(boolean flipped) {
        this.flipped = flipped;
        repaint();
    }


    public final void setVertical(boolean vertical) {
        this.vertical = vertical;
        repaint();
    }


    public final void paintComponent(Graphics g) {
        final AffineTransform saveXform;
        final AffineTransform at = new AffineTransform();
        // Works on a copy of the Graphics so the rotation does not affect other painting; the copy
        // is disposed at the end.
        final Graphics2D g2 = (Graphics2D)g.create();
        // Rotating by -90 degrees and then translating by -height maps user point (x, y) to screen
        // (y, h - x), so user space is height wide and width tall; for a 30 x 200 panel, user x
        // from 0 to 200 runs upward from the bottom edge.
        if (vertical) {
            double theta = Math.toRadians(-90.0);
            if (flipped) {
                theta = -theta;
            }
            at.rotate(theta);
            if (flipped) {
                at.translate(0, -getWidth());
            } else {
                at.translate(-getHeight(), 0);
            }
        }
        saveXform = g2.getTransform();
        g2.transform(at);
        final Insets insets = getInsets();
        // aw and ah are the extents across and along the text: for a vertical 30 x 200 panel, aw
        // is 30 and ah is 200, so the fill covers the panel and the baseline sits at y = 30 minus
        // the bottom inset.
        final int aw = (vertical ? getWidth() : getHeight());
        final int ah = (vertical ? getHeight() : getWidth());
        g2.setColor(getBackground());
        g2.fillRect(0, 0, ah, aw);
        g2.setColor(getForeground());
        g2.drawString(text, insets.left, aw - insets.bottom);
        g2.setTransform(saveXform);
        g2.dispose();
    }
}
