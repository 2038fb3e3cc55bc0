/*
 * Keeps a read-only text log of java.util.logging records and lets the user save or clear it. The
 * Handler from getLogHandler appends each published record as a timestamped line to the text area;
 * it receives nothing until it is added to a logger. Save writes the whole text area to a chosen
 * file, Clear empties it, and closing the window tells the application that the log window is no
 * longer selected.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.ExtensionFileChooser;
import com.pelvivan.defsim.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class LogWindow extends JFrame implements ActionListener, WindowListener {
    JTextArea logArea = new JTextArea();
    JScrollPane scrollPane = new JScrollPane();

    /**
     * Built in the constructor. flush and close do nothing because records go straight into the
     * text area and the handler holds no resources.
     */
    Handler logHandler;

    private JButton saveButton;
    private JButton clearButton;

    private MainFrame app;

    public LogWindow(MainFrame app) {
        this.app = app;
        logHandler = new Handler() {
            @Override
            public final void publish(LogRecord record) {
                // The pattern gives day.month.year, then the hour without zero padding, minutes
                // and seconds. The line then adds the level name and the raw message, with no
                // parameter substitution.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
                // java.sql.Date extends java.util.Date, so it formats the record's millisecond
                // time including the time of day.
                logArea.append(formatter.format(new Date(record.getMillis())) + ' ' +
                        record.getLevel() + ": " + record.getMessage() + '\n');
            }

            @Override
            public final void flush() {}
            @Override
            public final void close() throws SecurityException {}
        };

        setTitle("Log");
        setIconImage(app.loadIcon("Log.gif").getImage());
        setSize(640, 480);

        // Read-only, so the log changes only through the handler or Clear.
        logArea.setEditable(false);
        scrollPane.setViewportView(logArea);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridLayout(1, 1, 5, 5));
        contentPanel.add(scrollPane);

        JPanel footerPanel =  new JPanel();
        footerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.X_AXIS));
        saveButton = new JButton();
        saveButton.setText("Save...");
        saveButton.setMnemonic('S');
        saveButton.setIcon(app.loadIcon("SaveAs16.gif"));
        clearButton = new JButton();
        clearButton.setText("Clear");
        clearButton.setMnemonic('C');
        clearButton.setIcon(app.loadIcon("Delete16.gif"));

        footerPanel.add(Box.createHorizontalGlue());
        footerPanel.add(saveButton);
        footerPanel.add(Box.createHorizontalStrut(40));
        footerPanel.add(clearButton);
        footerPanel.add(Box.createHorizontalGlue());

        saveButton.addActionListener(this);
        clearButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout(20, 20));
        getContentPane().add(footerPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        addWindowListener(this);
    }

    public final Handler getLogHandler() {
        return logHandler;
    }

    public final void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        if (source == saveButton)
            saveWithDialog();
        else if (source == clearButton)
            clearLog();
    }

    private void saveWithDialog() {
        // The chooser starts in the installation path, not in the working directory that result
        // windows use.
        ExtensionFileChooser fileChooser = new ExtensionFileChooser(app.getInstallPath());
        File fileToSave = null;
        fileChooser.addFilter(new String[]{"txt", "log"}, "Log File");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle("Save");
        fileChooser.setApproveButtonText("Save");
        fileChooser.setApproveButtonToolTipText("Save selected file to...");
        // Loops until a file is accepted. Cancel returns without writing, and declining an
        // overwrite shows the dialog again.
        while (true) {
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            File chosen = fileChooser.getSelectedFile();
            String name = chosen.getName();
            // Any dot in the name counts as an extension, so run becomes run.txt while run.v2 is
            // kept as typed.
            int pos = name.indexOf('.');
            if (pos < 0) {  // that means no extension
                chosen = new File(chosen.getParent(),
                        name + ".txt");
            }
            fileToSave = chosen;
            if (fileToSave.exists())
                if (ExtensionFileChooser.confirmOverwrite(this) == JOptionPane.YES_OPTION)
                    break;
                else
                    continue;
            else
                break;
        }
        writeLog(fileToSave);
    }

    private void writeLog(File logFile) {
        try {
            // The stream replaces any existing content and the writer uses the platform default
            // encoding. The stream is closed even when a write or the writer's final flush fails.
            FileOutputStream out = new FileOutputStream(logFile);
            try {
                Writer writer = new OutputStreamWriter(out);
                writer.write(logArea.getText());
                writer.close();
            } finally {
                out.close();
            }
        }
        catch (MalformedURLException err) {
            app.reportError(err, "Error");
        }
        catch (IOException err) {
            // Write failures are shown to the user through the application instead of being
            // propagated.
            app.reportError(err, "Error");
        }
    }

    private void clearLog() {
        logArea.setText("");
    }

    public final void windowOpened(WindowEvent ev) {}
    /**
     * No close operation is set, so JFrame's default hides the window and keeps the logged text
     * for the next time it is shown.
     */
    public final void windowClosing(WindowEvent ev) {
        app.setLogWindowSelected(false);
    }
    public final void windowClosed(WindowEvent ev) {}
    public final void windowIconified(WindowEvent ev) {}
    public final void windowDeiconified(WindowEvent ev) {}
    public final void windowActivated(WindowEvent ev) {}
    public final void windowDeactivated(WindowEvent ev) {}
}
