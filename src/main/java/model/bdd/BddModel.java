/*
 * Loads, holds and writes a structural BDD model of a circuit. Loading reads a STAT# line and a
 * MODE# line first, sizes the arrays and name tables from the STAT# counts, and then reads VAR#
 * and GRP# records. Each record is checked and filed into vars by its own index, and also into
 * inputs or outputs when flagged. After the input ends, the per-kind read counters must match the
 * declared counts. The copy constructor builds fresh Variable and GraphVariable objects and
 * repoints inputs and outputs at them. Node lookups walk the graphs of the GraphVariable entries
 * in vars.
 */
package model.bdd;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import model.base.LineParseException;
import model.base.SettingReader;
import model.base.VariableException;

 /**
  * <font color="#CC3300"> Represents the BDD model of the circuit under test.
  * Contains information about all the BDD graphs participating in the model. 
  * Gives access to all the nodes and variables of the model and their
  * sub-properties. Includes getters for all the fields of Node and Variable
  * classes</font>
  *
  */
        
public class BddModel {

// fields that belong to the model
// Statistics
    protected int nodeCount, varCount, groupCount, inputCount, constraintCount, outputCount,
                nodesRead, varsRead, groupsRead, inputsRead, constraintsRead, outputsRead;

// Variables
// We have the flat vars array that contains all the variables in the order of their indices
    protected Variable[] vars, inputs, outputs;

// Hashtables: for quick access to model's variables by their names
    protected Hashtable varsByName, inputsByName, outputsByName;
    
    
    // === constructors ===
    
    public BddModel() {
        // With every count at zero, allocate leaves all arrays empty, so the getters work on an
        // empty model.
        groupCount = nodeCount = varCount = inputCount = outputCount = constraintCount = 0;
        allocate();
    }

    /**
     * The Reader, File and URL constructors differ only in how the SettingReader is built; load
     * does all the parsing and count checks.
     */
    public BddModel(Reader s) throws LineParseException, IOException  {
        load(new SettingReader(s));
    }

    public BddModel(File f) throws LineParseException, IOException {
        load(new SettingReader(f));
    }

    public BddModel(URL u) throws LineParseException, IOException {
        load(new SettingReader(u));
    }

    /**
     * Counters are copied as they are, so a copy of a loaded model also holds matching read and
     * declared counts.
     */
    public BddModel(BddModel model) {
        nodeCount = model.nodeCount;
        varCount  = model.varCount;
        groupCount   = model.groupCount;
        inputCount   = model.inputCount;
        constraintCount = model.constraintCount;
        outputCount  = model.outputCount;

        nodesRead = model.nodesRead;
        varsRead= model.varsRead;
        groupsRead = model.groupsRead;
        inputsRead = model.inputsRead;
        constraintsRead = model.constraintsRead;
        outputsRead = model.outputsRead;

        vars = new Variable[model.vars.length];
        // Each table gets about twice the source table's size plus one as capacity, leaving
        // Hashtable room before it has to rehash.
        varsByName = new Hashtable(model.varsByName.size()*2+1);
        for (int i=0;i<model.vars.length;i++) {
            if (model.vars[i] instanceof GraphVariable) {
                vars[i] = new GraphVariable((GraphVariable) model.vars[i]);
            } else {
                vars[i] = new Variable(model.vars[i]);
            }
            varsByName.put(vars[i].label,vars[i]);
        }
        
        inputs = new Variable[model.inputs.length];
        inputsByName = new Hashtable(model.inputsByName.size()*2+1);
        for (int i=0;i<inputs.length;i++) {
            // The input is looked up in the new vars by its index, so inputs and vars share the
            // copied object rather than the source model's variable; outputs below are rebuilt the
            // same way.
            inputs[i] = vars[model.inputs[i].index];
            inputsByName.put(inputs[i].label,inputs[i]);
        }

        outputs = new Variable[model.outputs.length];
        outputsByName = new Hashtable(model.outputsByName.size()*2+1);
        for (int i=0;i<outputs.length;i++) {
            outputs[i] = vars[model.outputs[i].index];
            outputsByName.put(outputs[i].label,outputs[i]);
        }
    }

    // === public query and data manipulation methods === 
    
    public final void writeTo(OutputStream os) {
        // The PrintWriter is made with auto-flush, so each println in writeModel is pushed to the
        // stream without closing it.
        writeModel(new PrintWriter(os,true));
    }
    
    public String toString() {
        StringWriter swr = new StringWriter();
        // Builds the same text as writeTo but gathers it in memory.
        writeModel(new PrintWriter(swr));
        return swr.toString();
    }
    
    // === public getters ===
    
