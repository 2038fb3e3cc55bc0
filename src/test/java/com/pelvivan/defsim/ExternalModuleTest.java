/*
 * Switches the device settings from the built-in simulator to an external module and runs
 * experiments through it. switchToExternalModule drives the Preferences dialog twice: first to
 * choose the module and apply it, then to refresh the device list through the module; it then
 * loads exhaustive vectors. After each test the two changed settings are removed before the window
 * is disposed, so later starts do not keep the module.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.pelvivan.defsim.core.DeviceEntry;
import com.pelvivan.defsim.core.Settings;
import com.pelvivan.defsim.ui.settings.DeviceSettingsPage;

class ExternalModuleTest {

    MainFrame app;

    @AfterEach
    void close() throws Exception {
        // Both keys are written through the Preferences dialog by these tests, so removing them
        // restores the defaults for the next start.
        app.getSettings().remove("useExternalModule");
        app.getSettings().remove("defsim.path.specific");
        SwingUtilities.invokeAndWait(app::dispose);
    }

    /** Options > Preferences: External module (chosen with Browse... if asked), OK, then Update Device List. */
    void switchToExternalModule(boolean browse) throws Exception {
        app = Gui.start();
        Gui.click(Gui.menuItem(app, "Options", "Preferences..."));
        JDialog prefs = Gui.dialogWith("Update Device List");
        Gui.click(Gui.button(prefs, "External module"));
        if (browse) {
            DeviceSettingsPage device = Gui.find(prefs, DeviceSettingsPage.class);
            Gui.click(Gui.button(device, "Default path"));
            Gui.click(Gui.button(device, "Browse..."));
            // The chosen file is defsim in the module folder under the install path.
            Gui.chooseFile(new File(app.getInstallPath() + Settings.MODULE_PATH, "defsim"));
        }
        Gui.click(Gui.button(prefs, "OK"));
        // The test waits until the core no longer uses the simulator and the dialog has closed, so
        // the second Preferences dialog sees the applied choice.
        Gui.waitFor(() -> !app.getCore().usesSimulator() && !prefs.isShowing());
        Gui.click(Gui.menuItem(app, "Options", "Preferences..."));
        JDialog again = Gui.dialogWith("Update Device List");
        // The listing now goes through the module, so one entry shows that the module answered.
        Gui.click(Gui.button(again, "Update Device List"));
        Gui.waitFor(() -> Gui.find(again, JComboBox.class).getItemCount() == 1);
        Gui.click(Gui.button(again, "OK"));
        Gui.waitFor(() -> !again.isShowing());
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
    }

    @Test
    void runsAllDefectsAndSingleDefectThroughTheModule() throws Exception {
        switchToExternalModule(false);
        assertEquals("Defsim0", app.getCore().getSelectedDevice().name);

        Gui.click(Gui.button(app.experimentPanel, "All defects"));
        Gui.click(Gui.button(app.experimentPanel, "Run"));
        Gui.waitFor(() -> app.resultsManager.getCount() == 1);
        // The module gives the same 50 percent coverage that ExperimentRunTest gets from the
        // simulator without IDDQ.
        assertTrue(Gui.resultText(app, 0).contains("Coverage: 50"), Gui.resultText(app, 0));

        Gui.click(Gui.button(app.experimentPanel, "<html>Activate I<sub>DDQ</sub></html>"));
        Gui.click(Gui.button(app.experimentPanel, "Single defect:"));
        Gui.click(Gui.button(app.experimentPanel, "Run"));
        Gui.waitFor(() -> app.resultsManager.getCount() == 2);
        String single = Gui.resultText(app, 1);
        // With IDDQ on, the single defect fails on some vectors and passes on others.
        assertTrue(single.contains("FAIL") && single.contains("PASS"), single);
    }

    @Test
    void refreshingDevicesDuringARunKeepsItsResults() throws Exception {
        switchToExternalModule(false);
        assertNull(app.getCore().getResults(), "no run yet, only the device listing");
        // Both calls run in one event-thread task, so refreshDevices comes right after Run, while
        // the run is starting.
        SwingUtilities.invokeAndWait(() -> {
            Gui.button(app.experimentPanel, "Run").doClick();
            assertDoesNotThrow(() -> app.getCore().refreshDevices());
        });
        Gui.waitFor(() -> app.resultsManager.getCount() == 1);
        assertTrue(Gui.resultText(app, 0).contains("Coverage: 50"), Gui.resultText(app, 0));
    }

    @Test
    void moduleErrorIsShownToTheUser() throws Exception {
        switchToExternalModule(true);
        // The module has no device 1, so the run must surface the module's own error text.
        app.getCore().selectDevice(new DeviceEntry(1, "Defsim1"));
        Gui.click(Gui.button(app.experimentPanel, "Run"));
        // The error appears as a JOptionPane dialog, found by its OK button.
        JDialog error = Gui.dialogWith("OK");
        String message = (String) Gui.find(error, JOptionPane.class).getMessage();
        assertTrue(message.contains("defsim: no such device"), message);
        SwingUtilities.invokeAndWait(error::dispose);
    }
}
