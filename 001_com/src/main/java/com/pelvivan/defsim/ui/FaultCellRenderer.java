/*
 * Renders fault-table cells: it highlights the whole row and column of the current selection by
 * widening the isSelected flag passed to the default renderer, shows the string "1" in bold red,
 * and shades null cells light grey.
 */
package com.pelvivan.defsim.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the fault table that highlights the selected row and column
 * and shows cells with the value "1" in bold red.
 */
final class FaultCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Taken from the table once at construction; later font changes on the table are not picked
     * up.
     */
    private Font plainFont;
    private Font boldFont;

    /**
     * If true, the first column is left-aligned while all other cells are centered.
     */
    private boolean leftAlignFirstColumn = false;

    public FaultCellRenderer(JTable forTable)
    {
        this(forTable, false);
    }

    public FaultCellRenderer(JTable forTable, boolean leftAlignFirst)
    {
        super();
        leftAlignFirstColumn = leftAlignFirst;
        plainFont = forTable.getFont();
        boldFont = plainFont.deriveFont(Font.BOLD);
        // Starting background; it is reset from the table on each render call.
        setBackground(forTable.getBackground());
    }

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The renderer component is reused for every cell, so the background is reset first;
        // otherwise a grey null cell would colour the cells after it.
        setBackground(table.getBackground());
        setForeground(table.getForeground());    //may have changed due to previous detect
        JLabel component = (JLabel) super.getTableCellRendererComponent(
                table, value,
                isSelected || (table.getSelectedRow() == row || table.getSelectedColumn() == column),
                hasFocus,
                row, column
        );

        // equals("1") matches only the String "1", not a number 1.
        if (value == null) setBackground(Color.lightGray);
        else if (value.equals("1"))
        {
            setFont(boldFont);
            setForeground(Color.red);
        }
        else
        {
            setFont(plainFont);
        }

        // Example: with leftAlignFirst true, column 0 is left-aligned and the other columns centred;
        // with false, every column is centred.
        component.setHorizontalAlignment(leftAlignFirstColumn && column == 0 ? JLabel.LEFT : JLabel.CENTER);
        return component;
    }

}