    public final int getNodeCount() { return nodeCount; }
    public final int getVarCount() { return varCount; }
    public final int getGroupCount() { return groupCount; }
    public final int getInputCount() { return inputCount; }
    public final int getOutputCount() { return outputCount; }
    public final int getConstraintCount() { return constraintCount; }

    /**
     * Finds the graph by its graph index, then scans its nodes for one whose relativeIndex equals
     * nindex; null if either search fails.
     */
    public final String getLabel(int gindex, int nindex) { 
        Graph g;
        if ((g=findGraph(gindex)) == null) { return null; }
        
        for (int i=0;i<g.nodes.length;i++) {
            if (g.nodes[i].relativeIndex == nindex) {
                return g.nodes[i].label;
            }
        }
        return null;
    }
    
    public final String getNodeLabel(int nindex) { 
        Node n;
        // nindex here is an absolute node index across all graphs, unlike getLabel.
        if ((n=findGraphEntry(nindex)) == null) { return null; }
        return n.label;
    }

    /**
     * No range check: an index outside 0..varCount-1 throws ArrayIndexOutOfBoundsException.
     */
    public final String getVarName(int varIndex) { return vars[varIndex].label; }
    
    public final int getVarIndex(String name) throws VariableException { 
        try {
            // An unknown name makes get return null, and reading .index then throws the
            // NullPointerException that is turned into a VariableException; a null name also ends
            // up there, because Hashtable.get rejects null keys.
            return ((Variable) varsByName.get(name)).index;
        } catch (NullPointerException e) {
            throw new VariableException("No such variable:"+name);
        }
    }

    public final int getInputIndex(String name) throws VariableException {     
        try {
            return ((Variable) inputsByName.get(name)).index;
        } catch (NullPointerException e) {
            throw new VariableException("No such input:"+name);
        }
    }

    public final int getOutputIndex(String name) throws VariableException {
        try {
            return ((Variable) outputsByName.get(name)).index;
        } catch (NullPointerException e) {
            throw new VariableException("No such output:"+name);
        }
    }
    
    /**
     * Indices come back in the order the inputs were read, which need not be ascending.
     */
    public final int[] getInputIndices() {
        int[] retval = new int[inputs.length];
        for (int i=0;i<inputs.length;i++) { retval[i] = inputs[i].index; }
        return retval;
    }

    public final int[] getOutputIndices() {
        int[] retval = new int[outputs.length];
        for (int i=0;i<outputs.length;i++) { retval[i] = outputs[i].index; }
        return retval;
    }
    
    public final boolean isValue(int varIndex) { return vars[varIndex].value; }
    public final boolean isInput(int varIndex) { return vars[varIndex].input; }
    public final boolean isOutput(int varIndex) { return vars[varIndex].output; }
    public final boolean isConstant(int varIndex) { return vars[varIndex].constant; }
    public final boolean isDelay(int varIndex) { return vars[varIndex].delayed; }
    public final boolean isGraph(int varIndex) { return (vars[varIndex] instanceof GraphVariable); }

    /**
     * The change is made through forceValue on the variable object, which inputs and outputs share
     * with vars.
     */
    public final void setValue(int varIndex, boolean value) { vars[varIndex].forceValue(value); }

    /**
     * Every variable gets the whole vars array, so all slots must be filled before this is called.
     */
    public final void validate() throws VariableException {
        for (int i=0;i<vars.length;i++) {
            vars[i].resolveDependencies(vars);
        }
    }
   
    // === public utilities ===
    
    public final Variable getVar(int index) {
        return vars[index];
    }
    
    // === protected helpers ===
    
    protected final Graph findGraph(int gindex) {
        Graph g;
        for (int i=0;i<vars.length;i++) {
            if (vars[i] instanceof GraphVariable) {
                g = ((GraphVariable) vars[i]).graph;
                if (g.index == gindex) { return g; }
            }
        }
        return null;
    }
    
