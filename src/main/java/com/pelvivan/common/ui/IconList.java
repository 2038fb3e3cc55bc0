package com.pelvivan.common.ui;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 *  Class represents a component that allows a single item to be selected,
 *  and where the cells are rendered with an image and a label.
 *
 *
 */
public final class IconList extends JList {
    public IconList(Object[] labels, Object[] images) {
        super(labels);
        this.setBounds(10, 10, 10, 10);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setCellRenderer(new ThumbnailRenderer(images));
        this.setAlignmentX(JList.LEFT_ALIGNMENT);
    }
}
