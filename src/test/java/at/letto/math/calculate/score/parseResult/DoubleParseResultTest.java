/*
 * Checks that a ZielEinheit starting with "=" forces how an answer is written: a plain integer
 * fails D2, and 31000 fails E3 while 3.10e4 passes. Without the "=", any notation is accepted.
 */
package at.letto.math.calculate.score.parseResult;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.score.CalcErgebnisParser;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

class DoubleParseResultTest {

    @Test
    void forcedNumberFormatChecksHowTheNumberIsWritten() {
        ZielEinheit d2 = new ZielEinheit("=D2");
        // "12" is parsed as a long, so it has no written decimals to check.
        assertFalse(CalcErgebnisParser.parseCalcLong("12").checkZieleinheit(d2));
        ZielEinheit e3 = new ZielEinheit("=E3");
        assertTrue(CalcErgebnisParser.parseCalcDouble("3.10e4").checkZieleinheit(e3));
        // 31000 has the same value as 3.10e4 but is not written in exponent form.
        assertFalse(CalcErgebnisParser.parseCalcDouble("31000").checkZieleinheit(e3));
        // without "=" every notation passes
        assertTrue(CalcErgebnisParser.parseCalcDouble("3.5").checkZieleinheit(new ZielEinheit("D2")));
    }
}
