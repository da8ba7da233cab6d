package at.letto.math.awt;

import at.letto.math.Werte;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

/**
 * Klasse zum Ausdrucken von Text und Formeln
 */
public class AwtText {

    public enum HPOSITION {
        LEFT,RIGHT,CENTER
    }

    public enum VPOSITION {
        TOP,CENTER,BOTTOM
    }

    /**
     * liefert die Breite des Formelstrings mit der entsprechenden größe
     */
    public static int getWidthTex(Graphics2D g, double size, String text) {
        // The font is saved and restored so that measuring leaves the caller's Graphics2D
        // unchanged.
        Font font = g.getFont();             // aktuelle Font merken
        TeXFormula formula = new TeXFormula(text);
        // size is truncated to an int point size, so 11.9 measures as 11.
        TeXIcon icon = formula.createTeXIcon(TeXConstants.STYLE_DISPLAY, (int)size);
        JLabel tmp = new JLabel();
        double b = icon.getIconWidth();
        g.setFont(font);
        return (int)b;
    }

    /**
     * liefert die Breite und Höhe des Textes mit der entsprechenden Textgrößes
     * @param size     Schriftgröße
     * @param text     Text, bzw. Formelstring der Breite und Höhe ermittelt werden soll
     * @param tex      wenn true wird Text als Formel interpretiert (\sin x)
     * @return         Breite und Höhe des Textes in einem Array
     */
    public static int[] getBounds(Graphics2D g, double size, String text, boolean tex) {
        // Text and formula measurement differ in height: plain text gives only the ascent, a
        // formula gives the full icon height.
        if (tex) return getBoundsFormel( g, size, text );
        else return getBoundsText( g, size, text );
    }

    /**
     * liefert die Breite und Höhe des Textes mit der entsprechenden Textgrößes d
     * @param size     Schriftgröße
     * @param text     Text, dessen Breite und Höhe ermittelt werden soll
     * @return         Breite und Höhe des Textes in einem Array
     */
    public static int[] getBoundsText(Graphics2D g, double size, String text) {
        Font font = g.getFont();             // aktuelle Font merken
        g.setFont( new Font( font.getFamily(), font.getStyle(), (int)size ) );
        FontMetrics fm = g.getFontMetrics();
        double b = fm.stringWidth( text );
        // Only the ascent is returned as the height, so descenders are not counted in ret[1].
        double h = fm.getAscent();
        g.setFont(font);
        int[] ret = new int[2];
        ret[0] = (int)b;
        ret[1] = (int)h;
        return ret;
    }

    /**
     * liefert die Breite und Höhe des Textes mit der angegebenen Schriftgröße
     * @param size   Schriftgröße
     * @param text   Formelstring, dessen Breite und Höhe ermittelt werden soll
     * @return       Breite und Höhe des Formelstrings in einem Array [Breite, Höhe]
     */
    public static int[] getBoundsFormel(Graphics2D g, double size, String text) {
        Font font = g.getFont();             // aktuelle Font merken
        TeXFormula formula = new TeXFormula(text);
        TeXIcon icon = formula.createTeXIcon(TeXConstants.STYLE_DISPLAY, (int)size);
        JLabel tmp = new JLabel();
        double b     = icon.getIconWidth();
        double h     = icon.getIconHeight();
        g.setFont(font);
        int[] ret = new int[2];
        ret[0] = (int)b;
        ret[1] = (int)h;
        return ret;
    }

    /**
     * druckt Text auf einer gedrehten Ebene
     * @param x      x-Position im Layer
     * @param y      y-Position im Layer
     * @param angle  Winkel des Hintergrunds
     * @param size   Größe des Textes
     * @param text   Text
     * @param hpos   Horizontale Ausrichtung
     * @param vpos   Vertikale Ausrichtung
     * @param underline  true : mit Unterstreichung
     * @param bgcolor    Farbe des Hintergrundes  null=transparent
     * @param tex  Text wird als Formeltext interpretiert
     */
    public static int[] printTextRotate(Graphics2D g, double x, double y, double angle, double vposition, double size, String text, HPOSITION hpos, VPOSITION vpos, boolean underline, Color bgcolor, boolean tex) {
        // The offset is applied first and rotation second, so the text rotates about (x,y);
        // undoing in reverse order restores the transform.
        g.translate(x,y);
        g.rotate(angle);
        int[] ret = printText(g, 0,0, vposition, size, text, hpos,vpos, underline, bgcolor, tex);
        g.rotate(-angle);
        g.translate(-x,-y);
        return ret;
    }

    /**
     * druckt mathematische Formelstrings am Layer
     * @param x      x-Position im Layer
     * @param y      y-Position im Layer
     * @param size   Größe des Textes
     * @param text   Text
     * @param hpos   Horizontale Ausrichtung
     * @param vpos   Vertikale Ausrichtung
     * @param underline  true : mit Unterstreichung
     * @param bgcolor    Farbe des Hintergrundes  null=transparent
     * @param tex  Text wird als Formeltext interpretiert
     */
    public static int[] printText(Graphics2D g, double x, double y, double vposition, double size, String text, HPOSITION hpos, VPOSITION vpos, boolean underline, Color bgcolor, boolean tex) {
        if (tex) return printFormel( g, x, y, vposition, size, text, hpos, vpos, underline, bgcolor );
        else     return printText( g, x, y, vposition, size, text, hpos, vpos, underline, bgcolor );
    }

