/*
 * Checks that CalcRational reduces to lowest terms or to a CalcLong, that optimize leaves the
 * entered form alone in ORDER mode, and how equals compares. Fractions are compared exactly, while
 * a CalcDouble is compared within the tolerance.
 */
package at.letto.math.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;

import org.junit.jupiter.api.Test;

class CalcRationalTest {

    /**
     * Compares the text "z/n", so an unreduced fraction or a sign on the denominator fails.
     */
    private static void assertRational(long z, long n, CalcErgebnis e) {
        CalcRational r = assertInstanceOf(CalcRational.class, e);
        assertEquals(z + "/" + n, r.getZ() + "/" + r.getN());
    }

    @Test
    void kuerzenGivesReducedFractionOrLong() {
        CalcParams cp = new CalcParams(OPTMODE.NUMERIC);
        // The gcd of 2 and 4 is 2, so 2/4 becomes 1/2.
        assertRational(1, 2, new CalcRational(2, 4).kuerzen(cp));
        // 4/2 reduces to denominator 1 and is returned as the integer 2.
        CalcLong l = assertInstanceOf(CalcLong.class, new CalcRational(4, 2).kuerzen(cp));
        assertEquals(2, l.toLong());
        // The sign moves to the numerator: 3/-6 becomes -1/2.
        assertRational(-1, 2, new CalcRational(3, -6).kuerzen(cp));
    }

    @Test
    void optimizeKeepsEnteredFormBelowNumeric() {
        CalcRational r = new CalcRational(6, 8);
        // In ORDER mode optimize leaves 6/8 unreduced.
        assertEquals("6/8", r.optimize(new VarHash(), new CalcParams(OPTMODE.ORDER)).toString());
    }

    @Test
    void comparesExactlyWithFractionsAndWithToleranceOtherwise() {
        CalcToleranz tol = new CalcToleranz();
        // -6/-8 equals 3/4 once reduced.
        assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, new CalcRational(3, 4).equals(new CalcRational(-6, -8), tol));
        assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, new CalcRational(4, 2).equals(new CalcLong(2), tol));
        // Between two fractions the check is exact, so 1/3 and 333/1000 differ even under the
        // default tolerance; the gap is 1/3000.
        assertEquals(CalcBewertung.EQUAL_WITH_EH.NotEqual, new CalcRational(1, 3).equals(new CalcRational(333, 1000), tol));
        // Against a double, the tolerance applies.
        assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, new CalcRational(1, 3).equals(new CalcDouble(1.0 / 3), tol));
    }

}
