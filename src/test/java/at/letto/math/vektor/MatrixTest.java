/*
 * Checks Matrix determinant, Gauss elimination, Cramer's rule and inverse on a 3×3 system, plus
 * null for a singular matrix.
 */
package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MatrixTest {

    @Test
    void gaussInverseDeterminantCramer() {
        // first pivot 0, so gaussvor swaps rows
        Matrix m = new Matrix(new double[][]{{0, 2, 1}, {1, 1, 0}, {3, 0, 1}});
        // Expanding along row 0: 0 - 2·(1-0) + 1·(0-3) = -5.
        assertEquals(-5.0, Matrix.determinante(m), 1e-12);
        assertEquals(-1.0, new Matrix(new double[][]{{0, 1}, {1, 0}}).determinante(), 0);
        // With x = (1,1,1) the rows sum to 3, 2 and 4.
        assertArrayEquals(new double[]{1, 1, 1}, Matrix.gauss(m, new Vektor(3, 2, 4)).getArray(), 1e-12);
        assertArrayEquals(new double[]{1, 1, 1}, Matrix.cramer(m, new Vektor(3, 2, 4)).getArray(), 1e-12);
        // Only the middle row of inverse·m is compared with the identity.
        assertArrayEquals(Matrix.E(3).getArray()[1], Matrix.invers(m).prod(m).getArray()[1], 1e-12);
        // The second row is twice the first, so the matrix is singular.
        assertNull(Matrix.invers(new Matrix(new double[][]{{1, 2}, {2, 4}})));
    }
}
