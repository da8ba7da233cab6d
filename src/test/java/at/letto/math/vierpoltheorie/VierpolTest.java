/*
 * Checks two-port construction and conversions between the Z, A, G and Y matrices for resistor
 * networks, plus the voltage ratio of an RC low pass. Entries are read through r, which evaluates
 * each rational function at s = 0, where a resistor network's value is just its resistance.
 */
package at.letto.math.vierpoltheorie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;

import org.junit.jupiter.api.Test;

/**
 * Two-ports: a T circuit of resistors and chains.
 */
class VierpolTest {

    private static double r(BruchRat b) {
        return b.cwert(new Complex(0)).getReal();
    }

    private static void assertMatrix(double[] expected, MatrixVP m) {
        assertEquals(expected[0], r(m.m11), 1e-12);
        assertEquals(expected[1], r(m.m12), 1e-12);
        assertEquals(expected[2], r(m.m21), 1e-12);
        assertEquals(expected[3], r(m.m22), 1e-12);
    }

    @Test
    void tCircuitOfResistors() {
        Vierpol t = Vierpol.T("T", Vierpol.Z_R(1), Vierpol.Z_R(2), Vierpol.Z_R(3));
        // Z11 = 1+2, Z12 = Z21 = 2 (the middle resistor), Z22 = 2+3. With det Z = 11, A = [[Z11,
        // det], [1, Z22]] / Z21 = [[1.5, 5.5], [0.5, 2.5]].
        assertMatrix(new double[]{3, 2, 2, 5}, t.getZ());
        assertMatrix(new double[]{1.5, 5.5, 0.5, 2.5}, t.getA());
        // A two-port built from the G matrix converts back to the same A matrix.
        assertMatrix(new double[]{1.5, 5.5, 0.5, 2.5}, new Vierpol("G", Vierpol.MATRIX.G, t.getG()).getA());
        // Y is the inverse of Z: [[5,-2],[-2,3]] / 11.
        assertMatrix(new double[]{5 / 11.0, -2 / 11.0, -2 / 11.0, 3 / 11.0}, t.getY());
        // Z12 equals Z21, so the circuit is reciprocal; Z11 differs from Z22, so it isn't
        // symmetric.
        assertTrue(t.isReziprok());
        assertFalse(t.isSymmetrisch());
    }

    @Test
    void chainOfTwoTwoPorts() {
        // series 1 Ohm, then 2 Ohm across the output
        Vierpol k = Vierpol.Kette("K", Vierpol.Oben("R1", Vierpol.Z_R(1)), Vierpol.I("R2", Vierpol.Z_R(2)));
        // [[1,1],[0,1]] times [[1,0],[0.5,1]] gives [[1.5,1],[0.5,1]]. Since det A = 1, Z = [[A11,
        // 1], [1, A22]] / A21 = [[3,2],[2,2]].
        assertMatrix(new double[]{1.5, 1, 0.5, 1}, k.getA());
        assertMatrix(new double[]{3, 2, 2, 2}, k.getZ());
        // RC low pass 1 kOhm, 1 uF: |vu0| = 1/sqrt(2) at 1000 1/s
        Vierpol rc = Vierpol.Kette("RC", Vierpol.Oben("R", Vierpol.Z_R(1000)), Vierpol.I("C", Vierpol.Z_C(1e-6)));
        // vu0 = 1/(1+sRC) with RC = 1e-3; at s = j1000 this is 1/(1+j), with magnitude 1/√2 and
        // phase -45°.
        assertEquals(Math.sqrt(0.5), rc.vu0().cAbs(new Complex(0, 1000)), 1e-12);
        assertEquals(-45, rc.vu0().cArgDeg(new Complex(0, 1000)), 1e-9);
    }
}
