/*
 * Shows one circuit image in a bordered, scrollable panel and passes a second image to a
 * SchematicFrame window it owns. loadImages reads both file names from the current session, so a
 * session must exist before it is called. setFrameVisible and isFrameVisible only pass through to
 * that window.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Constants;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public final class SchematicPanel extends JPanel
{
	//..........................................................
	//............................................Attributes...
	//..........................................................

	ImageIcon gateImage; //icon with schematics image
	ImageIcon spareImage; //icon with schematics image
	JLabel imageLabel = new JLabel();
	//
	JScrollPane scrollPane = new JScrollPane();
	//
	MainFrame app; //reference to the MainFrame
	private SchematicFrame frame;

	//..........................................................
	//.............................................Initialize...
	//..........................................................

	public SchematicPanel(MainFrame parent)
	{
		app = parent;
		setLayout(new GridLayout(1, 1, 5, 5));
		// One frame is created here and reused for every later image and visibility change.
		frame = new SchematicFrame(parent);
		// setup gate image label
		imageLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		imageLabel.setBackground(Color.white);
		imageLabel.setOpaque(true);
		// The titled border sits on the scroll pane, and the label inside it gets a lowered bevel.
		scrollPane.setBorder(new TitledBorder("Gate-Level Schematics"));
		scrollPane.setViewportView(imageLabel);
		// assemble panel
		add(scrollPane);
	}// constructor

	//..........................................................
	//.......................................Access/Assingment...
	//..........................................................

	private ImageIcon getGateImage()
	{
		return gateImage;
	}

	private void setGateImage(ImageIcon gateImage)
	{
		this.gateImage = gateImage;
		imageLabel.setIcon(this.gateImage);
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	//..........................................................
	//............................................Operations....
	//..........................................................

	public final void loadImages()
	{
		// The session's blockDiagram name, under the working directory and
		// Constants.circuitImagesDir, is shown in this panel.
		String gatePath =
		    app.getWorkingDir()
		            + Constants.circuitImagesDir
		            + app.getSession().blockDiagram;
		// The session's gateSchema name, from the same directory, goes to the separate frame.
		String sparePath =
		    app.getWorkingDir() 
		            + Constants.circuitImagesDir 
		            + app.getSession().gateSchema;
		setGateImage(new ImageIcon(gatePath));
		frame.setImage(new ImageIcon(sparePath));
	}// loadImages
	public final void setFrameVisible(boolean value)
	{
		frame.setVisible(value);
	}
	public final boolean isFrameVisible()
	{
		return frame.isVisible();
	}
}
