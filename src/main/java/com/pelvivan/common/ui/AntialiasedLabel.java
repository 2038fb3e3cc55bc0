/*
 * JLabel that always draws its text with antialiasing; the constructors pass straight to the
 * matching JLabel constructors, and paint turns on the text hint before the normal label painting.
 */
package com.pelvivan.common.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public final class AntialiasedLabel extends JLabel {
	public AntialiasedLabel() {
		super();
	}

	public AntialiasedLabel(String text) {
		super(text);
	}

	public AntialiasedLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	private AntialiasedLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	private AntialiasedLabel(Icon image) {
		super(image);
	}

	private AntialiasedLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

	@Override
	public final void paint(Graphics g) {
		((Graphics2D)g).setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g);
	}
}
