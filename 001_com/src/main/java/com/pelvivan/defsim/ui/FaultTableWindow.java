/*
 * Shows one simulation result as a fault table: in normal mode the rows are the defects, an
 * "Outputs" marker row and the circuit outputs, and the columns are the test patterns, a blank
 * separator and a coverage column; transposed mode swaps rows and columns. Row labels live in a
 * separate JList row header, column labels in the table header, and a corner panel names both
 * axes. populate rebuilds the whole model from the result, with setCell mapping normal-orientation
 * indices onto the current orientation. The same data is copied into a separate table for printing
 * and written through PatternFile in three export formats.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.TextPanel;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.PatternFile;
import com.pelvivan.defsim.core.SimulationResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

final class FaultTableWindow extends ResultWindow implements ListSelectionListener {
    protected FaultTableWindow(final ResultWindowManager parent, final SimulationResult result, final boolean transposed) {
        super(parent, result);
        this.result = result;
        this.transposed = transposed;
        contentPanel.setLayout(new BorderLayout(5, 5));
        table = new JTable();
        table.setModel(new DefaultTableModel());
        table.setCellEditor(null);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // With no cell editor and a null default editor the cells cannot be edited.
        table.setDefaultEditor(Object.class, null);
        table.setDefaultRenderer(Object.class, new FaultCellRenderer(table));
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setDefaultRenderer(new HeaderCellRenderer(table));
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Listening to both the row and the column selection models means any cell move triggers a
        // repaint.
        table.getSelectionModel().addListSelectionListener(this);
        table.getColumnModel().getSelectionModel().addListSelectionListener(this);
        rowHeader = new JList();
        rowHeader.setOpaque(false);
        rowHeader.setFixedCellWidth(130);
        // Row header cells use the table's row height so each label lines up with its table row.
        rowHeader.setFixedCellHeight(table.getRowHeight());
        rowHeader.setCellRenderer(new RowHeaderRenderer(table));
        JPanel cornerPanel = new JPanel();
        cornerPanel.setLayout(null);
        cornerPanel.setLayout(new BorderLayout());
        cornerPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        sideLabel = new TextPanel();
        // The corner panel sits above the row header: sideLabel on the right names the column
        // axis, defectLabel at the bottom left names the row axis.
        cornerPanel.add(sideLabel, BorderLayout.EAST);
        sideLabel.setFont(sideLabel.getFont().deriveFont(Font.BOLD));
        defectLabel = new JLabel();
        defectLabel.setHorizontalAlignment(SwingConstants.LEFT);
        defectLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        final JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());
        labelPanel.add(defectLabel, BorderLayout.SOUTH);
        cornerPanel.add(labelPanel, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setRowHeaderView(rowHeader);
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerPanel);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Fault table"), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        coverageLabel = new JLabel();
        coverageLabel.setForeground(Color.blue);
        coverageLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        contentPanel.add(coverageLabel, BorderLayout.SOUTH);
        // Runs last because populate and the coverage text need the table, row header, labels and
        // coverage label created above.
        setResult(result);
        pack();
    }

    public final void setVisible(final boolean visible) {
        super.setVisible(visible);
        // Focus goes to the table when shown so keyboard input acts on it.
        if (visible)
            table.requestFocus();
    }

    public final void setTransposed(final boolean transposed) {
        this.transposed = transposed;
        // Switching orientation rebuilds the model from the result; the values themselves stay the
        // same.
        populate();
    }

    public final void valueChanged(final ListSelectionEvent event) {
        // Repaints the visible area on any row or column selection change.
        table.repaint(table.getVisibleRect());
    }

    protected final Printable getPrintable() {
        // The print copy has one extra leading column for the row header labels, because the JList
        // row header is not part of the table's own printout.
        final JTable printTable = new JTable(table.getRowCount(), table.getColumnCount() + 1);
        printTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        printTable.setFont(table.getFont());
        printTable.setBackground(table.getBackground());
        printTable.setForeground(table.getForeground());
        printTable.setDefaultRenderer(Object.class, new FaultCellRenderer(printTable, true));
        printTable.getTableHeader().setResizingAllowed(false);
        // Passing transposed as hideFirstColumnText switches off the column 0 header text when the table
        // is transposed.
        printTable.getTableHeader().setDefaultRenderer(new HeaderCellRenderer(printTable, transposed));
        printTable.setCellSelectionEnabled(false);
        printTable.setRowSelectionAllowed(false);
        printTable.setColumnSelectionAllowed(false);
        printTable.setModel(new DefaultTableModel(table.getRowCount(), table.getColumnCount() + 1));
        // Table cell (i, j) goes to print cell (i, j + 1).
        for (int i = 0; i < table.getRowCount(); i++)
        for (int j = 0; j < table.getColumnCount(); j++)
            printTable.setValueAt(table.getValueAt(i, j), i, j + 1);

        for (int k = 0; k < rowHeader.getModel().getSize(); k++)
            printTable.setValueAt(rowHeader.getModel().getElementAt(k), k, 0);
        // Column 0 is 100 pixels wide and headed by the input-name text.
        configureColumn(printTable.getColumnModel().getColumn(0), 100, getVectorText());
        for (int l = 0; l < table.getColumnCount(); l++)
            fitColumn(printTable.getColumnModel().getColumn(l + 1), table.getColumnModel().getColumn(l).getHeaderValue());
        final JFrame printFrame = new JFrame();
        printFrame.getContentPane().add(new JScrollPane(printTable));
        printFrame.pack();
        printFrame.setSize(1, 1);
        // The print table is shown in a 1-by-1 frame while its printable is created and disposed
        // right after.
        printFrame.setVisible(true);
        // MessageFormat puts the page number in place of {0} in the header; the footer holds the
        // defect label text.
        final Printable printable = printTable.getPrintable(JTable.PrintMode.NORMAL,
            new MessageFormat(getTimestampText() + ", page {0}"), new MessageFormat(getDefectLabel()));
        printFrame.dispose();
        return printable;
    }

    protected final String getFileDescription() {
        return "Test patterns and faults";
    }

    protected final String getDefaultFileName() {
        String fileName = result.getCircuit().name;
        // For circuit c17 in SAF mode with IDDQ on this gives c17_saf_iddq; otherwise the middle
        // part is _all and the IDDQ part is empty.
        fileName += result.isSafMode() ? "_saf" : "_all";
        fileName += result.getParams().iddq ? "_iddq" : "";
        return fileName;
    }

    protected final String getFileExtension() {
        return "tst";
    }

    private void setResult(final SimulationResult result) {
        this.result = result;
        populate();
        // Exactly three decimals with a '.' separator whatever the locale, so 87.5 shows as
        // "Coverage: 87.500%".
        final DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(3);
        format.setMinimumFractionDigits(3);
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        coverageLabel.setText("Coverage: " + format.format(result.getCoverage()) + '%');
    }

    protected final String[][] getFileTypes() {
        // Each pair is an extension and a description; all three share tst, so writeFile tells
        // them apart by the description alone.
        return new String[][] {
            new String[] {"tst", FORMAT_INPUTS}, new String[] {"tst", FORMAT_PATTERNS},
            new String[] {"tst", FORMAT_FAULTS}
        };
    }

    protected final void writeFile(final File file, final String description)
      throws IOException {
        // Matches on the start of the chosen description; any other text throws IOException before
        // anything is written.
        if (description.startsWith(FORMAT_INPUTS))
            exportInputs(file);
        else
        if (description.startsWith(FORMAT_PATTERNS))
            exportPatterns(file);
        else
        if (description.startsWith(FORMAT_FAULTS))
            exportFaults(file);
        else
            throw new IOException("Unknown file format supplied");
    }

    private void exportInputs(final File file)
        throws IOException {
        // Hands only the output functions to PatternFile.
        new PatternFile(file).write(result.getOutputFunctions());
    }

    private void exportPatterns(final File file)
        throws IOException {
        // Same output functions, with null for patterns and mask.
        new PatternFile(file).write(result.getOutputFunctions(), null, null);
    }

    private void exportFaults(final File file)
        throws IOException {
        // Adds the results of copyPatterns and copyDetectionMask to the output functions.
        new PatternFile(file).write(result.getOutputFunctions(),
            result.copyPatterns(), result.copyDetectionMask());
    }

    private void populate() {
        final int nPatterns = result.getPatternCount();
        final int nDefects = result.getDefectCount();
        final int nOutputs = result.getCircuit().getOutputCount();
        // Columns are one per pattern plus a blank separator and a coverage column; rows are the
        // defects, one marker row and the outputs. With 4 patterns, 3 defects and 2 outputs there
        // are 6 columns and 6 rows: defects in rows 0 to 2, the marker in row 3, outputs in rows 4
        // and 5.
        int nColumns = nPatterns + 2;
        int nRows = nDefects + nOutputs + 1;
        String rowAxisText = "Defects";
        String columnAxisText = getVectorText();
        Object rowHeaders[] = new Object[nRows];
        Object[] columnHeaders = new Object[nColumns];
        System.arraycopy(result.getDefects(), 0, rowHeaders, 0, nDefects);
        // A StringBuffer marks a label; where it lands in the table header, HeaderCellRenderer
        // draws it blue, and "Coverage" below is marked the same way.
        rowHeaders[nDefects] = new StringBuffer("Outputs");
        for (int j = 0; j < nOutputs; j++)
            rowHeaders[nDefects + j + 1] = result.getCircuit().getOutput(j);

        for (int k = 0; k < nPatterns; k++)
            columnHeaders[k] = result.getPattern(k);

        columnHeaders[nPatterns] = "";
        columnHeaders[nPatterns + 1] = new StringBuffer("Coverage");
        // In transposed mode rows and columns swap their headers and sizes
        if (transposed) {
            final Object swapHeaders[] = columnHeaders;
            columnHeaders = rowHeaders;
            rowHeaders = swapHeaders;
            final int swapCount = nColumns;
            nColumns = nRows;
            nRows = swapCount;
            final String swapText = columnAxisText;
            columnAxisText = rowAxisText;
            rowAxisText = swapText;
        }
        // A fresh model drops all old cells; cells not set below stay null, such as the marker row
        // and the separator cell of each defect row.
        table.setModel(new DefaultTableModel(nRows, nColumns));
        defectLabel.setText(rowAxisText);
        sideLabel.setText(columnAxisText);
        rowHeader.setListData(rowHeaders);
        for (int l = 0; l < nColumns; l++)
            fitColumn(table.getColumnModel().getColumn(l), columnHeaders[l]);

        // Cell (defect, pattern) holds getBit(pattern, defect).
        for (int pattern = 0; pattern < nPatterns; pattern++)
        for (int defect = 0; defect < nDefects; defect++)
            setCell(result.getBit(pattern, defect), defect, pattern);

        // Each defect row's coverage column holds getPatternString for that defect.
        for (int defect = 0; defect < nDefects; defect++)
            setCell(result.getPatternString(defect), defect, nPatterns + 1);

        for (int output = 0; output < nOutputs; output++) {

            // Output values are indexed after the inputs: output k reads value index inputCount +
            // k, so with 5 inputs output 0 reads index 5.
            final int inputCount = result.getCircuit().getInputCount();
            for (int pattern = 0; pattern < nPatterns; pattern++)
                setCell(result.getOutputValue(pattern, inputCount + output), nDefects + output + 1, pattern);

            // Output rows get empty separator and coverage cells.
            setCell("", nDefects + output + 1, nPatterns);
            setCell("", nDefects + output + 1, nPatterns + 1);
        }

    }

    /**
     * Indices are in normal orientation, first the defect or output row, then the pattern column;
     * transposed mode swaps them.
     */
    private void setCell(final Object value, final int firstIndex, final int secondIndex) {
        if (transposed)
            table.setValueAt(value, secondIndex, firstIndex);
        else
            table.setValueAt(value, firstIndex, secondIndex);
    }

    private void fitColumn(final TableColumn column, final Object headerValue) {
        // sizeWidthToFit sizes the column from its header renderer, and its resulting minimum
        // width becomes the fixed width.
        column.sizeWidthToFit();
        configureColumn(column, column.getMinWidth(), headerValue);
    }

    /**
     * Fixes the width and blocks user resizing.
     */
    private static void configureColumn(final TableColumn column, final int width, final Object header) {
        column.setHeaderValue(header);
        column.setResizable(false);
        column.setPreferredWidth(width);
        column.setWidth(width);
    }

    private String getVectorText() {
        // Joins the input names with no separator, so inputs a, b and c give "abc".
        String vectorText = "";
        final Circuit circuit = result.getCircuit();
        for (int j = 0; j < circuit.getInputCount(); j++)
            vectorText += circuit.getInput(j);

        return vectorText;
    }

    /**
     * Descriptions offered by getFileTypes and matched by writeFile.
     */
    private static final String FORMAT_INPUTS = "Input vectors only";
    private static final String FORMAT_PATTERNS = "Test patterns only";
    private static final String FORMAT_FAULTS = "Test patterns and faults";
    /**
     * Current orientation, read by populate, setCell and getPrintable.
     */
    private boolean transposed;
    private JTable table;
    private JList rowHeader;
    private JLabel coverageLabel;
    private JLabel defectLabel;
    private TextPanel sideLabel;
    private SimulationResult result;
}
