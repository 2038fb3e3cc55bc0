/*
 * Window that shows log records as text, fed by a java.util.logging Handler it creates. Records
 * appear only once the handler from getHandler is added to a logger. The window can save its text
 * to a file or clear it, and closing it tells MainFrame that the log window is no longer selected.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.FileChooser;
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

public final class LogFrame extends JFrame implements
        ActionListener, WindowListener
{
	//..........................................................
	//............................................Attributes...
	//..........................................................
	JTextArea logArea = new JTextArea();
	JScrollPane logScroll = new JScrollPane();
	Handler handler;
	//gui
	private JButton saveButton;
	private JButton clearButton;
	//internal attributes
	private MainFrame app; //reference to the MainFrame

	//..........................................................
	//.............................................Initialize...
	//..........................................................

	public LogFrame(MainFrame parent)
	{
		app = parent;
		// Each record becomes one line: day.month.year time, then level, then the raw message
		// text.
		handler = new Handler()
		{
			public final void publish(LogRecord record)
			{
				SimpleDateFormat fmt =
				    new SimpleDateFormat("dd.MM.yyyy H:mm:ss");
				String dt = fmt.format(new Date(record.getMillis()));
				logArea.append(dt + " " + record.getLevel() + ": " + record.getMessage()
				        + "\n");
			}

			// Nothing is buffered, since each record goes straight into the text area, so flush
			// and close have no work.
			public final void flush()
			{}

			public final void close()
			        throws SecurityException
			{}
		};
		setTitle("Log");
		setSize(640, 480);
		// setup text area
		logArea.setEditable(false);
		logScroll.setViewportView(logArea);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 1, 5, 5));
		mainPanel.add(logScroll);
		// setup gui
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		saveButton = new JButton("Save...");
		saveButton.setMnemonic('S');
		saveButton.setIcon(app.loadIcon("SaveAs16.gif"));

		clearButton = new JButton("Clear");
		clearButton.setMnemonic('C');
		clearButton.setIcon(app.loadIcon("Delete16.gif"));

		// Glue on both sides centers the two buttons, with a fixed 40-pixel strut between them.
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(saveButton);
		buttonPanel.add(Box.createHorizontalStrut(40));
		buttonPanel.add(clearButton);
		buttonPanel.add(Box.createHorizontalGlue());
		// assemble dialog
		saveButton.addActionListener(this);
		clearButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout(20, 20));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Listens to its own window so that closing can update MainFrame.
		addWindowListener(this);
	}// constructor	

	//..........................................................
	//.......................................Access/Assignment...
	//..........................................................
	public final Handler getHandler()
	{
		return handler;
	}

	//..........................................................
	//............................................Operations....
	//..........................................................
	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == saveButton)
			saveLog();
		else if (source == clearButton)
			clearLog();
	}// actionPerformed

	private void saveLog()
	{
		FileChooser dlg = new FileChooser(app.getWorkingDir());
		dlg.setFilter(new String[] { ".txt", ".log" }, "Log File");
		dlg.setDialogType(JFileChooser.SAVE_DIALOG);
		dlg.setDialogTitle("Save");
		dlg.setApproveButtonText("Save");
		dlg.setApproveButtonToolTipText("Save selected file to...");
		File file = null;
		// ask again while an existing file should not be overwritten
		do
		{
			if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			// A name with no dot gets ".txt" in the same directory: "run" becomes "run.txt", while
			// "run.log" is kept.
			file = dlg.getSelectedFile();
			if (file.getName().indexOf('.') < 0)
				file = new File(file.getParent(), file.getName() + ".txt");
		}
		// The chooser opens again while the file exists and overwrite is not confirmed with YES;
		// cancel leaves the method.
		while (file.exists()
		        && FileChooser.confirmOverwrite(this) != JOptionPane.YES_OPTION);
		try
		{
			writeLog(file);
		}
		catch (IOException e)
		{
			app.showError(e, "Error");
		}
	}

	private void writeLog(File logFile)
	        throws IOException
	{
		try
		{
			// The stream is closed even when a write or the writer's final flush fails.
			FileOutputStream out = new FileOutputStream(logFile);
			try
			{
				Writer writer = new OutputStreamWriter(out);
				// The whole visible text is written, so anything already cleared is not saved.
				writer.write(logArea.getText());
				writer.close();
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			app.showError(e, "Error");
		}
	}

	private void clearLog()
	{
		// Clears only the display; the cleared records are not kept anywhere.
		logArea.setText("");
	}

	public final void windowOpened(WindowEvent e)
	{}

	public final void windowClosing(WindowEvent e)
	{
		// Keeps MainFrame's log-window flag in step when the user closes the window.
		app.setLogWindowSelected(false);
	}

	public final void windowClosed(WindowEvent e)
	{}

	public final void windowIconified(WindowEvent e)
	{}

	public final void windowDeiconified(WindowEvent e)
	{}

	public final void windowActivated(WindowEvent e)
	{}

	public final void windowDeactivated(WindowEvent e)
	{}
}
