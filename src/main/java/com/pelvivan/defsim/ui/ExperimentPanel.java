/*
 * Lets the user pick a circuit, a defect mode and an IDDQ option, and starts or stops a test run
 * through the application's core controller. The run button toggles: while the core reports it is
 * running a click stops it, otherwise the panel builds TestOptions from the combo boxes and radio
 * buttons, fetches patterns from the application, calls execute and then asks the application to
 * refresh its state. Changes in the circuit combo go to app.refreshViews, and
 * updateCircuitSelection matches the stuck-at option, defect list and schematics button to
 * whichever circuit is selected when it is called. The runEnabled flag from setRunEnabled decides
 * whether setOptionsEnabled may touch the run button.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.ComponentUtils;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.CoreController;
import com.pelvivan.defsim.core.Defect;
import com.pelvivan.defsim.core.ExecutionException;
import com.pelvivan.defsim.core.TestOptions;
import model.base.BitVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel to control test experiments.
 */
public final class ExperimentPanel extends JPanel
    implements ActionListener, ItemListener {

    /** The background color of the run button. */
    private final Color activeColor = Color.GREEN;

    /**
     * Foreground of the Run label; the background stays activeColor in both states.
     */
    private final Color textColor = Color.BLACK;
    /**
     * Dark red foreground used while the button reads Stop.
     */
    private final Color stopColor = new Color(0xAC, 0x00, 0x00);

    /**
     * Lists the core's circuits; this panel is its item listener and forwards changes to the
     * application.
     */
    private JComboBox circuitCombo = new JComboBox();
    private JButton runButton = new JButton("Run");
    private JButton schematicButton = new JButton("Show Transistor Level Schematics");
    private JPanel optionsPanel = new JPanel();
    private JRadioButton allDefectsRadio = new JRadioButton("All defects", true);
    private JRadioButton stuckAtRadio = new JRadioButton("All stuck-at faults");
    private JRadioButton singleDefectRadio = new JRadioButton("Single defect:");
    private JComboBox defectCombo = new JComboBox();
    /**
     * The HTML label draws DDQ as a subscript after the I.
     */
    private JCheckBox iddqCheckBox = new JCheckBox("<html>Activate I<sub>DDQ</sub></html>");

    private ButtonGroup modeGroup = new ButtonGroup();
    private MainFrame app;

    /**
     * Stays true until setRunEnabled(false) and tells setOptionsEnabled whether the run button may
     * be changed along with the rest.
     */
    private boolean runEnabled = true;

    /**
     * Constructs an experiment panel in a specified environment.
     * @param app the application main frame
     * @param schematics the schematics panel associated with the environment
     */
    public ExperimentPanel(MainFrame app, final SchematicsPanel schematics) {
        super();
        this.app = app;

        this.setLayout(new GridBagLayout());

        // set the schematics panel size
        schematics.setPreferredSize(new Dimension(1000, 600));

        // configure the run button
        runButton.setFont(runButton.getFont().deriveFont(Font.BOLD, 30f));
        // Uses app.loadIcon, so it has to run after app is assigned above.
        setRunning(false);
        runButton.addActionListener(this);
        
        // set the action listener for the schematics button
        schematicButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
            	// show schematics when the button is clicked
            	if(!schematics.isOverlayVisible())
            		schematics.setOverlayVisible(true);
            }
        });
        
        // create combo box listing the circuits available in the package
        circuitCombo.setModel(new DefaultComboBoxModel(app.getCore().getCircuits()));
        circuitCombo.addItemListener(this);

        // configure defects combo
        defectCombo.setEnabled(false);
        defectCombo.setMinimumSize(new Dimension(150, 25));
        defectCombo.setMaximumSize(new Dimension(150, 25));
        defectCombo.setPreferredSize(new Dimension(150, 25));
        
        // set the change listener for the single defect radio button
        singleDefectRadio.addChangeListener(new ChangeListener() {
            // A ChangeListener also fires on rollover and press, and each time it copies the
            // radio's selection state to the combo.
            public final void stateChanged(ChangeEvent e) {
            	// enable or disable defects combo box
            	defectCombo.setEnabled(singleDefectRadio.isSelected());
            }
        });

        // arrange the radio buttons into a group
        modeGroup.add(allDefectsRadio);
        modeGroup.add(stuckAtRadio);
        modeGroup.add(singleDefectRadio);

        // configure the options panel
        optionsPanel.setBorder(new TitledBorder("Measurement Options"));
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        allDefectsRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
        stuckAtRadio.setAlignmentX(Component.LEFT_ALIGNMENT);

        // create a panel joining single defect radio and combo box
        JPanel radioDefectPanel = new JPanel();
        radioDefectPanel.setLayout(new BoxLayout(radioDefectPanel, BoxLayout.X_AXIS));
        radioDefectPanel.add(singleDefectRadio);
        radioDefectPanel.add(defectCombo);
        radioDefectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // fill the options panel
        optionsPanel.add(allDefectsRadio);
        optionsPanel.add(stuckAtRadio);
        optionsPanel.add(radioDefectPanel);
        radioDefectPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        optionsPanel.add(new JSeparator());
        optionsPanel.add(iddqCheckBox);

        // arrange the panel contents
        this.add(circuitCombo,
                 new GridBagConstraints
                 (0, 0, 2, 1, 1, 0.5, GridBagConstraints.NORTH,
                  GridBagConstraints.HORIZONTAL, new Insets(10, 4, 10, 4), 0, 0));
        this.add(schematics,
                 new GridBagConstraints
                 (0, 1, 2, 1, 100, 100, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                  new Insets(0, 2, 0, 2), 0, 0));
        this.add(schematicButton, new GridBagConstraints
                 (0, 2, 1, 1, 1, 0.5, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                  new Insets(0, 8, 10, 2), 0, 0));
        this.add(optionsPanel,
                 new GridBagConstraints
                 (0, 3, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
                  GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        this.add(runButton,
                 new GridBagConstraints
                 (1, 3, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
                  GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Enables or disables the run button.
     * @param value true to enable, false to disable
     */
    public final void setRunEnabled(boolean value) {
        runEnabled = value;
        runButton.setEnabled(value);
    }

    /**
     * Sets the state of the button.
     * @param running the state of the run button
     */
    public final void setRunning(boolean running) {
        // Always enables the button, even after setRunEnabled(false), while runEnabled keeps its
        // value.
        runButton.setEnabled(true);
        runButton.setText(running ? "Stop" : "Run");
        runButton.setIcon(app.loadIcon(running ? "Stop.png" : "Go.png"));
        runButton.setBackground(activeColor);
        runButton.setForeground(running ? stopColor : textColor);
    }

    /**
     * Enables or disables the panel components, leaving the run
     * button untouched while running is disabled.
     * @param value true to enable, false to disable
     */
    public final void setOptionsEnabled(boolean value) {
        // When running is disabled, the run button is excluded so the recursive call cannot turn
        // it back on.
        if (runEnabled)
            ComponentUtils.setEnabledRecursive(this, value);
        else
            ComponentUtils.setEnabledRecursiveExcept(this, value, new Component[] {runButton});
        // The recursive call enables the defect combo whatever the radio state, so this line
        // restores the rule that it is usable only in single-defect mode.
        defectCombo.setEnabled(value && singleDefectRadio.isSelected());
    }

    public final void itemStateChanged(ItemEvent e) {
        // Only combo events are passed on; a JComboBox reports both a deselection and a selection,
        // so refreshViews can run twice per change.
        if (!(e.getSource() instanceof JComboBox))
            return;

        app.refreshViews();
    }

    /**
     * Adjusts the options allowed by the panel for a new selected
     * circuit.
     */
    public final void updateCircuitSelection() {
        // A circuit must be selected; with an empty combo this is null and the next line fails.
        Circuit circuit = (Circuit) circuitCombo.getSelectedItem();

        // allow the stuck-at option only if the circuit supports it
        boolean isSupported = circuit.hasSafDefects();
        stuckAtRadio.setEnabled(true);
        // If stuck-at was chosen but the new circuit lacks support, the selection falls back to
        // all defects before the radio is disabled, so a disabled option is not left selected.
        if (stuckAtRadio.isSelected() && !isSupported)
            allDefectsRadio.setSelected(true);
        stuckAtRadio.setEnabled(isSupported);
        
        // update list of defects
        defectCombo.setModel(new DefaultComboBoxModel(circuit.defects));

        // check if circuit schematics are available
        schematicButton.setEnabled((circuit.blockDiagram != null));
    }

    public final void actionPerformed(ActionEvent e) {
        // The same button serves as Run and Stop, and the core's running state decides which
        // action is taken.
        if (app.getCore().isRunning()) {
            stopExperiment();
            return;
        }
        runExperiment();
    }

    private void runExperiment() {
        // retrieve reference to core controller for given environment
        CoreController core = app.getCore();

        Circuit circuit = (Circuit) circuitCombo.getSelectedItem();
        // Read in every mode; it is null when the circuit has no defects, and TestOptions receives
        // it either way.
        Defect defect = (Defect) defectCombo.getSelectedItem();
        
        // 1 = all defects, 2 = all stuck-at faults, 3 = single defect
        int executionMode = TestOptions.MODE_ALL;
        // Mode codes follow the radio buttons: 1 all defects, 2 stuck-at, 3 single defect; with
        // All defects selected the code stays 1.
        if (stuckAtRadio.isSelected())
            executionMode = TestOptions.MODE_SAF;
        else if (singleDefectRadio.isSelected())
            executionMode = TestOptions.MODE_SINGLE;

        BitVector[] patterns = app.getVectorPatterns();

        TestOptions testOptions =
            new TestOptions(circuit,
            		executionMode,
                    defect,
                    iddqCheckBox.isSelected());

        // notify that experiment is running
        app.getStatusLabel().setText("Running experiment...");

        // attempt experiment
        try {
            // On ExecutionException the error is reported and the status text is cleared; in both
            // cases refreshState runs afterwards.
            core.execute(testOptions, patterns);
        } catch (ExecutionException ex) {
            app.reportError(ex, "Error while executing test");
            app.getStatusLabel().setText("");
        }
        
        // refresh panel state
        app.refreshState();
    }

    private void stopExperiment() {
        // Asks the core to stop, then lets the application refresh the panel states.
        app.getCore().stop();
        app.refreshState();
    }

    /**
     * Returns the selected circuit for execution.
     */
    public final Circuit getSelectedCircuit() {
        // Returns the same item runExperiment uses, or null when the combo is empty.
        return (Circuit)circuitCombo.getSelectedItem();
    }
}
