/*
 * Drives the main window's menus, the Preferences dialog, the schematics overlay, the log window
 * and a custom input dialog, and checks what each changes. A new program starts before each test.
 * Afterwards the working directory is restored, the packet size and delay settings are removed and
 * applied, and the window is disposed, so the settings file and the device state return to what
 * they were. Files are written to a JUnit temporary directory.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvivan.defsim.device.DefsimDevice;
import com.pelvivan.defsim.ui.SchematicWindow;
import com.pelvivan.defsim.ui.settings.DeviceSettingsPage;
import com.pelvivan.defsim.ui.settings.GeneralSettingsPage;

class MenusTest {

    MainFrame app;
    String workingDir;
    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        app = Gui.start();
        // Saved so close can restore it after a test changes it.
        workingDir = app.getSetting("workingDir");
    }

    @AfterEach
    void close() throws Exception {
        app.getSettings().setProperty("workingDir", workingDir);
        app.getSettings().remove("packetSize");
        app.getSettings().remove("delay");
        // DefsimDevice keeps the packet size in static state, which outlives this window, so the
        // restored settings are applied before disposal.
        app.applySettings();
        SwingUtilities.invokeAndWait(app::dispose);
    }

    static String iconOf(java.awt.Container c) {
        // Icons are told apart by their description, which ends with the image file name.
        return ((javax.swing.ImageIcon) Gui.find(c, JLabel.class).getIcon()).getDescription();
    }

    @Test
    void schematicsFollowTheChosenCircuit() throws Exception {
        Gui.click(Gui.button(app.experimentPanel, "Show Transistor Level Schematics"));
        Gui.waitFor(() -> app.schematicsPanel.isOverlayVisible());
        SchematicWindow overlay = null;
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            // Keeps the showing SchematicWindow; if several show, the last one listed wins.
            overlay = f instanceof SchematicWindow && f.isShowing() ? (SchematicWindow) f : overlay;
        }
        assertTrue(iconOf(overlay.getContentPane()).endsWith("nand2_gates.png"));
        assertTrue(iconOf(app.schematicsPanel).endsWith("nand2_block.png"));

        // Index 1 is the second loaded circuit; the panel icon follows the selection event, so it
        // is polled for.
        SwingUtilities.invokeAndWait(() -> Gui.find(app.experimentPanel, JComboBox.class).setSelectedIndex(1));
        Gui.waitFor(() -> iconOf(app.schematicsPanel).endsWith("c17_block.png"));
        assertTrue(iconOf(overlay.getContentPane()).endsWith("c17_gates.png"));
    }

    @Test
    void preferencesAreAppliedAndSaved() throws Exception {
        Gui.click(Gui.menuItem(app, "Options", "Preferences..."));
        JDialog prefs = Gui.dialogWith("Update Device List");
        SwingUtilities.invokeAndWait(() -> {
            // The first text field inside the general page is the one that takes the working
            // directory.
            Gui.find(Gui.find(prefs, GeneralSettingsPage.class), JTextField.class).setText(dir.toString());
            DeviceSettingsPage device = Gui.find(prefs, DeviceSettingsPage.class);
            // Default settings runs first, so the slider value is the last edit before OK.
            Gui.button(device, "Default settings").doClick();
            Gui.find(device, JSlider.class).setValue(16);
        });
        Gui.click(Gui.button(prefs, "OK"));
        Gui.waitFor(() -> !prefs.isShowing());
        assertEquals(dir.toString(), app.getSetting("workingDir"));
        // The applied value reaches the device class, and the settings hold it as text.
        assertEquals(16, DefsimDevice.getPacketSize());
        assertEquals("16", app.getSetting("packetSize"));

        // Disposing the main window writes the settings file, which is then read from the working
        // directory.
        SwingUtilities.invokeAndWait(app::dispose);
        String saved = Files.readString(Path.of("config/system.properties"));
        assertTrue(saved.contains("packetSize=16"), saved);
    }

    @Test
    void logWindowShowsSavesClearsAndHides() throws Exception {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) Gui.menuItem(app, "Options", "Log Window");
        Gui.click(item);
        Gui.waitFor(() -> app.logWindow.isShowing());
        JTextArea log = Gui.find(app.logWindow, JTextArea.class);
        Gui.click(Gui.button(app.logWindow, "Save..."));
        // The name has no extension; the check below expects the save to add .txt.
        Gui.chooseFile(dir.resolve("run").toFile());
        Gui.waitFor(() -> Files.exists(dir.resolve("run.txt")));
        // The log holds the start-up line about the native library, so finding it shows the log
        // text was written.
        assertTrue(Files.readString(dir.resolve("run.txt")).contains("Native library available: true"));

        Gui.click(Gui.button(app.logWindow, "Clear"));
        Gui.waitFor(() -> log.getText().isEmpty());
        // A second click hides the window, and the check item must also end unchecked.
        Gui.click(item);
        Gui.waitFor(() -> !app.logWindow.isShowing() && !item.isSelected());
    }

    @Test
    void aboutShowsCredits() throws Exception {
        Gui.click(Gui.menuItem(app, "Help", "About..."));
        JDialog about = Gui.dialogWith("Credits...");
        assertTrue(Gui.text(about).contains("Version 1.3.5"));
        Gui.click(Gui.button(about, "Credits..."));
        // Credits opens a second dialog on top of About; both are disposed, the newer first.
        JDialog credits = Gui.titled("Credits");
        assertTrue(Gui.text(credits).contains("DefSim Package"), Gui.text(credits));
        SwingUtilities.invokeAndWait(credits::dispose);
        SwingUtilities.invokeAndWait(about::dispose);
    }

    @Test
    void inputDialogChecksEachEdit() throws Exception {
        com.pelvivan.common.ui.InputDialog[] dialog = new com.pelvivan.common.ui.InputDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // Empty input throws and input with a space returns false; in both cases the dialog
            // must disable OK, and for the exception it shows the message.
            dialog[0] = new com.pelvivan.common.ui.InputDialog(app, "run1") {
                public boolean checkInput() throws Exception {
                    if (getInput().isEmpty()) {
                        throw new Exception("Name is empty");
                    }
                    return !getInput().contains(" ");
                }
            };
            // Setting the text runs the dialog's check, so the state is read right after this
            // task.
            Gui.find(dialog[0], JTextField.class).setText("");
        });
        assertFalse(Gui.button(dialog[0], "OK").isEnabled());
        assertTrue(Gui.text(dialog[0]).contains("Name is empty"), Gui.text(dialog[0]));
        SwingUtilities.invokeAndWait(() -> Gui.find(dialog[0], JTextField.class).setText("run 2"));
        assertFalse(Gui.button(dialog[0], "OK").isEnabled());
        SwingUtilities.invokeAndWait(() -> Gui.find(dialog[0], JTextField.class).setText("run2"));
        assertTrue(Gui.button(dialog[0], "OK").isEnabled());
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }

    @Test
    void logSaveOnAFullDiskReleasesTheFile() throws Exception {
        Gui.click(Gui.menuItem(app, "Options", "Log Window"));
        Gui.waitFor(() -> app.logWindow.isShowing());
        // /dev/full opens normally but fails every write with no space left, so the save reaches
        // its error path; this needs a system with /dev/full and symbolic links.
        Path full = Files.createSymbolicLink(dir.resolve("full.txt"), Path.of("/dev/full"));
        Gui.click(Gui.button(app.logWindow, "Save..."));
        Gui.chooseFile(full.toFile());
        // The link already exists, so the program asks whether to replace it; Yes continues the
        // save.
        Gui.click(Gui.button(Gui.dialogWith("Yes"), "Yes"));
        JDialog error = Gui.titled("Error");
        SwingUtilities.invokeAndWait(error::dispose);
        // /proc/self/fd holds one link per open descriptor of this process; none may point at
        // /dev/full after the failed save.
        try (java.util.stream.Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            assertFalse(fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (java.io.IOException e) {
                    // A descriptor that closes during the listing cannot be read and counts as no
                    // match.
                    return "";
                }
            }).anyMatch("/dev/full"::equals), "the log file is still open");
        }
    }
}
