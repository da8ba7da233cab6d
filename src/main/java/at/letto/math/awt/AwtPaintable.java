package at.letto.math.awt;

import java.awt.Graphics2D;

/**
 * Interface für Paint Objekte
 */
public interface AwtPaintable {

    /**
     * malt das Objekt am Graphics-Context
     * @param g2d     Graphics-Context
     * @param width   Breite für Zeichnung
     * @param height  Höhe für Zeichnung
     */
    void paint(Graphics2D g2d, int width, int height);

}
