/*
 * Builds the main-window control panel where the user picks a circuit, chooses which defects to
 * test and whether to measure IDDQ, and starts or stops an experiment. The circuit combo box
 * drives updateForSelectedCircuit, which fills the single-defect list and sets the stuck-at and
 * schematics options from the chosen Circuit. Any combo change asks the owning application to
 * clear its views. The run button goes through actionPerformed to runExperiment or stopExperiment,
 * depending on whether the test manager's executor is running, and both end by asking the
 * application to update its run state. The runEnabled flag links setRunEnabled and
 * setPanelEnabled, so a forbidden run button is left alone when the rest of the panel is toggled.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.ComponentEnabler;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.Defect;
import com.pelvivan.defsim.device.DefsimException;
import com.pelvivan.defsim.core.TestManager;
import com.pelvivan.defsim.core.TestParams;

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

import model.base.CircuitModel;

/**
 * Panel in the main window with the schematics view.
 */
public final class SimulationPanel extends JPanel implements ActionListener, ItemListener
{
    /**
     * Color of run button when ready to run.
     */
    private final Color runColor = Color.GREEN;

    /**
     * Default text color for run/stop button.
     */
    private final Color normalTextColor = Color.BLACK;

    /**
     * Text color for run/stop button when stop is possible.
     */
    private final Color stopTextColor = new Color(172, 0, 0);

    /**
     * Holds the circuits supplied by the device controller; its selection is the Circuit read by
     * updateForSelectedCircuit, runExperiment and getSelectedCircuit.
     */
    private JComboBox circuitSelector = new JComboBox();

    /**
     * Big green run button.
     */
    private JButton runButton = new JButton("Run");

    /**
     * A button to show the transistor-level schematics.
     */
    private JButton schematicsButton = new JButton("Show Transistor Level Schematics");

    /**
     * Measurement options panel.
     */
    private JPanel measurementPanel = new JPanel();

    /**
     * All three radio buttons join buttonGroup, so selecting one clears the others;
     * allDefectsButton starts selected, and runExperiment maps the buttons to test kinds 1, 2 and
     * 3.
     */
    private JRadioButton allDefectsButton = new JRadioButton("All defects", true);
    private JRadioButton allStuckAtButton = new JRadioButton("All stuck-at faults");
    private JRadioButton singleDefectButton = new JRadioButton("Single defect:");
    /**
     * Lists the Defect objects of the selected circuit; it is interactive only while
     * singleDefectButton is selected and the panel is enabled.
     */
    private JComboBox singleDefectSelector = new JComboBox();

    /**
     * Checkbox to activate the (optional) IDDQ test measurement.
     */
    private JCheckBox iddqCheckBox = new JCheckBox("<html>Activate I<sub>DDQ</sub></html>");

    /**
     * The group of toggle-buttons for different options during the test measurement.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Owning application.
     */
    private MainFrame application;

    /**
     * Whether it's allowed to start the experiment from here.
     */
    private boolean runEnabled = true;

