/*
 * Abstract frame for windows that show one experiment's TestResult, with Save, Print and Close
 * buttons under a content area. Subclasses build their view in contentPanel and override
 * writeFile, getFileTypes, getFileDescription and getDefaultFileName, and may replace print or
 * getPrintable. Closing, whether by the Close button or the frame's close box, goes to
 * requestClose, which only asks the ResultWindowManager to remove the window, since the frame
 * itself does nothing on close. Saving ends in trySave, which on success sets the saved flag and
 * asks the manager to refresh; updateTitle turns that flag into a " [saved]" suffix after the
 * window's position in the manager.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.FileChooser;
import com.pelvivan.common.utils.FileHelper;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.TestResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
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

/**
 * Base class for result windows.
 */
abstract class ResultWindow extends JFrame implements ActionListener, WindowListener, Printable
{
    /**
     * Protected so subclasses can reach them; all three buttons share this window as their action
     * listener.
     */
    protected JButton saveButton;
    protected JButton closeButton;
    protected JButton printButton;
    protected JPanel toolbarPanel;

    /**
     * Subclasses should build their UI inside this panel.
     */
    protected JPanel contentPanel;

    /**
     * The owning window manager that keeps track of result windows.
     */
    private ResultWindowManager windowManager;

    /**
     * The results object that contains our experiment results.
     */
    private TestResult results;

    /**
     * Whether the given experiment result was successfully saved into disk.
     */
    private boolean saved = false;

    /**
     * A window that contains results from specific experiment.
     */
    protected ResultWindow(ResultWindowManager manager)
    {
        this(manager, null);
    }

