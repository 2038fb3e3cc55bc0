/*
 * Reads and writes a sectioned text file of test data tied to one File: a .VECTORS count line, a
 * .PATTERNS block with one vector per line, and optionally .TABLE, .FAULTS and .COVERAGE blocks.
 * The public load methods use ConfigReader. They read the count first, skip to the needed section,
 * then take exactly that many lines. They throw IOException on a missing tag, a bad count or too
 * few lines. The private line-based readers instead scan with BufferedReader from a section tag up
 * to the next line containing a dot, log failures at FINER and return empty results or null.
 * writeAll produces the layout the loaders expect, and both writeVectors overloads delegate to it.
 * No reader or writer is kept in a field; each method that touches the file opens it itself.
 */
package com.pelvivan.defsim.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import misc.ConfigReader;
import model.base.BitVector;
import model.bdd.HiLoVector;
import model.bdd.TernaryVector;

/**
 * Class to access TST files
 */
public final class TstFile
{
    /**
     * File to read patterns from or to write patterns to
     */
    private File file;

    /**
     * Section markers. The BufferedReader scanners find them with indexOf anywhere in a line,
     * while readVectorCount and skipToSection need a line starting with them.
     */
    private static final String VECTORS_TAG = ".VECTORS";
    private static final String PATTERNS_TAG = ".PATTERNS";
    private static final String TABLE_TAG = ".TABLE";
    private static final String COVERAGE_TAG = ".COVERAGE";

    /**
     * Constructs TstFile instance
     * @param file file to work with
     */
    public TstFile(File file)
    {
        // The file is not checked here; a missing or unreadable file only shows up when a read or
        // write method runs.
        this.file = file;
    }

    /**
     * Reads all test vectors from the file
     * @return test vectors (empty list if can not find a file or vectors)
     */
    public final List readPatterns()
    {
        // Normalizing means the returned vectors have every L and H removed and are upper-cased,
        // leaving the 0/1 input part.
        return readPatterns(true);
    }

