/*
 * Base frame for one simulation result. It builds a content panel for subclasses to fill and a
 * footer with Save, Print and Close buttons, and sends their clicks to saving, printing and
 * closing. Each window belongs to a ResultWindowManager, which keeps it in a list. The window's
 * position in that list gives the number in its title, and closing goes through the manager so the
 * list and the titles stay in step. Subclasses supply the file filters, default name, extension,
 * format, writeResults and optionally a Printable. A successful save through the dialog or through
 * saveTo marks the window saved and makes the manager retitle every window.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.ExtensionFileChooser;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.SimulationResult;
import com.pelvivan.defsim.core.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

abstract class ResultWindow extends JFrame implements ActionListener, WindowListener, Printable {
    protected JButton saveButton;
    protected JButton closeButton;
    protected JButton printButton;
    protected JPanel footerPanel;
    protected JPanel contentPanel;

    /**
     * Owner of this window; it supplies the application reference, the title index and removal.
     */
    private ResultWindowManager manager;
    private SimulationResult results;
    /**
     * Set once a write succeeds and never cleared. It shows as [saved] in the title, and the
     * manager uses it to preselect or close windows.
     */
    private boolean saved = false;

    protected ResultWindow(ResultWindowManager manager) {
        this(manager, null);
    }

    protected ResultWindow(ResultWindowManager manager, SimulationResult sim) {
        this.manager = manager;
        results = sim;
        // Closing is left to windowClosing, which asks the manager to dispose the window so that
        // it is also dropped from the manager's list.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImage(manager.getApp().loadIcon("Results.gif").getImage());
        addWindowListener(this);
        // While the constructor runs, the manager does not yet list this window, so indexOf gives
        // -1 and the title starts with 0. The manager's refresh after adding the window sets the
        // real number.
        updateTitle();

        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel footerPanel =  new JPanel();
        footerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.X_AXIS));
        saveButton = new JButton();
        saveButton.setText("Save...");
        saveButton.setMnemonic('S');
        saveButton.setIcon(getApplication().loadIcon("SaveAs16.gif"));
        closeButton = new JButton();
        closeButton.setText("Close");
        closeButton.setMnemonic('C');
        closeButton.setIcon(getApplication().loadIcon("Delete16.gif"));
        printButton = new JButton();
        printButton.setText("Print...");
        printButton.setMnemonic('P');
        printButton.setIcon(getApplication().loadIcon("Print16.gif"));

        footerPanel.add(Box.createHorizontalGlue());
        footerPanel.add(saveButton);
        footerPanel.add(Box.createHorizontalStrut(40));
        footerPanel.add(printButton);
        footerPanel.add(Box.createHorizontalStrut(40));
        footerPanel.add(closeButton);
        footerPanel.add(Box.createHorizontalGlue());

        saveButton.addActionListener(this);
        closeButton.addActionListener(this);
        printButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(footerPanel, BorderLayout.SOUTH);

        setLocationByPlatform(true);
        pack();
    }

    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        if (source == saveButton)
            saveAs();
        else if (source == closeButton)
            onCloseClicked();
        else if (source == printButton)
            printResults();
    }

    public void windowClosing(WindowEvent ev) {
        closeWindow();
    }

    public void windowActivated(WindowEvent ev) { }
    public void windowClosed(WindowEvent ev) {}
    public void windowDeactivated(WindowEvent ev) {}
    public void windowDeiconified(WindowEvent ev) {}
    public void windowIconified(WindowEvent ev) {}
    public void windowOpened(WindowEvent ev) {}

    /**
     * Prints only the window title on a single page: page 0 exists, and any later index ends the
     * job.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        if (pageIndex >= 1) {
            return Printable.NO_SUCH_PAGE;
        } else {
            g.setColor(Color.black);
            g.setFont(getFont());
            // drawString positions the text baseline, so the 30-point drop keeps the title inside
            // the printable area rather than above its top edge.
            g.drawString(getTitle(), (int) pf.getImageableX(), (int) pf.getImageableY() + 30);
            return Printable.PAGE_EXISTS;
        }
    }

    /**
     * The manager builds save-all names from these defaults, such as Result_1.txt. Subclasses can
     * override both.
     */
    protected String getDefaultFileName() { return "Result"; }
    protected String getFileExtension() { return "txt"; }

    private void onCloseClicked() {
        closeWindow();
    }

    private void printResults() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setJobName(getTitle());
        if (!printerJob.printDialog()) {
            return;
        }
        PageFormat pageFormat = printerJob.defaultPage();
        Paper paper = pageFormat.getPaper();
        // Page units are 1/72 inch, so this leaves a half-inch margin on every side. On 612 by 792
        // Letter paper the area becomes 36, 36, 540 by 720.
        paper.setImageableArea(72/2, 72/2, paper.getWidth() - 72, paper.getHeight() - 72);
        pageFormat.setPaper(paper);
        // validatePage lets the printer adjust the format to what it can actually print.
        PageFormat validatedPage = printerJob.validatePage(pageFormat);
        // getPrintable returns this window by default, so only the title is printed unless a
        // subclass returns its own Printable.
        printerJob.setPrintable(getPrintable(), validatedPage);
        try {
            printerJob.print();
        }
        catch (PrinterException err) {
            getApplication().reportError(err, "Error during printing");
        }
    }

    protected Printable getPrintable() {
        return this;
    }

    private void saveAs() {
         ExtensionFileChooser fileChooser = new ExtensionFileChooser(getApplication()
                 .getSetting(Settings.KEY_WORKING_DIR));

        // Each row is {extension, description}. With the default empty array the chooser gets no
        // filters.
        String[][] fileFilter = getFileFilters();
        for (int i=0; i < fileFilter.length; i++)
            fileChooser.addFilter(new String[]{fileFilter[i][0]}, fileFilter[i][1]);

        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle("Save");
        fileChooser.setSelectedFile(new File(getDefaultFileName()));
        fileChooser.setApproveButtonText("Save");
        fileChooser.setApproveButtonToolTipText("Save selected file to...");

        File fileToSave = null;
        // Shows the dialog again until the user picks a new file or agrees to overwrite an
        // existing one. Cancelling at any point returns without saving.
        while (true) {
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            File chosen = fileChooser.getSelectedFile();
            // The selected file is passed through FileUtils.changeExtension with the active
            // filter's extension, and the overwrite check applies to the file it returns.
            fileToSave = FileUtils.changeExtension(chosen, fileChooser.getFilterExtension());
            if (fileToSave.exists()) {
                if (ExtensionFileChooser.confirmOverwrite(this) == JOptionPane.YES_OPTION)
                    break;
            } else {
                break;
            }
        }
        // The active filter's description becomes the format argument of writeResults.
        save(fileToSave, fileChooser.getFileFilter().getDescription());
    }


    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Packing on every show resizes the frame to its current content, which may have
            // changed since construction.
            pack();
          }
        super.setVisible(visible);
    }

    protected final MainFrame getApplication() { return manager.getApp(); }

    protected final SimulationResult getResults() {
        return results;
    }

    protected final boolean isSaved() {
        return saved;
    }

    protected String[][] getFileFilters() {
        return new String[0][];
    }

    protected String getFormat() {
        return "";
    }

    protected final int getIndex() {
        return manager.indexOf(this);
    }

    protected final void updateTitle() {
        // Example: the second window in the manager's list gets the title 2: Experiment results
        // HH:mm:ss [description], and [saved] is appended after a successful save.
        String title = String.valueOf(getIndex() + 1) + ": " + buildTitle();
        if (saved)
            title += " [saved]";
        setTitle(title);
    }

    protected final String buildTitle() {
        // A window built without a result has no time or options to show.
        if (results == null)
            return "Experiment results";
        return buildTimeLabel() + ' ' + buildResultsLabel();
    }

    protected final String buildTimeLabel() {
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
        return "Experiment results " + formatter.format(results.getDate());
    }

    protected final String buildResultsLabel() {
        return "[" + results.getOptions().toString() + "]";
    }

    protected final void minimize() {
        setExtendedState(JFrame.ICONIFIED);
    }

    /**
     * Goes through the manager, which disposes the frame, removes it from the list and renumbers
     * the remaining titles.
     */
    protected final void closeWindow() {
        manager.removeWindow(this);
    }

    protected final boolean saveTo(File file) {
        return save(file, getFormat());
    }

    /**
     * The default throws, so save reports No data to save and leaves the window unsaved.
     * Subclasses that can save must override this.
     */
    protected void writeResults(File file, String format) throws IOException {
        throw new IOException("No data to save");
    }

    /**
     * Returns true only when writeResults completes. An IOException is shown through reportError
     * and false is returned, leaving saved unchanged.
     */
    private boolean save(File file, String format) {
        boolean success = false;
        try {
            writeResults(file, format);
            markSaved();
            success = true;
        }
        catch (IOException err) {
            getApplication().reportError(err, "Error while saving results");
        }
        return success;
    }

    private void markSaved() {
        saved = true;
        // refresh retitles every managed window, which adds [saved] here, and notifies the
        // manager's listeners.
        manager.refresh();
    }
}