    /**
     * The only constructor of this class.
     */
    public SimulationPanel(MainFrame owner, final SchematicPanel schematic)
    {
        this.application = owner;

        setLayout(new GridBagLayout());

        schematic.setPreferredSize(new Dimension(1000, 600));

        runButton.setFont(runButton.getFont().deriveFont(Font.BOLD, 30.0f));
        // Must run after application is assigned on the first line, because setRunning loads the
        // Run icon through application.loadIcon.
        setRunning(false);
        runButton.addActionListener(this);

        schematicsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only opens the schematic frame when it is hidden; clicking while it is open
                // leaves it as it is.
                if (!schematic.isFrameVisible())
                    schematic.setFrameVisible(true);
            }
        });

        // Registering this panel as item listener sends every circuit selection change to
        // itemStateChanged.
        circuitSelector.setModel(new DefaultComboBoxModel(owner.getDeviceController().getCircuits()));
        circuitSelector.addItemListener(this);

        // Disabled at first because allDefectsButton starts selected; the identical minimum,
        // maximum and preferred sizes of 100 by 25 stop the X-axis BoxLayout from stretching the
        // combo box.
        singleDefectSelector.setEnabled(false);
        singleDefectSelector.setMinimumSize(new Dimension(100, 25));
        singleDefectSelector.setMaximumSize(new Dimension(100, 25));
        singleDefectSelector.setPreferredSize(new Dimension(100, 25));

        // Keeps the defect list's enabled state in step with the radio button, including when it
        // is deselected because another button in the group was picked.
        singleDefectButton.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                singleDefectSelector.setEnabled(singleDefectButton.isSelected());
            }
        });

        buttonGroup.add(allDefectsButton);
        buttonGroup.add(allStuckAtButton);
        buttonGroup.add(singleDefectButton);

        measurementPanel.setBorder(new TitledBorder("Measurement Options"));
        measurementPanel.setLayout(new BoxLayout(measurementPanel, BoxLayout.Y_AXIS));

        // Every child of a Y-axis BoxLayout gets X alignment 0 (left), so the radio buttons and
        // the single-defect row line up on the left edge.
        allDefectsButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        allStuckAtButton.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel singleDefectPanel = new JPanel();
        singleDefectPanel.setLayout(new BoxLayout(singleDefectPanel, BoxLayout.X_AXIS));
        singleDefectPanel.add(singleDefectButton);
        singleDefectPanel.add(singleDefectSelector);
        singleDefectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        measurementPanel.add(allDefectsButton);
        measurementPanel.add(allStuckAtButton);
        measurementPanel.add(singleDefectPanel);
        // Leaves 5 pixels below the single-defect row before the separator.
        singleDefectPanel.setBorder(new EmptyBorder(0, 0, 5, 0));

        measurementPanel.add(new JSeparator());

        measurementPanel.add(iddqCheckBox);

        // Grid layout: row 0 is the circuit selector across both columns, row 1 the schematic,
        // which takes nearly all extra space through its weights of 100, row 2 the schematics
        // button, and row 3 the options panel in column 0 beside the run button in column 1.
        add(circuitSelector, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 4, 10, 4), 0, 0));
        add(schematic, new GridBagConstraints(0, 1, 2, 1, 100.0, 100.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        add(schematicsButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 10, 2), 0, 0));
        add(measurementPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        add(runButton, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }


    /**
     * Allow/forbid run regardless of the general panel state.
     *
     * @param switchedOn true to allow running the experiment, false to forbid.
     */
    public void setRunEnabled(boolean switchedOn)
    {
        // The flag is kept so that setPanelEnabled can skip the run button while running is
        // forbidden.
        runEnabled = switchedOn;
        runButton.setEnabled(switchedOn);
    }

    /**
     * Changes look of the "run" button depending on the current state.
     *
     * @param running whether the button should offer "Stop" instead of "Run"
     */
    public void setRunning(boolean running)
    {
        // The button is enabled here without reading runEnabled; the background stays green in
        // both states, and only text, icon and text colour switch, e.g. running=true gives "Stop",
        // Stop.png and dark red text.
        runButton.setEnabled(true);
        runButton.setText(running ? "Stop" : "Run");
        runButton.setIcon(application.loadIcon(running ? "Stop.png" : "Go.png"));
        runButton.setBackground(runColor);
        runButton.setForeground(running ? stopTextColor : normalTextColor);
    }

    /**
     * Toggles the state of the complete panel.
     *
     * @param switchedOn whether the panel should be enabled (make interactive) or dimmed.
     */
    public void setPanelEnabled(boolean switchedOn)
    {
        // When running is allowed the run button is toggled with the rest; otherwise it is
        // excluded, so it keeps the state setRunEnabled gave it.
        if (runEnabled)
        {
            ComponentEnabler.setEnabledRecursive(this, switchedOn);
        }
        else
        {
            ComponentEnabler.setEnabledRecursive(this, switchedOn, new Component[]{runButton});        // don't change run button
        }

        // The recursive pass would enable the defect list even when another radio button is
        // selected; this line restores the rule that it is enabled only together with
        // singleDefectButton.
        singleDefectSelector.setEnabled(switchedOn && singleDefectButton.isSelected());
    }

    /**
     * One of the combo boxes changed state.
     */
    public void itemStateChanged(ItemEvent event)
    {
        // Only combo box events clear the views; a combo selection change raises both a deselect
        // and a select event, so clearViews can run twice for one change.
        if (!(event.getSource() instanceof JComboBox)) return;
        application.clearViews();
    }

    /**
     * Enables/disables options related to stuck-at faults depending on what we need to test.
     */
    public void updateForSelectedCircuit()
    {
        // Requires a selected circuit: getSelectedItem returns null on an empty model, and the
        // next line would then throw.
        Circuit circuit = (Circuit) circuitSelector.getSelectedItem();
        boolean hasSafs = circuit.hasSafDefects();

        allStuckAtButton.setEnabled(true);
        // If stuck-at testing was chosen but the new circuit has no stuck-at defects, the
        // selection falls back to all defects before the button is disabled, so a disabled button
        // is not left selected.
        if (allStuckAtButton.isSelected() && !hasSafs) allDefectsButton.setSelected(true);
        allStuckAtButton.setEnabled(hasSafs);
        // Replacing the model means the single-defect list always shows the defects of the circuit
        // now selected.
        singleDefectSelector.setModel(new DefaultComboBoxModel(circuit.defects));
        // The schematics button is enabled only for circuits that carry a gate schema.
        schematicsButton.setEnabled(circuit.gateSchema != null);
    }

    /**
     * The experiment start/stop was clicked.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Toggles by the executor's real state rather than by the button text.
        if (application.getDeviceController().isExecutorRunning())
        {
            stopExperiment();
        }
        else
        {
            runExperiment();
        }
    }


    /**
     * Runs the experiment according to test parameters.
     */
    private void runExperiment()
    {
        TestManager testManager = application.getDeviceController();
        Circuit circuit = (Circuit) circuitSelector.getSelectedItem();
        // Read even when the test kind is not 3 and passed along as is; it is null when the
        // circuit has no defects.
        Defect defect = (Defect) singleDefectSelector.getSelectedItem();
        // 1: all defects, 2: all stuck-at faults, 3: single defect
        int testKind = 1;
        // Example: stuck-at selected gives 2, single defect selected gives 3, and otherwise the
        // value stays 1 for all defects.
        if (allStuckAtButton.isSelected()) testKind = 2;
        else if (singleDefectButton.isSelected()) testKind = 3;
        // All circuit models from the application are handed to execute together with the
        // parameters for the selected circuit.
        CircuitModel[] circuitModels = application.getCircuits();
        TestParams testParams = new TestParams(circuit, testKind, defect, iddqCheckBox.isSelected());

        // The status text is set before execute and cleared only on failure, so after a successful
        // start it stays shown.
        application.getMessageLabel().setText("Running experiment...");

        try
        {
            testManager.execute(testParams, circuitModels);
        }
        catch (DefsimException e)
        {
            application.showError(e, "Error while executing test");
            application.getMessageLabel().setText("");
        }

        // Runs after success and failure alike, so the run button reflects the outcome either way.
        application.updateRunState();
    }


    /**
     * Stops the experiment that is running.
     */
    private void stopExperiment()
    {
        // The test is stopped before the run state is refreshed, so the refresh sees the stopped
        // executor.
        application.getDeviceController().stopTest();
        application.updateRunState();
    }


    /**
     * Returns the Circuit selected in the top combo box, or null if nothing is selected.
     */
    public Circuit getSelectedCircuit()
    {
        return (Circuit) circuitSelector.getSelectedItem();
    }

}
