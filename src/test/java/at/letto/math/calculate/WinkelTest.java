/*
 * Checks that Winkel splits angles into degrees, minutes and seconds with the sign kept, and that
 * values round-trip through radians.
 */
package at.letto.math.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Angles in degrees, minutes and seconds.
 */
class WinkelTest {

    /** deg gives a value with the unit °, whose double is in rad */
    private static double degMixDeg(double deg) {
        // Converts degrees to radians, splits the angle, rejoins it as rad and converts back, so a
        // lost sign shows as a changed value.
        return Math.toDegrees(Winkel.deg(Winkel.degMix(Math.toRadians(deg))).toDouble());
    }

    @Test
    void degMixKeepsTheSign() {
        assertEquals(-0.5, degMixDeg(-0.5), 1e-9);
        assertEquals(-0.01, degMixDeg(-0.01), 1e-9);
        assertEquals(-12.5, degMixDeg(-12.5), 1e-9);
        CalcVector v = Winkel.degMix(Math.toRadians(-12.5));
        // The sign stays on the degrees, and the minutes stay positive.
        assertEquals(-12, v.get(0).toLong());
        assertEquals(30, v.get(1).toLong());
        assertEquals("-12°30'", Winkel.degString(v));
        assertEquals(-0.5, Math.toDegrees(Winkel.deg(Winkel.degMix("-0°30'")).toDouble()), 1e-12);
        // 12 + 30/60 + 15.3/3600 = 12.50425.
        assertEquals(12.50425, Math.toDegrees(Winkel.deg(Winkel.degMix("12°30'15.3''")).toDouble()), 1e-12);
    }
}
