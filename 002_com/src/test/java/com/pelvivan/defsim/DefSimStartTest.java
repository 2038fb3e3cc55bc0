package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.pelvivan.defsim.ui.ExperimentPanel;
import com.pelvivan.defsim.ui.SchematicsPanel;
import com.pelvivan.defsim.ui.VectorEditorPanel;

class DefSimStartTest {

    @Test
    void mainOpensMainWindowWithPanelsAndMenus() throws Exception {
        DefSim.main(new String[0]);
        MainFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame) {
                frame = (MainFrame) f;
            }
        }
        assertNotNull(frame);
        try {
            assertTrue(frame.isVisible());
            JMenuBar bar = frame.getJMenuBar();
            List<String> menus = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.add(bar.getMenu(i).getText());
            }
            assertEquals(List.of("File", "Options", "Window", "Help"), menus);
            assertTrue(contains(frame.getContentPane(), ExperimentPanel.class));
            assertTrue(contains(frame.getContentPane(), SchematicsPanel.class));
            assertTrue(contains(frame.getContentPane(), VectorEditorPanel.class));
            assertEquals(2, frame.getCore().getCircuits().length);
        } finally {
            MainFrame shown = frame;
            SwingUtilities.invokeAndWait(shown::dispose);
        }
    }

    static boolean contains(Container parent, Class<?> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) || (c instanceof Container && contains((Container) c, type))) {
                return true;
            }
        }
        return false;
    }
}
