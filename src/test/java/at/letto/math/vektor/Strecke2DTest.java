/*
 * Checks where Strecke2D segments cross, and that segments whose lines cross outside them are
 * reported as not meeting.
 */
package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class Strecke2DTest {

    @Test
    void intersection() {
        Strecke2D s = new Strecke2D(new Vekt2D(0, 0), new Vekt2D(2, 2));
        assertArrayEquals(new double[]{1, 1}, Strecke2D.SP(s, new Strecke2D(new Vekt2D(0, 2), new Vekt2D(2, 0))).getArray(), 1e-12);
        // The segment lies on y = -x + 3, which meets y = x at (1.5,1.5), outside x from 3 to 5.
        assertFalse(Strecke2D.schnitt(s, new Strecke2D(new Vekt2D(3, 0), new Vekt2D(5, -2))));
    }
}