    /**
     * druckt einen Text am Layer
     * @param x      x-Position im Layer
     * @param y      y-Position im Layer
     * @param size   Größe des Textes
     * @param text   Text
     * @param hpos   Horizontale Ausrichtung
     * @param vpos   Vertikale Ausrichtung
     * @param underline  true : mit Unterstreichung
     * @param bgcolor    Farbe des Hintergrundes  null=transparent
     */
    public static int[] printText(Graphics2D g, double x, double y, double vposition, double size, String text, HPOSITION hpos, VPOSITION vpos, boolean underline, Color bgcolor) {
        // uf=12 sets the underline thickness to one twelfth of the height, at least 1 pixel; h=24
        // gives 2 pixels.
        double b, h, uf=12.0;
        Font font = g.getFont();             // aktuelle Font merken
        g.setFont( new Font( font.getFamily(), font.getStyle(), (int)size ) );
        FontMetrics fm = g.getFontMetrics();
        b = fm.stringWidth( text );          // Breite und Höhe des Textes
        h = fm.getAscent();                  // bei aktueller Textgröße
        // LEFT has no case because x already marks the left edge.
        switch (hpos) {
            case RIGHT  : x = x-b   ; break;
            case CENTER : x = x-b/2.0 ; break;
        }
        // BOTTOM has no case because y already marks the bottom; y stays the lower edge of the box
        // from here on.
        switch (vpos) {
            case TOP    : y = y+h   ; break;
            case CENTER : y = y+h/2.0 ; break;
        }
        // vposition shifts by multiples of the height, so 1.0 raises the text by one full line
        // height.
        y=y-h*vposition;
        Color color = g.getColor();
        if (bgcolor!=null) {
            g.setColor(bgcolor);
            // The background box spans from y-h to y, matching the ascent only.
            g.fillRect((int)x,(int)(y-h),(int)b,(int)h);
        }
        g.setColor( color );
        // The baseline is lifted by the descent so that descenders stay inside the box above y.
        g.drawString( text, (int)x, (int)(y-fm.getDescent()) );
        if (underline)      g.fillRect( (int)x, (int)(y-h/uf), (int)b, ((int)(h/uf)<1?1:(int)(h/uf) ) );    // Unterstreichung
        g.setFont(font);                     // ursprüngliche Font herstellen
        int[] ret = new int[2];
        ret[0] = (int)b;
        ret[1] = (int)h;
        return ret;
    }

    /**
     * druckt den Formelstring am Layer
     * @param x      x-Position im Layer
     * @param y      y-Position im Layer
     * @param size   Größe des Textes
     * @param text   Formelstring
     * @param hpos   Horizontale Ausrichtung
     * @param vpos   Vertikale Ausrichtung
     * @param underline  true : mit Unterstreichung
     * @param bgcolor    Farbe des Hintergrundes  null=transparent
     */
    public static int[] printFormel(Graphics2D g, double x, double y, double vposition, double size, String text, HPOSITION hpos, VPOSITION vpos, boolean underline, Color bgcolor) {
        double b, h,uf=12.0;
        Font font = g.getFont();             // aktuelle Font merken
        if (underline==true) {
            try {
                String t1 = text.split("_")[0];
                String t2 = "";
                int    l = t1.length();
                if (t1.length()<text.length()) t2 = text.substring(t1.length());
                text="\\underline{"+t1+"}"+t2;
                // underline is cleared so the rectangle underline further down is not drawn again
                // on top of the TeX one.
                underline=false;
            } catch (Exception e) { }
        }
        TeXFormula formula = new TeXFormula(text);
        TeXIcon icon = formula.createTeXIcon(TeXConstants.STYLE_DISPLAY, (int)size);
        JLabel jl = new JLabel();
        // The label only carries the current colour into paintIcon, so the formula is painted in
        // the colour of g.
        jl.setForeground(g.getColor());     // dokumentfarbe verwenden
        b = icon.getIconWidth();            // Breite und Höhe der Formel
        h = icon.getIconHeight();           // bei aktueller Textgröße
        switch (hpos) {
            case RIGHT  : x = x-b      ; break;
            case CENTER : x = x-b/2.0  ; break;
        }
        switch (vpos) {
            case TOP    : y = y+h      ; break;
            case CENTER : y = y+h/2.0  ; break;
        }
        y=y-h*vposition;
        Color color = g.getColor();
        if (bgcolor!=null) {
            g.setColor(bgcolor);
            g.fillRect((int)x,(int)(y-h),(int)b,(int)h);
        }
        g.setColor(color);
        // paintIcon expects the top-left corner, so the top is y-h.
        icon.paintIcon(jl, g, (int)x,(int)(y-h));    // Text ausdrucken
        if (underline)      g.fillRect( (int)x, (int)(y-h/uf), (int)b, ((int)(h/uf)<1?1:(int)(h/uf) ) );    // Unterstreichung
        g.setFont(font);                     // ursprüngliche Font herstellen
        int[] ret = new int[2];
        ret[0] = (int)b;
        ret[1] = (int)h;
        return ret;
    }

    /**
     * berechnet Orientierung für neue Strecke die mit einem bestehenden Symbol kombiniert werden soll.<br>
     * 0: setze waagrecht rechts von Punkt auf P<br>
     * 1: setze senkrecht über Punkt auf P<br>
     * 2: setze waagrecht links von Punkt auf P<br>
     * 3: setze senkrecht unter Punkt auf P<br>
     */
    public static int orientierung(double winkel) {
        // Normalisation brings the angle into a fixed range first, so the quadrant index stays
        // within 0..3.
        winkel=Werte.normiereWinkel(winkel);
        // Each quarter turn adds one: pi/2 gives 1 and pi gives 2; the %4 folds an exactly
        // normalised 2*pi back to 0.
        return ((int)(winkel/Math.PI*2))%4;
    }

}
