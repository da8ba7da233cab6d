/*
 * Tests interpolation on a table of (x, y) rows. With double arrays, the result is a list of every
 * y found for the given x. With a CalcMatrix of unit values, two column indices choose x and y,
 * and the unit of the x value must match its column.
 */
package at.letto.math.calculate.toolbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcVector;
import at.letto.math.einheiten.Einheit;

import java.util.List;

import org.junit.jupiter.api.Test;

class InterpolationTest {

    @Test
    void interpolationOnATable() {
        double[][] t = {{0, 0}, {1, 10}, {2, 40}, {3, 90}};
        // x=1.5 lies halfway between (1,10) and (2,40), so y = 25.
        assertEquals(List.of(25.0), Interpolation.interpolation(t, 1.5));
        // Beyond the last row the last segment is extended: the slope from (2,40) to (3,90) is 50,
        // so x=4 gives 140.
        assertEquals(List.of(140.0), Interpolation.interpolation(t, 4));
        // The rows are not sorted by x, so x=1.5 falls on two segments: 1.5 on (0,0)–(2,2) and 3.5
        // halfway from (2,2) to (1,5).
        assertEquals(List.of(1.5, 3.5), Interpolation.interpolation(new double[][]{{0, 0}, {2, 2}, {1, 5}}, 1.5));
        CalcVector[] rows = new CalcVector[4];
        for (int i = 0; i < 4; i++) rows[i] = new CalcVector(new CalcDoubleEinheit(i, "s"), new CalcDoubleEinheit(10 * i * i, "m"));
        // Rows are (i s, 10·i² m); 2.5 s lies halfway between 40 m and 90 m, giving 65 m.
        CalcVector y = Interpolation.interpolation(new CalcMatrix(new CalcVector(rows)), new CalcLong(0), new CalcLong(1), new CalcDoubleEinheit(2.5, "s"));
        assertEquals(65, y.get(0).toDouble(), 1e-12);
        assertTrue(y.get(0).rechenEinheit().equals(Einheit.parseEinheit("m")));
        // An x value in m does not match the s column and throws.
        assertThrows(RuntimeException.class, () -> Interpolation.interpolation(new CalcMatrix(new CalcVector(rows)), new CalcLong(0), new CalcLong(1), new CalcDoubleEinheit(2.5, "m")));
    }
}
