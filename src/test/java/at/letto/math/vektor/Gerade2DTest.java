/*
 * Checks Gerade2D.SP intersections and the offset vector returned by distance.
 */
package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Gerade2DTest {

    @Test
    void intersectionAndDistance() {
        // y = x and y = -x+2 meet at (1,1); (0,2) lies (-1,1) off y = x
        assertArrayEquals(new double[]{1, 1}, Gerade2D.SP(new Gerade2D(1, 0), new Gerade2D(-1, 2)).getArray(), 1e-12);
        assertArrayEquals(new double[]{-1, 1}, new Gerade2D(1, 0).distance(new Vekt2D(0, 2)).getArray(), 1e-12);
        // Both lines have slope 1, with intercepts 0 and 3, so they are parallel and SP returns
        // null.
        assertNull(Gerade2D.SP(new Gerade2D(1, 0), new Gerade2D(1, 3)));
    }
}
