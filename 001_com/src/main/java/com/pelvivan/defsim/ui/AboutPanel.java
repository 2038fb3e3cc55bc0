/*
 * Builds a fixed about frame on the base frame's content panel: a large bold product title with
 * its icon above it in the centre, a small bold version line held to the top of the south area,
 * and a bold italic company name on the trailing edge of the north area.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.BaseFrame;
import com.pelvivan.common.ui.CaptionLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class AboutPanel extends BaseFrame {
    public AboutPanel(final JFrame owner) {
        super(owner);
        final Color color = getBackground();
        final Color color2 = new Color((int)(color.getRed() / 1.2d), (int)(color.getGreen() / 1.2d), 255);
        // The 10-pixel gaps separate the three labels.
        contentPanel.setLayout(new BorderLayout(10, 10));

        // The icon comes from a relative file path, so it is resolved against the working
        // directory.
        final JLabel lblProductName = new CaptionLabel("DefSim Personal", new ImageIcon("images/BlueBoxTransparent.png"), SwingConstants.CENTER);
        lblProductName.setFont(new Font(lblProductName.getFont().getName(), Font.BOLD, 36));
        lblProductName.setHorizontalTextPosition(SwingConstants.CENTER);
        lblProductName.setVerticalTextPosition(SwingConstants.BOTTOM);
        contentPanel.add(lblProductName, BorderLayout.CENTER);

        final JLabel lblVersion = new CaptionLabel("Version 1.0final", SwingConstants.CENTER);
        lblVersion.setFont(new Font(lblProductName.getFont().getName(), Font.BOLD, 12));
        lblVersion.setVerticalAlignment(SwingConstants.TOP);
        contentPanel.add(lblVersion, BorderLayout.SOUTH);

        final JLabel lblCompany = new CaptionLabel("Pelvivan Lab", SwingConstants.TRAILING);
        lblCompany.setFont(new Font(lblProductName.getFont().getName(), Font.BOLD | Font.ITALIC, 16));
        contentPanel.add(lblCompany, BorderLayout.NORTH);
    }
}
