/*
 * Draws list rows whose text ends in "FAIL" in red, on top of the default list rendering.
 */
package com.pelvivan.defsim.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders with red color those elements that represent defect failures.
 *
 * @see com.pelvivan.defsim.core.ParsedResult#formatRow
 */
final class FailListRenderer extends DefaultListCellRenderer
{
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // The default renderer resets the foreground on each call, so rows that do not fail keep
        // normal colours; failing rows turn red even when selected.
        if (value.toString().endsWith("FAIL"))
        {
            component.setForeground(Color.RED);
        }

        return component;
    }

}
