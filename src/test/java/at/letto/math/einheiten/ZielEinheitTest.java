/*
 * Checks how a target-unit string is read into a ZielEinheit. A leading "=" on a part forces the
 * complex or the number format, and the setting survives toString. An escaped hash in a search
 * pattern matches a literal hash. A "function;..." spec gives units to variables, so checkEinheit
 * can derive the unit of a power, root or derivative. Each test builds its own ZielEinheit, and
 * the einheit helper returns the unit that checkEinheit reports for a parsed formula.
 */
package at.letto.math.einheiten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;

import org.junit.jupiter.api.Test;

class ZielEinheitTest {

    @Test
    void forcedFormatsAreReadAndWrittenBack() {
        ZielEinheit ze = new ZielEinheit("=karti");
        assertTrue(ze.forceComplexFormat);
        assertFalse(ze.forceNumberFormat);
        assertEquals("=karti", ze.toString());
        // The "=" now stands before D2 only, so the number format is forced with fixed decimals
        // and the complex format is not.
        ze = new ZielEinheit("karti,=D2");
        assertFalse(ze.forceComplexFormat);
        assertTrue(ze.forceNumberFormat);
        assertEquals(PrintPrecision.PRECISIONMODE.DEZFIX, ze.getPrintPrec().mode);
        assertTrue(new ZielEinheit(ze.toString()).forceNumberFormat);
        // Without "=" the same precision forces nothing.
        assertFalse(new ZielEinheit("karti,D2").forceNumberFormat);
    }

    @Test
    void anEscapedHashInASearchPatternIsAHash() {
        // The Java literal holds #x\#y, so the pattern contains a literal hash between x and y.
        ZielEinheit ze = new ZielEinheit("#x\\#y");
        assertTrue(ze.testSchuelereingabeSuchmuster("x#y"));
        assertFalse(ze.testSchuelereingabeSuchmuster("xy"));
    }

    @Test
    void theUnitOfAFunctionFollowsPowersRootsAndDerivatives() {
        ZielEinheit ze = new ZielEinheit("function;x,m;t,s");
        CalcParams cp = new CalcParams(OPTMODE.FULL);
        assertTrue(einheit(ze, "noopt(x^3)", cp).equals(Einheit.parseEinheit("m3")));
        assertTrue(einheit(ze, "noopt(pow(x,3))", cp).equals(Einheit.parseEinheit("m3")));
        // The cube root of metres has no named unit, so the expected value is m raised to the
        // rational power 1/3.
        assertTrue(einheit(ze, "noopt(root(x,3))", cp).equals(new RechenEinheitNumeric(Einheit.parseEinheit("m")).pot(new Rational(1,3))));
        // Differentiating x in m twice by t in s divides by s twice, giving m s-2.
        assertTrue(einheit(ze, "noopt(diff(x,t,2))", cp).equals(Einheit.parseEinheit("m s-2")));
    }

    private static RechenEinheit einheit(ZielEinheit ze, String f, CalcParams cp) {
        return ze.checkEinheit(CalcErgebnis.parse(f, cp), cp).getEinheit();
    }

}
