/*
 * Owns the list of open result windows and keeps their numbering, titles and listeners in step.
 * addResults picks a window type from the result's class, appends the window and shows it. The
 * list index is the window's number, so every removal or save ends in refresh, which retitles all
 * windows and calls notifySelected on each registered MainFrame. The save-all dialog and other
 * callers use the index-based accessors, and closing always disposes the frame before removing it
 * from the list.
 */
package com.pelvivan.defsim.ui;

import java.awt.print.Printable;
import java.io.File;
import java.util.Vector;

import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.BddResults;
import com.pelvivan.defsim.core.SimulationResult;
import com.pelvivan.defsim.core.TestResult;

public final class ResultWindowManager {

    /**
     * Holds ResultWindow objects in display order; each window's position plus one is shown as its
     * number.
     */
    private Vector windows = new Vector();
    private Vector listeners = new Vector();
    private MainFrame app = null;
    /**
     * Passed to each new FaultTablePanel and forwarded to the existing ones by setTransposed.
     */
    private boolean transposed = false;

    public ResultWindowManager(MainFrame app) {
        this.app = app;
    }

    public final void addListener(MainFrame listener) {
        listeners.addElement(listener);
    }

    private void removeListener(MainFrame listener) {
        listeners.removeElement(listener);
    }

    public final void addResults(SimulationResult simulationResult) {
        ResultWindow resultWindow = null;
        // BddResults open a FaultTablePanel, which also receives the current transposed flag;
        // TestResult opens a TextResultPanel.
        if (simulationResult instanceof BddResults)
            resultWindow = new FaultTablePanel(this, ((BddResults)simulationResult), transposed);
        else if (simulationResult instanceof TestResult)
            resultWindow = new TextResultPanel(this, ((TestResult)simulationResult));
        else {
            app.showErrorDialog("Invalid format of obtained results", "Invalid results");
            return;
        }
        windows.addElement(resultWindow);
        resultWindow.setVisible(true);
        // The refresh is needed because the new window's constructor titled itself before it was
        // in the list.
        refresh();
    }

    public final void setTransposed(boolean transposed) {
        this.transposed = transposed;
        for (int i=0; i<windows.size(); i++) {
            // Only FaultTablePanel windows take the flag, and it is passed to their setTransposed.
            if (windows.elementAt(i) instanceof FaultTablePanel)
                ((FaultTablePanel)windows.elementAt(i)).setTransposed(transposed);
        }
    }

    protected final MainFrame getApp() { return app; }

    /**
     * get total resultWindow windows count
     * @return windows count
     */
    public final int getCount() {
        return windows.size();
    }

    public final boolean isSaved(int index)  {
        return ((ResultWindow)windows.elementAt(index)).isSaved();
    }

    public final boolean hasSaved() {
        for (int i=0; i < windows.size(); i++)
            if (((ResultWindow)windows.elementAt(i)).isSaved())
                return true;
        return false;
    }

    public final String getFileName (int index) {
        ResultWindow window = (ResultWindow)windows.elementAt(index);
        // Example: index 2 with the defaults Result and txt gives Result_3.txt.
        return window.getDefaultFileName() + '_' + (index+1) + '.' + window.getFileExtension();
    }

    public final Printable getPrintable(int index) {
        return ((ResultWindow)windows.elementAt(index)).getPrintable();
    }

    public final String getWindowTitle(int index) {
        return ((ResultWindow)windows.elementAt(index)).getTitle();
    }

    public final void bringToFront(int index) {
        ((ResultWindow)windows.elementAt(index)).toFront();
    }

    public final void minimizeAll() {
        for (int i=0; i < getCount(); i++)
            ((ResultWindow)windows.elementAt(i)).minimize();
    }

    public final void closeAll() {
        // Removing from the end avoids shifting the indices still waiting to be disposed.
        while (getCount() > 0)
            disposeAt(getCount() - 1);
        refresh();
    }

    public final void closeSaved() {
        // Walks backwards so that disposing index i leaves the indices below it unchanged.
        for (int i=getCount() - 1; i >= 0; i--)
            if (((ResultWindow)windows.elementAt(i)).isSaved())
                disposeAt(i);
        refresh();
    }

    public final boolean saveResult(int index, File file) {
        return ((ResultWindow)windows.elementAt(index)).saveTo(file);

    }

    protected final int indexOf(ResultWindow window) {
        return windows.indexOf(window);
    }

    protected final void removeWindow(ResultWindow window) {
        int index = windows.indexOf(window);
        // A window that is not in the list, such as one already removed, is ignored.
        if (index >= 0) {
            closeAndRefresh(index);
        }
    }

    protected final void refresh() {
        for (int i=0; i<windows.size(); i++) {
            ((ResultWindow)windows.elementAt(i)).updateTitle();
        }
        for (int i=0; i<listeners.size(); i++) {
            ((MainFrame)listeners.elementAt(i)).notifySelected(this);
        }
    }

    private void closeAndRefresh (int index) {
        disposeAt(index);
        refresh();
    }

    private void disposeAt(int index) {
        ((ResultWindow)windows.elementAt(index)).dispose();
        windows.remove(index);
    }
}