    /**
     * A window that contains results from specific experiment.
     */
    protected ResultWindow(ResultWindowManager manager, TestResult results)
    {
        this.windowManager = manager;
        this.results = results;

        // The close box does not hide the frame; windowClosing forwards to requestClose so the
        // manager handles removal.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);      //we need to do our processing before closing
        addWindowListener(this);

        // The title uses the manager's index plus one, so index 0 gives a title starting with "1:
        // ".
        updateTitle();

        contentPanel = new JPanel();
        contentPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)
                )
        );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        saveButton = new JButton("Save...");
        saveButton.setMnemonic(KeyEvent.VK_S);
        // Icons come from the application reached through windowManager, which is why the manager
        // is assigned before this point.
        saveButton.setIcon(getApplication().loadIcon("SaveAs16.gif"));

        closeButton = new JButton("Close");
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.setIcon(getApplication().loadIcon("Delete16.gif"));

        printButton = new JButton("Print...");
        printButton.setMnemonic(KeyEvent.VK_P);
        printButton.setIcon(getApplication().loadIcon("Print16.gif"));

        // Glue at both ends centres the three buttons, with 40-pixel struts between them.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(saveButton);
        buttonPanel.add(Box.createHorizontalStrut(40));
        buttonPanel.add(printButton);
        buttonPanel.add(Box.createHorizontalStrut(40));
        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createHorizontalGlue());

        saveButton.addActionListener(this);
        closeButton.addActionListener(this);
        printButton.addActionListener(this);

        // Content fills the centre and the button row sits at the bottom, with 20-pixel gaps.
        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        setLocationByPlatform(true);
        // Packed once here and again in setVisible, after subclasses have filled contentPanel.
        pack();
    }

    /**
     * One of the buttons was clicked.
     */
    public final void actionPerformed(ActionEvent event)
    {
        // Dispatches by object identity; events from any other source are ignored.
        Object source = event.getSource();

        if (source == saveButton)
        {
            saveResults();
            return;
        }

        if (source == closeButton)
        {
            closeWindow();
            return;
        }

        if (source == printButton)
        {
            printResults();
            return;
        }
    }

    /**
     * The close box uses the same path as the Close button; the other window events do nothing and
     * are final, so subclasses cannot hook them.
     */
    public final void windowClosing(WindowEvent e)
    {
        requestClose();
    }

    public final void windowActivated(WindowEvent e)
    {
    }

    public final void windowClosed(WindowEvent e)
    {
    }

    public final void windowDeactivated(WindowEvent e)
    {
    }

    public final void windowDeiconified(WindowEvent e)
    {
    }

    public final void windowIconified(WindowEvent e)
    {
    }

    public final void windowOpened(WindowEvent e)
    {
    }


    /**
     * Printing interface was requested.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        // Only page 0 exists; it holds just the window title, drawn 30 units below the top of the
        // printable area.
        if (pageIndex >= 1) return Printable.NO_SUCH_PAGE;
        g.setColor(Color.black);
        g.setFont(getFont());
        g.drawString(getTitle(), (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY() + 30);
        return Printable.PAGE_EXISTS;
    }


    /**
     * Default base name that will be used when the user wants to save this result.
     *
     * @return string that represents suitable file name for this result type (without extension)
     */
    protected String getDefaultFileName()
    {
        // Base name without extension; the extension is added when the chooser's selection is
        // applied.
        return "Result";
    }


    /**
     * File extension used by default when the user wants to save this result.
     *
     * @return string that represents file extension for this result type
     */
    protected String getFileExtension()
    {
        return "txt";
    }


    /**
     * Handles the Close button.
     */
    private void closeWindow()
    {
        requestClose();
    }


    /**
     * Let the user confirm printing and print if confirmed.
     */
    private void printResults()
    {
        // The job is named after the window title and prints whatever getPrintable returns, so
        // subclasses can supply their own page layout.
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setJobName(getTitle());
        printJob.setPrintable(getPrintable());

        // Returns without printing when the user cancels the print dialog.
        if (!printJob.printDialog()) return;

        try
        {
            printJob.print();
        }
        catch (PrinterException e)
        {
            getApplication().showError(e, "Error during printing");
        }
    }


    /**
     * Get Printable implementation associated with this window.
     *
     * @return the current window itself by default, but other objects can be used, e.g. those that use different fonts.
     */
    protected Printable getPrintable()
    {
        return this;
    }


    /**
     * Lets the user specify where to save our results and then actually does saving.
     */
    private void saveResults()
    {
        // The dialog starts in the directory held by the application's "workingDir" property.
        FileChooser chooser = new FileChooser(getApplication().getProperty("workingDir"));
        final String[][] fileTypes = getFileTypes();

        // Each row is an {extension, description} pair; with the base class's empty array no file
        // types are added.
        for (int i = 0; i < fileTypes.length; i++)
        {
            chooser.addFileType(new String[]{fileTypes[i][0]}, fileTypes[i][1]);
        }

        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle("Save");
        chooser.setSelectedFile(new File(getDefaultFileName()));
        chooser.setApproveButtonText("Save");
        chooser.setApproveButtonToolTipText("Save selected file to...");

        File selectedFile;

        // The loop reopens the dialog when the user declines to overwrite and ends when the user
        // cancels; a save is tried once per accepted choice, and its result is not checked, so a
        // failed write also ends the loop.
        while (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            selectedFile = chooser.getSelectedFile();
            // The extension of the chooser's selected filter is applied to the chosen name before
            // the existence check.
            File useFile = FileHelper.withExtension(selectedFile, chooser.getSelectedExtension());
            if (!useFile.exists())                                                // allow overwriting if confirmed
            {
                // The chosen filter's description is passed on, so writeFile can choose an output
                // format by it.
                trySave(useFile, chooser.getFileFilter().getDescription());
                return;
            }
            else if (FileChooser.confirmOverwrite(this) == JOptionPane.OK_OPTION)
            {
                trySave(useFile, chooser.getFileFilter().getDescription());
                return;
            }
        }
    }


    /**
     * Packs the window before showing it.
     */
    public void setVisible(boolean b)
    {
        // Packing on show fits the frame to content added by subclasses after the base constructor
        // packed it.
        if (b) pack();
        super.setVisible(b);
    }


    /**
     * Looked up through the manager on every call rather than stored.
     */
    protected final MainFrame getApplication()
    {
        return windowManager.getOwner();
    }


    protected final TestResult getResults()
    {
        return results;
    }


    protected final boolean isSaved()
    {
        return saved;
    }


    /**
     * File types offered when saving, as {extension, description} pairs.
     */
    protected String[][] getFileTypes()
    {
        // Pairs of {extension, description}; the base class offers none.
        return new String[][]{};
    }


    /**
     * Override this method to supply file type description (like: "PNG Files" for .png)
     */
    protected String getFileDescription()
    {
        // Used by saveToFile, which saves without a chooser filter.
        return "";
    }


    /**
     * Index of this window within the manager.
     *
     * @return index of this window as reported by the manager.
     */
    protected final int getWindowIndex()
    {
        return windowManager.indexOf(this);
    }


    /**
     * Updates our title to reflect our current  state
     */
    protected final void updateTitle()
    {
        // Example: index 2, not yet saved, gives "3: Experiment results <time> [<params>]", and "
        // [saved]" is appended once saving has succeeded.
        setTitle((getWindowIndex() + 1) + ": " + buildTitle() + (saved ? " [saved]" : ""));
    }



    /**
     * Creates our title string.
     *
     * @return a string that we can use in title and/or in the windows managed menu
     */
    protected final String buildTitle()
    {
        // A window built without a result has no time or parameters to show.
        if (results == null) return "Experiment results";
        return getTimestampText() + ' ' + getDefectLabel();
    }


    /**
     * Creates a caption that represents when our experiment results were recorded.
     *
     * @return window title text without account for saving state and number within manager
     */
    protected final String getTimestampText()
    {
        // Time of day only, in 24-hour form, with no date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return "Experiment results " + dateFormat.format(results.getTimestamp());
    }


    /**
     * Creates a string that indicates what we're showing results for.
     *
     * @return a string that explains what defect was involved in our experiment.
     */
    protected final String getDefectLabel()
    {
        // The test parameters' text form, in square brackets.
        return "[" + results.getParams().toString() + "]";
    }


    /**
     * Minimizes the window.
     */
    protected final void minimize()
    {
        setExtendedState(JFrame.ICONIFIED);
    }


    /**
     * Notifies manager that we want to close ourselves.
     */
    protected final void requestClose()
    {
        // The window does not hide or dispose itself here; it only asks the manager to remove it.
        windowManager.removeWindow(this);
    }


    /**
     * Saves our contents and layout to the specified file.
     *
     * @param file object specifying where to write data.
     * @return whether saving was successful.
     */
    protected final boolean saveToFile(File file)
    {
        // Uses getFileDescription instead of a chooser filter, for saving without the dialog.
        return trySave(file, getFileDescription());
    }


    /**
     * The real thing: do export to file.
     * <p/>
     * This method should be overridden in descendants if they represent data.
     *
     * @param outFile     file object to write to
     * @param description some string that describes file type (like "Text info")
     * @throws IOException if there was an error when writing data.
     */
    protected void writeFile(File outFile, String description) throws IOException
    {
        // The base version always fails, so saving a window that does not override it shows an
        // error and leaves it unsaved.
        throw new IOException("No data to save");
    }


    /**
     * Attempts to actually write information into a file.
     *
     * @param outFile     place where to save to
     * @param description string that explains file type ("PNG Files")
     * @return whether the attempt was successful
     */
    private boolean trySave(File outFile, String description)
    {
        // Only an IOException is caught; markSaved runs only after writeFile returns normally.
        try
        {
            writeFile(outFile, description);
        }
        catch (IOException e)
        {
            getApplication().showError(e, "Error while saving results");
            return false;
        }

        markSaved();

        return true;
    }


    /**
     * Marks ourselves as saved and notify manager that we must be visually marked.
     */
    private void markSaved()
    {
        // The flag is only ever set, never cleared; the manager refresh lets the saved mark
        // appear.
        saved = true;
        windowManager.refresh();
    }

}
