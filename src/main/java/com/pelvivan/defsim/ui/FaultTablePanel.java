/*
 * Shows the contents of a BddResults as a fault table of test patterns against defects, with extra
 * rows of circuit output bits and a column of per-defect detectability. A JList serves as the row
 * header, and the corner shows the concatenated input names. The constructor builds the Swing
 * components and calls updateResult, which fills the table through populateTable and formats the
 * coverage figure; setTransposed rebuilds the table with rows and columns swapped. populateTable
 * writes every cell through setCellValue, which swaps indices when transposed, so its fill loops
 * stay the same in both orientations. getPrintable copies the table into a separate JTable whose
 * first column holds the row headers, and writeResults saves it in one of three tst formats.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.VerticalTextPanel;
import com.pelvivan.defsim.core.BddResults;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.TstFile;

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
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

final class FaultTablePanel extends ResultWindow
									implements ListSelectionListener {

	/**
	 * Its model is replaced by populateTable each time the orientation or result changes.
	 */
	private JTable table;

	/** Row headers on the left side of Fault Table. */
	private JList rowList;

	/** Coverage of the table. */
	private JLabel coverageLabel;

	/** Label naming the row headers. */
	private JLabel statusLabel;

	/** This label is drawn at the top left corner of Fault Table. */
	private VerticalTextPanel cornerLabel;

	//~ File format names offered when saving the results
	private static final String INPUT_VECTORS_ONLY          = "Input vectors only";
	private static final String TEST_PATTERNS_ONLY          = "Test patterns only";
	private static final String TEST_PATTERNS_AND_FAULTS    = "Test patterns and faults";

	/** Flag, showing whether table is transposed. */
	private boolean transposed;

	/**
	 * Also passed to the superclass; updateResult reassigns it before populating.
	 */
	private BddResults result;

	//~ Construction and initialization

	protected FaultTablePanel(ResultWindowManager manager,
							  BddResults _result,
							  boolean transposed) {

		super(manager, _result);

		result = _result;

		this.transposed = transposed;

		contentPanel.setLayout(new BorderLayout(5, 5));

		table = new JTable();

		//~ Set up Fault Table properties
		table.setModel(new DefaultTableModel());
		table.setCellEditor(null);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setFont(new Font("Monospaced", Font.PLAIN, 12));

		table.setDefaultEditor(Object.class, null);
		// Editing is disabled by the null default editor, and body cells are drawn by
		// ResultCellRenderer.
		table.setDefaultRenderer(Object.class,
				new ResultCellRenderer(table));

		//~ Set up header
		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setDefaultRenderer(new HeaderCellRenderer(table));

		//~ Selection settings
		table.setCellSelectionEnabled(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Listening to both row and column selection models repaints the table when either part of
		// the single-cell selection changes.
		table.getSelectionModel().addListSelectionListener(this);
		table.getColumnModel().getSelectionModel()
				.addListSelectionListener(this);

		//~ Row header list
		rowList = new JList();
		rowList.setOpaque(false);
		rowList.setFixedCellWidth(130);
		// Matching the table's row height keeps each row header level with its table row.
		rowList.setFixedCellHeight(table.getRowHeight());

		rowList.setCellRenderer(new RowHeaderRenderer(table));

		//~ Set up corner of the table
		JPanel panel = new JPanel();
		panel.setLayout(null);

		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		cornerLabel = new VerticalTextPanel();
		panel.add(cornerLabel, BorderLayout.EAST);
		cornerLabel.setFont(cornerLabel.getFont().deriveFont(Font.BOLD));

		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(JLabel.LEFT);
		statusLabel.setVerticalAlignment(JLabel.BOTTOM);

		JPanel subPanel = new JPanel();
		subPanel.setLayout(new BorderLayout());

		subPanel.add(statusLabel, BorderLayout.SOUTH);
		panel.add(subPanel, BorderLayout.CENTER);

		//~ Add table to the scroller
		JScrollPane scrollPane = new JScrollPane(table);

		scrollPane.setRowHeaderView(rowList);

		// The corner holds the bold input-names label on the right and the row-header title at the
		// bottom left.
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, panel);

		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Fault table"),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED)));

		contentPanel.add(scrollPane, BorderLayout.CENTER);

		coverageLabel = new JLabel();
		coverageLabel.setForeground(Color.blue);
		coverageLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		contentPanel.add(coverageLabel, BorderLayout.SOUTH);

		// The table is filled before pack() so that the window is sized to the populated table.
		updateResult(_result);
		pack();
	}

	//~ Public methods

	@Override
	public final void setVisible(boolean visible)
	{

		super.setVisible(visible);
		// Focus goes to the table only when the window is shown.
		if (visible)
			table.requestFocus();
	}


	/**
	 * Change the orientation of the the FaultTable.
	 */
	public final void setTransposed(boolean transposed)
	{

		this.transposed = transposed;
		// The whole model is rebuilt, so any current selection is lost.
		populateTable();
	}

	/**
	 * Repaint the visible part of the table when the selection changes.
	 */
	public final void valueChanged(ListSelectionEvent e)
	{

		// Repainting only the visible rectangle is enough to redraw the cells whose selection
		// changed.
		table.repaint(table.getVisibleRect());
	}

	//~ Printing and saving

	/**
	 * Build a printable copy of the table, with the row headers
	 * as its first column.
	 */
	@Override
	protected final Printable getPrintable()
	{

		JTable printTable;

		//~ Create table with additional column for row headers
		printTable = new JTable(table.getRowCount(), table.getColumnCount() + 1);

		printTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		printTable.setFont(table.getFont());

		printTable.setBackground(table.getBackground());
		printTable.setForeground(table.getForeground());

		printTable.setDefaultRenderer(Object.class,
			new ResultCellRenderer(printTable, true));

		printTable.getTableHeader().setResizingAllowed(false);
		// Passing transposed as firstColumnHorizontal draws the column 0 header horizontally in the
		// transposed print.
		printTable.getTableHeader().setDefaultRenderer(
			new HeaderCellRenderer(printTable, transposed));

		printTable.setCellSelectionEnabled(false);
		printTable.setRowSelectionAllowed(false);
		printTable.setColumnSelectionAllowed(false);

		printTable.setModel(new DefaultTableModel(table.getRowCount(), table.getColumnCount() + 1));

		//~ Copy values to the printTable
		for (int i = 0; i < table.getRowCount(); i++)
			for (int j = 0; j < table.getColumnCount(); j++)
				printTable.setValueAt(table.getValueAt(i, j), i, j + 1);

		for (int i = 0; i < rowList.getModel().getSize(); i++)
			printTable.setValueAt(rowList.getModel().getElementAt(i), i, 0);

		// Column 0 gets a fixed width of 100 and the concatenated input names as its header.
		configureColumn(printTable.getColumnModel().getColumn(0), 100,
			buildInputNames());

		for (int i = 0; i < table.getColumnCount(); i++)
			fitColumn(printTable.getColumnModel().getColumn(i + 1),
					  table.getColumnModel().getColumn(i).getHeaderValue());

		// The print table is placed in a packed frame that is shown at 1x1 pixel and disposed
		// after getPrintable, so it is inside a displayed container when the Printable is created.
		JFrame tableFrame = new JFrame();

		tableFrame.getContentPane().add(new JScrollPane(printTable));

		tableFrame.pack();
		tableFrame.setSize(1, 1);
		tableFrame.setVisible(true);

		Printable printable = printTable.getPrintable(JTable.PrintMode.NORMAL,
			new MessageFormat(buildTimeLabel() + ", page {0}"),
			new MessageFormat(buildResultsLabel()));

		tableFrame.dispose();

		return printable;
	}

	@Override
	protected final String getFormat() {
		return TEST_PATTERNS_AND_FAULTS;
	}


	@Override
	protected final String getDefaultFileName()
	{
		// Example: circuit "c17" in SAF mode with IDDQ off gives "c17_saf"; outside SAF mode with
		// IDDQ on it gives "c17_all_iddq".
		return this.result.getCircuit().name
				+ (this.result.isSafMode() ? "_saf" : "_all")
				+ (this.result.getOptions().iddq ? "_iddq" : "");
	}

	@Override
	protected final String getFileExtension()
	{
		return "tst";
	}


	private void updateResult(BddResults _result)
	{

		result = _result;
		populateTable();

		//~ Update coverage label
		DecimalFormat format = new DecimalFormat();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');

		format.setMaximumFractionDigits(3);
		format.setMinimumFractionDigits(3);
		format.setDecimalFormatSymbols(symbols);

		coverageLabel.setText("Coverage: " + format.format(result.getCoverage()) + '%');
	}

	@Override
	protected final String[][] getFileFilters()
	{
		// All three filters share the tst extension and differ only in their descriptions, which
		// writeResults matches to pick the format.
		return new String[][] {
			{"tst", INPUT_VECTORS_ONLY},
			{"tst", TEST_PATTERNS_ONLY},
			{"tst", TEST_PATTERNS_AND_FAULTS},
		};
	}

	@Override
	protected final void writeResults(File file, String format)
														throws IOException
	{

		// Prefix matching accepts a format string that begins with one of the filter descriptions;
		// none of the three descriptions is a prefix of another, so the order of the checks does
		// not matter. An unrecognised string fails with IOException.
		if (format.startsWith(INPUT_VECTORS_ONLY))
			saveInputVectors(file);
		else if (format.startsWith(TEST_PATTERNS_ONLY))
			savePatterns(file);
		else if (format.startsWith(TEST_PATTERNS_AND_FAULTS))
			saveFaults(file);

		else throw new IOException(
				"Unknown file format supplied");
	}


	private void saveInputVectors(File file) throws IOException
	{

		// Writes only the input vectors of the patterns.
		new TstFile(file).writeVectors(result.getPatterns());
	}

	private void savePatterns(File file) throws IOException
	{

		// Writes full patterns with no fault data, so both fault arguments are null.
		new TstFile(file).writeAll(result.getPatterns(), null, null);
	}

	private void saveFaults(File file) throws IOException
	{

		// Writes the patterns together with copies of the BDDs and the detectability data.
		new TstFile(file).writeAll(result.getPatterns(),
				result.copyBdds(), result.copyDetectable());
	}

	private void populateTable()
	{

		// Rows are the defects, a separator row and the circuit outputs.
		// Columns are the test patterns, an empty column and the coverage.
		// When transposed, rows and columns are swapped.

		int numPatterns = result.getOutputCount();
		// numPatterns comes from getOutputCount, while numOutputs is the circuit's output count.
		int numDefects = result.getDefectCount();
		int numOutputs = result.getCircuit().getOutputCount();

		// Example: 3 patterns, 4 defects and 2 outputs give 5 columns (patterns 0-2, blank 3,
		// Coverage 4) and 7 rows (defects 0-3, "Outputs" 4, output names 5-6).
		int columnCount = numPatterns + 2;
		int rowCount = numDefects + numOutputs + 1;
		// Index of the "Outputs" separator row, directly after the last defect.
		int outputsRow = numDefects;

		String statusText = "Defects";
		String headerText = buildInputNames();

		Object header[] = new Object[rowCount];
		Object sideBar[] = new Object[columnCount];

		// 1. Create left side of the table (list of row headers).
		System.arraycopy(result.getDefects(), 0, header, 0, numDefects);

		header[outputsRow] = new StringBuffer("Outputs");

		for (int i = 0; i < numOutputs; i++)
			header[outputsRow + i + 1] = result.getCircuit().getOutput(i);

		// 2. Create top sideBar (list of column headers).
		for (int i = 0; i < numPatterns; i++)
			sideBar[i] = result.getPattern(i);

		sideBar[numPatterns] = "";
		sideBar[numPatterns + 1] = new StringBuffer("Coverage");

		// 3. Transpose the header and sideBar.
		if (transposed)
		{
			// Swapping the header arrays, the counts and the two label texts makes the model
			// dimensions and the labels match the transposed layout.
			Object swapHeader[] = sideBar;
			sideBar = header;
			header = swapHeader;

			int swapRows = columnCount;
			columnCount = rowCount;
			rowCount = swapRows;

			String swapText = headerText;
			headerText = statusText;
			statusText = swapText;
		}

		// 4. Initialize internal model of the table.
		table.setModel(new DefaultTableModel(rowCount, columnCount));

		statusLabel.setText(statusText);
		cornerLabel.setText(headerText);

		rowList.setListData(header);

		// Fit the header in column widths
		for (int i = 0; i < columnCount; i++)
			fitColumn(table.getColumnModel().getColumn(i), sideBar[i]);

		// 5. Fill up the table model.
		//  5.1. Table body.
		for (int i = 0; i < numPatterns; i++)
			for (int j = 0; j < numDefects; j++)
				setCellValue(result.getVectorString(i, j), j, i);

		//  5.2. Coverage column.
		for (int i = 0; i < numDefects; i++)
			setCellValue(result.getDetectableString(i), i, numPatterns + 1);

		//  5.3. Output rows.
		for (int i = 0; i < numOutputs; i++) {

			// Output bits are read at indices starting after the circuit's getInputCount() entries, so
			// output i uses index getInputCount() + i.
			int offset = result.getCircuit().getInputCount();

			for (int j = 0; j < numPatterns; j++)
				setCellValue(result.getOutputBit(j, offset + i), outputsRow + i + 1, j);

			// The blank and Coverage columns of output rows are explicitly set to empty strings.
			setCellValue("", outputsRow + i + 1, numPatterns);
			setCellValue("", outputsRow + i + 1, numPatterns + 1);
		}
	}


	private void setCellValue(Object cellText, int row, int column)
	{

		// Callers always pass untransposed coordinates; the swap happens here only.
		if (transposed)
			table.setValueAt(cellText, column, row);
		else
			table.setValueAt(cellText, row, column);
	}


	private void fitColumn(TableColumn column, Object headerText)
	{

		// Whatever minimum width the column has after sizeWidthToFit becomes its fixed width.
		column.sizeWidthToFit();
		configureColumn(column, column.getMinWidth(), headerText);
	}


	private static void configureColumn(TableColumn column, int width,
										Object header)
	{
		// The column's header, width and non-resizable state are all set here; its preferred and
		// current widths are given the same value.
		column.setHeaderValue(header);
		column.setResizable(false);

		column.setPreferredWidth(width);
		column.setWidth(width);
	}

	/**
	 * The local result string shadows the field, so the field is reached as this.result.
	 */
	private String buildInputNames()
	{
		// Concatenate the name parts of the circuit.
		String result = "";
		Circuit circuit = this.result.getCircuit();

		// Input names 0 to getInputCount() - 1 are concatenated with no separator.
		for (int i = 0; i < circuit.getInputCount(); i++)
			result = result + circuit.getInput(i);

		return result;
	}
}
