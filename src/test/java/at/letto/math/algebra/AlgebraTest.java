/*
 * Algebra's static matrix routines work on any AlgebraElement, and the test supplies D, a wrapped
 * double, as that element type. The 3x3 matrix A has a zero in its first pivot, so determinant,
 * Gauss elimination and inversion must all swap rows before they can eliminate. The inverse is
 * checked by multiplying it back onto A and testing for the identity.
 */
package at.letto.math.algebra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Algebra with an element type of the caller's (the library has none).
 */
class AlgebraTest {

    /** A real number as AlgebraElement. */
    record D(double v) implements AlgebraElement {
        /**
         * Each operation casts the other operand to D, so these methods only work with D elements.
         */
        public AlgebraElement mul(AlgebraElement o) { return new D(v * ((D) o).v); }
        public AlgebraElement plus(AlgebraElement o) { return new D(v + ((D) o).v); }
        public AlgebraElement neg() { return new D(-v); }
        public AlgebraElement inv() { return new D(1 / v); }
        public AlgebraElement clone() { return new D(v); }
        /**
         * Identity matrix of the given size: D(1) on the diagonal, D(0) everywhere else.
         */
        public AlgebraElement[][] newEinheitsMatrix(int size) {
            AlgebraElement[][] e = new AlgebraElement[size][size];
            for (int z = 0; z < size; z++)
                for (int s = 0; s < size; s++) e[z][s] = new D(z == s ? 1 : 0);
            return e;
        }
        public AlgebraElement EINS() { return new D(1); }
        public AlgebraElement NULL() { return new D(0); }
        /**
         * isNull and isEins use a tolerance of 1e-12, so rounding residue from elimination counts
         * as zero or one.
         */
        public boolean isNull() { return Math.abs(v) < 1e-12; }
        public boolean isEins() { return Math.abs(v - 1) < 1e-12; }
        public ALGEBRA_TYPE getType() { return ALGEBRA_TYPE.SKALAR; }
    }

    /**
     * Converts a rectangular double array row by row; the column count is taken from the first
     * row.
     */
    private static AlgebraElement[][] m(double[][] a) {
        AlgebraElement[][] r = new AlgebraElement[a.length][a[0].length];
        for (int z = 0; z < a.length; z++)
            for (int s = 0; s < a[0].length; s++) r[z][s] = new D(a[z][s]);
        return r;
    }

    private static double d(AlgebraElement e) { return ((D) e).v; }

    // first pivot 0, det = -7
    private static final double[][] A = {{0, 2, 1}, {1, 1, 0}, {3, 0, 2}};

    @Test
    void determinante() {
        // [[0,1],[1,0]] has determinant 0*0-1*1 = -1, which is exact, so the tolerance is 0.
        assertEquals(-1.0, d(Algebra.determinante(m(new double[][]{{0, 1}, {1, 0}}))), 0);
        // Expanding A along its first row: 0*(1*2-0*0) - 2*(1*2-0*3) + 1*(1*0-1*3) = 0-4-3 = -7.
        assertEquals(-7.0, d(Algebra.determinante(m(A))), 1e-12);
    }

    @Test
    void gaussWithZeroFirstPivot() {
        // x=(1,2,-1): 0+4-1=3, 1+2=3, 3-2=1
        AlgebraElement[][] x = Algebra.gauss(m(A), new AlgebraElement[]{new D(3), new D(3), new D(1)});
        // gauss returns the solution as a column matrix, so each component is read as x[i][0].
        assertEquals(1.0, d(x[0][0]), 1e-12);
        assertEquals(2.0, d(x[1][0]), 1e-12);
        assertEquals(-1.0, d(x[2][0]), 1e-12);
        // Both rows start with 0, so no pivot exists in the first column and gauss throws; here
        // the right side is passed as a 2x1 matrix.
        assertThrows(RuntimeException.class, () -> Algebra.gauss(m(new double[][]{{0, 1}, {0, 2}}), m(new double[][]{{1}, {1}})));
    }

    @Test
    void inverseTimesMatrixIsIdentity() {
        AlgebraElement[][] inv = Algebra.invMatrix(m(A));
        // inv*A must give the identity matrix.
        assertTrue(Algebra.isEins(Algebra.prodMatrixMatrix(inv, m(A))));
        assertEquals(-2.0 / 7, d(inv[0][0]), 1e-12);   // minor 2 / det -7
    }
}
