package com.pelvivan.common.settings.ui;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Creates default settings page for group
 * of related settings.
 *
 *
 */
public final class SimpleSettingsPage implements SettingsPage {
    private JPanel panel;
    private ImageIcon icon;
    private String title;


    /**
     * Creates simple settings page.
     * Used in case when there is no need to extend settings categories with specific data.
     *
     * @param panel for specific Settings page
     * @param title of specific Settings page
     * @param icon of specific Settings page
     */
    public SimpleSettingsPage(JPanel panel, String title, ImageIcon icon) {
        this.panel = panel;
        this.icon = icon;
        this.title = title;
    }


    /**
     * Just does nothing, because it is default settings page.
     */
    public final void apply() {}


    public final JPanel getPanel() {
        return panel;
    }


    public final String getTitle() {
        return title;
    }


    public final ImageIcon getIcon() {
        return icon;
    }
}
