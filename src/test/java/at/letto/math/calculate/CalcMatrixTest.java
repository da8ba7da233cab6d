/*
 * Checks CalcMatrix determinant, inverse, Gauss solution and transpose on small integer matrices.
 * The matrices are built from a flat list of values filled in row by row.
 */
package at.letto.math.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;

import org.junit.jupiter.api.Test;

class CalcMatrixTest {

    /**
     * n = sqrt of the value count, so 4 values give a 2x2 matrix and 9 values a 3x3 matrix; value
     * i goes to row i/n, column i%n.
     */
    private static CalcMatrix matrix(long... e) {
        int n = (int) Math.sqrt(e.length);
        CalcErgebnis[][] m = new CalcErgebnis[n][n];
        for (int i = 0; i < e.length; i++) m[i / n][i % n] = new CalcLong(e[i]);
        return new CalcMatrix(m);
    }

    @Test
    void determinantAndInverse() {
        CalcParams cp = new CalcParams(OPTMODE.NUMERIC);
        CalcMatrix m = matrix(1, 2, 3, 4);
        // 1*4-2*3 = -2.
        assertEquals(-2.0, m.determinante(cp).toDouble(), 1e-12);
        // [[2,0,1],[1,3,2],[1,1,2]]: 2*(3*2-2*1) - 0 + 1*(1*1-3*1) = 8-2 = 6.
        assertEquals(6.0, matrix(2, 0, 1, 1, 3, 2, 1, 1, 2).determinante(cp).toDouble(), 1e-9);
        CalcErgebnis p = m.mul(cp, m.inv());
        // equals with a tolerance returns a CalcBewertung value, not a boolean; m times its
        // inverse must match the 2x2 identity matrix.
        assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, p.equals(CalcMatrix.getEinheitsmatrix(2), new CalcToleranz()));
    }

    @Test
    void gaussSolvesSystem() {
        CalcParams cp = new CalcParams(OPTMODE.NUMERIC);
        // Solves [[2,1],[1,3]]x = [3,5]. The determinant is 5, so x0 = (3*3-1*5)/5 = 0.8 and x1 =
        // (2*5-3*1)/5 = 1.4.
        CalcVector x = matrix(2, 1, 1, 3).gauss(cp, new CalcVector(new CalcLong(3), new CalcLong(5)));
        assertEquals(0.8, x.get(0).toDouble(), 1e-12);
        assertEquals(1.4, x.get(1).toDouble(), 1e-12);
    }

    @Test
    void transposeOfARowIsAColumn() {
        // A matrix built from one vector is a single row, 1x3, so its transpose is 3x1.
        CalcMatrix spalte = (CalcMatrix) new CalcMatrix(new CalcVector(new CalcLong(1), new CalcLong(2), new CalcLong(3))).transp();
        assertEquals("3x1", spalte.getZeilen() + "x" + spalte.getSpalten());
    }
}
