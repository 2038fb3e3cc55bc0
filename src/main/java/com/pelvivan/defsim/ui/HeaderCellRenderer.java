/*
 * Table header renderer that draws each header through one shared VerticalTextPanel, reconfigured
 * on every call, with vertical text by default. It takes its font, colors and cell border from the
 * table's own header.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.VerticalTextPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The same label component is returned for every header cell, so each call must reset orientation,
 * color and text.
 */
final class HeaderCellRenderer extends DefaultTableCellRenderer {

	private VerticalTextPanel label;

	/**
	 * When true, the header of the first column is drawn
	 * horizontally; all other headers are drawn vertically.
	 */
	private boolean firstColumnHorizontal = false;


	HeaderCellRenderer(JTable table, boolean firstColumnHorizontal)
	{
		this(table);
		this.firstColumnHorizontal = firstColumnHorizontal;
	}


	public HeaderCellRenderer(JTable table)
	{
		label = new VerticalTextPanel();

		label.setOpaque(true);

		// Only the height is fixed at 70 pixels; the width stays at the label's preferred value.
		label.setPreferredSize(new Dimension(
				label.getPreferredSize().width, 70));

		label.setFont(table.getTableHeader().getFont());
		label.setForeground(table.getTableHeader().getForeground());
		label.setBackground(table.getTableHeader().getBackground());

		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		// Adds one pixel of empty padding above and below, inside the look-and-feel header border.
		label.setBorder(BorderFactory.createCompoundBorder(label.getBorder(),
				BorderFactory.createEmptyBorder(1, 0, 1, 0)));
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table,
								Object value, boolean isSelected,
								boolean hasFocus, int row, int column) {

		// Example: with firstColumnHorizontal true, column 0 is drawn horizontally and all others
		// vertically; with it false, every column is vertical.
		label.setVertical(!firstColumnHorizontal || column != 0);

		// FaultTablePanel wraps its marker headers ("Outputs", "Coverage") in StringBuffer, so
		// those are drawn blue while plain strings use the header color.
		if (value instanceof StringBuffer)
			label.setForeground(Color.blue);
		else
			label.setForeground(table.getTableHeader().getForeground());

		label.setText(value.toString());

		return label;
	}
}
