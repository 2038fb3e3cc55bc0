package model.bdd.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import model.base.BitVector;
import model.base.VariableException;
import model.bdd.BddModel;
import model.bdd.Evaluator;
import model.bdd.TernaryVector;

class FaultSimulationExampleTest {

    /** For y = a AND b OR c the faults that each vector detects are worked out by hand. */
    @Test
    void printsTheFaultsEachVectorDetects() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            FaultSimulationExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(String.join(System.lineSeparator(),
                "110: a/0 b/0",
                "010: a/1 c/1",
                "001: c/0",
                "detected 5 of 6 faults; undetected: b/1", ""), printed.toString());
    }

    /** A vector of known bits gives the same values as a TernaryVector as it does as a BitVector. */
    @Test
    void ternaryVectorReadsItsZeroBitsAsZero() throws Exception {
        Evaluator evaluator = new Evaluator(new BddModel(new StringReader(FaultSimulationExample.MODEL)));
        for (String vector : FaultSimulationExample.VECTORS) {
            assertEquals(evaluator.evaluate(new BitVector(vector)).toString(),
                evaluator.evaluate(new TernaryVector(vector)).toString(), vector);
        }
    }

    /** Node b loops to itself when b = 1; a later vector with a = 0 never reaches b and evaluates. */
    @Test
    void evaluatesAgainAfterAFailedEvaluation() throws Exception {
        Evaluator evaluator = new Evaluator(new BddModel(new StringReader(FaultSimulationExample.MODEL
            .replace("(2 0) V = 1", "(2 1) V = 1"))));
        assertThrows(VariableException.class, () -> evaluator.evaluate(new BitVector("110")));
        assertTrue(evaluator.evaluate(new BitVector("001")).getFlag(3));
    }
}
