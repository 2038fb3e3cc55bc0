/*
 * Holds the input test patterns as lines of text in a monospaced editor, one pattern per line, and
 * converts between that text and BitVector arrays. Patterns come in from .tst files through
 * TstFile, from PatternGenerator for the current circuit, or from the circuit's ATPG file in the
 * install directory; setPatterns and setVectors both end in setVectorText, which joins the vectors
 * with LF. getPatterns parses the text back and also rewrites the editor in normalized form, so
 * saving a file changes the visible text as well. The circuit field is set only by refreshCircuit,
 * and until then the generate buttons and the caret status do nothing.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.ComponentUtils;
import com.pelvivan.common.ui.ExtensionFileChooser;
import com.pelvivan.common.ui.FilteredDocument;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.defsim.MainFrame;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.PatternGenerator;
import com.pelvivan.defsim.core.Settings;
import com.pelvivan.defsim.core.TstFile;
import model.base.BitVector;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A panel showing input test patterns and providing controls
 * for editing and generating them.
 */
public final class VectorEditorPanel extends JPanel {
    private JButton openButton;
    private JButton saveButton;
    private JButton atpgButton;
    private JButton exhaustiveButton;
    private JButton randomButton;
    private JSpinner countSpinner;
    private JLabel summaryLabel;
    /**
     * Wraps the summary label, text area and controls; its titled border is rebuilt by
     * updateBorder to show the current line count.
     */
    JPanel inputPanel;
    private JTextArea vectorArea;
    private JScrollPane scrollPane;
    /**
     * Supplies icons, settings, dialogs, the status label and the selected circuit; every file and
     * error action goes through it.
     */
    private MainFrame app;

    /** The filename of the most recently open or saved file. */
    private File lastFile;

    /** The circuit currently selected for experiments. */
	private Circuit circuit;

    /**
     * Returns the number of lines in the input vectors text area,
     * or 0 if the text is empty.
     * NOTE: An empty line is a line, too.
     */
    private int countVectors() {
        if (vectorArea.getText().length() == 0)
        	return 0;
        
        // String.split drops trailing empty strings, so "01\n10\n" counts 2 while "01\n\n10"
        // counts 3.
        String[] vectors = vectorArea.getText().split("\n");
        return vectors.length;
    }

