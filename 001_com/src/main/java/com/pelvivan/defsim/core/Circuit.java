/*
 * Holds one circuit definition read from the circuit repository XML: its id, display text,
 * parameter strings, input and output names, an octal col/row address, a hardware library and a
 * list of defects. loadCircuits fetches the document from CircuitStore, selects every
 * circuits/circuit element and builds each one through the DOM-based constructor. That constructor
 * reads the attributes, collects param children into a name/value map and defect children into a
 * list, then validates and parses them with splitList, parseAddress and parseId. All fields are
 * final and set once during construction. Defect queries take a safMode flag; when it is set,
 * counts, indexing and arrays see only defects whose enabled flag is set, kept in their original
 * order.
 */
package com.pelvivan.defsim.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the circuit for simulation or modelling. It contains
 * circuit parameters for different kinds of simulation supported by the system.
 */
public final class Circuit
{
    /**
     * The DOM constructor parses this with parseId as a decimal integer; the XPath constructor
     * truncates a NUMBER result instead.
     */
    public final int id;
    public final String name;
    /**
     * Empty, not null, when the info attribute is missing, so toString can test its length without
     * a null check.
     */
    public final String info;
    /**
     * testValue, blockDiagram and gateSchema come from the tst, block-diagram and gate-schema
     * params; the DOM constructor leaves them null when the param is absent.
     */
    public final String testValue;
    public final String blockDiagram;
    public final String gateSchema;

    /**
     * Built by splitList from comma-separated param values; an absent param gives a zero-length
     * array, not null.
     */
    public final String[] inputs;
    public final String[] outputs;

    /**
     * Both are parsed from octal text, so each must fit a signed byte, -128 to 127 (octal -200 to
     * 177).
     */
    public final byte col, row;

    public final HardwareLibrary library;
    /**
     * Kept in document order; SAF-mode lookups filter this array by each defect's enabled flag and
     * never reorder it.
     */
    public final Defect[]        defects;


    //--------------------------------------------------------------------------
    // I N T E R F A C E
    //--------------------------------------------------------------------------

    /**
     * Converts this circuit into the text description.
     *
     * @return   the text description of this circuit.
     */
    @Override
    public final String toString()
    {
        // Example: name "c17" with info "demo" gives "c17:  demo" with two spaces; with empty info
        // the result is just "c17".
        return name + (
            info.length() != 0 ? ":  " : "") + info;
    }

    /**
     * Returns the display name of this circuit.
     *
     * @return  the display name of this circuit.
     */
    private String getName()
    {
        return name;
    }

    /**
     * Returns the text description of this circuit.
     *
     * @return    the text description of this circuit.
     */
    private String getInfo()
    {
        return info;
    }

    /**
     * Returns the identificator of this circuit.
     *
     * @return     the identificator of this circuit.
     */
    private int getId()
    {
        return id;
    }

    /**
     * Returns the number of inputs for circuits
     *
     * @return   the number of inputs for circuits
     */
    public final int getInputCount()
    {
        return inputs.length;
    }

    /**
     * Returns the number of outputs for circuits
     *
     * @return   the number of outputs for circuits
     */
    public final int getOutputCount()
    {
        return outputs.length;
    }

    /**
     * Returns the name of the circuit's input.
     *
     * @param  index  the index.
     *
     * @return   the name of the circuit's input.
     */
    public final String getInput(int index)
    {
        return inputs[index];
    }

    /**
     * Returns the name of the circuit's output.
     *
     * @param  index  the index.
     *
     * @return   the name of the circuit's output.
     */
    public final String getOutput(int index)
    {
        return outputs[index];
    }

    /**
     * Returns the number of defects supported by this circuit.
     *
     * @return   the number of defects supported by this circuit.
     */
    private int getDefectTotal()
    {
        return defects.length;
    }

    /**
     * Returns the number of defects supported by this circuit. If SAF mode is
     * on, only enabled defects are taken into account.
     *
     * @return     the number of defects supported by this circuit.
     */
    public final int getDefectCount(boolean safMode)
    {
        // Example: 5 defects of which 2 are enabled give 2 in SAF mode and 5 otherwise.
        return safMode ? countSafDefects() : getDefectTotal();
    }

    /**
     * Scans the whole array on each call; nothing is cached.
     */
    private int countSafDefects()
    {
        int n = 0;

        for (int i = 0; i < defects.length; i++)
            if (defects[i].enabled)  ++n;

        return n;
    }

    /**
     * Returns the defect associated with the specified index.
     *
     * @param  index  index of defect.
     *
     * @return  the defect.
     */
    private Defect getDefectAt(int index)
    {
        return defects[index];
    }

