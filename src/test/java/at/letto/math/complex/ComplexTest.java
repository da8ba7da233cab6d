/*
 * Tests printing a complex number in the COMPLEXMODE forms, parsing those forms back, elementary
 * functions and their inverses, and the tolerance below which a part counts as zero. assertComplex
 * is shared with other tests in the package.
 */
package at.letto.math.complex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit.COMPLEXMODE;

import org.junit.jupiter.api.Test;

class ComplexTest {

    /**
     * Compares both parts within 1e-9; the message includes the printed number.
     */
    static void assertComplex(double re, double im, Complex c) {
        assertEquals(re, c.getReal(), 1e-9, "Realteil von " + c);
        assertEquals(im, c.getImag(), 1e-9, "Imaginärteil von " + c);
    }

    @Test
    void printModes() {
        Complex c = new Complex(3, 4);
        assertEquals("3+4i", c.toString());
        c.setPrintmode(COMPLEXMODE.kartj);
        // The print mode set on c carries over to conj(), which prints 3−4j.
        assertEquals("3-4j", c.conj().toString());
        c.setPrintmode(COMPLEXMODE.maxima);
        assertEquals("3+4*%i", c.toString());
        assertEquals("-i", new Complex(0, -1).toString());
        assertEquals("5arg90°", new Complex(5, 90, false, COMPLEXMODE.poldeg).toString());
        // |√2 − √2 i| = 2 and the angle is −45°.
        assertEquals("2*e^(j*-45°)", new Complex(Math.sqrt(2), -Math.sqrt(2), COMPLEXMODE.poljdeg).toString());
        assertEquals("2\\angle 30^{\\circ}", new Complex(2, Math.PI / 6, true, COMPLEXMODE.poldeg).toString(new PrintPrecision(), true));
    }

    @Test
    void parseReadsPrintedForms() {
        assertComplex(3, -4, Complex.parse("3-4i"));
        assertComplex(0, 2, Complex.parse("2*%i"));
        assertComplex(0, 5, Complex.parse("5 arg 90°"));
        Complex p = Complex.parse("5*e^(j*90°)");
        assertComplex(0, 5, p);
        // Parsing the e^(j·…°) form also sets the matching print mode.
        assertEquals(COMPLEXMODE.poljdeg, p.printmode);
    }

    @Test
    void elementaryFunctionsAndInverses() {
        Complex z = new Complex(0.3, 0.7);
        // The expected values are given to 10 decimals; the tolerance is 1e-9.
        assertComplex(0.3709278039, 0.7247026904, z.sin());
        assertComplex(1.0324289629, 0.8696029191, z.exp());
        // Each function applied to its inverse gives z back; log times ln 10 then exp gives z, so
        // log here is base 10.
        for (Complex w : new Complex[]{z.asin().sin(), z.acos().cos(), z.atan().tan(), z.acot().cot(),
                z.asinh().sinh(), z.acosh().cosh(), z.atanh().tanh(), z.acoth().coth(), z.ln().exp(), z.log().mul(Math.log(10)).exp()})
            assertComplex(0.3, 0.7, w);
        // The real overloads give acosh(2) = ln(2+√3) and asinh(−2) = −ln(2+√5).
        assertEquals(Math.log(2 + Math.sqrt(3)), Complex.acosh(2), 1e-12);
        assertEquals(-Math.log(2 + Math.sqrt(5)), Complex.asinh(-2), 1e-12);
        assertEquals(-Math.PI / 4, Complex.acot(-1), 1e-12);
    }

    @Test
    void roundingNoiseCountsAsReal() {
        // e^(iπ) keeps an imaginary part of about 1e-16, which counts as real, so the sign is NEG
        // and it prints −1.
        Complex e = new Complex(0, Math.PI).exp();
        assertTrue(e.isreal());
        assertEquals(Complex.SIGNUM.NEG, e.sig());
        assertEquals("-1", e.toString());
        // 1e-10 is already above the tolerance, so the number is not real.
        assertFalse(new Complex(1, 1e-10).isreal());
        assertEquals(Complex.SIGNUM.UNDEF, new Complex(1, 1).sig());
        // 1e-201 counts as zero.
        assertTrue(new Complex(1e-201, 0).isnull());
    }
}
