/*
 * Checks Kreis2D against a unit circle around (1,1): SP returns the two intersection points with a
 * line, and schnitt tells whether a line or a second circle meets the circle.
 */
package at.letto.math.vektor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Kreis2DTest {

    @Test
    void intersectionWithLinesAndCircles() {
        Kreis2D k = new Kreis2D(new Vekt2D(1, 1), 1);
        // The line y = 1 passes through the centre, so the points are (2,1) and (0,1) in that
        // order.
        Vekt2D[] p = k.SP(k, new Gerade2D(0, 1));                       // y = 1
        assertArrayEquals(new double[]{2, 1, 0, 1}, new double[]{p[0].X(), p[0].Y(), p[1].X(), p[1].Y()}, 1e-12);
        // A point and a direction, read this way by the expected points (1,2) and (1,0).
        p = k.SP(k, new Gerade2D(new Vekt2D(1, 0), new Vekt2D(0, 1))); // x = 1
        assertArrayEquals(new double[]{1, 2, 1, 0}, new double[]{p[0].X(), p[0].Y(), p[1].X(), p[1].Y()}, 1e-12);
        // The line y = 3 lies 2 above the centre, more than the radius of 1.
        assertFalse(k.schnitt(k, new Gerade2D(0, 3)));
        // Centres 1 apart meet, since 1 ≤ 1 + 1; centres 4 apart are farther than 2 and don't.
        assertTrue(k.schnitt(k, new Kreis2D(new Vekt2D(2, 1), 1)));
        assertFalse(k.schnitt(k, new Kreis2D(new Vekt2D(5, 1), 1)));
        // a circle inside another one meets it only where they touch
        assertFalse(k.schnitt(new Kreis2D(new Vekt2D(0, 0), 5), new Kreis2D(new Vekt2D(1, 0), 1)));
        // Centre distance 4 equals 5 - 1, so the small circle touches the large one from inside at
        // (5,0).
        assertTrue(k.schnitt(new Kreis2D(new Vekt2D(0, 0), 5), new Kreis2D(new Vekt2D(4, 0), 1)));
    }
}
