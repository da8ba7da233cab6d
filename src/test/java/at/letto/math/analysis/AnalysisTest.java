/*
 * Analysis.calculate evaluates number-only formulas, with an optional map from variable names to
 * doubles. The cases check operator binding, left associativity, the bit operators & and ~, prefix
 * and function forms of the arc tangent, and rejection of any variable missing from the map.
 */
package at.letto.math.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.letto.math.parser.FormelParserException;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The number-only parser through Analysis.calculate.
 */
class AnalysisTest {

    @Test
    void functionsPowersAndBitAnd() {
        HashMap<String, Double> vars = new HashMap<>();
        vars.put("x", Math.PI / 2);
        // sin binds before ^, + before &: (1+3)&5 = 4
        assertEquals(4.0, Analysis.calculate("sin(x)^2+3&5", vars), 1e-12);
        vars.put("x", 0.0);
        // With x = 0 the left part is 0+3, and 3&5 = 011b & 101b = 001b = 1.
        assertEquals(1.0, Analysis.calculate("sin(x)^2+3&5", vars), 1e-12);
        assertEquals(1024.0, Analysis.calculate("2^10"), 0);
        // Left associative: (10-3)-2 = 5, not 10-(3-2) = 9.
        assertEquals(5.0, Analysis.calculate("10-3-2"), 0);
        // ~5 gives 250 = 255-5, so the complement is taken within eight bits.
        assertEquals(250.0, Analysis.calculate("~5"), 0);
        // atan2 is a function, atan a prefix operator
        assertEquals(Math.PI, Analysis.calculate("atan2(1,1)*4"), 1e-12);
        // atan(1) = pi/4, so times 4 is pi.
        assertEquals(Math.PI, Analysis.calculate("atan(1)*4"), 1e-12);
    }

    @Test
    void missingVariableIsRejected() {
        HashMap<String, Double> vars = new HashMap<>();
        vars.put("x", 1.0);
        assertThrows(FormelParserException.class, () -> Analysis.calculate("x+y", vars));
        // Without a map, any variable makes calculate throw.
        assertThrows(FormelParserException.class, () -> Analysis.calculate("x+1"));
    }
}
