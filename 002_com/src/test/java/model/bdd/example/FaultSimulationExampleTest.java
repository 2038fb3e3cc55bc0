package model.bdd.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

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
}
