/*
 * Renders an xy plot through AwtPlot into a 400x400 image and probes single pixels around the end
 * of the x axis. The probes check that the axis ends in an arrow head that is wider than the axis
 * line.
 */
package at.letto.math.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.csv.CalcVectorAnalyse;
import at.letto.math.csv.PaintableXyPlot;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GOTest {

    /**
     * Builds a value series with range -1 to 1 from the given numbers.
     */
    private static CalcVectorAnalyse werte(double... w) {
        CalcVectorAnalyse v = new CalcVectorAnalyse();
        v.setMin(-1.0);
        v.setMax(1.0);
        for (double d : w) v.getWerte().add(d);
        return v;
    }

    @Test
    void axisOfXyPlotEndsInArrowHead() {
        BufferedImage im = AwtPlot.generateAwtImage(new PaintableXyPlot("t", "x", werte(-1, 0, 1), werte(1, -1, 1)), 400, 400);
        // the x axis runs at y=380 to x=390; the head is wider than the line
        assertEquals(Color.black.getRGB(), im.getRGB(383, 378));
        assertEquals(Color.black.getRGB(), im.getRGB(383, 382));
        // Six pixels above the line lies outside the head and stays untouched: 0 is a fully
        // transparent ARGB pixel.
        assertEquals(0, im.getRGB(383, 372));
    }
}
