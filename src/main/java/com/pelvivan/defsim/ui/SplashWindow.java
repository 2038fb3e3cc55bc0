/*
 * Fills the inherited splash content panel with the splash image and a version label drawn over
 * it.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.AntialiasedLabel;
import com.pelvivan.common.ui.ImagePanel;
import com.pelvivan.common.ui.SplashScreen;
import com.pelvivan.defsim.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class SplashWindow extends SplashScreen {
	public SplashWindow(MainFrame app) {
		super(app.getFrame());
        
        contentPanel.setLayout(new BorderLayout());

        ImagePanel imagePanel = new ImagePanel(app.loadIcon("splash.png").getImage());
        imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.Y_AXIS));
        // In the vertical box layout, the 120-pixel strut pushes the version label down from the
        // top of the image.
        imagePanel.add(Box.createVerticalStrut(120));

        JLabel label = new AntialiasedLabel("v1.3.5", SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Keeps the label's font family but makes it bold at 26 points.
        label.setFont(new Font(label.getFont().getName(), Font.BOLD, 26));
        label.setForeground(Color.blue);
        // The label and its panel are both non-opaque, so the image underneath shows through
        // around the text.
        label.setOpaque(false);

        JPanel versionPanel = new JPanel();
        versionPanel.setOpaque(false);
        versionPanel.setLayout(new BorderLayout());
        versionPanel.add(label, BorderLayout.CENTER);

        imagePanel.add(versionPanel);

        contentPanel.add(imagePanel, BorderLayout.CENTER);
    }
}
