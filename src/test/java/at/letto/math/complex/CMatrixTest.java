/*
 * Tests complex matrices: solving a system by Gauss, by Cramer and by the inverse, the
 * determinant, and the range of row and column indices. Solutions are checked against given values
 * and by multiplying the matrix back.
 */
package at.letto.math.complex;

import static at.letto.math.complex.ComplexTest.assertComplex;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CMatrixTest {

    @Test
    void gaussSolvesComplexSystem() {
        CMatrix m = new CMatrix(new Complex[][]{{new Complex(1, 1), new Complex(2)}, {new Complex(0, -1), new Complex(3, 2)}});
        CMatrix v = new CMatrix(new Complex(1), new Complex(0, 1));
        CMatrix x = CMatrix.gauss(m, v);
        assertComplex(0.06, -0.42, x.get(0, 0));
        assertComplex(0.26, 0.18, x.get(1, 0));
        // m times the solution must give back v = (1, i).
        CMatrix b = m.prod(x);
        assertComplex(1, 0, b.get(0, 0));
        assertComplex(0, 1, b.get(1, 0));
        // det = (1+i)(3+2i) − 2(−i) = (1+5i) + 2i = 1+7i.
        assertComplex(1, 7, m.determinante());
    }

    @Test
    void cMatrixWithZeroFirstPivot() {
        // 0x + iy = i, 2x + (1+i)y = 3+i  =>  x = y = 1, det = -2i
        CMatrix m = new CMatrix(new Complex[][]{{new Complex(0), new Complex(0, 1)}, {new Complex(2), new Complex(1, 1)}});
        CMatrix v = new CMatrix(new Complex(0, 1), new Complex(3, 1));
        // With 0 as the first pivot, Cramer and the inverse must still work.
        assertComplex(0, -2, m.determinante());
        CMatrix x = CMatrix.cramer(m, v);
        assertComplex(1, 0, x.get(0, 0));
        assertComplex(1, 0, x.get(1, 0));
        CMatrix e = CMatrix.invers(m).prod(m);
        assertComplex(1, 0, e.get(0, 0));
        assertComplex(0, 0, e.get(1, 0));
        // The inverse is (1/det)·[[1+i, −i], [−2, 0]]; (1+i)/(−2i) = −0.5+0.5i.
        assertComplex(-0.5, 0.5, CMatrix.invers(m).get(0, 0));
    }

    @Test
    void indexEqualToSizeIsOutOfRange() {
        CMatrix m = CMatrix.E(2);
        // In a 2×2 matrix, index 2 is past the end: the getters give null and the setters give
        // false.
        assertNull(m.getZeile(2));
        assertNull(m.getSpalte(2));
        assertFalse(m.setZeile(2, new CMatrix(1.0, 2.0)));
        assertFalse(m.setSpalte(2, new CMatrix(1.0, 2.0)));
    }
}
