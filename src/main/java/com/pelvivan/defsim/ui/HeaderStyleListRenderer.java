/*
 * Renders list entries as labels that look like the header of the given table, borrowing its
 * border, colors and font, and shows StringBuffer values in bold blue while other values are drawn
 * plain.
 */
package com.pelvivan.defsim.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * List cell renderer drawn in the style of a table header.
 */
final class HeaderStyleListRenderer extends JLabel implements ListCellRenderer {
      private Font plainFont;
      private Font boldFont;

    HeaderStyleListRenderer(JTable table) {
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        // Wraps the header cell border with one pixel of padding on the left and right.
        setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
        setForeground(table.getTableHeader().getForeground());
        setBackground(table.getTableHeader().getBackground());
        plainFont = table.getTableHeader().getFont();
        boldFont = plainFont.deriveFont(Font.BOLD);
        setFont(plainFont);
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // One label is reused for every cell, so both branches set font and color again.
        if (value instanceof StringBuffer) {
            setFont(boldFont);
            setForeground(Color.blue);
        } else {
            setFont(plainFont);
            setForeground(list.getForeground());
        }

        // null values are drawn as empty text rather than "null".
        setText(value == null ? "" : value.toString());

        return this;
    }
}
