/*
 * Renders result table cells as labels that highlight a cell whenever its row or column is
 * selected, grey out null cells and show the value "1" in bold red, with column 0 optionally
 * aligned differently from the centered rest.
 */
package com.pelvivan.defsim.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Result Table cell renderer for test results window.
 */
final class ResultCellRenderer extends DefaultTableCellRenderer {
    private Font plainFont;
    private Font boldFont;
    /**
     * When true, column 0 is drawn left-aligned instead of centered.
     */
    private boolean leftAlignFirstColumn = false;

    public ResultCellRenderer(JTable table) {
        this(table, false);
    }

    public ResultCellRenderer(JTable table, boolean leftAlignFirstColumn) {
        this.leftAlignFirstColumn = leftAlignFirstColumn;
        plainFont = table.getFont();
        boldFont = plainFont.deriveFont(Font.BOLD);
        setBackground(table.getBackground());
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus, int row, int column) {
        // DefaultTableCellRenderer stores setBackground as its unselected background, so this
        // resets the light grey left behind by an earlier null cell.
        setBackground(table.getBackground());
        // The same holds for the foreground, so the red of an earlier "1" cell is reset before the
        // superclass picks the selected or the unselected color.
        setForeground(table.getForeground());

        // Treating the cell as selected when its row or column is selected highlights the whole
        // row and column, like crosshairs.
        JLabel label = (JLabel)super.getTableCellRendererComponent(table, value,
                                                               isSelected || table.getSelectedRow() == row || table.getSelectedColumn() == column,
                                                               hasFocus, row, column);
        if (value == null) {
            this.setBackground(Color.lightGray);
        } else if (value.equals("1")) {
            setFont(boldFont);
            setForeground(Color.red);
        } else {
            setFont(plainFont);
        }

        if (column == 0 && leftAlignFirstColumn) {
            label.setHorizontalAlignment(LEFT);
        } else {
            label.setHorizontalAlignment(CENTER);
        }

        return label;
    }
}
