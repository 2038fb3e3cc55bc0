/*
 * Builds a settings page with one row for editing the working directory: a label, a text field and
 * a browse button. The constructor fills the field from the "workingDir" entry of the
 * application's settings. The browse button opens a directory-only chooser and copies the chosen
 * absolute path into the field only if that directory exists. Edits stay in the field until
 * apply() writes the text back under the same key.
 */
package com.pelvivan.defsim.ui.settings;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.ExtensionFileChooser;
import com.pelvivan.common.ui.TitlePanel;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class GeneralSettingsPage extends TitlePanel implements SettingsPage {
    private JLabel workingDirLabel = new JLabel("Working directory:");
    private JTextField workingDirField = new JTextField();
    private JButton browseButton = new JButton("Browse...");

    private MainFrame app;

    public GeneralSettingsPage(MainFrame app) {
        this.app = app;

        setTitle("General");
        getContent().setLayout(new GridBagLayout());

        // Properties.getProperty returns null when no "workingDir" entry has been stored yet.
        workingDirField.setText(app.getSettings().getProperty(Settings.KEY_WORKING_DIR));

        workingDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Setting minimum, preferred and maximum to the same size gives each component one fixed
        // requested size.
        workingDirLabel.setMinimumSize(new Dimension(110, 20));
        workingDirLabel.setPreferredSize(new Dimension(110, 20));
        workingDirLabel.setMaximumSize(new Dimension(110, 20));

        workingDirField.setMinimumSize(new Dimension(140, 20));
        workingDirField.setPreferredSize(new Dimension(140, 20));
        workingDirField.setMaximumSize(new Dimension(140, 20));

        browseButton.setMinimumSize(new Dimension(90, 20));
        browseButton.setPreferredSize(new Dimension(90, 20));
        browseButton.setMaximumSize(new Dimension(90, 20));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at whatever the field holds, so a second browse starts where
                // the last choice left off.
                ExtensionFileChooser fileChooser = new ExtensionFileChooser(new String[] {}, "All Folders", workingDirField.getText());

                // set up a file chooser for a looking dir options.
                // we need a dir only
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setDialogTitle("Select Working Directory");
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setApproveButtonText("Select");

                // Only an approved choice changes the field; cancelling the dialog leaves the
                // current text as it is.
                if (fileChooser.showOpenDialog(GeneralSettingsPage.this) == ExtensionFileChooser.APPROVE_OPTION) {
                    // A typed name for a directory that does not exist is rejected with an error
                    // dialog instead of being copied into the field.
                    if (fileChooser.getSelectedFile().exists())
                        workingDirField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    else JOptionPane.showMessageDialog(GeneralSettingsPage.this, "Directory do not exist!", "Error Selecting Directory", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        );

        getContent().add(workingDirLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 0, 2, 2), 0, 0));
        // Horizontal weights are 0.5, 4 and 0.5, so the field takes 4 of every 5 extra pixels of
        // width and the label and button share the rest.
        getContent().add(workingDirField, new GridBagConstraints(1, 0, 1, 1, 4, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        getContent().add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // This empty panel sits in row 3 with vertical weight 80 against 1.0 for row 0, so it
        // takes about 80/81 of the spare height and keeps the real row at the top.
        getContent().add(new JPanel(), new GridBagConstraints(1, 3, 1, 1, 5, 80, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 0), 0, 0));
    }

    public void apply() {
        // The field text is stored unconditionally, so an empty field is saved as an empty string
        // rather than removing the key.
        app.getSettings().setProperty(Settings.KEY_WORKING_DIR, workingDirField.getText());
    }

    public JPanel getPanel() {
        // The page is its own panel, so the settings dialog shows this component directly.
        return this;
    }

    public String getTitle() {
        return getTitleText();
    }

    public ImageIcon getIcon() {
        return app.loadIcon("GeneralSettings.png");
    }
}
