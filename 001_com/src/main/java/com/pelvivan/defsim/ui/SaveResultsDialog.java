/*
 * Dialog that lists the file names of open result windows, lets the user pick which to save and a
 * target directory, then saves them through ResultWindowManager. setResults fills the list,
 * preselects unmodified entries, resets the path to the workingDir property and shows the dialog.
 * When a target file exists, saveSelectedResults asks through ConfirmDialog, and some answers
 * apply to all later files. The save button stays enabled only while at least one row is selected.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.BaseDialog;
import com.pelvivan.common.ui.ConfirmDialog;
import com.pelvivan.defsim.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SaveResultsDialog extends BaseDialog implements
        ListSelectionListener, ActionListener
{
	//..........................................................
	//............................................Attributes...
	//..........................................................
	private JList resultList;
	private JTextField pathField;
	private JButton changeButton;
	private MainFrame app;
	/**
	 * Null until setResults is called; the save routine relies on it.
	 */
	private ResultWindowManager results = null;
	private JFrame owner;

	//..........................................................
	//.............................................Initialize...
	//..........................................................
	public SaveResultsDialog(JFrame parent, MainFrame mainFrame)
	{
		super(parent, "Save all results");
		owner = parent;
		app = mainFrame;
		//0 specific dialog settings (button text)
		okButton.setText("Save all");
		okButton.setMnemonic('S');
		//1 configure gui
		contentPanel.setLayout(new BorderLayout(5, 5));
		//
		resultList = new JList();
		JScrollPane collectionScroll = new JScrollPane(resultList);
		collectionScroll
		        .setBorder(BorderFactory.createCompoundBorder(BorderFactory
		                .createTitledBorder("Select results to save"),
		                BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
		// Selection changes drive updateButtonState, keeping the save button in step with the
		// list.
		resultList.addListSelectionListener(this);

		contentPanel.add(collectionScroll, BorderLayout.CENTER);

		//
		JPanel controlPanel = new JPanel();
		controlPanel.setBorder(BorderFactory
		        .createTitledBorder("Save results to: "));
		controlPanel.setLayout(new GridBagLayout());

		pathField = new JTextField(app.getSettings()
		        .getProperty("workingDir"));
		pathField.setEditable(false);
		controlPanel.add(pathField, new GridBagConstraints(0, 0, 1, 1, 100.0,
		        1.0, GridBagConstraints.CENTER,
		        GridBagConstraints.HORIZONTAL, new Insets(2, 3, 2, 3), 0, 0));
		changeButton = new JButton("Change...");
		changeButton.addActionListener(this);
		controlPanel.add(changeButton, new GridBagConstraints(1, 0, 1, 1, 1.0,
		        1.0, GridBagConstraints.CENTER,
		        GridBagConstraints.NONE, new Insets(2, 3, 2, 3), 0, 0));
		//
		contentPanel.add(controlPanel, BorderLayout.SOUTH);
		//
		pack();
		// Overrides the packed size with a fixed 350 by 350.
		setSize(350, 350);
		//
	}

	//..........................................................
	//............................................Operations...
	//..........................................................
	public final void setResults(ResultWindowManager resultWindows)
	{
		results = resultWindows;
		DefaultListModel listModel = new DefaultListModel();
		for (int i = 0; i < results.getWindowCount(); i++)
			listModel.addElement(results.getFileName(i));
		resultList.setModel(listModel);
		// The selection is cleared first, so no previous selection carries over into the new list.
		resultList.removeSelectionInterval(0,
		        resultList.getModel().getSize() - 1);
		// Only entries for which isSaved is false start selected.
		for (int i = 0; i < listModel.getSize(); i++)
			if (!results.isSaved(i))
				resultList.addSelectionInterval(i, i);
		pathField.setText(app
		        .getProperty("workingDir"));
		updateButtonState();
		setVisible(true);
	}// setResults

	//..........................................................
	//....................................Callback: BaseDialog...
	//..........................................................

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// BaseDialog handles its own buttons first; only the change button continues past the next
		// check.
		super.actionPerformed(e);
		if (e.getSource() != changeButton)
			return;
		JFileChooser dlg = new JFileChooser(pathField.getText());
		dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (dlg.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION)
			return;
		// The path changes only when a directory is approved; cancelling keeps the old one.
		pathField.setText(dlg.getSelectedFile().toString());
	}

	public final void valueChanged(ListSelectionEvent e)
	{
		updateButtonState();
	}

	//..........................................................
	//.........................................Callback: Base...
	//..........................................................

	@Override
	protected final void saveSelectedResults()
	{
		File file = null;
		// MIN_VALUE matches none of the handled answers, so the first existing file always
		// triggers a question.
		int userAnswer = Integer.MIN_VALUE; //current answer of the overwrite dialog

		int savedCount = 0; //counter of saved results
		//save selected results
		ListModel listModel = resultList.getModel();
		for (int index = 0; index < listModel.getSize(); index++)
		{
			if (!resultList.isSelectedIndex(index))
				continue;
			// The target is the chosen directory plus the name shown in the list.
			file = new File(pathField.getText(), listModel
			        .getElementAt(index).toString());
			if (file.exists())
			{
				// Once answer 3 is given, every later existing file is skipped without asking, and
				// answer 1 stops further asking and saves each one. Answer -1 ends the loop;
				// answer 2 skips only this file, so the next existing file asks again.
				if (userAnswer == 3)
					continue;
				if (userAnswer != 1)
					userAnswer = askOverwrite(file.toString());
				if (userAnswer == -1)
					break;
				if (userAnswer == 3
				        | userAnswer == 2)
					continue;
			}
			// The count grows only when saveWindow reports success.
			if (results.saveWindow(index, file))
				savedCount++;
		}
		// The dialog closes and reports the count even if the loop was stopped early.
		setVisible(false);
		JOptionPane.showMessageDialog(this, String.valueOf(savedCount)
		        + " result(s) saved");
	}

	private int askOverwrite(String fileName)
	{
		ConfirmDialog dlg = new ConfirmDialog(owner, fileName, false);
		dlg.setVisible(true);
		// The answer is read after setVisible returns.
		return dlg.getAnswer();
	}

	private void updateButtonState()
	{
		// getSelectedIndex returns -1 when nothing is selected, which disables the save button.
		boolean nothingSelected = resultList.getSelectedIndex() < 0;
		okButton.setEnabled(!nothingSelected);
	}
}
