/*
 * Describes one circuit read from the XML document that CircuitParser supplies: its name, id, port
 * names, resource paths, module address, simulator type and defect list. loadAll walks the
 * circuits/circuit elements and builds one Circuit per element through the private constructor.
 * The constructor reads attributes first, then the param and defect child elements, and throws on
 * any missing or malformed value. After construction every field is final, and the accessors only
 * read or filter them. Defects with the saf flag set count as stuck-at defects, and the
 * safOnly variants of the counting and lookup methods filter on that flag.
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
 * Class Circuit represents the single circuit.
 */
public final class Circuit {

    // file id
    public final int id;
    // name of the circuit
    public final String name;
    // additional info about circuit
    public final String info;
    // TST file path
    public final String tst;
    // circuit block diagram image path
    public final String blockDiagram;
    // circuit gate schema image path
    public final String gateSchema;
    // names of all inpurs
    public final String[] inputs;
    // names of all outputs
    public final String[] outputs;
    // board/circuit position in device/module address space
    public final byte col, row;
    // hardware/software simulator name
    public final SimulatorType library;

    // all defects fo the circuit
    public final Defect[] defects;

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        // Appends the info after a colon only when it is non-empty; e.g. name "c17" with info
        // "demo" gives "c17:  demo", and with empty info just "c17".
        return name + ((info.length() != 0) ? ":  " + info : "");
    }

    /**
     * Gets the name of the circuit.
     *
     * @return
     * @post $ret != null
     */
    private String getName() {
        return name;
    }

    /**
     * Returns the info on the circuit.
     *
     * @return
     * @post $ret != null
     */
    private String getInfo() {
        return info;
    }

    /**
     * Gets the circuit file ID.
     *
     * @return
     */
    private int getId() {
        return id;
    }

    /**
     * Returns the number of input ports in the circuit.
     *
     * @return
     */
    public final int getInputCount() {
        return inputs.length;
    }

    /**
     * Returns the number of output ports in the circuit.
     *
     * @return
     */
    public final int getOutputCount() {
        return outputs.length;
    }

    /**
     * Gets the name of particular input (with given index) port in the circuit.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < getInputCount()
     * @post $ret != null
     */
    public final String getInput(int index) {
        return inputs[index];
    }

    /**
     * Gets the name of particular output (with given index) port in the circuit.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < getOutputCount()
     * @post $ret != null
     */
    public final String getOutput(int index) {
        return outputs[index];
    }

    /**
     * Returns the total number of defects in circuit specification.
     *
     * @return
     */
    private int getTotalDefectCount() {
        return defects.length;
    }

    /**
     * Gets the number of stuck-at defects in circuit specification.
     *
     * @return
     */
    private int getSafDefectCount() {
        int n = 0;
        for (int i = 0; i < defects.length; i++) {
            // The saf flag is what marks a stuck-at defect here; the constructor sets it when
            // the defect's type attribute equals SAF.
            if (defects[i].saf) {
                n++;
            }
        }
        return n;
    }

    /**
     * Gets the defect with particular index in circuit specification.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < cntTotal
     * @post $ret != null
     */
    private Defect getDefectAt(int index) {
        return defects[index];
    }

    /**
     * Gets the stuck-at defect with particular index in circuit specification.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < getSafDefectCount()
     * @post $ret != null
     */
    private Defect findSafDefect(int index) {
        // c counts only the stuck-at defects seen so far; with defects [plain, SAF, SAF], index 0
        // returns the second element and index 1 the third.
        int c = 0;
        for (int i = 0; i < defects.length; i++) {
            if (defects[i].saf) {
                if (c++ == index) {
                    return defects[i];
                }
            }
        }
        // Reached when index is negative or not below the number of stuck-at defects.
        throw new ArrayIndexOutOfBoundsException("No SAF defect at index " + index);
    }

    /**
     * Gets a defect with particular index, from among either all defects or only stuck-at defects.
     *
     * @param safOnly
     * @param index
     * @return
     * @pre (!safOnly) ? (idx >= 0 && idx < getTotalDefectCount()) : (idx >= 0 && idx < getSafDefectCount())
     * @post $ret != null
     */
    public final Defect getDefect(boolean safOnly, int index) {
        // With safOnly the index counts stuck-at defects only; otherwise it is a position in the
        // full defect array.
        return safOnly ? findSafDefect(index) : getDefectAt(index);
    }

    /**
     * Lists all defects, specified for the circuit.
     *
     * @return
     * @post $ret != null
     */
    private Defect[] getAllDefects() {
        // Returns the field itself, not a copy, so changes made through the returned array show up
        // in this circuit.
        return defects;
    }

    /**
     * Lists only stuck-at defects for circuit.
     *
     * @return
     * @post $ret != null
     */
    private Defect[] getSafDefects() {
        // Counts first to size the array exactly, then fills it in a second pass in the original
        // order; m is the next free slot.
        Defect[] ret = new Defect[getSafDefectCount()];
        for (int i = 0, m = 0; i < defects.length; i++) {
            if (defects[i].saf) {
                ret[m++] = defects[i];
            }
        }
        return ret;
    }

    /**
     * Lists defects, specific for the circuit.
     *
     * @param safOnly
     * @return
     * @post $ret != null
     */
    public final Defect[] getDefects(boolean safOnly) {
        return (safOnly ? getSafDefects() : getAllDefects());
    }

    /**
     * Returns whether the circuit has stack-at defects.
     *
     * @return
     */
    public final boolean hasSafDefects() {
        for (int i = 0; i < defects.length; i++) {
            if (defects[i].saf) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the number of defects of the circuit.
     *
     * @param safOnly
     * @return
     * @post $ret >= 0
     */
    public final int getDefectCount(boolean safOnly) {
        return safOnly ? getSafDefectCount() : getTotalDefectCount();
    }

    /**
     * Collects all circuits, known in the program.
     *
     * @return
     * @throws Exception
     * @post $ret != null
     */
    public static Circuit[] loadAll() throws Exception {
        // Circuits come from the document held by the CircuitParser singleton; this method adds no
        // caching, so each call builds new Circuit objects.
        Document doc = CircuitParser.getInstance().getDocument();

        XPath xpath = XPathFactory.newInstance().newXPath();

        // Relative path from the document node, so only circuit elements directly under a root
        // circuits element match.
        NodeList nlCircuits = (NodeList) xpath
                .evaluate("circuits/circuit", doc, XPathConstants.NODESET);

        Circuit[] ret = new Circuit[nlCircuits.getLength()];
        for (int i = 0; i < ret.length; i++) {
            try {
                ret[i] = new Circuit(nlCircuits.item(i));
            } catch (Exception e) {
                // Keeps only the message of the original exception, prefixed with the 1-based
                // position of the circuit element; e.g. a failure in the third element reads
                // "Circuit 3: ...".
                throw new Exception("Circuit " + (i + 1) + ": " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Circuit constructor.
     *
     * @param xCircuit
     * @throws Exception
     * @pre xCircuit != null
     */
    private Circuit(Node xCircuit) throws Exception {
        {
            // name and id attributes are required and checked in that order; info is optional and
            // defaults to an empty string.
            NamedNodeMap nnm = xCircuit.getAttributes();

            Node xName = nnm.getNamedItem("name");
            if (xName == null) {
                throw new Exception("Name of circuit is not specified!");
            }
            name = xName.getNodeValue();

            Node xId = nnm.getNamedItem("id");
            if (xId == null) {
                throw new Exception("Index of circuit is not specified!");
            }

            // Non-numeric ids are turned into an Exception by parseId.
            id = parseId(xId.getNodeValue());

            Node xInfo = nnm.getNamedItem("info");
            info = (xInfo == null) ? "" : xInfo.getNodeValue();

            // retreive params
            HashMap map = new HashMap();
            ArrayList lstDefect = new ArrayList();
            // Only element children are looked at; text and comment nodes are skipped, and element
            // names other than param and defect are ignored.
            for (Node x = xCircuit.getFirstChild(); x != null; x = x.getNextSibling()) {
                if (x.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                String sName = x.getNodeName();
                if (sName.equals("param")) {
                    // For a repeated param name the first value wins, because storeParam returns
                    // early for names already in the map.
                    storeParam(map, x);
                } else if (sName.equals("defect")) {
                    // Defect elements are only collected here and parsed after all params have
                    // been read.
                    lstDefect.add(x);
                }
            }
            // get port names
            String sInputs = (String) map.get("inputs");
            // A missing inputs or outputs param gives an empty port array rather than null, so the
            // count methods return 0.
            inputs = splitList(sInputs != null ? sInputs : "");
            String sOutputs = (String) map.get("outputs");
            outputs = splitList(sOutputs != null ? sOutputs : "");

            // get paths to resources
            tst = (String) map.get("tst");
            // Resource paths stay null when their params are absent; tst is handled the same way.
            blockDiagram = (String) map.get("block-diagram");
            gateSchema = (String) map.get("gate-schema");

            // get address in module
            String sCol = (String) map.get("col");
            String sRow = (String) map.get("row");
            // Only the case with both col and row missing raises this message; a single missing
            // one goes on to parseAddress as null, which Byte.parseByte rejects with a
            // NumberFormatException that parseAddress reports as an invalid address.
            if (sRow == null) {
                if (sCol == null) {
                    throw new Exception("col/row of circuit is absent");
                }
            }
            // Both addresses are read as octal bytes by parseAddress.
            col = parseAddress(sCol);
            row = parseAddress(sRow);

            // get shared library
            String slib = (String) map.get("library");
            if (slib == null) {
                throw new Exception("hardware library of circuit is not specified");
            }
            // A null result from fromName is reported as an incorrect library together with the
            // given name.
            library = SimulatorType.fromName(slib);
            if (library == null) {
                throw new Exception("hardware library of circuit is incorrect: " + slib);
            }

            // get defects
            defects = new Defect[lstDefect.size()];
            for (int i = 0; i < defects.length; i++) {
                // The xCircuit parameter and the nnm, xName and xId locals are reused for each
                // defect element.
                xCircuit = (Node) lstDefect.get(i);
                nnm = xCircuit.getAttributes();

                xName = nnm.getNamedItem("name");
                if (xName == null) {
                    throw new Exception("defect without name supplied!");
                }

                xId = nnm.getNamedItem("id");
                if (xId == null) {
                    throw new Exception("defect without ID supplied!");
                }

                Node xType = nnm.getNamedItem("type");
                // type is optional; any value other than SAF, compared ignoring case, leaves
                // saf false.
                boolean saf = false;
                if (xType != null) {
                    if (xType.getNodeValue().equalsIgnoreCase("SAF")) {
                        saf = true;
                    }
                }

                Node xCol = nnm.getNamedItem("col");
                Node xRow = nnm.getNamedItem("row");

                // Both col and row are needed, so the message is raised when either is missing.
                if (xCol == null || xRow == null) {
                    throw new Exception("col/row of defect is absent");
                }

                // Defect ids go through parseId and addresses through parseAddress, so the same
                // decimal and octal rules apply as for the circuit itself.
                defects[i] = new Defect(parseId(xId.getNodeValue()), xName.getNodeValue(), saf, parseAddress(xCol.getNodeValue()), parseAddress(xRow.getNodeValue()));
            }
        }
    }

    /**
     * Splits comma-separated list of names to array.
     *
     * @param list
     * @return
     * @pre list != null
     * @post $ret != null
     */
    private static String[] splitList(String list) {
        // StringTokenizer skips empty tokens and trims nothing; e.g. "a,,b " gives ["a", "b "],
        // and an empty string gives an empty array.
        StringTokenizer stk = new StringTokenizer(list, ",");
        String[] ret = new String[stk.countTokens()];
        for (int i = 0; stk.hasMoreTokens(); i++) {
            ret[i] = stk.nextToken();
        }
        return ret;
    }

    /**
     * Stores the parameter defined for the circuit.
     *
     * @param map
     * @param param
     * @throws Exception
     */
    private static void storeParam(HashMap map, Node param) throws Exception {
        NamedNodeMap attr = param.getAttributes();
        Node xName = attr.getNamedItem("name");

        if (xName == null) {
            throw new Exception("parameter without name supplied!");
        }

        // Returns before the value is checked, so a later duplicate param without a value is not
        // an error.
        if (map.containsKey(xName.getNodeValue())) {
            return;
        }

        Node xValue = attr.getNamedItem("value");
        if (xValue == null) {
            throw new Exception("defect without value supplied: " + xName);
        }

        map.put(xName.getNodeValue(), xValue.getNodeValue());
    }

    /**
     * Retreives the ID from string.
     *
     * @param s
     * @return
     * @throws Exception
     * @pre s != null
     */
    private static int parseId(String s) throws Exception {
        try {
            // Decimal parse; e.g. "12" gives 12, while "0x1" or "" is reported as an invalid ID.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Exception("Invalid circuit/defect ID supplied: " + s);
        }
    }

    /**
     * Parses the col/row address from string.
     *
     * @param s
     * @return
     * @throws Exception
     * @pre s != null
     */
    private static byte parseAddress(String s) throws Exception {
        try {
            // Radix 8: "17" gives 15, digits 8 and 9 are rejected, and values above 177 octal
            // (127) do not fit a byte and are rejected too.
            return Byte.parseByte(s, 8);
        } catch (NumberFormatException e) {
            throw new Exception("Invalid col/row addresses supplied: " + s);
        }
    }
}
