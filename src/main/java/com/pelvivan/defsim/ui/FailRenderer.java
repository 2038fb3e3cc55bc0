/*
 * Paints list entries red when their text ends with FAIL. The superclass call sets the colors
 * again on every call, so a reused renderer component does not carry the red over to other rows.
 */
package com.pelvivan.defsim.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

final class FailRenderer extends DefaultListCellRenderer {
    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value.toString().endsWith("FAIL")) {
            component.setForeground(Color.red);
        }
        return component;
    }
}