    /**
     * Constructs a vector editor panel bound to the specified
     * application main frame.
     * @param app the application main frame
     */
    public VectorEditorPanel(final MainFrame app) {
        super();        
        this.app = app;

        openButton = new JButton("Open...");
        saveButton = new JButton("Save...");
        atpgButton = new JButton("SAF ATPG");
        exhaustiveButton = new JButton("Exhaustive Test ");
        randomButton = new JButton("Random Test");
        countSpinner = new JSpinner(new SpinnerNumberModel(5, 1, 9999, 1));
        summaryLabel = new JLabel();
        inputPanel = new JPanel();
        vectorArea = new JTextArea();
        // inputPanel and vectorArea must exist before updateBorder runs below, because it reads
        // the text area for its count and sets the border on the input panel.
        scrollPane = new JScrollPane();

        // Configure tab panel properties
        this.setLayout(new GridLayout(1, 1));
        inputPanel.setLayout(new BorderLayout());
        
        // Configure this panel
        updateBorder();

        // Open button
        openButton.setMnemonic('O');
        openButton.setIcon(app.loadIcon("Open16.gif"));
        openButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    openFile();
                }
            });

        // Save button
        saveButton.setMnemonic('S');
        saveButton.setIcon(app.loadIcon("SaveAs16.gif"));
        saveButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    saveFile();
                }
            });
        
        // Create generate panel
        JPanel generatePanel = new JPanel();
        generatePanel.setLayout(new GridBagLayout());
        generatePanel.setBorder(new TitledBorder("Generate"));

        // Add SAF ATPG button
        atpgButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                	runAtpg();
                }
            });

        // Add exhaustive button
        exhaustiveButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                	// circuit stays null until refreshCircuit runs, and without it there is no
                	// input count to size the patterns, so the click is ignored.
                	if(circuit == null)
                		return;
                    // The generated list replaces the whole editor text, one pattern per line,
                    // through setVectors.
                    setVectors(PatternGenerator.exhaustivePatterns(circuit.getInputCount()));
                }
            });

        // Add random button
        randomButton.setMinimumSize(new Dimension(80, 25));
        randomButton.setMaximumSize(new Dimension(80, 25));
        randomButton.setPreferredSize(new Dimension(80, 25));
        randomButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                	if(circuit == null)
                		return;

                	// The spinner model only holds Integer values from 1 to 9999, so this cast
                	// succeeds and at least one pattern is requested.
                	int count = ((Integer) countSpinner.getValue()).intValue();
                    setVectors(PatternGenerator.randomPatterns(circuit.getInputCount(), count));
                }
            });

        // Configure count spinner
        JTextField countText = ((JSpinner.DefaultEditor)countSpinner.getEditor()).getTextField();
        countText.setColumns(3);
        // add controls to a generate panel
        generatePanel.add(atpgButton, new GridBagConstraints
                     (0, 0, 2, 1, 1, 0.5, GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        // Like the ATPG button, spans both grid columns, so it stretches over the random button
        // and the spinner below it.
        generatePanel.add(exhaustiveButton, new GridBagConstraints
                     (0, 1, 2, 1, 1, 0.5, GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        // weightx 21 against the spinner's 1 gives the random button 21 of every 22 pixels of
        // extra row width.
        generatePanel.add(randomButton, new GridBagConstraints
                     (0, 2, 1, 1, 21, 0.5, GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        generatePanel.add(countSpinner, new GridBagConstraints
                     (1, 2, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
                      GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // create a panel for file and generate controls
        JPanel inputControls = new JPanel();
        inputControls.setLayout(new GridBagLayout());
        inputControls.add(openButton, new GridBagConstraints
                          (0, 0, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        inputControls.add(saveButton, new GridBagConstraints
                          (1, 0, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        
        // Placed at gridy 2 across both columns; with no component in row 1 it sits directly under
        // the Open and Save buttons.
        inputControls.add(generatePanel, new GridBagConstraints
                          (0, 2, 2, 1, 1, 0.5, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        inputControls.setBorder(new EmptyBorder(10, 0, 0, 0));
        
        // Configure summary and vector areas
        summaryLabel.setFont(new Font("Monospaced", Font.BOLD, 14));
        // Uses the same monospaced font as the summary label, so every character in the label and
        // in each pattern line has the same width.
        vectorArea.setFont(new Font("Monospaced", Font.BOLD, 14));
        // The document is built with only the characters 0, 1, LF and CR; getPatterns later trims
        // each line and turns it into a BitVector.
        vectorArea.setDocument(new FilteredDocument(new char[] {'0', '1', '\n', '\r'}));
        // Fires on every edit and caret move, keeping the status text and the line count in the
        // border current.
        vectorArea.addCaretListener(new CaretListener() {
                public final void caretUpdate(CaretEvent e) {
                	updateStatus();
                	updateBorder();
                }
            });
        scrollPane.setViewportView(vectorArea);
        
        // Arrange tab contents
        inputPanel.add(summaryLabel, BorderLayout.NORTH);
        inputPanel.add(scrollPane, BorderLayout.CENTER);
        inputPanel.add(inputControls, BorderLayout.SOUTH);
        this.add(inputPanel);
    }

    /**
     * Creates a new titled border on each call, e.g. "Input Vectors [3]" when countVectors returns
     * 3.
     */
    protected final void updateBorder() {
        inputPanel.setBorder(new TitledBorder("Input Vectors [" + countVectors() + "]"));
	}

	private MainFrame getApp() {
        return app;
    }

    /**
     * Empty input gives false, and one non-digit is enough to give false: "42" is true, "4-2" is
     * false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private static boolean isNumeric(String s) {
        if (s.equals("")) return false;
        for (int i = 0; i < s.length(); i++)
            if (!Character.isDigit(s.charAt(i))) return false;
        return true;
    }

    /**
     * The dialog starts in the workingDir setting and offers .tst files; a file is loaded only
     * when the user approves and the chosen file exists, so Cancel leaves the editor untouched.
     */
    public final void openFile() {
        ExtensionFileChooser fileChooser =
            new ExtensionFileChooser(app.getSetting(Settings.KEY_WORKING_DIR));
        fileChooser.addFilter(new String[] {"tst"}, "Test Patterns File");

        int code = fileChooser.showOpenDialog(app.getFrame());
        if (code == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile().exists())
            loadFile(fileChooser.getSelectedFile());
    }

    /**
     * The chooser preselects lastFile, the file most recently loaded by loadFile.
     */
    public final void saveFile() {
        ExtensionFileChooser fileChooser =
            new ExtensionFileChooser(app.getSetting(Settings.KEY_WORKING_DIR));
        fileChooser.addFilter(new String[] {"tst"}, "Test Patterns File");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle("Save");
        fileChooser.setApproveButtonText("Save");
        fileChooser.setApproveButtonToolTipText("Save selected file to...");
        fileChooser.setSelectedFile(lastFile);
        int status = fileChooser.showSaveDialog(app.getFrame());

        // Writing happens only when the user approves, and for a file that already exists only
        // after the overwrite is confirmed; otherwise nothing is saved.
        if (status == JFileChooser.APPROVE_OPTION) {

            // A name without an extension gets .tst in the same directory, so a selection named
            // adder is written as adder.tst.
            File selected = fileChooser.getSelectedFile();
            String ext = FileUtils.getExtension(selected);
            if(ext.equals("")) {
                selected = new File(selected.getParent() + System.getProperty("file.separator") +
                                    FileUtils.getBaseName(selected) + ".tst");
            }
            if (!selected.exists() ||
                ExtensionFileChooser.confirmOverwrite(app.getFrame()) == JOptionPane.YES_OPTION)
                saveToFile(selected);
        }
    }    
    
    /**
     * Enables or disables the panel.
     * @param value true to enable, false to disable
     */
    public final void setPanelEnabled(boolean value) {
        ComponentUtils.setEnabledRecursive(this, value);
    }
    
    private void saveToFile(File selected) {
        try {
            TstFile file = new TstFile(selected);
            // getPatterns is evaluated as the argument, so the editor text is normalized before
            // the write begins; an IOException is passed to the application's error report.
            file.writeVectors(getPatterns());
        } catch (IOException ex) {
            app.reportError(ex, "Error Saving Pattern File");
        }
    }
    
    /**
     * Splits the text on TextUtils.newline, trims each piece and skips empty ones, so pieces
     * "01\r", "" and "10" give two vectors.
     */
    public final BitVector[] getPatterns() {
    	
        // Split text into individual vectors
        String[] vectors = vectorArea.getText().split(TextUtils.newline);

        // Setup vectors, trim for CR/LF and skip empty lines
        Vector bitVectors = new Vector();
        for (int i = 0; i < vectors.length; i++) {
            vectors[i] = vectors[i].trim();
            if (vectors[i].length() != 0) {
            	bitVectors.addElement(new BitVector(vectors[i])); 
            }
        }

        // Passing an array of exactly the right size makes toArray fill and return that same
        // array.
        BitVector[] patterns = (BitVector[])
        	bitVectors.toArray(new BitVector[bitVectors.size()]);
        // Writing the parsed vectors back removes the empty lines and trimmed characters from the
        // editor, which a caller reading patterns may not expect.
        setPatterns(patterns);
        return patterns;
    }

    private void loadFile(File selected) {
        try {
            TstFile file = new TstFile(selected);
            setPatterns(file.loadVectors());
            // Set only after a successful load, so a failed load keeps the old default for the
            // next Save dialog.
            lastFile = selected;
        } catch (IOException ex) {
            app.reportError(ex, "Can't load pattern file");
        }
    }

    private void setPatterns(BitVector[] vectors) {
    	setVectorText(vectors);    	
	}

	/**
	 * Each element is shown through its toString, so the list may hold any objects whose text is a
	 * pattern line.
	 */
	public final void setVectors(List vectors) {
        setVectorText(vectors.toArray());
    }    
    
    protected final void updateStatus() {

        // check the editor
        if (!vectorArea.isEditable() | circuit == null)
            return;

        // get the coordinates of the caret and set status bar
        Point p = TextUtils.getCaretLocation(vectorArea);
        String input = "-";
        // Valid indexes run from 0 to inputCount - 1; with 4 inputs, p.y = 1 names input 0 and p.y
        // = 5 shows "-".
        if (p.y - 1 < 0 | p.y - 1 > circuit.getInputCount() - 1) {
        	input = "-";
        } else {
        	input = circuit.getInput(p.y - 1);
        }
        // The x coordinate of the caret is shown as the vector and y - 1 picks the input name.
        app.getStatusLabel().setText("vector:" + p.x + " input:" + input);
    }

    /**
     * Transfers data from a selected circuit to update the panel.
     */
    public final void refreshCircuit() {
    	// The selected setup must not be null here, because its input count is read straight away.
    	circuit = app.getSelectedSetup();
        String title = "";
        for (int i = 0; i < circuit.getInputCount(); i++) {
            // Input names are joined with no separator to form the summary line above the
            // patterns.
            title += circuit.getInput(i);
        }
        summaryLabel.setText(title);
        vectorArea.setColumns(5);
    }

    private void runAtpg() {
    	// Like the other generate buttons, the click is ignored until refreshCircuit sets circuit.
    	if(circuit == null)
    		return;
    	// Circuits without an ATPG file get an error dialog instead of a load attempt.
    	if(circuit.tst == null) {
        	app.showErrorDialog("ATPG is not available for selected " +
        			"circuit", "Can't run SAF ATPG");
            return;        		
    	}
    	// The file is resolved as a child of the install path plus TST_PATH; loading it also makes
    	// it lastFile, so a later Save preselects it.
    	loadFile(new File(app.getInstallPath() + Settings.TST_PATH,
    			circuit.tst));
    }

    private void setVectorText(Object[] vectors) {

    	// LF goes only between vectors, never after the last, so two vectors become "01\n10".
    	StringBuffer text = new StringBuffer(vectors.length);
        for (int i = 0; i < vectors.length; i++) {
        	if(i != 0)
                text.append("\n");

        	text.append(vectors[i].toString());
        }
        vectorArea.setText(text.toString());
	}    
}
