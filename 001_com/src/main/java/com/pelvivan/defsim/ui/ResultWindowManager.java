/*
 * Keeps the open result windows in a Vector whose order gives each window its index, and forwards
 * index-based queries for title, file name, printable and saving to the window at that index.
 * addResult picks the window type from the result's class, and every change to the list ends in
 * refresh, which updates each window title and then calls setResults(this) on every registered
 * MainFrame. The transposed flag is given to each new fault table window and pushed to existing
 * ones when it changes.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.ParsedResult;
import com.pelvivan.defsim.core.SimulationResult;
import com.pelvivan.defsim.core.TestResult;

import java.awt.print.Printable;
import java.io.File;
import java.util.Vector;

public final class ResultWindowManager {
    public ResultWindowManager(final MainFrame owner) {
        windows = new Vector();
        listeners = new Vector();
        this.owner = null;
        transposed = false;
        this.owner = owner;
    }

    public final void addListener(final MainFrame mainFrame) {
        listeners.addElement(mainFrame);
    }

    private void removeListener(final MainFrame mainFrame) {
        listeners.removeElement(mainFrame);
    }

    public final void addResult(final TestResult result) {
        // Simulation results open as a fault table in the current transposed mode; parsed results
        // open as a text window.
        ResultWindow window = null;
        if (result instanceof SimulationResult)
            window = new FaultTableWindow(this, (SimulationResult)result, transposed);
        else
        if (result instanceof ParsedResult)
            window = new TextResultWindow(this, (ParsedResult)result);
        else {
            owner.showMessage("Invalid format of obtained results", "Invalid results");
            return;
        }

        // The window joins the list before refresh, so titles and listeners see the new count.
        windows.addElement(window);
        window.setVisible(true);
        refresh();
    }

    public final void setTransposed(final boolean transposed) {
        this.transposed = transposed;
        // Only fault table windows take the flag; text windows are skipped.
        for (int i = 0; i < windows.size(); i++)
        if (windows.elementAt(i) instanceof FaultTableWindow)
            ((FaultTableWindow)windows.elementAt(i)).setTransposed(transposed);
    }

    protected final MainFrame getOwner() {
        return owner;
    }

    public final int getWindowCount() {
        return windows.size();
    }

    public final boolean isSaved(final int index) {
        return ((ResultWindow)windows.elementAt(index)).isSaved();
    }

    public final boolean hasSaved() {
        for (int i = 0; i < windows.size(); i++)
        if (((ResultWindow)windows.elementAt(i)).isSaved())
            return true;

        return false;
    }

    public final String getFileName(final int index) {
        final ResultWindow window = (ResultWindow)windows.elementAt(index);
        // With default name c17_saf at index 0 and extension tst this gives c17_saf_1.tst; the
        // number is the 1-based position, so it shifts when an earlier window closes.
        return window.getDefaultFileName() + '_' + (index + 1) + '.' + window.getFileExtension();
    }

    public final Printable getPrintable(final int index) {
        return ((ResultWindow)windows.elementAt(index)).getPrintable();
    }

    public final String getWindowTitle(final int index) {
        return ((ResultWindow)windows.elementAt(index)).getTitle();
    }

    public final void bringToFront(final int index) {
        ((ResultWindow)windows.elementAt(index)).toFront();
    }

    public final void minimizeAll() {
        for (int i = 0; i < getWindowCount(); i++) {
            ((ResultWindow)windows.elementAt(i)).minimize();
        }
    }

    public final void closeAll() {
        // Always removing the last window avoids index shifts; refresh runs once after the loop.
        while (getWindowCount() > 0) 
            disposeWindow(getWindowCount() - 1);
        refresh();
    }

    public final void closeSaved() {
        // Walks backwards so disposing window i leaves the lower, still unvisited indices
        // unchanged; windows whose isSaved() is true are disposed.
        for (int i = getWindowCount() - 1; i >= 0; i--) {
            if (((ResultWindow)windows.elementAt(i)).isSaved())
                disposeWindow(i);
        }
        refresh();
    }

    public final boolean saveWindow(final int i, final File outputFile) {
        return ((ResultWindow)windows.elementAt(i)).saveToFile(outputFile);
    }

    protected final int indexOf(final ResultWindow window) {
        return windows.indexOf(window);
    }


    protected final void removeWindow(final ResultWindow window) {
        // A window no longer in the list gives -1 and is ignored, so a second removal is harmless.
        final int index = windows.indexOf(window);
        if (index >= 0)
            closeWindow(index);
    }

    /**
     * Window titles are updated before the listeners are notified.
     */
    protected final void refresh() {
        for (int i = 0; i < windows.size(); i++) {
            ((ResultWindow)windows.elementAt(i)).updateTitle();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((MainFrame)listeners.elementAt(i)).setResults(this);
        }
    }

    /**
     * Single-window removal: dispose, then refresh titles and listeners.
     */
    private void closeWindow(final int index) {
        disposeWindow(index);
        refresh();
    }

    /**
     * Does not refresh, so batch callers refresh once at the end.
     */
    private void disposeWindow(final int index) {
        ((ResultWindow)windows.elementAt(index)).dispose();
        windows.remove(index);
    }

    /**
     * Open windows in index order; these positions are the indices every accessor takes.
     */
    private Vector windows;
    /**
     * MainFrames given this manager through setResults on each refresh.
     */
    private Vector listeners;
    /**
     * Used for the invalid-result message and returned by getOwner.
     */
    private MainFrame owner;
    /**
     * Orientation given to each new fault table window.
     */
    private boolean transposed;
}