    /**
     * Maps a position among enabled defects to the defect itself: j counts enabled defects seen so
     * far and matches when it equals index before the increment. Example: enabled flags false,
     * true, true with index 1 return defects[2]; a negative index, or one equal to or above the
     * enabled count, throws ArrayIndexOutOfBoundsException.
     */
    private Defect getSafDefectAt(int index)
    {
        int i, j;

        for (i = j = 0; i < defects.length; i++)
            if (defects[i].enabled)
                if (j++ == index)  return defects[i];

        throw new ArrayIndexOutOfBoundsException(
            "No SAF defect at index " + index);
    }

    /**
     * Returns the defect associated with the specified index. If SAF mode is on,
     * only enabled defects are taken into account.
     *
     * @param  index  index of defect.
     *
     * @return  the defect.
     */
    public final Defect getDefect(boolean safMode, int index)
    {
        // Both branches count from zero, but in SAF mode index must stay below
        // getDefectCount(true), not the full array length.
        return safMode ? getSafDefectAt(index) : getDefectAt(index);
    }

    private Defect[] getAllDefects()
    {
        return defects;
    }

    private Defect[] getSafDefects()
    {
        // Sized by a first counting scan so the second pass fills it exactly; j advances only on
        // enabled defects.
        Defect[] arr = new Defect[countSafDefects()];

        for (int i = 0, j = 0; i < defects.length; i++)
            if (defects[i].enabled)  arr[j++] = defects[i];

        return arr;
    }

    /**
     * Returns all defects for this circuit, or SAF defects only.
     *
     * @param safMode  defines if SAF mode is on.
     *
     * @return     array of defects.
     */
    public final Defect[] getDefects(boolean safMode)
    {
        // Non-SAF mode returns the circuit's own array, so writing into it changes this circuit;
        // SAF mode builds a new array on every call.
        return safMode ? getSafDefects() : defects;
    }

    /**
     * Returns true if there are enabled (SAF) defects for this circuit.
     *
     * @return     true, if there are enabled defects for this circuit.
     */
    public final boolean hasSafDefects()
    {
        // Stops at the first enabled defect; an empty defect array gives false.
        for (int i = 0; i < defects.length; i++)
            if (defects[i].enabled)  return true;

        return false;
    }

    /**
     * Loads information about all circuits from the circuit repository.
     *
     * @return   array of the circuits.
     *
     * @throws  Exception  if access to repository failed.
     */
    public static Circuit[] loadCircuits() throws Exception
    {
        Circuit[]     circuits;
        NodeList      nodes;
        Document      doc;
        XPath         xpath;


        // The document comes from the CircuitStore singleton; the path circuits/circuit is
        // relative to the document, so it matches circuit elements under a root element named
        // circuits.
        doc    = CircuitStore.getInstance().getDocument();
        xpath  = XPathFactory.newInstance().newXPath();
        nodes  = (NodeList) xpath.evaluate("circuits/circuit",
                             doc, XPathConstants.NODESET);

        // One slot per matched element, in document order; no matches yield an empty array.
        circuits = new Circuit[nodes.getLength()];

        for (int i = 0; i < circuits.length; i++)
        {
            try
            {
                circuits[i] = new Circuit(nodes.item(i));
            }
            catch (Exception e)
            {
                // Any failure aborts the whole load, and the message gets the 1-based position as
                // a prefix, e.g. a fault in the third element reads "Circuit 3: ...".
                throw new Exception("Circuit " + (i+1) + ": " + e.getMessage());
            }
        }

        return circuits;
    }

