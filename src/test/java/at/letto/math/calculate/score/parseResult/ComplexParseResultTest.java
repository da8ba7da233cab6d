/*
 * Checks that the forced cartesian format =karti accepts a number written with i and rejects the
 * same number written with j, so the check depends on how the number is written.
 */
package at.letto.math.calculate.score.parseResult;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.score.CalcErgebnisParser;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

class ComplexParseResultTest {

    @Test
    void forcedComplexFormatChecksTheForm() {
        assertTrue(CalcErgebnisParser.parseCalcComplex("3+4i").checkZieleinheit(new ZielEinheit("=karti")));
        assertFalse(CalcErgebnisParser.parseCalcComplex("3+4j").checkZieleinheit(new ZielEinheit("=karti")));
    }
}
