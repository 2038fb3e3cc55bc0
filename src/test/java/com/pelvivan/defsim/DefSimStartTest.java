/*
 * Starts the whole program through Gui.start and checks three start-up paths: the main window with
 * its menus, panels and loaded circuits, the update check, and File > Exit. The update test
 * installs a JVM-wide https stream handler that sends the program's own update address to a local
 * HTTP server. The JVM accepts such a factory only once, so this test can run only once per JVM.
 * The exit test installs a security manager that records the exit status and throws instead of
 * ending the JVM. Both tests undo what they can in finally blocks.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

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
            // The order is checked, not just membership, since ResultWindowsTest reaches the
            // Window menu by its index.
            assertEquals(List.of("File", "Options", "Window", "Help"), menus);
            assertTrue(Gui.find(frame.getContentPane(), ExperimentPanel.class) != null);
            assertTrue(Gui.find(frame.getContentPane(), SchematicsPanel.class) != null);
            assertTrue(Gui.find(frame.getContentPane(), VectorEditorPanel.class) != null);
            // Two circuits are loaded at start; MenusTest switches between them by combo box
            // index.
            assertEquals(2, frame.getCore().getCircuits().length);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** Starts the program on another thread, since the update dialog is modal. */
    static Thread startInBackground() {
        // Checked exceptions are rethrown unchecked because a Runnable cannot throw them; this
        // ends only this thread, so the test sees the failure as a missing dialog or a timeout.
        Thread start = new Thread(() -> {
            try {
                Gui.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        start.start();
        return start;
    }

    @Test
    void updateCheckShowsTheNewerVersionAndNothingWhenCurrent() throws Exception {
        // A one-element array, so the server lambda reads the reply the test changes before the
        // second start; the reply is a version followed by a download address.
        String[] offered = {"1.4.0 http://updates.example/defsim.zip"};
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = offered[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The program keeps its update URL; this handler sends its https requests to this machine.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                // Each https request is recorded, so the test can count the update checks each
                // start made.
                asked.add(url.toString());
                // Only the path part is kept, so the update file's path on the real host is
                // fetched from the same path on the local server.
                return new URL("http://127.0.0.1:" + server.getAddress().getPort() + url.getFile()).openConnection();
            }
        });
        try {
            Thread start = startInBackground();
            // The modal update dialog shows while the start thread is blocked; titled polls for it
            // for about ten seconds.
            JDialog update = Gui.titled("Update");
            assertTrue(Gui.text(update).contains("DefSim Personal v1.4.0 is available!"), Gui.text(update));
            SwingUtilities.invokeAndWait(update::dispose);
            // Disposing the dialog lets the blocked start return; join waits up to ten seconds for
            // that.
            start.join(10000);
            assertEquals(List.of("https://updates.example/version.txt"), asked);

            // Offering the program's own version should show no dialog, so the start thread must
            // finish by itself.
            offered[0] = "1.3.5 http://updates.example/defsim.zip";
            start = startInBackground();
            start.join(10000);
            assertFalse(start.isAlive(), "the start waits on a dialog");
            // The second start still made one request, so the check ran even though nothing was
            // shown.
            assertEquals(2, asked.size());
        } finally {
            server.stop(0);
            // Disposes every window the two starts left, even after a failed assertion.
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
    }

    @Test
    void exitSavesTheSettingsAndEndsTheProcess() throws Exception {
        MainFrame app = Gui.start();
        // Kept so the saved settings file can be restored at the end.
        String workingDir = app.getSetting("workingDir");
        app.getSettings().setProperty("workingDir", "chosen");
        int[] status = {-1};
        // Grants every permission and intercepts only exit: it records the status and throws, so
        // System.exit returns instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            Gui.click(Gui.menuItem(app, "File", "Exit"));
            Gui.waitFor(() -> status[0] == 0);
        } finally {
            // Cleared in finally, so a timeout does not leave exit blocked for later tests.
            System.setSecurityManager(null);
        }
        assertFalse(app.isDisplayable());
        // The file is read after exit was attempted, so the program must have written the settings
        // before calling exit.
        assertTrue(Files.readString(Path.of("config/system.properties")).contains("workingDir=chosen"));
        // Writes the original value back, so the settings file does not keep the test value.
        app.getSettings().setProperty("workingDir", workingDir);
        app.saveSettings();
    }
}
