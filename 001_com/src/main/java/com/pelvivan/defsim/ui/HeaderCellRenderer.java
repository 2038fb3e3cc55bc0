/*
 * Renders table header cells with one shared text panel styled like the table's own header: header
 * font, colours and border, a fixed 70-pixel height and one extra pixel of padding above and
 * below. Each call restyles that panel for the cell and returns it, so nothing is kept per cell.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.TextPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

final class HeaderCellRenderer extends DefaultTableCellRenderer {
    HeaderCellRenderer(final JTable table, final boolean hideFirstColumnText) {
        this(table);
        this.hideFirstColumnText = hideFirstColumnText;
    }

    public HeaderCellRenderer(final JTable table) {
        textLabel = new TextPanel();
        textLabel.setOpaque(true);
        // Width keeps the panel's own preferred value; only the height is fixed.
        textLabel.setPreferredSize(new Dimension(textLabel.getPreferredSize().width, 70));
        textLabel.setFont(table.getTableHeader().getFont());
        textLabel.setForeground(table.getTableHeader().getForeground());
        textLabel.setBackground(table.getTableHeader().getBackground());
        textLabel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        textLabel.setBorder(BorderFactory.createCompoundBorder(
            textLabel.getBorder(), BorderFactory.createEmptyBorder(1, 0, 1, 0)));
    }

    public final Component getTableCellRendererComponent(
        final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // With hideFirstColumnText set, the text of column 0 is switched off; every other column shows
        // text.
        textLabel.setTextEnabled(!hideFirstColumnText || column != 0);
        // StringBuffer values mark special labels and are drawn blue; anything else uses the
        // header's foreground.
        textLabel.setForeground(value instanceof StringBuffer ? Color.blue : table.getTableHeader().getForeground());
        textLabel.setText(value.toString());
        return textLabel;
    }

    private TextPanel textLabel;
    private boolean hideFirstColumnText = false;
}
