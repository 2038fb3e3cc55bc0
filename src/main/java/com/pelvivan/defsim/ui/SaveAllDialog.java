/*
 * Lets the user save several result windows at once into one directory. open fills the list with
 * the manager's default file names, preselects the unsaved results and shows the dialog. The
 * Change button picks the target directory. confirm saves each selected entry as the directory
 * plus its name, asks about existing files and reports how many saves succeeded. The Save all
 * button is enabled only while at least one entry is selected.
 */
package com.pelvivan.defsim.ui;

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

import com.pelvivan.common.ui.BaseDialog;
import com.pelvivan.common.ui.OverwriteDialog;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Settings;

public final class SaveAllDialog extends BaseDialog implements ActionListener, ListSelectionListener {
    private JList resultList;
    private JTextField dirField;
    private JButton changeButton;

    private MainFrame app;
    private ResultWindowManager manager = null;
    /**
     * Parent frame for the overwrite prompt.
     */
    private JFrame owner;

    public SaveAllDialog(JFrame frame, MainFrame app) {
        super(frame, "Save all results");
        owner = frame;
        this.app = app;
        okButton.setText("Save all");
        okButton.setMnemonic('S');

        contentPanel.setLayout(new BorderLayout(5, 5));

        resultList = new JList();
        JScrollPane scroller = new JScrollPane(resultList);
        scroller.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Select results to save"),
                BorderFactory.createBevelBorder(BevelBorder.LOWERED)
        ));
        resultList.addListSelectionListener(this);

        contentPanel.add(scroller, BorderLayout.CENTER);

        JPanel selectPanel = new JPanel();
        selectPanel.setBorder(BorderFactory.createTitledBorder("Save results to: "));
        selectPanel.setLayout(new GridBagLayout());

        dirField = new JTextField(app.getSettings().getProperty(Settings.KEY_WORKING_DIR));
        // Read-only, so the directory changes only through the Change button.
        dirField.setEditable(false);
        selectPanel.add(dirField, new GridBagConstraints(0, 0, 1, 1, 100.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 2, 3), 0, 0));

        changeButton = new JButton("Change...");
        changeButton.addActionListener(this);
        selectPanel.add(changeButton, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 3, 2, 3), 0, 0));

        contentPanel.add(selectPanel, BorderLayout.SOUTH);

        pack();
        // The fixed size set after pack replaces the packed size.
        setSize(350, 350);
    }

    public final void open(ResultWindowManager manager) {
        this.manager = manager;
        DefaultListModel model = new DefaultListModel();
        for (int i=0; i < manager.getCount(); i++)
            model.addElement(manager.getFileName(i));
        resultList.setModel(model);
        // Clears any selection left from an earlier opening before the unsaved entries are
        // selected.
        resultList.removeSelectionInterval(0, resultList.getModel().getSize() - 1);
        for (int i=0; i < model.getSize(); i++)
            if (!manager.isSaved(i))
                resultList.addSelectionInterval(i, i);
        // The directory is reset from the workingDir setting on every opening, which discards an
        // earlier Change.
        dirField.setText(app.getSetting(Settings.KEY_WORKING_DIR));
        updateButtons();
        setVisible(true);
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        // The base dialog sees every event first; only the Change button is handled here.
        super.actionPerformed(ev);
        if (ev.getSource() != changeButton)
            return;

        JFileChooser dirChooser = new JFileChooser(dirField.getText());
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling the chooser keeps the current directory.
        if (dirChooser.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION)
            return;
        dirField.setText(dirChooser.getSelectedFile().toString());
    }

    public final void valueChanged(ListSelectionEvent event) {
        updateButtons();
    }

    @Override
    protected final void confirm() {
        int resultCount = 0;
        // last answer of the overwrite dialog, reused for later files
        int replaceMode = Integer.MIN_VALUE;
        ListModel model = resultList.getModel();
        for (int i=0; i < model.getSize(); i++)
            if (resultList.isSelectedIndex(i)) {
                // The list text is the name from getFileName, so the file is the chosen directory
                // plus a name such as Result_1.txt.
                File file = new File(dirField.getText(),
                        model.getElementAt(i).toString());
                // Answers: NO_TO_ALL skips this and every later existing file without asking,
                // YES_TO_ALL overwrites this and every later one without asking, NO skips only
                // this file, and CANCEL stops the loop. Any other value overwrites this file but
                // asks again next time. Example: with three selected existing files, answering NO
                // and then YES_TO_ALL saves the second and third.
                if (file.exists())
                    if (replaceMode == OverwriteDialog.NO_TO_ALL) {
                        continue;
                    }
                    else {
                        if (replaceMode != OverwriteDialog.YES_TO_ALL) {
                            replaceMode = askOverwrite(file.toString());
                        }
                        if (replaceMode == OverwriteDialog.CANCEL) {
                            break;
                        }
                        if (replaceMode == OverwriteDialog.NO_TO_ALL ||
                                replaceMode == OverwriteDialog.NO) {
                            continue;
                        }
                    }
                // Only saves that return true are counted; a failed save has already reported its
                // error.
                if (manager.saveResult(i, file))
                    resultCount++;
            }

        // The dialog hides and the count is shown even when the loop stopped early.
        setVisible(false);
        JOptionPane.showMessageDialog(this, String.valueOf(resultCount) + " result(s) saved");
    }

    private int askOverwrite(String file) {
        OverwriteDialog dialog = new OverwriteDialog(owner, file, false);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    private void updateButtons() {
        // getSelectedIndex returns -1 when nothing is selected.
        boolean selected = (resultList.getSelectedIndex() >= 0);
        okButton.setEnabled(selected);
    }
}
