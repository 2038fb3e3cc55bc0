/*
 * Renders list entries as labels that copy a JTable header's border, colors and font. The
 * constructor captures the header's styling once, and getListCellRendererComponent then reuses
 * that same label for every cell, using a bold blue font for StringBuffer values and the plain
 * header font with the list's foreground color for anything else.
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

//***********************************************************
// Renders list cells styled like the header of a JTable. 
//***********************************************************

// Extends a JLabel and implements ListCellRenderer
final class RowHeaderRenderer extends JLabel implements ListCellRenderer {

  private Font headerFont; //Default header font.
  private Font boldFont; //Group font.

  RowHeaderRenderer(final JTable table) {
    //Set properties of the label.
    setOpaque(true);
    // The second setBorder wraps this header cell border in one pixel of left and right padding,
    // so it must run after this call.
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    setBorder(
      BorderFactory.createCompoundBorder(getBorder(),
        BorderFactory.createEmptyBorder(0, 1, 0, 1)));
    //Set default text color.
    setForeground(table.getTableHeader().getForeground());
    //Set default text background.
    setBackground(table.getTableHeader().getBackground());
    //Set default header font.
    headerFont = table.getTableHeader().getFont();
    // The bold variant is derived once here, so no font is created while painting each cell.
    boldFont = headerFont.deriveFont(Font.BOLD);
    setFont(headerFont); 
  }

  public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
    //If parameter is a group label, use the bold font and blue text. 
    //Otherwise, use the header font and the list's text color.
    if(value instanceof StringBuffer) {
      // Both font and foreground are set in each branch because one label instance is shared by
      // all cells; setting only one of them would carry styling over from the previously rendered
      // cell.
      setFont(boldFont);
      setForeground(Color.blue);
    } else {
      setFont(headerFont);
      setForeground(list.getForeground());
    }  
    //Set the text.
    setText((value == null) ? "" : value.toString());
    // Callers get this shared label back; the selection and focus flags are ignored, so selected
    // rows look the same as other rows.
    return this;
  }
}
