/*
 * Tests magnitude and phase of transfer functions given as numerator and denominator polynomials
 * in s, including the precomputed frequency arrays and parsing from a string.
 */
package at.letto.math.complex;

import static at.letto.math.complex.PolynomTest.p;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TransferTest {

    @Test
    void transferMagnitudeAndPhase() {
        Transfer t = new Transfer(p(1), p(1, 1));   // 1/(1+s)
        // At s=j, 1/(1+j) has magnitude 1/√2 and phase −45°.
        assertEquals(Math.sqrt(0.5), t.cAbs(new Complex(0, 1)), 1e-12);
        assertEquals(-45, t.cArgDeg(new Complex(0, 1)), 1e-9);
        double[] w = t.getW();
        // Every seventh frequency is compared with the closed forms 1/√(1+ω²) and −atan ω.
        for (int i = 0; i < w.length; i += 7) {
            assertEquals(1 / Math.sqrt(1 + w[i] * w[i]), t.getBAbs()[i], 1e-12);
            assertEquals(-Math.toDegrees(Math.atan(w[i])), t.getBArg()[i], 1e-9);
        }
        // negative gain: -2/(1+s) at s = j is -1+j
        Transfer n = new Transfer(p(-2), p(1, 1));
        assertEquals(Math.sqrt(2), n.cAbs(new Complex(0, 1)), 1e-12);
        // −1+j lies at 135°, so a negative gain adds 180° to −45°.
        assertEquals(135, n.cArgDeg(new Complex(0, 1)), 1e-9);
    }

    @Test
    void transferParseString() {
        // 10/(100-1+2j)
        Transfer t = Transfer.parseString("s", "10/(s^2+2*s+100)");
        // At s=j the denominator is −1+2j+100 = 99+2j.
        assertEquals(10 / Math.hypot(99, 2), t.cAbs(new Complex(0, 1)), 1e-12);
        assertEquals(-Math.toDegrees(Math.atan2(2, 99)), t.cArgDeg(new Complex(0, 1)), 1e-9);
        // calcNa gives the denominator coefficients in ascending powers: 100, 2, 1.
        assertArrayEquals(new double[]{100, 2, 1}, t.calcNa(), 1e-12);
    }
}
