/*
 * Checks the result windows and the results manager. Each test starts with an All defects run on
 * exhaustive vectors, so result window 0 is the fault table. Tests add runs, drive Save...,
 * Print..., Close and the Window and File menus, and read the manager's count, saved flags, file
 * names and printables. Print dialogs are answered through their OK message, and saves to
 * /dev/full exercise the error path.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvivan.defsim.core.SimulationResult;

class ResultWindowsTest {

    MainFrame app;
    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        app = Gui.start();
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
        // Every test begins with this one result in window 0.
        run("All defects", 1);
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(app::dispose);
    }

    void run(String mode, int windows) throws Exception {
        Gui.click(Gui.button(app.experimentPanel, mode));
        Gui.click(Gui.button(app.experimentPanel, "Run"));
        // windows is the expected total, counting the setup's result.
        Gui.waitFor(() -> app.resultsManager.getCount() == windows);
    }

    /** Answers the message that the print dialog path shows on a machine without printers. */
    static void dismissPrintDialog() throws Exception {
        // The print path shows a message with an OK button, which is closed here.
        JDialog message = Gui.dialogWith("OK");
        SwingUtilities.invokeAndWait(message::dispose);
    }

    @Test
    void resultWindowSavesPrintsAndCloses() throws Exception {
        Frame window = Gui.resultWindow(app, 0);
        Gui.click(Gui.button(window, "Save..."));
        // The filter description picks the format; the saved file gets .tst appended.
        Gui.chooseFile(dir.resolve("faults").toFile(), "Test patterns and faults");
        File saved = dir.resolve("faults.tst").toFile();
        // The save is done once the manager marks result 0 saved; the window title then ends with
        // [saved].
        Gui.waitFor(() -> app.resultsManager.isSaved(0));
        assertTrue(Files.readString(saved.toPath()).contains(".FAULTS"), Files.readString(saved.toPath()));
        assertTrue(window.getTitle().endsWith("[saved]"));
        Gui.click(Gui.button(window, "Save..."));
        Gui.chooseFile(dir.resolve("inputs").toFile(), "Input vectors only");
        File inputs = dir.resolve("inputs.tst").toFile();
        Gui.waitFor(inputs::exists);
        // The inputs-only format ends with the .PATTERNS section holding the four exhaustive
        // vectors.
        assertTrue(Files.readString(inputs.toPath()).strip().endsWith(".PATTERNS\n\n00\n01\n10\n11"));
        JTextArea vectors = Gui.find(app.patternPanel, JTextArea.class);
        for (File file : new File[] {saved, inputs}) { // either opens as the input vectors alone
            // The text is reset first, so the wait below shows the file was loaded.
            SwingUtilities.invokeAndWait(() -> vectors.setText("11"));
            Gui.click(Gui.button(app.patternPanel, "Open..."));
            Gui.chooseFile(file);
            Gui.waitFor(() -> vectors.getText().equals("00\n01\n10\n11"));
        }

        Gui.click(Gui.button(window, "Print..."));
        dismissPrintDialog();
        PageFormat page = new PageFormat();
        BufferedImage image = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
        // Printing page 0 into an image checks the printable without a printer.
        assertEquals(Printable.PAGE_EXISTS,
                app.resultsManager.getPrintable(0).print(image.createGraphics(), page, 0));

        Gui.click(Gui.button(window, "Close"));
        // Close removes the result from the manager and disposes its window.
        Gui.waitFor(() -> app.resultsManager.getCount() == 0 && !window.isDisplayable());
    }

    @Test
    void fileMenuSavesAllResultsToTheChosenDirectoryAndPrintsAll() throws Exception {
        // Adds a single-defect result as window 1, next to the setup's fault table.
        run("Single defect:", 2);
        Gui.click(Gui.menuItem(app, "File", "Save All Results..."));
        JDialog saveAll = Gui.dialogWith("Change...");
        Gui.click(Gui.button(saveAll, "Change..."));
        Gui.chooseFile(dir.toFile());
        Gui.click(Gui.button(saveAll, "Save all"));
        JDialog done = Gui.dialogWith("OK");
        assertEquals("2 result(s) saved", Gui.find(done, JOptionPane.class).getMessage());
        SwingUtilities.invokeAndWait(done::dispose);
        // The fault table's file name is fixed here; the single-defect file's name is asked from
        // the manager.
        assertTrue(Files.readString(dir.resolve("NAND2_all_1.tst")).contains(".TABLE"));
        assertTrue(Files.readString(dir.resolve(app.resultsManager.getFileName(1))).contains("FAIL"));

        Gui.click(Gui.menuItem(app, "File", "Print All Results..."));
        dismissPrintDialog();
    }

    @Test
    void windowMenuMinimizesListsAndClosesResultWindows() throws Exception {
        run("Single defect:", 2);
        Frame first = Gui.resultWindow(app, 0);
        Frame second = Gui.resultWindow(app, 1);
        Gui.click(Gui.menuItem(app, "Window", "Minimize All"));
        Gui.waitFor(() -> first.getExtendedState() == Frame.ICONIFIED
                && second.getExtendedState() == Frame.ICONIFIED);

        // Index 2 is the Window menu, in the order DefSimStartTest checks.
        JMenu window = app.getJMenuBar().getMenu(2);
        // The experiment thread adds the window and then rebuilds the menu.
        Gui.waitFor(() -> window.getItemCount() == 6 && second.getTitle().equals(window.getItem(5).getText()));
        // With no results the menu has three items and with two it has six, the last being the
        // second window's entry, which is clicked.
        Gui.click(window.getItem(5));

        // Saving directly through the manager marks only result 1 saved, so Close Saved closes
        // only that window.
        assertTrue(app.resultsManager.saveResult(1, dir.resolve("text.txt").toFile()));
        Gui.click(Gui.menuItem(app, "Window", "Close Saved"));
        Gui.waitFor(() -> app.resultsManager.getCount() == 1 && !second.isDisplayable());
        Gui.click(Gui.menuItem(app, "Window", "Close All"));
        Gui.waitFor(() -> app.resultsManager.getCount() == 0 && !first.isDisplayable());
        // With no result windows left, the menu drops back to its three fixed items.
        Gui.waitFor(() -> window.getItemCount() == 3);
    }

    @Test
    void resultOfAnUnknownKindOpensNoWindow() throws Exception {
        // An anonymous SimulationResult subclass is a kind the manager has no window for;
        // invokeLater keeps the error dialog from blocking the test.
        SwingUtilities.invokeLater(() -> app.resultsManager.addResults(new SimulationResult(null) { }));
        JDialog error = Gui.titled("Invalid results");
        SwingUtilities.invokeAndWait(error::dispose);
        Gui.waitFor(() -> !error.isShowing());
        // The count stays at the setup's one result, so the unknown result was not kept.
        SwingUtilities.invokeAndWait(() -> assertEquals(1, app.resultsManager.getCount()));
    }

    @Test
    void faultTableOrientationFollowsTheOptionsMenu() throws Exception {
        JTable open = Gui.find(Gui.resultWindow(app, 0), JTable.class);
        assertEquals(4 + 2, open.getColumnCount()); // vectors on top: patterns, blank, coverage
        Gui.click(Gui.menuItem(app, "Options", "Fault Table: Defects on Top"));
        Gui.waitFor(() -> open.getColumnCount() == 4 + 1 + 1); // defects, "Outputs", output Y
        run("All defects", 2);
        // A new run follows the current orientation too: defects on top give six columns for four
        // defects.
        assertEquals(6, Gui.find(Gui.resultWindow(app, 1), JTable.class).getColumnCount());
        Gui.click(Gui.menuItem(app, "Options", "Fault Table: Vectors on Top"));
        Gui.waitFor(() -> open.getColumnCount() == 4 + 2);
    }

    @Test
    void textResultPrintKeepsEveryLineOnItsPage() throws Exception {
        // 150 random vectors make the text result long enough to need several pages.
        SwingUtilities.invokeAndWait(() -> Gui.find(app.patternPanel, javax.swing.JSpinner.class).setValue(150));
        Gui.click(Gui.button(app.patternPanel, "Random Test"));
        Gui.waitFor(() -> Gui.find(app.patternPanel, JTextArea.class).getLineCount() == 150);
        run("Single defect:", 2);
        PageFormat page = new PageFormat();
        java.util.List<Integer> baselines = new java.util.ArrayList<>();
        // drawString records each baseline instead of drawing, so the lines printed per page can
        // be counted.
        java.awt.Graphics g = new javax.swing.DebugGraphics(
                new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB).createGraphics()) {
            @Override
            public void drawString(String text, int x, int y) {
                baselines.add(y);
            }
        };
        int pages = 0;
        // Pages are printed until the printable stops returning PAGE_EXISTS; pages then holds the
        // page count.
        while (app.resultsManager.getPrintable(1).print(g, page, pages) == Printable.PAGE_EXISTS) {
            pages++;
        }
        assertEquals(150 + 3 * pages, baselines.size()); // two title lines and the header per page
        for (int y : baselines) {
            // Every baseline must fall inside the imageable area of the default page format.
            assertTrue(y <= page.getImageableY() + page.getImageableHeight(), y + " is below the page");
        }
    }

    @Test
    void resultSaveOnAFullDiskIsReportedAsNotSaved() throws Exception {
        run("Single defect:", 2);
        // Both names are linked, so the save fails whichever extension the chosen format adds.
        Path full = Files.createSymbolicLink(dir.resolve("full.txt"), Path.of("/dev/full"));
        Files.createSymbolicLink(dir.resolve("full.tst"), Path.of("/dev/full"));
        for (int window = 1; window >= 0; window--) { // text result, then fault table (as .tst)
            Gui.click(Gui.button(Gui.resultWindow(app, window), "Save..."));
            Gui.chooseFile(full.toFile());
            // The link already exists, so the replace question is answered Yes.
            Gui.click(Gui.button(Gui.dialogWith("Yes"), "Yes"));
            JDialog error = Gui.titled("Error while saving results");
            SwingUtilities.invokeAndWait(error::dispose);
            // A failed write must leave the result marked unsaved.
            assertFalse(app.resultsManager.isSaved(window));
        }
    }
}
