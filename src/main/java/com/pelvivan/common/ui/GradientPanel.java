/*
 * Opaque panel that can paint a horizontal color gradient over its normal background while the
 * gradient flag is set.
 */
package com.pelvivan.common.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public final class GradientPanel extends JPanel {

	private Color startColor = null;

	private Color endColor = null;

	private boolean gradient;

	public GradientPanel() {
		super();
		this.setOpaque(true);
	}


	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Fills the whole panel; a missing color defaults to the background or to white on first
		// paint and is then kept.
		if (gradient) {
			Graphics2D g2 = (Graphics2D) g;
			Rectangle2D.Float rec = new Rectangle2D.Float(0, 0, this.getWidth(),
					this.getHeight());
			
			if (startColor == null) {
				startColor = this.getBackground();
			}
			
			if (endColor == null){
				endColor = Color.white;
			}		

			// The gradient runs from x=0 to 1.2 times the width, so the right edge stops short of
			// endColor: for a width of 100 the end point is x=120 and the edge sits 100/120 of the
			// way along. Equal y values make it purely horizontal.
			g2.setPaint(new GradientPaint(0, 10, startColor, (int)(this.getWidth()*1.2), 10, endColor, true));
			g2.fill(rec);
		}
	}

	@Override
	public final void setBackground(Color bgColor) {
		super.setBackground(bgColor);
		// Keeps the gradient start color in step with the background color.
		this.startColor = getBackground();
	}

	private void setGradientColors(Color start, Color end) {
		startColor = start;
		endColor = end;
		gradient = true;
	}

	private void setGradient(boolean useGradient) {
		gradient = useGradient;
	}

}
