package at.letto.math.awt;

import java.awt.Graphics2D;

/**
 * Grafik-Objekte für das Zeichnen mit Graphics2D
 */
public class GO {

    /** Länge der Pfeilspitze in Pixel */
    private static final int PFEIL_LAENGE = 10;
    /** halbe Breite der Pfeilspitze in Pixel */
    private static final int PFEIL_BREITE = 4;

    /**
     * Zeichnet einen Pfeil von (x1,y1) nach (x2,y2) in der aktuellen Farbe, die gefüllte
     * Pfeilspitze liegt bei (x2,y2). Ein Pfeil der Länge 0 zeichnet nur die Linie.
     */
    public static void drawArrow(Graphics2D g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        IVect d = new IVect(x2-x1, y2-y1);
        // A zero-length direction has no normal and cannot be scaled to a length, so only the line
        // is drawn.
        if (d.x==0 && d.y==0) return;
        IVect spitze = new IVect(x2, y2);
        // The base of the head lies PFEIL_LAENGE (10) pixels back from the tip, along the line.
        IVect basis  = spitze.sub(IVect.setLength(d, PFEIL_LAENGE));
        // The normal scaled to PFEIL_BREITE places the two base corners 4 px to either side, so
        // the head is 8 px wide.
        IVect n      = IVect.setLength(IVect.normalVector(d), PFEIL_BREITE);
        IVect p1 = basis.add(n);
        IVect p2 = basis.sub(n);
        g.fillPolygon(new int[]{spitze.x, p1.x, p2.x}, new int[]{spitze.y, p1.y, p2.y}, 3);
    }
}
