package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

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
        MainFrame frame = Gui.start();
        try {
            assertTrue(frame.isVisible());
            JMenuBar bar = frame.getJMenuBar();
            List<String> menus = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.add(bar.getMenu(i).getText());
            }
            assertEquals(List.of("File", "Options", "Window", "Help"), menus);
            assertTrue(Gui.find(frame.getContentPane(), ExperimentPanel.class) != null);
            assertTrue(Gui.find(frame.getContentPane(), SchematicsPanel.class) != null);
            assertTrue(Gui.find(frame.getContentPane(), VectorEditorPanel.class) != null);
            assertEquals(2, frame.getCore().getCircuits().length);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
