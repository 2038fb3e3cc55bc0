/*
 * List cell renderer that shows each item as an 80-by-80 tile, with an icon from a previews array
 * above the item's text. The previews array is indexed by list row, so it must line up with the
 * list model. Rows with no preview get a separate text-only label instead of this tile.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public final class ThumbnailRenderer extends JLabel implements ListCellRenderer {

  /**
   * Parallel to the list model; non-null entries must be ImageIcon instances.
   */
  private Object[] previews;

  private JLabel nameLabel = new AntialiasedLabel();

  private JLabel iconLabel = new JLabel();

  public ThumbnailRenderer(Object[] previews) {
    setOpaque(true);
    this.previews = previews;
    nameLabel.setFont(new Font("Arial", Font.PLAIN, 12));
    nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    nameLabel.setVerticalTextPosition(SwingConstants.CENTER);

    iconLabel.setHorizontalAlignment(SwingConstants.CENTER);

    setLayout(new BorderLayout());
    add(iconLabel, BorderLayout.CENTER);
    add(nameLabel, BorderLayout.SOUTH);
    Dimension dim = new Dimension(80, 80);
    this.setMinimumSize(dim);
    this.setPreferredSize(dim);
    this.setSize(dim);
  }

  public final Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
    nameLabel.setText(value.toString());
    JLabel label = null;
    // A row index beyond the end of the array throws, so the array must cover every row.
    if (previews[index] != null) {
      iconLabel.setIcon((ImageIcon)previews[index]);
    } else {
      // A fresh label is built on each call for a row without a preview, while rows with one reuse
      // this component.
      label = new AntialiasedLabel(value.toString());
      label.setFont(new Font("Arial", Font.PLAIN, 12));
      label.setOpaque(true);
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setVerticalTextPosition(SwingConstants.CENTER);
    }

    // From here on, label is either the fresh text label or this tile, and the selection styling
    // applies to whichever one is returned.
    label = (label == null) ? this : label;
    if (isSelected) {
      // Selected cells get a light blue background and an etched border; other cells take the list
      // background and a 2-pixel empty border.
      label.setBackground(new Color(193, 210, 238));
      label.setBorder(new EtchedBorder());
    } else {
      label.setBackground(list.getBackground());
      label.setBorder(new EmptyBorder(2, 2, 2, 2));
    }
    label.setEnabled(list.isEnabled());
    return label;
  }

}
