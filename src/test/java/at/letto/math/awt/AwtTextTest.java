package at.letto.math.awt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AwtTextTest {

    @BeforeAll
    static void headless() {
        // Must be set before any AWT toolkit is loaded, so drawing works without a display.
        System.setProperty("java.awt.headless", "true");
    }

    /** box {x0,y0,x1,y1} of the painted pixels of colour c (any alpha), or of all painted pixels if c is null */
    private static int[] box(BufferedImage im, Color c) {
        // Starts with inverted extremes. If no pixel matches, the result stays {MAX, MAX, -1, -1}.
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < im.getHeight(); y++) for (int x = 0; x < im.getWidth(); x++) {
            int p = im.getRGB(x, y);
            // Any non-zero alpha counts, and alpha is left out of the colour match, so antialiased
            // edges of the same RGB count too.
            if ((p >>> 24) != 0 && (c == null || (p & 0xffffff) == (c.getRGB() & 0xffffff))) {
                b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y);
                b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
            }
        }
        return b;
    }

    @Test
    void textAndFormulaLieInTheReturnedBounds() {
        BufferedImage im = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.black);
        // plain text centred on (200,100) on a yellow box of the returned size
        int[] r = AwtText.printText(g, 200, 100, 0, 30, "Hallo Welt", AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER, false, Color.yellow, false);
        assertArrayEquals(r, AwtText.getBounds(g, 30, "Hallo Welt", false));
        // From the centre point: with r[0]=150, x0 = 200−75 = 125. y1 is the bottom edge, one past
        // the last row.
        int x0 = (int) (200 - r[0] / 2.0), y1 = (int) (100 + r[1] / 2.0);
        // Bounds are inclusive, so the last column is x0 + r[0] − 1.
        assertArrayEquals(new int[]{x0, y1 - r[1], x0 + r[0] - 1, y1 - 1}, box(im, Color.yellow));
        int[] ink = box(im, Color.black);
        // The ink may leave up to 8 pixels of the width unused.
        assertTrue(ink[0] >= x0 && ink[2] < x0 + r[0] && ink[2] - ink[0] > r[0] - 8, "text fills the width");
        assertTrue(ink[3] < y1 && ink[3] - ink[1] < r[1], "text stands on the box");

        // a TeX formula in blue, top left corner at (20,20)
        im = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
        g = im.createGraphics();
        g.setColor(Color.blue);
        String tex = "\\frac{a}{b}+\\sqrt{x^2}";
        // No background colour, so every painted pixel belongs to the formula.
        r = AwtText.printFormel(g, 20, 20, 0, 30, tex, AwtText.HPOSITION.LEFT, AwtText.VPOSITION.TOP, false, null);
        assertArrayEquals(r, AwtText.getBounds(g, 30, tex, true));
        assertEquals(r[0], AwtText.getWidthTex(g, 30, tex));
        ink = box(im, null);
        assertTrue(ink[0] >= 20 && ink[1] >= 20 && ink[2] < 20 + r[0] && ink[3] < 20 + r[1], "formula inside its bounds");
        // Integer arithmetic: the ink must span over 80% of the width and 70% of the height.
        assertTrue(ink[2] - ink[0] > r[0] * 8 / 10 && ink[3] - ink[1] > r[1] * 7 / 10, "formula fills its bounds");
        // The ink box equals the blue box, so all ink has the colour of g.
        assertArrayEquals(ink, box(im, Color.blue), "painted in the colour of g");
    }

    @Test
    void rotatedTextTurnsAboutItsPoint() {
        BufferedImage im = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.red);
        // a quarter turn clockwise: the text runs down from (200,200), its box lies right of x=200
        int[] r = AwtText.printTextRotate(g, 200, 200, Math.PI / 2, 0, 30, "Rotate", AwtText.HPOSITION.LEFT, AwtText.VPOSITION.BOTTOM, true, Color.yellow, false);
        int[] bg = box(im, Color.yellow);
        // A tolerance of one pixel covers rounding in the rotation.
        assertEquals(200, bg[1], 1);
        // After a quarter turn, width and height swap: the height r[1] runs along x and the width
        // r[0] along y.
        assertEquals(200 + r[1] - 1, bg[2], 1);
        assertEquals(200 + r[0] - 1, bg[3], 1);
        // the underline is the strip along the foot of the text, at the left edge here
        assertEquals(Color.red.getRGB(), im.getRGB(200, 250));
        assertEquals(Color.yellow.getRGB(), im.getRGB(202, 250));
        // The transform of g is restored after the rotated drawing.
        assertEquals(new AffineTransform(), g.getTransform());
    }
}
