package com.pelvivan.common.ui;

import java.awt.Component;
import java.awt.Container;

/**
 *  Class provides some utility methods for management of the ui components
 */
public final class ComponentUtils {
    /**
     * Sets <code>enabled</code> state to <code>component</code> and all its child components.
     *
     * @param component a parent component to start the operation from
     * @param enabled new enabled state
     */
    public static void setEnabledRecursive(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            final Container container = (Container)component;
            int i = container.getComponentCount();
            while (--i >= 0) {
                setEnabledRecursive(container.getComponent(i), enabled);
            }
        }
    }


    /**
     * Sets <code>enabled</code> state to <code>component</code> and all its child components,
     * excepting those specified as the third parameter.
     *
     * @param component a parent component to start the operation from
     * @param enabled new enabled state
     * @param exclude an array of components which enabled state to keep unchanged
     */
    public static void setEnabledRecursiveExcept(Component component, boolean enabled, Component[] exclude) {
        boolean include = true;
        for (int j = 0; j < exclude.length; j++) {
            if (exclude[j] == component) {
                include = false;
                break;
            }
        }
        if (include) {
            component.setEnabled(enabled);
        }
        if (component instanceof Container) {
            final Container container = (Container)component;
            int i = container.getComponentCount();
            while (--i >= 0) {
                setEnabledRecursiveExcept(container.getComponent(i), enabled, exclude);
            }
        }
    }
}
