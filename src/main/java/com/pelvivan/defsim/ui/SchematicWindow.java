/*
 * Shows one image in a 640 by 480 frame. The image sits on a white label inside a scroll pane, so
 * a larger image can be scrolled, and setIcon swaps the image at any time.
 */
package com.pelvivan.defsim.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.pelvivan.defsim.MainFrame;

public final class SchematicWindow extends JFrame {
	ImageIcon icon;
    JLabel imageLabel = new JLabel();
    JScrollPane scrollPane = new JScrollPane();

    MainFrame context;

	//Construct the frame
	public SchematicWindow(MainFrame context) {
		setTitle("Transistor Level Schematics");

        setSize(640, 480);

        getContentPane().setLayout(new BorderLayout());

        imageLabel.setBackground(Color.white);
        // Without opaque, the white background would not be painted around the image.
        imageLabel.setOpaque(true);

        scrollPane.setViewportView(imageLabel);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridLayout(1, 1, 5, 5));
        contentPanel.add(scrollPane);
        getContentPane().add(contentPanel, BorderLayout.CENTER);

	}

    private ImageIcon getIcon() {
        return icon;
    }

    public final void setIcon(ImageIcon value) {
        icon = value;
        // Centering keeps a smaller image in the middle of the viewport instead of at its left
        // edge.
        imageLabel.setIcon(icon);
        imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    }
}
