/*
 * Example for the model.bdd library: loads the structural BDD of y = a AND b OR c, applies three
 * test vectors and injects a stuck-at fault at every node in turn through FaultBddModel. A fault
 * is detected by a vector when the output differs from the fault-free one.
 */
package model.bdd.example;

import java.io.StringReader;

import model.base.BitVector;
import model.bdd.BddModel;
import model.bdd.Evaluator;
import model.bdd.FaultBddModel;

public final class FaultSimulationExample {

    /** One graph for y: node a leads to b when 1 and to c when 0, node b ends the walk when 1. */
    static final String MODEL =
        "STAT# 3 Nods, 4 Vars, 1 Grps, 3 Inps, 0 Cons, 1 Outs\n"
        + "MODE# STRUCTURAL\n"
        + "VAR# 0: (i) \"a\"\n"
        + "VAR# 1: (i) \"b\"\n"
        + "VAR# 2: (i) \"c\"\n"
        + "VAR# 3: (o) \"y\"\n"
        + "GRP# 0: BEG = 0, LEN = 3 -----\n"
        + "0 0: (____) (2 1) V = 0 \"a\"\n"
        + "1 1: (____) (2 0) V = 1 \"b\"\n"
        + "2 2: (____) (0 0) V = 2 \"c\"\n";

    static final String[] VECTORS = {"110", "010", "001"};

    public static void main(String[] args) throws Exception {
        FaultBddModel model = new FaultBddModel(new BddModel(new StringReader(MODEL)));
        Evaluator evaluator = new Evaluator(model);
        int output = model.getOutputIndices()[0];
        boolean[][] detected = new boolean[model.getNodeCount()][2];

        for (String vector : VECTORS) {
            BitVector input = new BitVector(vector);
            model.resetFaults();
            boolean good = evaluator.evaluate(input).getFlag(output);
            StringBuilder line = new StringBuilder(vector + ":");
            for (int node = 0; node < model.getNodeCount(); node++) {
                for (int stuck = 0; stuck <= 1; stuck++) {
                    model.injectFault(node, stuck == 1);
                    if (evaluator.evaluate(input).getFlag(output) != good) {
                        detected[node][stuck] = true;
                        line.append(' ').append(model.getNodeLabel(node)).append('/').append(stuck);
                    }
                }
            }
            model.resetFaults();
            System.out.println(line);
        }

        int count = 0;
        StringBuilder undetected = new StringBuilder();
        for (int node = 0; node < detected.length; node++) {
            for (int stuck = 0; stuck <= 1; stuck++) {
                if (detected[node][stuck]) {
                    count++;
                } else {
                    undetected.append(' ').append(model.getNodeLabel(node)).append('/').append(stuck);
                }
            }
        }
        System.out.println("detected " + count + " of " + (2 * detected.length)
            + " faults; undetected:" + undetected);
    }
}
