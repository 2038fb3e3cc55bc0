/*
 * Runs experiments from the experiment panel on exhaustive input vectors and checks the results
 * the core returns. A run clicks a mode and Run, then waits until the results manager holds the
 * expected number of windows, because the experiment finishes off the event thread. The detected
 * helper joins the per-defect detection flags into one string, one character per defect, so a
 * whole result is compared at once.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.pelvivan.defsim.core.BddResults;
import com.pelvivan.defsim.core.DeviceEntry;
import com.pelvivan.defsim.core.SimulationResult;
import com.pelvivan.defsim.core.TestResult;

class ExperimentRunTest {

    MainFrame app;

    @AfterEach
    void close() throws Exception {
        // Each test sets app itself, so this disposes whichever start that test made.
        SwingUtilities.invokeAndWait(app::dispose);
    }

    @Test
    void preferencesUpdateDeviceListShowsTheStandInDevice() throws Exception {
        app = Gui.start();
        assertEquals("Defsim0", app.getCore().getSelectedDevice().name);
        Gui.click(Gui.menuItem(app, "Options", "Preferences..."));
        JDialog prefs = Gui.dialogWith("Update Device List");
        Gui.click(Gui.button(prefs, "Update Device List"));
        // The list is refilled after the click returns, so the combo is polled until it holds
        // exactly one entry.
        Gui.waitFor(() -> Gui.find(prefs, JComboBox.class).getItemCount() == 1);
        assertEquals("Defsim0", ((DeviceEntry) Gui.find(prefs, JComboBox.class).getItemAt(0)).name);
        SwingUtilities.invokeAndWait(prefs::dispose);
    }

    @Test
    void allDefectsRunDetectsBridgeAndLeakageOnlyWithIddq() throws Exception {
        app = Gui.start();
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
        BddResults plain = (BddResults) run("All defects", 1);
        assertEquals(4, plain.getOutputCount());
        // Four defects: the first two are caught by output values, the last two are not; 2 of 4
        // gives the 50 percent coverage.
        assertEquals("1100", detected(plain));
        assertEquals(50.0, plain.getCoverage(), 1e-9);
        JTextArea log = Gui.find(app.logWindow, JTextArea.class);
        Gui.waitFor(() -> log.getText().contains("Test execution finished successfully"));

        Gui.click(Gui.button(app.experimentPanel, "<html>Activate I<sub>DDQ</sub></html>"));
        // The second run opens a second result window, so the wait target is 2; getResults then
        // gives the newest result.
        BddResults iddq = (BddResults) run("All defects", 2);
        assertEquals("1111", detected(iddq));
        assertEquals(100.0, iddq.getCoverage(), 1e-9);
    }

    @Test
    void stuckAtRunCoversOnlyStuckAtFaults() throws Exception {
        app = Gui.start();
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
        BddResults saf = (BddResults) run("All stuck-at faults", 1);
        // Only the stuck-at faults are simulated: two of them, both detected.
        assertEquals(2, saf.getDefectCount());
        assertEquals("11", detected(saf));
    }

    @Test
    void runSingleDefectOpensResultWindow() throws Exception {
        app = Gui.start();
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
        Gui.waitFor(() -> Gui.find(app.experimentPanel, JComboBox.class) != null);
        // A single-defect run gives a TestResult with one line per vector, each ending in PASS or
        // FAIL.
        TestResult r = (TestResult) run("Single defect:", 1);
        assertEquals(1, r.getDefectId());
        int failed = 0;
        for (int i = 0; i < r.getVectorCount(); i++) {
            failed += r.getVectorLine(i).endsWith("FAIL") ? 1 : 0;
        }
        // Of the four exhaustive vectors a two-input NAND gives 1 for 00, 01 and 10, so its output
        // stuck at 0 fails on those three.
        assertEquals(3, failed, "Y stuck-at-0 fails where the NAND gives 1");
    }

    SimulationResult run(String mode, int windows) throws Exception {
        Gui.click(Gui.button(app.experimentPanel, mode));
        Gui.click(Gui.button(app.experimentPanel, "Run"));
        // windows is the total count of result windows since the start, not the number this run
        // adds.
        Gui.waitFor(() -> app.resultsManager.getCount() == windows);
        // The caller casts this to the result kind the mode produces.
        return app.getCore().getResults();
    }

    static String detected(BddResults r) {
        StringBuilder s = new StringBuilder();
        for (int d = 0; d < r.getDefectCount(); d++) {
            s.append(r.getDetectableString(d));
        }
        return s.toString();
    }
}
