/*
 * Tests a matrix of rational functions in s whose first pivot is 0: determinant, Gauss, Cramer,
 * inverse and cancelling. Results are checked by evaluating at s=4 or s=5.
 */
package at.letto.math.complex;

import static at.letto.math.complex.PolynomTest.p;
import static at.letto.math.complex.PolynomTest.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PMatrixTest {

    @Test
    void pMatrixWithZeroFirstPivot() {
        // [[0, s], [1, 1]] (x, y) = (s, 3)  =>  x = 2, y = 1; det = -s
        BruchRat s = new BruchRat(p(0, 1));
        PMatrix m = new PMatrix(new BruchRat[][]{{new BruchRat("s", 0.0), s}, {new BruchRat("s", 1.0), new BruchRat("s", 1.0)}});
        PMatrix v = PMatrix.SpaltenVektor(s, new BruchRat("s", 3.0));
        // det = 0·1 − s·1 = −s, which is −4 at s=4.
        assertEquals(-4, wert(m.determinante(), 4), 1e-12);
        PMatrix x = PMatrix.gauss(m, v);
        // From y + x = 3 and s·y = s, y = 1 and x = 2.
        assertEquals(2, wert(x.get(0, 0), 5), 1e-12);
        assertEquals(1, wert(x.get(1, 0), 5), 1e-12);
        x.kuerzen();   // s/s -> 1
        // After cancelling s/s, y is a constant of degree 0.
        assertEquals(0, x.get(1, 0).grad());
        assertEquals(2, wert(PMatrix.cramer(m, v).get(0, 0), 5), 1e-12);
        // Element (0,0) of the inverse is 1/det = −1/s, which is −0.25 at s=4.
        assertEquals(-0.25, wert(PMatrix.invers(m).get(0, 0), 4), 1e-12);   // -1/s
    }
}
