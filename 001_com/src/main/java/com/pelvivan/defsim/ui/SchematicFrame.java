/*
 * Separate window that shows a single schematic image in a white label inside a scroll pane, so an
 * image larger than the 640 by 480 window can be scrolled. setImage replaces the image shown.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.defsim.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public final class SchematicFrame extends JFrame
{
	//..........................................................
	//............................................Attributes...
	//..........................................................

	ImageIcon image; //icon with schematics image
	JLabel imageLabel = new JLabel();
	//
	JScrollPane scrollPane = new JScrollPane();
	//
	MainFrame app; //reference to the MainFrame

	//..........................................................
	//.............................................Initialize...
	//..........................................................

	public SchematicFrame(MainFrame parent)
	{
		setTitle("Transistor Level Schematics");
		setSize(640, 480);
		getContentPane().setLayout(new BorderLayout());
		// setup label
		imageLabel.setBackground(Color.white);
		// A JLabel does not paint its background unless it is opaque, so the white fill needs
		// this.
		imageLabel.setOpaque(true);
		scrollPane.setViewportView(imageLabel);
		// assemble gui
		JPanel mainPanel = new JPanel();
		// A one-cell grid makes the scroll pane fill the whole panel.
		mainPanel.setLayout(new GridLayout(1, 1, 5, 5));
		mainPanel.add(scrollPane);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}// constructor

	//..........................................................
	//.......................................Access/Assingment...
	//..........................................................

	private ImageIcon getImage()
	{
		return image;
	}

	//..........................................................
	//............................................Operations....
	//..........................................................

	public final void setImage(ImageIcon icon)
	{
		image = icon;
		imageLabel.setIcon(image);
		// Centering keeps an image smaller than the viewport in the middle instead of at the left
		// edge.
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}// setImage
}
