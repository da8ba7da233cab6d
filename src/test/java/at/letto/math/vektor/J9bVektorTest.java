package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Vectors, matrices and 2D geometry of vektor/.
 */
class J9bVektorTest {

    @Test
    void matrixTimesVectorKeepsTheType() {
        Vekt2D v = new Vekt2D(1, 0).drehung(Matrix2D.Drehung(90, false));
        assertArrayEquals(new double[]{0, 1}, v.getArray(), 1e-12);
        assertArrayEquals(new double[]{7, 10}, Matrix2D.prod(new Vekt2D(1, 2), new Matrix2D(1, 2, 3, 4)).getArray(), 0);
        assertEquals(8.0, Matrix2D.prod(new Vekt2D(1, 2), new Vekt2D(3, 4)).m[1][1], 0);
        Vekt3D w = Matrix3D.DrehungZ(90, false).prod(new Vekt3D(1, 2, 3));
        assertArrayEquals(new double[]{-2, 1, 3}, w.getArray(), 1e-12);
        assertArrayEquals(new double[]{2, -1, 3}, Matrix3D.prod(new Vekt3D(1, 2, 3), Matrix3D.DrehungZ(90, false)).getArray(), 1e-12);
        assertArrayEquals(new double[]{0, 0, 6}, Matrix3D.prod(new Vekt3D(1, 2, 3), new Vekt3D(0, 0, 2)).getZeile(2).getArray(), 0);
    }

    @Test
    void gaussInverseDeterminantCramer() {
        // first pivot 0, so gaussvor swaps rows
        Matrix m = new Matrix(new double[][]{{0, 2, 1}, {1, 1, 0}, {3, 0, 1}});
        assertEquals(-5.0, Matrix.determinante(m), 1e-12);
        assertEquals(-1.0, new Matrix(new double[][]{{0, 1}, {1, 0}}).determinante(), 0);
        assertArrayEquals(new double[]{1, 1, 1}, Matrix.gauss(m, new Vektor(3, 2, 4)).getArray(), 1e-12);
        assertArrayEquals(new double[]{1, 1, 1}, Matrix.cramer(m, new Vektor(3, 2, 4)).getArray(), 1e-12);
        assertArrayEquals(Matrix.E(3).getArray()[1], Matrix.invers(m).prod(m).getArray()[1], 1e-12);
        Matrix2D i = new Matrix2D(1, 2, 3, 4).invers();
        assertArrayEquals(new double[]{-2, 1}, i.getZeile(0).getArray(), 1e-12);
        assertNull(Matrix.invers(new Matrix(new double[][]{{1, 2}, {2, 4}})));
    }

    @Test
    void linesSegmentsCircles() {
        // y = x and y = -x+2 meet at (1,1); (0,2) lies (-1,1) off y = x
        assertArrayEquals(new double[]{1, 1}, Gerade2D.SP(new Gerade2D(1, 0), new Gerade2D(-1, 2)).getArray(), 1e-12);
        assertArrayEquals(new double[]{-1, 1}, new Gerade2D(1, 0).distance(new Vekt2D(0, 2)).getArray(), 1e-12);
        assertNull(Gerade2D.SP(new Gerade2D(1, 0), new Gerade2D(1, 3)));
        Strecke2D s = new Strecke2D(new Vekt2D(0, 0), new Vekt2D(2, 2));
        assertArrayEquals(new double[]{1, 1}, Strecke2D.SP(s, new Strecke2D(new Vekt2D(0, 2), new Vekt2D(2, 0))).getArray(), 1e-12);
        assertFalse(Strecke2D.schnitt(s, new Strecke2D(new Vekt2D(3, 0), new Vekt2D(5, -2))));
        Kreis2D k = new Kreis2D(new Vekt2D(1, 1), 1);
        Vekt2D[] p = k.SP(k, new Gerade2D(0, 1));                       // y = 1
        assertArrayEquals(new double[]{2, 1, 0, 1}, new double[]{p[0].X(), p[0].Y(), p[1].X(), p[1].Y()}, 1e-12);
        p = k.SP(k, new Gerade2D(new Vekt2D(1, 0), new Vekt2D(0, 1))); // x = 1
        assertArrayEquals(new double[]{1, 2, 1, 0}, new double[]{p[0].X(), p[0].Y(), p[1].X(), p[1].Y()}, 1e-12);
        assertFalse(k.schnitt(k, new Gerade2D(0, 3)));
        assertTrue(k.schnitt(k, new Kreis2D(new Vekt2D(2, 1), 1)));
        assertFalse(k.schnitt(k, new Kreis2D(new Vekt2D(5, 1), 1)));
        // a circle inside another one meets it only where they touch
        assertFalse(k.schnitt(new Kreis2D(new Vekt2D(0, 0), 5), new Kreis2D(new Vekt2D(1, 0), 1)));
        assertTrue(k.schnitt(new Kreis2D(new Vekt2D(0, 0), 5), new Kreis2D(new Vekt2D(4, 0), 1)));
    }
}