    /**
     * Reads test vectors (internal)
     * @param normalize to remove 'L' and 'H' symbols from the vectors
     * @return test vectors (empty list if can not find a file or vectors)
     */
    private List readPatterns(boolean normalize)
    {
        String line;
        boolean header;
        List result;
        BufferedReader bufferedReader;

        // Create empty list for result
        result = new LinkedList();
        bufferedReader = null;

        // Parse file
        try
        {
            // The file is reopened from the start on every call, so repeated reads always see the
            // whole file.
            bufferedReader = new BufferedReader(new FileReader(file));
            // While header is true, every line up to and including the first one containing
            // .PATTERNS is discarded. Blank lines are skipped in both phases.
            header = true;

            // Read lines from the file
            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.length() == 0)
                {
                    continue;
                }
                if (header)
                {
                    if (line.indexOf(PATTERNS_TAG) >= 0)
                    {
                        header = false;
                    }
                    continue;
                }
                // Any line with a dot ends the block, normally the next section tag. A pattern
                // line that contains a dot would end it as well.
                if (line.indexOf(".") >= 0)
                {
                    break;
                }

                // Normalize pattern
                if (normalize)
                {
                    // For example "01lH" becomes "01LH" after upper-casing and then "01". Both
                    // letters are removed in either case, and the stored line stays upper-case.
                    line = line.toUpperCase().replaceAll("L", "");
                    line = line.toUpperCase().replaceAll("H", "");
                }

                // Add pattern to result
                result.add(line);
            }
        }

        // Handle exception (show warning)
        catch (FileNotFoundException fnfe)
        {
            // A missing file is only logged at FINER, so the caller gets the empty list and no
            // exception.
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to find TST file: " + file,
                    fnfe);
        }
        catch (IOException ioe)
        {
            // A read error mid-file still returns the lines collected before it.
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to read TST file: " + file,
                    ioe);
        }
        finally
        {
            // Close file
            if (bufferedReader != null)
            {
                try
                {
                    // Close failures are swallowed so they cannot hide the result already built.
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        // Return result
        return result;
    }

    /**
     * Reads all table entries from the file
     * @return table entries(empty list if can not find a file or entries)
     */
    private List readTable()
    {
        String line;
        boolean header;
        List result;
        BufferedReader bufferedReader;

        // Create empty list for result
        result = new LinkedList();
        bufferedReader = null;

        // Parse file
        try
        {
            bufferedReader = new BufferedReader(new FileReader(file));
            header = true;

            // Read lines from the file
            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.length() == 0)
                {
                    continue;
                }
                if (header)
                {
                    // Same scanning scheme as readPatterns, but the block starts after the line
                    // containing .TABLE.
                    if (line.indexOf(TABLE_TAG) >= 0)
                    {
                        header = false;
                    }
                    continue;
                }
                if (line.indexOf(".") >= 0)
                {
                    break;
                }

                // Normalize table line
                line = line.replaceAll("X", "0");
                // Together with the previous replacement, every X in either case becomes 0. For
                // example, "1X0x" becomes "1000"; other symbols are kept unchanged.
                line = line.replaceAll("x", "0");

                // Add entry to result
                result.add(line);
            }
        }

        // Handle exception (show warning)
        catch (FileNotFoundException fnfe)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to find TST file: " + file,
                    fnfe);
        }
        catch (IOException ioe)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to read TST file: " + file,
                    ioe);
        }
        finally
        {
            // Close file
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        // Return result
        return result;
    }

    /**
     * Reads fault list from the file
     * @return fault parts of the test vectors with 'L' and 'H' replaced by
     * '0' and '1' (empty list if can not find a file or vectors)
     */
    private List readFaults()
    {
        String line;
        boolean header;
        List result;
        BufferedReader bufferedReader;

        // Create empty list for result
        result = new LinkedList();
        bufferedReader = null;

        // Parse file
        try
        {
            bufferedReader = new BufferedReader(new FileReader(file));
            header = true;

            // Read lines from the file
            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.length() == 0)
                {
                    continue;
                }
                if (header)
                {
                    // Faults are taken from the .PATTERNS block, not from a separate section.
                    if (line.indexOf(PATTERNS_TAG) >= 0)
                    {
                        header = false;
                    }
                    continue;
                }
                if (line.indexOf(".") >= 0)
                {
                    break;
                }

                // Cut all '0's and '1's
                line = line.replaceAll("0", "");
                // Dropping 0 and 1 leaves only the L/H part of each vector, which the next two
                // steps map to bits. For example, "01LhH" becomes "LhH", then "0HH", then "001".
                line = line.replaceAll("1", "");

                // Substitute low levels with zeroes
                line = line.toUpperCase().replaceAll("L", "0");

                // Substitute high levels with ones
                line = line.toUpperCase().replaceAll("H", "1");

                // Add pattern to result
                result.add(line);
            }
        }

        // Handle exception
        catch (FileNotFoundException fnfe)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to find TST file: " + file,
                    fnfe);
        }
        catch (IOException ioe)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to read TST file: " + file,
                    ioe);
        }
        finally
        {
            // Close file
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        // Return result
        return result;
    }

    /**
     * Reads fault coverage from the file
     * @return string containing coverage or <code>null</code>
     */
    private String readCoverage()
    {
        String line;
        boolean header;
        String result;
        BufferedReader bufferedReader;

        // No result yet
        result = null;
        bufferedReader = null;

        // Parse file
        try
        {
            bufferedReader = new BufferedReader(new FileReader(file));
            header = true;

            // Read lines from the file
            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.length() == 0)
                {
                    continue;
                }
                // The first non-empty line after the tag is the coverage value. It is parsed and
                // the loop stops. If the tag never appears, the result stays null.
                if (!header)
                {
                    result = parseCoverage(line);
                    break;
                }
                // The tag line itself is not parsed; the continue moves on to the line after it.
                if (line.indexOf(COVERAGE_TAG) >= 0)
                {
                    header = false;
                    continue;
                }
            }
        }

        // Handle exception (show warning)
        catch (FileNotFoundException fnfe)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to find TST file: " + file,
                    fnfe);
        }
        catch (IOException ioe)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to read TST file: " + file,
                    ioe);
        }
        finally
        {
            // Close file
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        // Return result
        return result;
    }

    /**
     * Parses coverage string
     * @param coverage coverage to parse
     * @return coverage string formatted for GUI presentation
     */
    private static String parseCoverage(String coverage)
    {
        try
        {
            // Null or empty input skips parsing and is returned unchanged.
            if ((coverage != null) && (coverage.length() != 0))
            {
                // Cut all spaces
                String text = coverage.replaceAll(" ", "");

                // Parse line
                StringTokenizer tokenizer = new StringTokenizer(text, "/");
                // For "12 / 40 = 30.000000 %", the spaces are removed to give "12/40=30.000000%".
                // The first "/" token is 12, and the remainder "40=30.000000%" is split on "=" to
                // get 40.
                int detected = Integer.parseInt(tokenizer.nextToken());
                tokenizer = new StringTokenizer(tokenizer.nextToken(), "=");
                // The stored total is halved, undoing the doubling writeAll applies to the fault
                // length. In the example above, 40 becomes 20.
                int total = Integer.parseInt(tokenizer.nextToken()) / 2;

                // Integer division truncates. For example, 12 / 20 gives "12 / 20 = 60 %", and 7 /
                // 30 gives 23 % rather than 23.3.
                return "" + detected + " / " + total + " = "
                        + (detected * 100) / total + " %";
            }
        }
        catch (Throwable t)
        {
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to parse coverage: " + coverage,
                    t);
        }
        // Any Throwable, such as a missing token, a non-numeric count or a zero total, leaves the
        // input to be returned as is.
        return coverage;
    }

    /**
     * Writes test vectors to the file
     * @param gaoPattern patterns to write
     */
    private void writePatterns(List gaoPattern)
    {
        FileWriter fileWriter;

        // Write patterns
        fileWriter = null;
        try
        {
            // Open file
            fileWriter = new FileWriter(file);

            // Print header
            fileWriter.write("\r\n" + VECTORS_TAG + " " + gaoPattern.size());
            // The header is a blank line, ".VECTORS n", a blank line and ".PATTERNS", which is the
            // layout readPatterns and readVectorCount look for.
            fileWriter.write("\r\n\r\n" + PATTERNS_TAG + "\r\n");

            // Print patterns
            for (Iterator iterator = gaoPattern.iterator(); iterator.hasNext();)
            {
                // List elements must be Strings. Any other type throws ClassCastException, which
                // this catch does not handle.
                fileWriter.write((String) iterator.next());
                fileWriter.write(System.getProperty("line.separator"));
            }
            // The trailing blank line follows the last pattern.
            fileWriter.write(System.getProperty("line.separator"));
        }
        catch (IOException ioe)
        {
            // A write error is only logged, so the file may be left partly written.
            Logger.getLogger("core").log(Level.FINER,
                    "Unable to write TST file: " + file,
                    ioe);
        }
        finally
        {
            try
            {
                if (fileWriter != null)
                {
                    fileWriter.close();
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * Validates test vectors
     * @param gaoPattern vectors to validate
     * @param amountOfInput expected amount of inputs
     * @return message with the validation error that occurred or <code>null</code>
     */
    private static String validatePatterns(List gaoPattern, int amountOfInput)
    {
        // A null or empty list is reported as an error message rather than passing.
        if ((gaoPattern != null) && (gaoPattern.size() != 0))
        {
            // Check vectors
            for (Iterator iterator = gaoPattern.iterator(); iterator.hasNext();)
            {
                String pattern = (String) iterator.next();

                //Normalize test vector
                pattern = pattern.toUpperCase().replaceAll("L", "");
                // Removing L and H before the length check means appended H suffixes, such as
                // those from splitVectors, do not count as inputs.
                pattern = pattern.toUpperCase().replaceAll("H", "");

                // Check number of inputs
                if (pattern.length() != amountOfInput)
                {
                    // The first bad vector ends validation. For example, with 3 inputs, "01HH" is
                    // reduced to "01", whose length 2 gives this message.
                    return "Wrong number of inputs in " + "some test vector(s)";
                }

                // Check symbols in the pattern
                for (int i = 0; i < amountOfInput; i++)
                {
                    // Only 0 and 1 pass. X, spaces or any other symbol produce the symbol error.
                    if ('1' == pattern.charAt(i) || '0' == pattern.charAt(i))
                    {
                        continue;
                    }
                    return "Wrong symbol(s) in some " + "test vector(s)";
                }
            }
        }
        else
        {
            return "Unable to find any test vector(s)";
        }
        // A null result means every vector passed both checks.
        return null;
    }

    /**
     * Joins test vectors into a single line
     * @param gaoPattern test vectors
     * @return string containing the joined patterns
     */
    private static String joinPatterns(List gaoPattern)
    {
        StringBuffer buffer;

        buffer = new StringBuffer();

        // Join patterns
        for (Iterator iterator = gaoPattern.iterator(); iterator.hasNext();)
        {
            // Vectors are concatenated with no separator, so splitVectors with the same vector
            // length can cut them apart again.
            buffer.append((String) iterator.next());
        }

        return buffer.toString();
    }

    /**
     * Splits the given string into test vectors
     * @param allVectors string containing all the vectors
     * @param amountOfInput test vector length
     * @param fakeVectors number of 'H' symbols appended to each vector
     * @return split vectors
     */
    private static List splitVectors(String allVectors, int amountOfInput,
            int fakeVectors)
    {
        List result;
        String current, fake;
        int i, start;

        // Build suffix of 'H' symbols
        fake = "";
        // Builds the suffix once. For example, fakeVectors 2 gives "HH", and 0 gives no suffix.
        for (i = 0; i < fakeVectors; i++)
        {
            fake += "H";
        }

        // Split all vectors to single vectors
        result = new LinkedList();
        // The string is cut every amountOfInput characters. For example, "010110" with 3 inputs
        // and fakeVectors 1 gives "010H" and "110H". The length is expected to be a multiple of
        // amountOfInput.
        for (start = 0; start < allVectors.length(); start += amountOfInput)
        {
            // Extract vector
            current = allVectors.substring(start, start + amountOfInput);

            // Add vector to result
            result.add(current + fake);
        }

        // Return result
        return result;
    }

    /**
     * Loads test vectors from the file
     * @return test vectors
     * @throws IOException if some problems occurred
     */
    public final BitVector[] loadVectors() throws IOException
    {
        // The order of steps matters: the count must come from the first content line before
        // skipping, because skipToSection consumes lines it passes.
        ConfigReader reader = new ConfigReader(file);
        try
        {
            String str;
            int count;

            // Prepare array for result
            BitVector[] vectors = null;

            // Get number of vectors
            count = readVectorCount(reader);

            // Skip all intermediate sections
            skipToSection(reader, PATTERNS_TAG);

            // Create array of vectors for result
            vectors = new BitVector[count];
            // Exactly count lines after the tag are read; any further lines in the file are
            // ignored.
            for (int i = 0; i < count; i++)
            {
                // Read content line
                str = reader.readContentLine();
                if (str == null)
                {
                    // Fewer pattern lines than the declared count fail the whole load instead of
                    // returning a short array.
                    throw new IOException("Unexpected end of file");
                }

                // Parse vector
                vectors[i] = new HiLoVector(str).getHead();
            }

            // Close file
            reader.close();

            // Return result
            return vectors;
        }

        // Pass exception to caller
        catch (IOException e)
        {
            // The exception is passed on unchanged, after the finally block has closed the reader.
            throw e;
        }

        // Ensure file is closed
        finally
        {
            reader.close();
        }
    }

    /**
     * Loads test vectors from the file
     * @return test vectors
     * @throws IOException if some problems occurred
     */
    public final HiLoVector[] loadBddVectors() throws IOException
    {
        // Same steps as loadVectors, but the HiLoVector objects are returned without conversion to
        // BitVector.
        ConfigReader reader = new ConfigReader(file);
        try
        {
            String str;
            int count;

            // Prepare array for result
            HiLoVector[] vectors = null;

            // Get number of vectors
            count = readVectorCount(reader);

            // Skip all intermediate sections
            skipToSection(reader, PATTERNS_TAG);

            // Create array of vectors for result
            vectors = new HiLoVector[count];
            for (int i = 0; i < count; i++)
            {
                // Read content line
                str = reader.readContentLine();
                if (str == null)
                {
                    throw new IOException("Unexpected end of file");
                }

                // Parse vector
                vectors[i] = new HiLoVector(str);
            }

            // Close file
            reader.close();

            // Return result
            return vectors;
        }

        // Pass exception to caller
        catch (IOException e)
        {
            throw e;
        }

        // Ensure file is closed
        finally
        {
            reader.close();
        }
    }

    /**
     * Loads faults table from the file
     * @return table entries
     * @throws IOException if some problems occurred
     */
    public final TernaryVector[] loadTable() throws IOException
    {
        // The .VECTORS count also sets the number of table rows. skipToSection passes over the
        // whole .PATTERNS block to reach .TABLE.
        ConfigReader reader = new ConfigReader(file);
        try
        {
            String str;
            int count;

            // Prepare array for result
            TernaryVector[] vectors = null;

            // Get number of vectors
            count = readVectorCount(reader);

            // Skip all intermediate sections
            skipToSection(reader, TABLE_TAG);

            // Create array of vectors for result
            vectors = new TernaryVector[count];
            for (int i = 0; i < count; i++)
            {
                // Read content line
                str = reader.readContentLine();
                if (str == null)
                {
                    throw new IOException("Unexpected end of file");
                }

                // Parse vector
                vectors[i] = new TernaryVector(str);
            }

            // Close file
            reader.close();

            // Return result
            return vectors;
        }

        // Pass exception to caller
        catch (IOException e)
        {
            throw e;
        }

        // Ensure file is closed
        finally
        {
            reader.close();
        }
    }

    /**
     * Reads number of vectors from the first content line
     * @param reader ConfigReader
     * @throws IOException on I/O error
     * @return int number of vectors in the file
     */
    private static int readVectorCount(ConfigReader reader) throws IOException
    {
        String str;
        int count;

        // Read first content line
        str = reader.readContentLine();
        // Only the first content line is checked, so .VECTORS must come before any other content.
        if (str != null && str.startsWith(VECTORS_TAG))
        {
            // Get size of pattern set (skip tag and separator)
            try
            {
                // The tag plus one separator character is skipped, and the rest is trimmed. For
                // example, ".VECTORS 12" gives substring(9) = "12", so 12 is returned.
                count = Integer.parseInt(str.substring(
                        VECTORS_TAG.length() + 1).trim());
            }
            catch (NumberFormatException nfe)
            {
                // Bad count text is reported as an IOException, like the other format errors.
                throw new IOException("Number of vectors is incorrect");
            }
            return count;
        }
        // This is reached when the file has no content lines or the first one is not the count
        // line.
        throw new IOException(VECTORS_TAG + " not found ");
    }

    /**
     * Skips to the desired section
     * @param reader ConfigReader
     * @param sectionName String containing the name of the section to read
     * @throws IOException on I/O error
     */
    private static void skipToSection(ConfigReader reader, String sectionName)
            throws IOException
    {
        String str = null;

        // Read unknown number of lines
        while ((str = reader.readContentLine()) != null)
        {
            // Matching is by prefix. The tag line is consumed, so the caller's next
            // readContentLine returns the first line of the section.
            if (str.startsWith(sectionName))
            {
                return;
            }
        }
        // Reaching end of file without the tag is a format error.
        throw new IOException(sectionName + " not found ");
    }

    /**
     * Writes vectors to file
     * @param vectors test vectors to write
     * @throws IOException on I/O error
     */
    public final void writeVectors(BitVector[] vectors) throws IOException
    {
        // Without a table, only the header and the .PATTERNS block are written.
        writeAll(vectors, null, null);
    }

    /**
     * writes vectors to the file
     * @param vectors test vectors to write
     * @throws IOException on I/O error
     */
    public final void writeVectors(HiLoVector[] vectors) throws IOException
    {
        // Only the input part (the head) of each pattern is kept, so the file holds the input
        // vectors as the BitVector overload would write them.
        BitVector[] inputVectors = new BitVector[vectors.length];
        for (int i = 0; i < vectors.length; i++)
        {
            inputVectors[i] = vectors[i].getHead();
        }
        writeAll(inputVectors, null, null);
    }

    /**
     * writes all data to the file
     * @param vectors test vectors to write
     * @param table table entries to write or <code>null</code>
     * @param faults faults to write
     * @throws IOException on I/O error
     */
    public final void writeAll(BitVector[] vectors,
            TernaryVector[] table,
            TernaryVector faults)
            throws IOException
    {
        PrintWriter writer;
        int i;

        // FileWriter replaces any existing content. After this point PrintWriter records write
        // errors instead of throwing them; checkError raises them once the file is closed.
        writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));

        // Write header of the file
        writer.println();
        // The count written here is what readVectorCount later parses back.
        writer.println(VECTORS_TAG + " " + vectors.length);
        writer.println();
        writer.println();

        // Write patterns
        writer.println(PATTERNS_TAG);
        writer.println();
        // Line breaks go only between vectors, so the last vector has none when no table follows.
        for (i = 0; i < vectors.length; i++)
        {
            writer.print(vectors[i].toString());
            if (i < vectors.length - 1)
            {
                writer.println();
            }
        }
        // With no table, the file ends after the patterns, and faults is not used, so it may be
        // null.
        if (table == null)
        {
            writer.close();
            checkError(writer);
            return;
        }

        //write table
        writer.println();
        writer.println();
        writer.println(TABLE_TAG);
        writer.println();
        // Table rows are counted by vectors.length. The table needs at least that many entries,
        // and faults must then be non-null.
        for (i = 0; i < vectors.length; i++)
        {
            writer.print(table[i].toString());
            if (i < vectors.length - 1)
            {
                writer.println();
            }
        }

        //write faults
        writer.println();
        writer.println();
        // Written without a constant; none of the readers here look for this section.
        writer.println(".FAULTS");
        writer.println();
        writer.println(faults.toString());

        //write coverage
        writer.println();
        writer.println(COVERAGE_TAG);
        writer.println();

        // Writes the detected count and twice the fault length. For example, 12 set bits of 20
        // give "12 / 40 = ", which parseCoverage later halves back to 20.
        writer.print(faults.countBits() + " / " + faults.length() * 2 + " = ");
        DecimalFormat form = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The '.' separator is fixed so the percentage reads the same whatever the default locale
        // uses.
        symbols.setDecimalSeparator('.');
        // Min and max of six fraction digits fix the precision. For example, 37.5 prints as
        // "37.500000".
        form.setMaximumFractionDigits(6);
        form.setMinimumFractionDigits(6);
        form.setDecimalFormatSymbols(symbols);
        writer.println(form.format(faults.getDensity()) + " %");
        writer.println();

        // Close file
        writer.close();
        checkError(writer);
    }

    /** PrintWriter keeps write errors to itself, so a failed write is raised here. */
    private void checkError(PrintWriter writer) throws IOException
    {
        if (writer.checkError())
            throw new IOException("Error writing " + file);
    }
}
