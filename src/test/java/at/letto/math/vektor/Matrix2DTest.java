/*
 * Checks Matrix2D rotation, products with a row vector or a second vector, and the inverse.
 */
package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Matrix2DTest {

    @Test
    void matrixTimesVectorKeepsTheType() {
        Vekt2D v = new Vekt2D(1, 0).drehung(Matrix2D.Drehung(90, false));
        assertArrayEquals(new double[]{0, 1}, v.getArray(), 1e-12);
        // The row vector (1,2) times [[1,2],[3,4]] gives 1·1+2·3 = 7 and 1·2+2·4 = 10.
        assertArrayEquals(new double[]{7, 10}, Matrix2D.prod(new Vekt2D(1, 2), new Matrix2D(1, 2, 3, 4)).getArray(), 0);
        // The product of two vectors is a matrix of their element products; entry [1][1] is 2·4 =
        // 8.
        assertEquals(8.0, Matrix2D.prod(new Vekt2D(1, 2), new Vekt2D(3, 4)).m[1][1], 0);
    }

    @Test
    void inverse() {
        Matrix2D i = new Matrix2D(1, 2, 3, 4).invers();
        // The determinant is -2, so the first row of the inverse is (4,-2)/-2 = (-2,1).
        assertArrayEquals(new double[]{-2, 1}, i.getZeile(0).getArray(), 1e-12);
    }
}