    /**
     * Only the first graph whose start..end range covers nindex is searched. Example: nindex 5 in
     * a graph spanning 3..7 returns that graph's node with absoluteIndex 5, or null if it has
     * none, without trying later graphs.
     */
    protected final Node findGraphEntry(int nindex) {
        Graph g;
        for (int i=0;i<vars.length;i++) {
            if (vars[i] instanceof GraphVariable) {
                g = ((GraphVariable) vars[i]).graph;
                if (nindex >= g.getStart() && nindex <= g.getEnd()) {
                    for (int j=0;j<g.nodes.length;j++) {
                        if (g.nodes[j].absoluteIndex == nindex) {
                            return g.nodes[j];
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }
    
    // === private stuff ===
    
    private void allocate() {
        // Sizes come from the current counts, so readHeader must set them first. The read counters
        // are reset here because addVariable fills the arrays at those positions.
        vars = new Variable[varCount];
        inputs = new Variable[inputCount];
        outputs = new Variable[outputCount];
        
        varsByName = new Hashtable(varCount*2+1);
        inputsByName = new Hashtable(inputCount*2+1);
        outputsByName = new Hashtable(outputCount*2+1);
        
        groupsRead = varsRead = nodesRead = outputsRead = constraintsRead = inputsRead=0;
    }
    
    private void load(SettingReader reader) throws LineParseException, IOException {
        try {
            // The header comes first because allocate needs its counts.
            readHeader(reader);
            allocate();
            readVariables(reader);
        } catch (LineParseException e) {
            // Parse errors are rethrown with the reader's current line number added. The reader is
            // closed whether or not parsing succeeds.
            throw new LineParseException(reader.getLineNumber(),e.getMessage());
        } finally {
            reader.close();
        }
        
        // Catches records that were missing or cut short. Example: STAT# declares 3 Inps but only
        // 2 input variables were read, so inputsRead 2 != 3 and the load fails, listing what was
        // actually read.
        if (nodesRead != nodeCount || 
            varsRead != varCount || 
            groupsRead != groupCount || 
            inputsRead != inputCount || 
            constraintsRead != constraintCount || 
            outputsRead != outputCount) {
            
            throw new LineParseException("Model is not complete ("+nodesRead+" Nods, "+varsRead+" Vars, "+
                                         groupsRead+" Grps, "+inputsRead+" Inps, "+constraintsRead+" Cons, "+outputsRead+" Outs)");
        }
    }
    
    private void readHeader(SettingReader reader) throws LineParseException, IOException  {
        String line1,line2;        
        // Exactly the first two lines are taken as the header; a file shorter than two lines fails
        // at once.
        line1 = reader.readLine(); line2 = reader.readLine();
        if (line1 == null || line2 == null) { throw new LineParseException("STAT# or MODE# statements are missing"); }
        
        // the two header lines may come in either order
        if (line1.startsWith("MODE#")) {String tmp = line1; line1 = line2; line2 = tmp;}
        // Both markers need a space after the #, and the value is whatever follows the first '#',
        // trimmed.
        if (line1.startsWith("STAT# ")) {
            parseStats(line1.substring(line1.indexOf('#')+1).trim());
        } else {
            throw new LineParseException("STAT# is missing");
        }
        if (line2.startsWith("MODE# ")) {
            checkMode(line2.substring(line2.indexOf('#')+1).trim());
        } else {
            throw new LineParseException("MODE# is missing");
        }
    }
    
    /**
     * Expects exactly six comma-separated tokens of the form "number unit". Example: "12 Nods, 5
     * Vars, 2 Grps, 2 Inps, 0 Cons, 1 Outs".
     */
    private void parseStats(String ln) throws LineParseException {
        StringTokenizer tok = new StringTokenizer(ln,",");
        // Presetting every count to -1 is how a missing unit is detected at the end. Since there
        // must be exactly six tokens, a repeated unit leaves another one unset and fails the same
        // way.
        groupCount = varCount = nodeCount = outputCount = constraintCount = inputCount = -1;
        if (tok.countTokens() != 6) { throw new LineParseException("some values in STAT# are missing or duplicate"); }
        int num,pos;
        String numText,tk,unit;
        while (tok.hasMoreTokens()) {
            tk=tok.nextToken().trim();
            if ((pos=tk.indexOf(' ')) <0) { throw new LineParseException("invalid token in STAT#: "+tk); }
            numText=tk.substring(0,pos).trim(); unit=tk.substring(pos).trim();
            try {
                num=Integer.parseInt(numText);
            } catch (NumberFormatException e) { throw new LineParseException("can't recognize number value in STAT# token: "+tk); }
            // Unit names ignore case. A token with an unknown unit is skipped without error, but
            // then one of the six counts stays -1.
            if (unit.equalsIgnoreCase("Nods")) { nodeCount=num; }
            else if (unit.equalsIgnoreCase("Grps")) { groupCount=num; }
            else if (unit.equalsIgnoreCase("Inps")) { inputCount=num; }
            else if (unit.equalsIgnoreCase("Cons")) { constraintCount=num; }
            else if (unit.equalsIgnoreCase("Outs")) { outputCount=num; }
            else if (unit.equalsIgnoreCase("Vars")) { varCount=num; }
        }
        // A negative number given in the line is rejected here as well.
        if (nodeCount < 0 || varCount<0 || groupCount<0 || inputCount<0 || constraintCount<0 || outputCount<0) {
            throw new LineParseException("STAT# line is not complete");
        }
    }
    
    private static void checkMode(String ln) throws LineParseException {
        if (!ln.equalsIgnoreCase("STRUCTURAL")) {
            throw new LineParseException("Invalid #MODE: "+ln+". Only STRUCTURAL mode is supported");
        }
    }
    
    /**
     * A VAR# line starts a pending variable. A following GRP# line reads that variable's graph
     * from the same reader and turns it into a GraphVariable. A VAR# with no GRP# is added as a
     * plain variable when the next VAR# or the end of input is reached. Lines starting with
     * anything else are ignored.
     */
    private void readVariables(SettingReader reader) throws LineParseException, IOException {
        String s;
        Variable cvar=null;
        while ((s=reader.readLine()) != null) {
            if (s.startsWith("VAR#")) {
                if (cvar != null) { addVariable(cvar); }
                cvar=new Variable(s);
            } else if (s.startsWith("GRP#")) {
                if (cvar == null) { throw new LineParseException("GRP# without VAR#"); }
                Graph g;
                try {
                    g=new Graph(s,reader);
                } catch (LineParseException e) { throw new LineParseException("VAR# "+cvar.index +
                                                            ": error while reading variable graph: "+e.getMessage()); }
                
                GraphVariable gv = new GraphVariable(cvar,g);
                // Clearing cvar means a second GRP# after the same VAR# fails as "GRP# without
                // VAR#".
                try { addVariable(gv); cvar=null; }
                catch (LineParseException e) { throw new LineParseException("VAR# "+gv.index +
                                                            ": error while adding variable to model: "+e.getMessage()); }
            }
        }
        try {
            if (cvar != null) { addVariable(cvar); }
        } catch (LineParseException e) { throw new LineParseException("VAR# "+cvar.index +
                                                    ": error while adding variable to model: "+e.getMessage()); }
    }

    /**
     * Enforces the flag rules. A graph variable may not be input or constant. A constant may not
     * be input, output or delayed. An input may not be delayed or output.
     */
    private void addVariable(Variable var) throws LineParseException {
        if (var instanceof GraphVariable) {
            if (var.input || var.constant)  { throw new LineParseException("graph variables cannot be input- or constant- type"); }
            // Node and group counters grow only for graph variables, by the size of their graph.
            nodesRead += ((GraphVariable)var).getGraphSize();
            groupsRead++;
        }
        
        if (var.constant && (var.input || var.output || var.delayed)) { throw new LineParseException("constant variables cannot be input-, output- or delay-type"); }
        if (var.input && (var.delayed || var.output)) { throw new LineParseException("input variables cannot have 'delay' or 'output' flags"); }
        
        if (var.input) {
            // The inputs array was sized from the STAT# Inps count, so an extra input is reported
            // instead of overflowing; outputs are checked the same way.
            if (inputsRead >= inputs.length) { throw new LineParseException("extra input variable: "+var.label); }
            inputs[inputsRead++] = var;
            // Hashtable.put returns the entry it replaces, so a non-null result means the name was
            // already used by an input.
            if (inputsByName.put(var.label,var) != null) { throw new LineParseException("duplicate input name:"+var.label); }
        }
        if (var.output) {
            if (outputsRead >= outputs.length) { throw new LineParseException("extra output variable: "+var.label); }
            outputs[outputsRead++] = var;
            if (outputsByName.put(var.label,var) != null) { throw new LineParseException("duplicate output name:"+var.label); }
        }
        if (var.constant) { constraintsRead++; }
        
        // The index must be a free slot in 0..varCount-1. This runs after the input and output
        // tables are updated, so a failure here leaves them changed; the exception aborts the load
        // anyway.
        if (var.index < 0 || var.index >= vars.length) { throw new LineParseException("invalid index of variable "+var.label); }
        if (vars[var.index] != null) { throw new LineParseException("duplicate variable index:"+var.index); }
        vars[var.index] = var;
        // A repeated name across different indices is not checked: the later variable replaces the
        // earlier one in the name lookup.
        varsByName.put(var.label,var);
        varsRead++;
    }
    
    /**
     * Writes the header in the layout readHeader and parseStats accept, then each variable's text
     * in index order 0..varCount-1.
     */
    private void writeModel(PrintWriter os) {
        os.print("STAT#    ");
        os.print(nodeCount);
        os.print(" Nods,  ");
        os.print(varCount);
        os.print(" Vars,  ");
        os.print(groupCount);
        os.print(" Grps,  ");
        os.print(inputCount);
        os.print(" Inps,  ");
        os.print(constraintCount);
        os.print(" Cons,  ");
        os.print(outputCount);
        os.print(" Outs\n\n");
        os.println("MODE#    STRUCTURAL\n\n");
        for (int i=0;i<varCount;i++) { os.println(vars[i].toString()); }
    }
    
}