    /**
     * Creates a new instance of Circuit based on XML definition of circuit,
     * read through XPath expressions.
     *
     * @param xpath     XPath evaluator
     * @param node      the circuit node
     *
     * @throws  Exception  if circuit definition is invalid
     */
    private Circuit(XPath xpath, Node node) throws Exception
    {
        double d;

        // index attribute
        d   = (Double) xpath.evaluate("@id", node, XPathConstants.NUMBER);
        // A missing or non-numeric @id evaluates to NaN, and casting NaN to int gives 0, so no
        // error is raised here.
        id  = (int) d;

        // name and info attribute
        name = xpath.evaluate("@name", node);
        // String evaluation of a missing attribute or param yields an empty string, so the string
        // fields are never null in this constructor.
        info = xpath.evaluate("@info", node);

        //  testValue attribute
        testValue = xpath.evaluate("param[@name='tst']/@value", node);

        // blockDiagram and gateSchema attributes
        blockDiagram = xpath.evaluate("param[@name='block-diagram']/@value", node);
        gateSchema = xpath.evaluate("param[@name='gate-schema']/@value", node);

        // inputs attribute
        String inputStr = xpath.evaluate("param[@name='inputs']/@value", node);
        inputs = Circuit.splitList(inputStr);

        // outputs attribute
        String outputStr = xpath.evaluate("param[@name='outputs']/@value", node);
        outputs = Circuit.splitList(outputStr);

        // col attribute
        String colStr = xpath.evaluate("param[@name='col']/@value", node);
        // An empty or non-octal value makes parseAddress throw, which aborts the constructor.
        col = Circuit.parseAddress(colStr);

        //  row attributes
        String rowStr = xpath.evaluate("param[@name='row']/@value", node);
        row = Circuit.parseAddress(rowStr);

        //  library specification attribute
        String libStr = xpath.evaluate("param[@name='library']/@value", node);
        // An empty or unknown library name makes fromName return null, which the check below
        // rejects.
        this.library = HardwareLibrary.fromName(libStr);

        if (library == null)
        {
            throw new Exception("hardware library of circuit is not specified");
        }

        // defect list
        NodeList defectList = (NodeList)xpath.evaluate("defect", node, XPathConstants.NODESET);
        // Selects only the direct defect children of the circuit node.
        defects = new Defect[defectList.getLength()];

        for (int i = 0; i < defects.length; i++)
        {
            Node defect = defectList.item(i);

            // name attribute
            String  defectName = xpath.evaluate("@name", defect);

            // id attribute
            d   = (Double) xpath.evaluate("@id", defect, XPathConstants.NUMBER);
            int defectId = (int) d;

            // type attribute
            boolean isSaf = false;
            String type;
            // A missing @type evaluates to an empty string, which does not equal SAF, so the
            // defect is created as non-SAF.
            if ((type = xpath.evaluate("@type", defect)) != null)
                isSaf = type.equalsIgnoreCase("SAF");

            // col attribute
            byte colD;
            d   = (Double) xpath.evaluate("@col", defect, XPathConstants.NUMBER);
            // The double is narrowed to byte, so values outside -128..127 wrap, e.g. 200 becomes
            // -56; a missing attribute gives NaN and thus 0.
            colD    = (byte) d;

            // row attribute
            byte rowD;
            d   = (Double) xpath.evaluate("@row", defect, XPathConstants.NUMBER);
            rowD    = (byte) d;

            defects[i] = new Defect(defectId, defectName, isSaf, colD, rowD);
        }
    }

    /**
     * Creates a new instance of Circuit based on XML definition of circuit,
     * read from the DOM attributes and child elements.
     *
     * @param node  node circuit to create from
     *
     * @throws  Exception  if circuit definition is invalid.
     */
    private Circuit(Node node) throws Exception
    {
        NamedNodeMap attribs;
        Node         node2;
        HashMap      parameters;
        ArrayList    defectNodes;
        String       str;

        // Name and id are mandatory and are checked in that order; info is optional.
        attribs  = node.getAttributes();
        node2    = attribs.getNamedItem("name");

        if (node2 == null)
            throw new Exception("Name of circuit is not specified!");

        name = node2.getNodeValue();

        node2 = attribs.getNamedItem("id");

        if (node2 == null)
            throw new Exception("Index of circuit is not specified!");

        // Unlike col and row, the id is read as decimal.
        id  = Circuit.parseId(node2.getNodeValue());

        node2 = attribs.getNamedItem("info");
        // A missing info attribute becomes an empty string so toString can test its length.
        info  = node2 == null ? "" : node2.getNodeValue();

        parameters  = new HashMap();
        defectNodes = new ArrayList();

        // Walks direct children only; text, comment and other non-element nodes are skipped, and
        // elements named other than param or defect are ignored.
        for (node2 = node.getFirstChild(); node2 != null; node2 =
                node2.getNextSibling())
        {
            if (node2.getNodeType() == Node.ELEMENT_NODE)
            {
                String nodeName;

                nodeName = node2.getNodeName();

                // Params go into the map at once, with the first name winning; defect nodes are
                // held back until the circuit's own fields have been parsed.
                if (nodeName.equals("param"))
                    Circuit.putParameter(parameters, node2);
                else if (nodeName.equals("defect"))  defectNodes.add(node2);
            }
        }

        str     = (String) parameters.get("inputs");
        // A missing param becomes an empty string, which splitList turns into a zero-length array.
        inputs  = Circuit.splitList(str == null ? "" : str);

        str      = (String) parameters.get("outputs");
        outputs  = Circuit.splitList(str == null ? "" : str);

        // parse TST value
        testValue = (String) parameters.get("tst");

        // parse block-diagram value
        blockDiagram = (String) parameters.get("block-diagram");
        // testValue, blockDiagram and gateSchema may each be null here when their param is absent.
        gateSchema = (String) parameters.get("gate-schema");


        String colStr = (String) parameters.get("col");
        String rowStr = (String) parameters.get("row");

        // This message covers only the case where both are missing; a single missing value reaches
        // parseAddress as null, which Byte.parseByte rejects, so it is reported as an invalid
        // address.
        if (rowStr == null && colStr == null)
            throw new Exception("col/row of circuit is absent");

        // Octal text, e.g. col "12" gives 10 and row "7" gives 7.
        col = Circuit.parseAddress(colStr);
        row = Circuit.parseAddress(rowStr);

        //  library specification attribute
        str = (String) parameters.get("library");

        if (str == null)
        {
            throw new Exception("hardware library of circuit is not specified");
        }

        // The name must match exactly, including case, so "C17" is accepted but "c17" produces the
        // incorrect-library error below.
        library = HardwareLibrary.fromName(str);

        if (library == null)
        {
            throw new Exception("hardware library of circuit is incorrect: " + str);
        }

        // retrieve defect list
        defects = new Defect[defectNodes.size()];

        for (int i = 0; i < defects.length; i++)
        {
            // The node, attribs and node2 variables are reused for each defect element, since the
            // circuit node is not read again.
            node      = (Node) defectNodes.get(i);
            attribs   = node.getAttributes();
            node2     = attribs.getNamedItem("name");

            if (node2 == null)
                throw new Exception("defect without name supplied!");

            str   = node2.getNodeValue();
            Node idNode = attribs.getNamedItem("id");

            if (idNode == null)
                throw new Exception("defect without ID supplied!");

            node2 = attribs.getNamedItem("type");

            boolean safFlag = false;
            if (node2 != null)
            {
                // The type attribute is optional; only a case-insensitive "SAF", such as "saf",
                // sets the flag.
                safFlag = node2.getNodeValue().equalsIgnoreCase("SAF");
            }


            Node rowNode = attribs.getNamedItem("row");
            Node colNode = attribs.getNamedItem("col");

            if (rowNode == null || colNode == null)
                throw new Exception("col/row of defect is absent");

            // The defect's id is parsed as decimal and its col and row as octal, the same rules as
            // for the circuit's own fields.
            defects[i] = new Defect(Circuit.parseId(idNode.getNodeValue()),
                                    str, safFlag,
                                    Circuit.parseAddress(colNode.getNodeValue()),
                                    Circuit.parseAddress(rowNode.getNodeValue())
                                   );
        }
    }

