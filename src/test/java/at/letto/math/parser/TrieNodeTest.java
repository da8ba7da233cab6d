package at.letto.math.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.analysis.Analysis;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The token tries of the Parser, through Analysis.calculate.
 */
class TrieNodeTest {

    /**
     * ore is a variable whose name starts with the operator or.
     */
    private static HashMap<String, Double> vars() {
        HashMap<String, Double> v = new HashMap<>();
        v.put("x", 2.0);
        v.put("ore", 5.0);
        return v;
    }

    @Test
    void longestTokenWins() {
        assertEquals(3.0, Analysis.calculate("log10(1000)"), 1e-12);   // log10 before log
        assertEquals(1.0, Analysis.calculate("--x", vars()), 1e-12);    // -- before -
        // A minus after * is read as a sign: 2 · (−3) = −6.
        assertEquals(-6.0, Analysis.calculate("2*-3"), 1e-12);
    }

    @Test
    void alphanumericOperatorOnlyWithoutFollowingLetter() {
        // Bitwise: 110 | 001 = 111 = 7.
        assertEquals(7.0, Analysis.calculate("6 or 1"), 1e-12);
        assertEquals(6.0, Analysis.calculate("ore+1", vars()), 1e-12);  // variable, not "or" + "e"
        // Bitwise: 101 & 011 = 001 = 1.
        assertEquals(1.0, Analysis.calculate("5 and3"), 1e-12);         // a digit may follow
    }
}
