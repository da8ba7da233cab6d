package at.letto.math.complex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

/**
 * Complex matrices, polynomial roots, rational functions, polynomial matrices and transfer
 * functions.
 */
class J9bComplexTest {

    private static void assertComplex(double re, double im, Complex c) {
        assertEquals(re, c.getReal(), 1e-9, "Realteil von " + c);
        assertEquals(im, c.getImag(), 1e-9, "Imaginärteil von " + c);
    }

    /** a0 + a1*s + ... ; doubles, since Polynom(var, double, int) is k*s^n */
    private static Polynom p(double... a) {
        return new Polynom("s", a);
    }

    private static double wert(BruchRat b, double s) {
        return b.cwert(new Complex(s)).getReal();
    }

    @Test
    void cMatrixWithZeroFirstPivot() {
        // 0x + iy = i, 2x + (1+i)y = 3+i  =>  x = y = 1, det = -2i
        CMatrix m = new CMatrix(new Complex[][]{{new Complex(0), new Complex(0, 1)}, {new Complex(2), new Complex(1, 1)}});
        CMatrix v = new CMatrix(new Complex(0, 1), new Complex(3, 1));
        assertComplex(0, -2, m.determinante());
        CMatrix x = CMatrix.cramer(m, v);
        assertComplex(1, 0, x.get(0, 0));
        assertComplex(1, 0, x.get(1, 0));
        CMatrix e = CMatrix.invers(m).prod(m);
        assertComplex(1, 0, e.get(0, 0));
        assertComplex(0, 0, e.get(1, 0));
        assertComplex(-0.5, 0.5, CMatrix.invers(m).get(0, 0));
    }

    @Test
    void rootsOfDegreeSixWithTripleRootAndComplexPair() {
        // 3 (s+1)^3 (s-2) (s^2+2s+5)
        Polynom q = p(-30, -87, -81, -18, 12, 9, 3);
        Nullstelle[] n = q.calcNullstellen().clone();
        Arrays.sort(n, Comparator.comparingDouble(z -> z.calcComplex().getReal() + z.calcComplex().getImag()));
        assertEquals(3, n.length);
        assertEquals(-1, n[0].calcComplex().getReal(), 1e-4);
        assertEquals(3, n[0].getAnzahl());
        assertComplex(-1, 2, n[1].calcComplex());
        assertEquals(2, n[1].calcGrad());
        assertComplex(2, 0, n[2].calcComplex());
        assertEquals(-192, q.wert(1), 1e-9);
    }

    @Test
    void bruchRatKuerzenSubstPot() {
        // (s^2-1)/(s^2+3s+2) = (s-1)/(s+2)
        BruchRat b = new BruchRat(p(-1, 0, 1), p(2, 3, 1)).kuerzen();
        assertEquals(1, b.getZ().grad());
        assertEquals(1, b.getN().grad());
        assertEquals(-0.5, wert(b, 0), 1e-12);
        assertEquals(2.0 / 5, wert(b, 3), 1e-12);
        // 1+S^2 with S = 1+s gives 2+2s+s^2
        BruchRat sub = new BruchRat(p(1, 0, 1)).subst(new BruchRat(p(1, 1)));
        assertEquals(2, wert(sub, 0), 1e-12);
        assertEquals(10, wert(sub, 2), 1e-12);
        assertEquals(1.0 / 9, wert(new BruchRat(p(1, 1)).pot(-2), 2), 1e-12);
    }

    @Test
    void pMatrixWithZeroFirstPivot() {
        // [[0, s], [1, 1]] (x, y) = (s, 3)  =>  x = 2, y = 1; det = -s
        BruchRat s = new BruchRat(p(0, 1));
        PMatrix m = new PMatrix(new BruchRat[][]{{new BruchRat("s", 0.0), s}, {new BruchRat("s", 1.0), new BruchRat("s", 1.0)}});
        PMatrix v = PMatrix.SpaltenVektor(s, new BruchRat("s", 3.0));
        assertEquals(-4, wert(m.determinante(), 4), 1e-12);
        PMatrix x = PMatrix.gauss(m, v);
        assertEquals(2, wert(x.get(0, 0), 5), 1e-12);
        assertEquals(1, wert(x.get(1, 0), 5), 1e-12);
        assertEquals(2, wert(PMatrix.cramer(m, v).get(0, 0), 5), 1e-12);
        assertEquals(-0.25, wert(PMatrix.invers(m).get(0, 0), 4), 1e-12);   // -1/s
    }

    @Test
    void transferMagnitudeAndPhase() {
        Transfer t = new Transfer(p(1), p(1, 1));   // 1/(1+s)
        assertEquals(Math.sqrt(0.5), t.cAbs(new Complex(0, 1)), 1e-12);
        assertEquals(-45, t.cArgDeg(new Complex(0, 1)), 1e-9);
        double[] w = t.getW();
        for (int i = 0; i < w.length; i += 7) {
            assertEquals(1 / Math.sqrt(1 + w[i] * w[i]), t.getBAbs()[i], 1e-12);
            assertEquals(-Math.toDegrees(Math.atan(w[i])), t.getBArg()[i], 1e-9);
        }
        // negative gain: -2/(1+s) at s = j is -1+j
        Transfer n = new Transfer(p(-2), p(1, 1));
        assertEquals(Math.sqrt(2), n.cAbs(new Complex(0, 1)), 1e-12);
        assertEquals(135, n.cArgDeg(new Complex(0, 1)), 1e-9);
    }

    @Test
    void transferParseString() {
        // 10/(100-1+2j)
        Transfer t = Transfer.parseString("s", "10/(s^2+2*s+100)");
        assertEquals(10 / Math.hypot(99, 2), t.cAbs(new Complex(0, 1)), 1e-12);
        assertEquals(-Math.toDegrees(Math.atan2(2, 99)), t.cArgDeg(new Complex(0, 1)), 1e-9);
        assertArrayEquals(new double[]{100, 2, 1}, t.calcNa(), 1e-12);
    }
}
