/*
 * Tests root finding and division of polynomials. It also provides p, which builds a polynomial in
 * s from ascending coefficients, and wert, which evaluates a rational function at a real point.
 * Other tests in the package use both helpers.
 */
package at.letto.math.complex;

import static at.letto.math.complex.ComplexTest.assertComplex;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

class PolynomTest {

    /** a0 + a1*s + ... ; doubles, since Polynom(var, double, int) is k*s^n */
    static Polynom p(double... a) {
        return new Polynom("s", a);
    }

    /**
     * Evaluates at the complex point s+0i and keeps the real part.
     */
    static double wert(BruchRat b, double s) {
        return b.cwert(new Complex(s)).getReal();
    }

    @Test
    void rootsOfXSquarePlusOneArePlusMinusI() {
        // x²+1 gives one Nullstelle for the conjugate pair ±i, of degree 2.
        Nullstelle[] n = new Polynom("x", 1, 0, 1).calcNullstellen();
        assertEquals(1, n.length);
        assertTrue(n[0].isComplex());
        assertEquals(0, n[0].calcComplex().getReal(), 1e-12);
        assertEquals(1, Math.abs(n[0].calcComplex().getImag()), 1e-12);
        assertEquals(2, n[0].calcGrad());
    }

    @Test
    void rootsOfDegreeSixWithTripleRootAndComplexPair() {
        // 3 (s+1)^3 (s-2) (s^2+2s+5)
        Polynom q = p(-30, -87, -81, -18, 12, 9, 3);
        // Sorting a copy leaves the returned array as it was.
        Nullstelle[] n = q.calcNullstellen().clone();
        // Keys are −1 for the triple root, 1 for −1+2i and 2 for the root 2, which gives the order
        // that the asserts below expect.
        Arrays.sort(n, Comparator.comparingDouble(z -> z.calcComplex().getReal() + z.calcComplex().getImag()));
        assertEquals(3, n.length);
        assertEquals(-1, n[0].calcComplex().getReal(), 1e-4);
        // The multiplicity 3 of (s+1)^3 is kept in one Nullstelle.
        assertEquals(3, n[0].getAnzahl());
        assertComplex(-1, 2, n[1].calcComplex());
        assertEquals(2, n[1].calcGrad());
        assertComplex(2, 0, n[2].calcComplex());
        // q(1) = 3·2³·(−1)·8 = −192.
        assertEquals(-192, q.wert(1), 1e-9);
    }

    @Test
    void divisionByAPolynomOfMoreThanHalfTheDegree() {
        // (s^4+4s^3+3s^2+2s+1) / (s^3+s^2+s+1) = s+3, remainder -s^2-2s-2
        Polynom[] d = Polynom.div(p(1, 2, 3, 4, 1), p(1, 1, 1, 1));
        // The quotient s+3 is 3 at 0 and 4 at 1.
        assertEquals(3, d[0].wert(0), 1e-12);
        assertEquals(4, d[0].wert(1), 1e-12);
        // The remainder −s²−2s−2 is −2 at 0 and −5 at 1.
        assertEquals(-2, d[1].wert(0), 1e-12);
        assertEquals(-5, d[1].wert(1), 1e-12);
    }
}
