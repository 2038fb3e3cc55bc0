/*
 * Result window that shows the text lines of a single TestResult in a monospaced list, with the
 * result header fixed above it as the scroll pane's column header. updateContent copies the header
 * and every line into the view at construction. print lays the same lines out over as many pages
 * as needed, repeating the title, results label and header on each page and drawing lines that end
 * in "FAIL" in red. writeResults saves the header and lines to a plain text file, the only format
 * offered.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.defsim.core.TestResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

/**
 *
 * Shows the text result of a single test.
 */
final class TextResultPanel extends ResultWindow {

	private JList resultList;
	private JLabel headerLabel;

	/**
	 * The only source of text for the list, printing and saving.
	 */
	private TestResult testResult;

	//~ API

	protected TextResultPanel(ResultWindowManager manager,
								TestResult testResult)
	{

		super(manager, testResult);
		this.testResult = testResult;

		contentPanel.setLayout(new BorderLayout(5, 5));
		Font listFont = new Font("Monospaced", Font.BOLD, 14);

		resultList = new JList();
		resultList.setFont(listFont);
		resultList.setCellRenderer(new FailRenderer());
		resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane scrollPane = new JScrollPane(resultList);

		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Test results"),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED)));

		contentPanel.add(scrollPane, BorderLayout.CENTER);

		// ~ Header of the test patterns list
		headerLabel = new JLabel();
		headerLabel.setFont(listFont);
		headerLabel.setForeground(Color.blue);

		// As the column header view, the header line stays visible while the list scrolls
		// vertically.
		scrollPane.setColumnHeaderView(headerLabel);

		scrollPane.setMinimumSize(new Dimension(450, 300));
		scrollPane.setPreferredSize(new Dimension(450, 300));

		updateContent(testResult);
	}


	//~ Writing section

	@Override
	protected final String getDefaultFileName()
	{
		// Example: circuit "c17", defect index 5 and IDDQ on give "c17_defect_5_iddq".
		return testResult.getCircuit().name + '_' + "defect_"
									+ testResult.getDefectId()
									+ (testResult.getOptions().iddq
										? "_iddq"
										: "");
	}


	/**
	 * Print the result lines, with the title and the header
	 * on every page.
	 */
	@Override
	public final int print(Graphics g, PageFormat pageFormat, int pageIndex)
													throws PrinterException
	{

		// Result lines use a 13-point monospaced font; the two title lines use a 16-point bold
		// form of the component's font.
		Font textFont = new Font("Monospaced", Font.PLAIN, 13);
		Font headerFont = getFont().deriveFont(Font.BOLD, 16);

		FontMetrics fontMetrics = g.getFontMetrics(textFont);

		// Line height for the text font.
		int lineHeight = fontMetrics.getHeight();
		int headerHeight = g.getFontMetrics(headerFont).getHeight();

		int beginX = (int)Math.ceil(pageFormat.getImageableX());
		int beginY = (int)Math.ceil(pageFormat.getImageableY());

		int pageHeight = (int)Math.floor(pageFormat.getImageableHeight());
		// Room left for result lines after the title and header lines.
		int linesInPage = (int)Math.floor((pageHeight - headerHeight * 2 - lineHeight * 3)/(double)lineHeight);
		// Example with 100 lines and 42 per page: page 1 has 58 left, capped to 42; page 2 has 16
		// left, so 16 lines are drawn; page 3 gives -26 and returns NO_SUCH_PAGE.
		int linesLeft = testResult.getVectorCount() - pageIndex * linesInPage;

		// 1. Exit - if nothing is left to print;
		// 2. Draw less lines when page is nearly finished.
		if (linesLeft > linesInPage)
			linesLeft = linesInPage;
		else if (linesLeft < 0 || (linesLeft == 0 && pageIndex > 0))
			return NO_SUCH_PAGE;

		//~ Set up the graphics for printing
		g.setColor(Color.black);
		g.setFont(headerFont);

		// 1. Print the HEADER;
		beginY += headerHeight;
		// The printed page number is one-based, while pageIndex is zero-based.
		g.drawString(buildTimeLabel() + ", page " + (pageIndex + 1), beginX, beginY);

		beginY += headerHeight;
		g.drawString(buildResultsLabel(), beginX, beginY);

		g.setFont(textFont);

		// Two text-line heights separate the title lines from the blue result header.
		beginY += lineHeight * 2;

		g.setColor(Color.blue);
		g.drawString(testResult.getHeader(), beginX, beginY);

		// 2. Print the content;
		beginY += lineHeight;

		// Page n starts at line n times the lines per page, so pages never overlap.
		int beginLine = pageIndex * linesInPage;

		String line;

		for (int i = 0; i < linesLeft; i++)
		{
			line = testResult.getVectorLine(beginLine + i);

			// Lines ending in "FAIL" are drawn red and all others black.
			if (line.endsWith("FAIL"))
				g.setColor(Color.red);
			else
				g.setColor(Color.black);

			g.drawString(line, beginX, beginY);
			beginY += lineHeight;
		}

		return PAGE_EXISTS;
	}

	@Override
	protected final String getFileExtension()
	{
		return "txt";
	}

	@Override
	protected final void writeResults(File file, String format)
														throws IOException
	{

		// The header is written first, then each result line on its own line.
		PrintWriter writer = new PrintWriter(new BufferedWriter(
				new FileWriter(file)));

		writer.println(testResult.getHeader());

		for (int i = 0; i < testResult.getVectorCount(); i++)
			writer.println(testResult.getVectorLine(i));

		writer.close();
		// PrintWriter keeps write errors to itself, so a failed write is raised here.
		if (writer.checkError())
			throw new IOException("Error writing " + file);
	}

	@Override
	protected final String[][] getFileFilters()
	{
		// Only plain text is offered, so the filter list and getFormat both use TEXT_INFO.
		return new String[][] { {"txt", TEXT_INFO} };
	}


	@Override
	protected final String getFormat()
	{
		return TEXT_INFO;
	}

	//~ Private methods

	private void updateContent(TestResult testResult)
	{

		headerLabel.setText(testResult.getHeader());

		// A new model is built and swapped in, replacing any previous contents.
		DefaultListModel model = new DefaultListModel();

		for (int i = 0; i < testResult.getVectorCount(); i++)
			model.addElement(testResult.getVectorLine(i));

		resultList.setModel(model);
	}

	//~ Constants

	private static final String TEXT_INFO = "Text info";
}
