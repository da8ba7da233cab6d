/*
 * Tests cancelling, substitution and negative powers of rational functions in s, checking each
 * result by evaluating it at sample points with the helpers p and wert from PolynomTest.
 */
package at.letto.math.complex;

import static at.letto.math.complex.PolynomTest.p;
import static at.letto.math.complex.PolynomTest.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BruchRatTest {

    @Test
    void bruchRatKuerzenSubstPot() {
        // (s^2-1)/(s^2+3s+2) = (s-1)/(s+2)
        BruchRat b = new BruchRat(p(-1, 0, 1), p(2, 3, 1)).kuerzen();
        assertEquals(1, b.getZ().grad());
        assertEquals(1, b.getN().grad());
        // (s−1)/(s+2) at 0 gives −1/2, and at 3 gives 2/5.
        assertEquals(-0.5, wert(b, 0), 1e-12);
        assertEquals(2.0 / 5, wert(b, 3), 1e-12);
        // 1+S^2 with S = 1+s gives 2+2s+s^2
        BruchRat sub = new BruchRat(p(1, 0, 1)).subst(new BruchRat(p(1, 1)));
        assertEquals(2, wert(sub, 0), 1e-12);
        // At s=2: 2+4+4 = 10.
        assertEquals(10, wert(sub, 2), 1e-12);
        // (1+s)^-2 at s=2 is 1/3² = 1/9.
        assertEquals(1.0 / 9, wert(new BruchRat(p(1, 1)).pot(-2), 2), 1e-12);
    }
}
