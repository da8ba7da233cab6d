package at.letto.math.awt;

import at.letto.math.vektor.Vekt2D;

/**
 * 2D Java-Vektor Klasse mit ganzen Zahlen
 */
public class IVect {

    public final int x;
    public final int y;

    /**
     * N is a shared zero vector; it is not final, so it can be reassigned.
     */
    public static IVect N = new IVect();

    public IVect() {
        x=0; y=0;
    }
    public IVect(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public IVect clone() {
        return new IVect(this.x,this.y);
    }

    public Vekt2D Vekt2D() {
        return new Vekt2D(x,y);
    }

    public IVect add(IVect v) {
        return new IVect(x+v.x,y+v.y);
    }

    public IVect sub(IVect v) {
        return new IVect(x-v.x,y-v.y);
    }

    public static int distanceQuadrat(IVect p1, IVect p2) {
        // The result is int without a square root; differences above roughly 32767 per axis can
        // overflow.
        return (p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y);
    }

    /**
     * liefert einen Normalvektor zu diesem
     * @param v   Richtungsvektor
     * @return    Normalvektor
     */
    public static IVect normalVector(IVect v) {
        // Rotates 90 degrees counterclockwise in math coordinates: (1,0) becomes (0,1).
        return new IVect(-v.y,v.x);
    }

    /**
     * setzt die Länge eines Vektors
     * @param v   Richtungsvektor
     * @param l   gewünschte Länge
     * @return    Vektor mit gewünschter Länge und gleicher Richtung
     */
    public static IVect setLength(IVect v, int l) {
        // A zero vector divides by zero and gives NaN, which the int cast turns into (0,0).
        double f = l/Math.sqrt(v.x*v.x+v.y*v.y);
        // The values are truncated toward zero, so the length can come out below l; (1,1) with l=1
        // gives (0,0).
        return new IVect((int)(v.x*f),(int)(v.y*f));
    }
}
