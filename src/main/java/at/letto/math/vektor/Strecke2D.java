/*
 * Represents a line segment by its two end points and finds where two segments cross by solving
 * for both segment parameters with Cramer's rule.
 */
package at.letto.math.vektor;

 public class Strecke2D {
    public Vekt2D P1;
    public Vekt2D P2;

    public Strecke2D(){
        P1 = new Vekt2D();
        P2 = new Vekt2D();
    }

    /**
     * Stores clones of the given points rather than the passed objects.
     */
    public Strecke2D(Vekt2D P1, Vekt2D P2 ){
        this.P1 = P1.clone();
        this.P2 = P2.clone();
    }

    public double laenge(){
        return P2.sub(P1).abs();
    }

    public Vekt2D Vektor(){
        return P2.sub(P1);
    }

    public static boolean schnitt( Strecke2D s1, Strecke2D s2 ){
        if ( Strecke2D.SP( s1, s2 ) == null )
            return false;
        return true;
    }

    public static Vekt2D SP( Strecke2D s1, Strecke2D s2 ){  // Schnittpunkt
        Vekt2D ab = s1.Vektor();
        Vekt2D cd = s2.Vektor();

        // Sets up t·ab − u·cd = s2.P1 − s1.P1. For example, (0,0)-(2,0) and (1,−1)-(1,1) give t =
        // u = 0.5 and the point (1,0).
        Matrix2D m = new Matrix2D(ab.X(), -cd.X(), ab.Y(), -cd.Y() );
        Vekt2D sk = Matrix2D.cramer(m, s2.P1.sub(s1.P1));
        if (sk==null )
            return null;
        // Both parameters must lie in [0,1] with the ends included, so segments that only touch at
        // an end point still intersect.
        if ( sk.get(0)>=0 && sk.get(0)<=1 && sk.get(1)>=0 && sk.get(1)<=1 )
            return  s1.P1.add( ab.mult(sk.get(0)) );
        else
            return null;
    }
}