    /**
     * Splits given string by ',' separator.
     */
    private static String[] splitList(String str)
    {
        StringTokenizer tokenizer;
        String[]        arr;

        // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives [a, b], "a, b"
        // gives [a, " b"] and an empty string gives a zero-length array.
        tokenizer  = new StringTokenizer(str, ",");
        arr        = new String[tokenizer.countTokens()];

        // countTokens sized the array, so this loop fills every slot.
        for (int i = 0; tokenizer.hasMoreTokens(); i++)
            arr[i] =   tokenizer.nextToken();

        return arr;
    }

    /**
     * Stores a name/value parameter node in the map; the first occurrence of a
     * name wins.
     */
    private static void putParameter(HashMap parameters, Node node)
        throws Exception
    {
        NamedNodeMap attribs;
        Node         nameNode;
        String       paramName;

        attribs  = node.getAttributes();
        nameNode = attribs.getNamedItem("name");

        if (nameNode == null)
            throw new Exception("parameter without name supplied!");

        paramName = nameNode.getNodeValue();

        // A repeated name returns before its value is checked, so a later duplicate without a
        // value does not throw.
        if (parameters.containsKey(paramName))  return;

        Node valueNode = attribs.getNamedItem("value");

        // Only a first occurrence that has no value aborts the circuit.
        if (valueNode == null)
            throw new Exception("defect without value supplied: " + nameNode);

        parameters.put(paramName, valueNode.getNodeValue());
    }

    /**
     * Parses ID string and returns ID number.
     */
    private static int parseId(String idStr) throws Exception
    {
        try
        {
            // Decimal parsing: "007" gives 7, while "7a" or null throws and is rethrown with the
            // raw text in the message.
            return Integer.parseInt(idStr);
        }
        catch (NumberFormatException e)
        {
            throw new Exception("Invalid circuit/defect ID supplied: " + idStr);
        }
    }

    /**
     * Parses an octal col/row address string and returns the address.
     */
    private static byte parseAddress(String addrStr) throws Exception
    {
        try
        {
            // Radix 8: "17" gives 15, "177" gives 127 and "-200" gives -128; "200" (128) or "8"
            // throws and is rethrown with the raw text.
            return Byte.parseByte(addrStr, 8);
        }
        catch (NumberFormatException e)
        {
            throw new Exception("Invalid col/row addresses supplied: " + addrStr);
        }
    }
}
