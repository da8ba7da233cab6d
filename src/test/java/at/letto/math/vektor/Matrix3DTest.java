/*
 * Checks Matrix3D rotations, matrix products on either side of a vector, the product of two
 * vectors, and solving a system with Cramer's rule.
 */
package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class Matrix3DTest {

    @Test
    void matrixTimesVectorKeepsTheType() {
        // Rotating (1,2,3) by 90° about z gives (-2,1,3).
        Vekt3D w = Matrix3D.DrehungZ(90, false).prod(new Vekt3D(1, 2, 3));
        assertArrayEquals(new double[]{-2, 1, 3}, w.getArray(), 1e-12);
        // Putting the vector on the left applies the transpose, which rotates by -90° to give
        // (2,-1,3).
        assertArrayEquals(new double[]{2, -1, 3}, Matrix3D.prod(new Vekt3D(1, 2, 3), Matrix3D.DrehungZ(90, false)).getArray(), 1e-12);
        assertArrayEquals(new double[]{0, 0, 6}, Matrix3D.prod(new Vekt3D(1, 2, 3), new Vekt3D(0, 0, 2)).getZeile(2).getArray(), 0);
    }

    @Test
    void rotationAboutAxisAndCramer() {
        // the axis is normalized with Vekt3D.ev, so its length does not matter
        Matrix3D d = Matrix3D.Drehung(new Vekt3D(0, 0, 5), 90, false);
        // The columns are the images of the x and y axes.
        assertArrayEquals(new double[]{0, 1, 0}, d.getSpalte(0).getArray(), 1e-12);
        assertArrayEquals(new double[]{-1, 0, 0}, d.getSpalte(1).getArray(), 1e-12);
        // Solves 2x+y=4, 3y=6, x+4z=9: y = 2, then x = 1 and z = 2.
        Vekt3D x = Matrix3D.cramer(new Matrix3D(2, 1, 0, 0, 3, 0, 1, 0, 4), new Vekt3D(4, 6, 9));
        assertArrayEquals(new double[]{1, 2, 2}, x.getArray(), 1e-12);
    }
}
