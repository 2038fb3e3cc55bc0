package com.pelvivan.common.settings.ui;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Class represents settings group
 *
 *
 */

public interface SettingsPage {
    /**
     * Apply settings of current page dialog.
     * It is called in case if user presses "OK" button.
     */
    void apply();


    /**
     * returns panel of specific page.
     */
    JPanel getPanel();


    /**
     * returns title of specific page.
     */
    String getTitle();


    /**
     * returns image icon of specific page.
     */
    ImageIcon getIcon();
}
