/*
 * Swing panel that shows a gate-level schematic image in a scrolling, bevelled label and controls
 * a separate SchematicWindow overlay. loadSchematics takes both image file names from the selected
 * setup of the MainFrame, prefixed by the install path and Settings.CIRCUIT_IMAGES_PATH.
 * setOverlayVisible and isOverlayVisible only forward to the overlay window.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Settings;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public final class SchematicsPanel extends JPanel
{

	ImageIcon schematicIcon;
	ImageIcon overlayIcon;

	JLabel imageLabel = new JLabel();
	JScrollPane scrollPane = new JScrollPane();

	MainFrame app;

	private SchematicWindow overlayWindow;

	public SchematicsPanel(MainFrame app)
	{
		this.app = app;

		// A one-cell grid lets the scroll pane fill the whole panel.
		setLayout(new GridLayout(1, 1, 5, 5));
		overlayWindow = new SchematicWindow(app);

		imageLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		imageLabel.setBackground(Color.white);
		imageLabel.setOpaque(true);

		scrollPane.setBorder(new TitledBorder("Gate-Level Schematics"));
		scrollPane.setViewportView(imageLabel);

		add(scrollPane);
	}


	//~ Private methods

	private ImageIcon getSchematicIcon()
	{
		return schematicIcon;
	}


	/**
	 * Centering is applied each time an icon is set, so a small image sits in the middle of the
	 * label.
	 */
	private void setSchematicIcon(ImageIcon icon)
	{
		schematicIcon = icon;
		imageLabel.setIcon(this.schematicIcon);
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}


	//~ API methods

	public final void loadSchematics()
	{
		// The path is the install path, the circuit images directory and the setup's block diagram
		// name joined in that order.
		String schematicFile = app.getInstallPath()
								+ Settings.CIRCUIT_IMAGES_PATH
								+ app.getSelectedSetup().blockDiagram;

		String overlayFile = app.getInstallPath()
								+ Settings.CIRCUIT_IMAGES_PATH
								+ app.getSelectedSetup().gateSchema;

		setSchematicIcon(new ImageIcon(schematicFile));
		// The overlay image goes to the separate SchematicWindow, not to this panel's label.
		overlayWindow.setIcon(new ImageIcon(overlayFile));
	}


	public final void setOverlayVisible(boolean visible)
	{
		overlayWindow.setVisible(visible);
	}


	public final boolean isOverlayVisible()
	{
		return overlayWindow.isVisible();
	}
}
