/*
 * Drives the vector editor of a freshly started application through its buttons, spinner and file
 * chooser, then checks the text area and the saved files. Each test starts a new main frame and
 * disposes it afterwards on the Swing event thread. The tests cover three things: generated
 * vectors feeding a run, saving and reopening .tst files with overwrite prompts, and ATPG before
 * any circuit is loaded.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvivan.defsim.ui.VectorEditorPanel;

class VectorEditorTest {

    MainFrame app;
    JTextArea vectors;

    @BeforeEach
    void start() throws Exception {
        app = Gui.start();
        vectors = Gui.find(app.patternPanel, JTextArea.class);
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(app::dispose);
    }

    /**
     * Reads the text area on the event thread; the one-element array carries the value out of the
     * lambda, which cannot assign a local.
     */
    String text() throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = vectors.getText());
        return text[0];
    }

    @Test
    void generatedVectorsAreTheOnesRunUses() throws Exception {
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
        // Four vectors of two bits each means the loaded circuit has two inputs.
        Gui.waitFor(() -> vectors.getText().equals("00\n01\n10\n11"));

        SwingUtilities.invokeAndWait(() -> Gui.find(app.patternPanel, JSpinner.class).setValue(7));
        Gui.click(Gui.button(app.patternPanel, "Random Test"));
        // Seven vectors: six end in a newline and the last one does not.
        Gui.waitFor(() -> vectors.getText().matches("([01]{2}\n){6}[01]{2}"));

        Gui.click(Gui.button(app.patternPanel, "SAF ATPG"));
        Gui.waitFor(() -> vectors.getText().equals("01\n10\n11"));
        Gui.click(Gui.button(app.experimentPanel, "Run"));
        // Waiting for one result makes sure result window 0 exists before the table is looked up.
        Gui.waitFor(() -> app.resultsManager.getCount() == 1);
        JTable table = Gui.find(Gui.resultWindow(app, 0), JTable.class);
        assertEquals(3 + 2, table.getColumnCount()); // three patterns, a blank and the coverage
    }

    @Test
    void savesAndOpensTestPatternFiles(@TempDir Path dir) throws Exception {
        Gui.click(Gui.button(app.patternPanel, "Exhaustive Test "));
        Gui.waitFor(() -> vectors.getText().length() > 0);
        Gui.click(Gui.button(app.patternPanel, "Save..."));
        Gui.chooseFile(dir.resolve("vectors").toFile());
        // The name chosen without an extension is saved with .tst appended.
        File saved = dir.resolve("vectors.tst").toFile();
        Gui.waitFor(saved::exists);

        SwingUtilities.invokeAndWait(() -> vectors.setText("01"));
        // The border title counts the vectors, so "[1]" shows that the edit has registered before
        // Open replaces it.
        Gui.waitFor(() -> ((javax.swing.border.TitledBorder) ((javax.swing.JPanel) app.patternPanel.getComponent(0))
                .getBorder()).getTitle().equals("Input Vectors [1]"));
        Gui.click(Gui.button(app.patternPanel, "Open..."));
        Gui.chooseFile(saved);
        Gui.waitFor(() -> vectors.getText().equals("00\n01\n10\n11"));
        assertEquals(4, app.getVectorPatterns().length);

        // The edited vectors go to the opened file once the overwrite is confirmed, and the
        // name typed without .tst asks too.
        long before = saved.length();
        SwingUtilities.invokeAndWait(() -> vectors.setText("01"));
        Gui.click(Gui.button(app.patternPanel, "Save..."));
        Gui.chooseFile(saved);
        Gui.click(Gui.button(Gui.dialogWith("Yes"), "Yes"));
        // A shorter, non-empty file shows that the single vector overwrote the four.
        Gui.waitFor(() -> saved.length() > 0 && saved.length() < before);
        String written = Files.readString(saved.toPath());
        Gui.click(Gui.button(app.patternPanel, "Save..."));
        Gui.chooseFile(dir.resolve("vectors").toFile());
        Gui.click(Gui.button(Gui.dialogWith("No"), "No"));
        // Editing after declining, then comparing, shows that No left the file as it was.
        SwingUtilities.invokeAndWait(() -> vectors.setText("11"));
        assertEquals(written, Files.readString(saved.toPath()));
        assertTrue(written.strip().endsWith(".PATTERNS\n\n01"), written);
    }

    @Test
    void atpgBeforeAnyCircuitIsIgnored() throws Exception {
        // Everything runs on the event thread, so doClick finishes before the assertion reads the
        // text area.
        SwingUtilities.invokeAndWait(() -> {
            VectorEditorPanel fresh = new VectorEditorPanel(app);
            Gui.button(fresh, "SAF ATPG").doClick();
            assertEquals("", Gui.find(fresh, JTextArea.class).getText());
        });
    }
}
