/*
 * Shows a ParsedResult as a monospaced list of formatted rows under a header line, and saves and
 * prints the same text. The constructor gives the result to the base class, sets up the list with
 * FailListRenderer, then populate fills the header and rows. The table header from toTable and the
 * rows from formatRow feed the list, the text file written by writeFile and the printed pages
 * alike. print splits the rows across pages using the page height and the font metrics.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.defsim.core.ParsedResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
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
 * Window with textual experiment results.
 */
final class TextResultWindow extends ResultWindow
{
    /**
     * List of result rows.
     */
    private JList resultList;

    /**
     * Header line shown above the result rows.
     */
    private JLabel headerLabel;

    /**
     * The object that is an input to this window.
     */
    private ParsedResult parsedResult;

    /**
     * Name of the text info file format.
     */
    private static final String TEXT_INFO = "Text info";

    /**
     * Creates a window showing the given textual results.
     */
    protected TextResultWindow(ResultWindowManager manager, ParsedResult parsedResult)
    {
        // The base constructor builds contentPanel and the buttons, so contentPanel can only be
        // used after this call.
        super(manager, parsedResult);
        this.parsedResult = parsedResult;

        contentPanel.setLayout(new BorderLayout(5, 5));

        // A monospaced font keeps the columns of the header and the rows aligned.
        Font font = new Font("Monospaced", Font.BOLD, 14);

        resultList = new JList();
        resultList.setFont(font);
        // The renderer paints rows ending in "FAIL" red.
        resultList.setCellRenderer(new FailListRenderer());
        resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scrollPane = new JScrollPane(resultList);
        scrollPane.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Test results"),
                        BorderFactory.createBevelBorder(BevelBorder.LOWERED)
                )
        );

        contentPanel.add(scrollPane, BorderLayout.CENTER);

        headerLabel = new JLabel();
        headerLabel.setFont(font);                              //same font as used for items
        headerLabel.setForeground(Color.blue);
        // As the column header view, the header stays in place while the rows scroll.
        scrollPane.setColumnHeaderView(headerLabel);
        scrollPane.setMinimumSize(new Dimension(450, 300));
        scrollPane.setPreferredSize(new Dimension(450, 300));

        populate(parsedResult);
    }


    protected final String getDefaultFileName()
    {
        // Example: circuit "c17", defect id 5 and IDDQ on give "c17_defect_5_iddq"; the base class
        // adds the extension.
        return parsedResult.getCircuit().name +
                '_' + "defect_" + parsedResult.getDefectId() +
                (parsedResult.getParams().iddq ? "_iddq" : "");
    }


    public final int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        Font regularFont = new Font("Monospaced", Font.PLAIN, 13);
        Font headerFont = getFont().deriveFont(Font.BOLD, 16f);
        FontMetrics fm = g.getFontMetrics(regularFont);
        int lineHeight = fm.getHeight();
        int headerHeight = g.getFontMetrics(headerFont).getHeight();
        int leftMargin = (int) Math.ceil(pageFormat.getImageableX());
        int topMargin = (int) Math.ceil(pageFormat.getImageableY());
        int maxY = (int) Math.floor(pageFormat.getImageableHeight());
        // Two header heights are kept for the title lines and three line heights for the gap and the
        // table header; example: imageable height 700, header height 20 and line height 15 give
        // (700 - 40 - 45) / 15 = 41 rows per page.
        int maxLinesPerPage = (int) Math.floor((double) (maxY - headerHeight * 2 - lineHeight * 3) / lineHeight);
        // Example with 100 vectors and 42 rows per page: page 0 gives 100, capped to 42; page 2
        // gives 16; page 3 gives -26 and ends printing. With no vectors, page 0 still prints the
        // headers alone.
        int linesOnThisPage = parsedResult.getVectorCount() - pageIndex * maxLinesPerPage;
        if (linesOnThisPage > maxLinesPerPage) linesOnThisPage = maxLinesPerPage;
        else if (linesOnThisPage < 0 || (linesOnThisPage == 0 && pageIndex > 0)) return Printable.NO_SUCH_PAGE;
        g.setColor(Color.black);
        g.setFont(headerFont);
        // drawString takes the text baseline, so the first header is placed one header height
        // below the top margin.
        int currentLineY = topMargin + headerHeight;
        g.drawString(getTimestampText() + ", page " + (pageIndex + 1), leftMargin, currentLineY);
        currentLineY += headerHeight;
        g.drawString(getDefectLabel(), leftMargin, currentLineY);
        g.setFont(regularFont);
        currentLineY += lineHeight * 2;
        g.setColor(Color.blue);
        g.drawString(this.parsedResult.toTable(), leftMargin, currentLineY);
        currentLineY += lineHeight;
        // Rows continue where the previous page stopped, since each earlier page held exactly
        // maxLinesPerPage rows.
        int startWithVector = pageIndex * maxLinesPerPage;
        for (int i = 0; i < linesOnThisPage; i++)
        {
            String row = this.parsedResult.formatRow(startWithVector + i);
            // Same rule as FailListRenderer: rows ending in "FAIL" print red.
            g.setColor(row.endsWith("FAIL") ? Color.red : Color.black);
            g.drawString(this.parsedResult.formatRow(startWithVector + i), leftMargin, currentLineY);
            currentLineY += lineHeight;
        }
        return Printable.PAGE_EXISTS;

    }


    protected final String getFileExtension()
    {
        return "txt";
    }


    protected final void writeFile(File outFile, String description) throws IOException
    {
        // The table header goes first, then one line per vector, matching the list on screen.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));

        out.println(parsedResult.toTable());
        for (int i = 0; i < parsedResult.getVectorCount(); i++)
        {
            out.println(parsedResult.formatRow(i));
        }

        out.close();
        // PrintWriter keeps write errors to itself, so a failed write is raised here.
        if (out.checkError())
            throw new IOException("Error writing " + outFile);
    }

    /**
     * File types offered when saving.
     */
    protected final String[][] getFileTypes()
    {
        return new String[][]{{"txt", TEXT_INFO}};
    }


    protected final String getFileDescription()
    {
        return TEXT_INFO;
    }


    /**
     * Fills the header and the list from the given results.
     */
    private void populate(ParsedResult results)
    {
        // The header label shows the same table header that writeFile and print use.
        headerLabel.setText(results.toTable());

        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < results.getVectorCount(); i++)
        {
            model.addElement(results.formatRow(i));
        }

        resultList.setModel(model);
    }

}
