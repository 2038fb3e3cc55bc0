/*
 * Edits, loads, generates and saves the binary input vectors for the current circuit, one vector
 * per line in a text area. Vectors come from .tst files through PatternFile, from Patterns as
 * exhaustive or random sets, or from a prepared ATPG file named by the circuit's testValue. Each
 * of these routes ends in setVectorText, which replaces the whole text. The circuit field is set
 * only by reload(), so until that runs, the generate buttons, ATPG and caret status do nothing.
 * getVectors parses the text back into Circuit objects and also rewrites the area with the cleaned
 * lines, and saving goes through it.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.CharFilterDocument;
import com.pelvivan.common.ui.ComponentEnabler;
import com.pelvivan.common.ui.FileChooser;
import com.pelvivan.common.utils.FileHelper;
import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.CircuitInfo;
import com.pelvivan.defsim.core.Constants;
import com.pelvivan.defsim.core.PatternFile;
import com.pelvivan.defsim.core.Patterns;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import model.base.Circuit;

public final class InputVectorPanel extends JPanel
{
	//..........................................................
	//............................................Attributes...
	//..........................................................

	private JButton openButton = new JButton("Open...");
	private JButton saveButton = new JButton("Save...");

	private JButton atpgButton = new JButton("SAF ATPG");
	private JButton exhaustiveButton = new JButton("Exhaustive Test ");
	private JButton randomButton = new JButton("Random Test");
	/**
	 * Starts at 5 and allows 1 to 9999 in steps of 1; the random button reads it as the number of
	 * patterns to make.
	 */
	private JSpinner countSpinner =
	    new JSpinner(new SpinnerNumberModel(5, 1, 9999, 1));

	private JLabel statusLabel = new JLabel();
	/**
	 * Holds the whole panel and carries the titled border whose vector count updateBorder
	 * rebuilds.
	 */
	JPanel vectorPanel = new JPanel();
	private JTextArea vectorText = new JTextArea();
	private JScrollPane scrollPane = new JScrollPane();
	private MainFrame app;
	/**
	 * The last file that loaded without error; the save dialog preselects it, and it stays null
	 * until a load succeeds.
	 */
	private File currentFile;
	/**
	 * Null until reload() copies the session from MainFrame; every generator and the caret status
	 * check it first.
	 */
	private CircuitInfo circuit;

	//..........................................................
	//.............................................Initialize...
	//..........................................................

	public InputVectorPanel(MainFrame frame)
	{
		app = frame;
		// setting up gui for this panel
		//
		setLayout(new GridLayout(1, 1));
		vectorPanel.setLayout(new BorderLayout());
		updateBorder();
		openButton.setMnemonic('O');
		openButton.setIcon(app.loadIcon("Open16.gif"));
		openButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				openFile();
			}
		});
		saveButton.setMnemonic('S');
		saveButton.setIcon(app.loadIcon("SaveAs16.gif"));
		saveButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				saveFile();
			}
		});

		JPanel generatePanel = new JPanel();
		generatePanel.setLayout(new GridBagLayout());
		generatePanel.setBorder(new TitledBorder("Generate"));

		atpgButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				runAtpg();
			}
		});
		exhaustiveButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				if (circuit == null)
					return;
				// The circuit's input count is the only thing Patterns is given, so vector width
				// follows the circuit.
				showList(Patterns.exhaustivePatterns(circuit
				        .getInputCount()));
			}
		});
		randomButton.setMinimumSize(new Dimension(80, 25));
		randomButton.setMaximumSize(new Dimension(80, 25));
		randomButton.setPreferredSize(new Dimension(80, 25));
		randomButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				if (circuit == null)
					return;
				showList(Patterns.randomPatterns(circuit.getInputCount(),
				        ((Integer) countSpinner.getValue()).intValue()));
			}
		});
		((JSpinner.DefaultEditor) countSpinner.getEditor()).getTextField()
		        .setColumns(3);
		generatePanel.add(atpgButton, new GridBagConstraints(0, 0, 2, 1, 1.0,
		        0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		        new Insets(2, 2, 2, 2), 0, 0));
		generatePanel.add(exhaustiveButton, new GridBagConstraints(0, 1, 2, 1,
		        1.0, 0.5, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		// With weightx 21 against the spinner's 1, GridBagLayout gives almost all extra row width
		// to the button column; for example, 22 spare pixels split 21 to 1.
		generatePanel.add(randomButton, new GridBagConstraints(0, 2, 1, 1,
		        21.0, 0.5, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		generatePanel.add(countSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0,
		        0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		        new Insets(2, 2, 2, 2), 0, 0));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(openButton, new GridBagConstraints(0, 0, 1, 1, 1.0,
		        0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		        new Insets(2, 2, 2, 2), 0, 0));
		buttonPanel.add(saveButton, new GridBagConstraints(1, 0, 1, 1, 1.0,
		        0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		        new Insets(2, 2, 2, 2), 0, 0));
		buttonPanel.add(generatePanel, new GridBagConstraints(0, 2, 2, 1, 1.0,
		        0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		        new Insets(2, 2, 2, 2), 0, 0));
		buttonPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

		// The header label and the text area share one monospaced font, so header characters and
		// vector characters have equal widths.
		statusLabel.setFont(new Font("Monospaced", Font.BOLD, 14));
		vectorText.setFont(new Font("Monospaced", Font.BOLD, 14));
		// The document is built with only the characters 0, 1, \n and \r.
		vectorText.setDocument(new CharFilterDocument(new char[] { '0', '1',
		        '\n', '\r' }));
		// Typing moves the caret, so the count and status refresh on every edit as well as on
		// clicks.
		vectorText.addCaretListener(new CaretListener()
		{
			public final void caretUpdate(CaretEvent e)
			{
				updateCaretStatus();
				updateBorder();
			}
		});
		scrollPane.setViewportView(vectorText);
		// assemble the panel
		vectorPanel.add(statusLabel, BorderLayout.NORTH);
		vectorPanel.add(scrollPane, BorderLayout.CENTER);
		vectorPanel.add(buttonPanel, BorderLayout.SOUTH);
		// assemble the layout
		add(vectorPanel);
	}// constructor

	protected final void updateBorder()
	{
		vectorPanel.setBorder(new TitledBorder("Input Vectors ["
		        + getVectorCount() + "]"));
	}

	/**
	 * Empty text counts as zero. Otherwise the count is the number of pieces after splitting, and
	 * String.split drops trailing empty pieces: "01\n10" gives 2, and "01\n" and "01" give 1.
	 */
	private int getVectorCount()
	{
		if (vectorText.getText().length() == 0)
			return 0;
		return vectorText.getText().split("\n").length;
	}

	private MainFrame getApp()
	{
		return app;
	}

	private static boolean isNumber(String str)
	{
		if (str.equals(""))
			return false;
		for (int i = 0; i < str.length(); i++)
			if (!Character.isDigit(str.charAt(i)))
				return false;
		return true;
	}

	//..........................................................
	//............................................Operations...
	//..........................................................

	public final void openFile()
	{
		// The chooser starts in the directory stored under the workingDir property.
		FileChooser dialog = new FileChooser(app
		        .getProperty("workingDir"));
		dialog.setFilter(new String[] { "tst" }, "Test Patterns File");
		if (dialog.showOpenDialog(app.getFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		// A typed name that does not exist is ignored without a message.
		if (dialog.getSelectedFile().exists())
			loadFile(dialog.getSelectedFile());
	}

	public final void saveFile()
	{
		FileChooser dialog = new FileChooser(app
		        .getProperty("workingDir"));
		dialog.setFilter(new String[] { "tst" }, "Test Patterns File");
		dialog.setDialogType(JFileChooser.SAVE_DIALOG);
		dialog.setDialogTitle("Save");
		dialog.setApproveButtonText("Save");
		dialog.setApproveButtonToolTipText("Save selected file to...");
		dialog.setSelectedFile(currentFile);
		if (dialog.showSaveDialog(app.getFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		// A name with no extension gets ".tst" added in the same parent directory, so "vec"
		// becomes "vec.tst"; a name with any extension is used as chosen.
		File dstFile = FileHelper.getExtension(dialog.getSelectedFile()).equals("") ? new File(
		        dialog.getSelectedFile().getParent()
		                + System.getProperty("file.separator")
		                + FileHelper.getBaseName(dialog.getSelectedFile())
		                + ".tst") : dialog
		        .getSelectedFile();
		// An existing file is overwritten only after the user confirms it.
		if (dstFile.exists()
		        && FileChooser.confirmOverwrite(app.getFrame()) != JOptionPane.YES_OPTION)
			return;
		saveToFile(dstFile);
	}

	public final void setAllEnabled(boolean enabled)
	{
		// Passes this panel and the flag on, so all child controls are switched together.
		ComponentEnabler.setEnabled(this, enabled);
	}// setAllEnabled

	//..........................................................
	//........................................Private methods...
	//..........................................................

	private void saveToFile(File dstFile)
	{
		try
		{
			PatternFile patternFile = new PatternFile(dstFile);
			// getVectors also rewrites the text area, so saving normalizes what the user sees.
			patternFile.write(getVectors());
		}
		catch (IOException e)
		{
			app.showError(e, "Error Saving Pattern File");
		}
	}// saveToFile

	public final Circuit[] getVectors()
	{
		// Each line is trimmed and blank lines are skipped, so stray spaces and empty lines never
		// reach Circuit; every remaining line becomes one vector.
		String[] strLines = vectorText.getText().split(TextUtils.newline);
		Vector vectorList = new Vector();
		for (int i = 0; i < strLines.length; i++)
		{
			strLines[i] = strLines[i].trim();
			if (strLines[i].length() == 0)
				continue;
			vectorList.addElement(new Circuit(strLines[i]));
		}// for i
		Circuit[] vectors = (Circuit[]) vectorList
		        .toArray(new Circuit[vectorList.size()]);
		// Writes the parsed vectors back, joined by "\n", replacing the user's original spacing.
		showVectors(vectors);
		return vectors;
	}// getVectors

	private void loadFile(File srcFile)
	{
		try
		{
			PatternFile patternFile = new PatternFile(srcFile);
			setVectorText(patternFile.read());
			// Set only after read() succeeds, so a failed load keeps the previous file for the
			// save dialog.
			currentFile = srcFile;
		}
		catch (IOException e)
		{
			app.showError(e, "Can't load pattern file");
		}
	}// loadFile

	private void showVectors(Circuit[] circuits)
	{
		setVectorText(circuits);
	}// showVectors

	public final void showList(List vectors)
	{
		// Each element is shown through its toString, one per line.
		setVectorText(vectors.toArray());
	}

	protected final void updateCaretStatus()
	{
		if (!vectorText.isEditable() | circuit == null)
			return;
		Point p = TextUtils.getCaretLineColumn(vectorText);
		// p.y is used as a 1-based column and p.x as the vector number. With 4 inputs, p.y of 1
		// shows input 0, while p.y of 0 or 5 falls outside 0..3 and shows "-".
		String input = p.y - 1 < 0 | p.y - 1 > circuit.getInputCount() - 1 ? "-"
		        : circuit.getInput(p.y - 1);
		app.getMessageLabel().setText("vector:" + p.x + " input:" + input);
	}

	public final void reload()
	{
		circuit = app.getSession();
		// Input names are concatenated without separators to form the header above the vector
		// columns.
		String inputs = "";
		for (int i = 0; i < circuit.getInputCount(); i++)
			inputs += circuit.getInput(i);
		statusLabel.setText(inputs);
		vectorText.setColumns(5);
	}

	private void runAtpg()
	{
		if (circuit == null)
			return;
		// A circuit without a testValue has no prepared pattern file, so the user is told instead
		// of failing on a file lookup.
		if (circuit.testValue == null)
		{
			app.showMessage("ATPG is not available for selected circuit",
			        "Can't run SAF ATPG");
			return;
		}
		// Prepared ATPG vectors are read from the working directory plus Constants.tstDir, under
		// the name in testValue, through the normal load path.
		loadFile(new File(app.getWorkingDir() + Constants.tstDir,
		        circuit.testValue));
	}

	private void setVectorText(Object[] vectors)
	{
		// The capacity is only an initial size; the buffer grows as text is appended.
		StringBuffer text = new StringBuffer(vectors.length);
		for (int i = 0; i < vectors.length; i++)
		{
			// Separators go only between elements, so there is no trailing newline, and an empty
			// array clears the area.
			if (i != 0)
				text.append("\n");
			text.append(vectors[i].toString());
		}// for i
		vectorText.setText(text.toString());
	}
}// End of InputVectorPanel class
