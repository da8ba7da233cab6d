package at.letto.math.vektor;

import lombok.Getter;

/**
 * Immutable: every operation returns a new instance; Lombok adds getX() and getY().
 */
@Getter
public class Vector2D {
   public final double x;
   public final double y;
   
   public Vector2D(double x, double y) {
      this.x = x;
      this.y = y;
   }
   
   public String toString() {
      return "["+x+","+y+"]"; 
   }
   
   public Vector2D add(Vector2D v) {
      return new Vector2D(x+v.x, y+v.y);
   }
   
   public Vector2D sub(Vector2D v) {
      return new Vector2D(x-v.x, y-v.y);
   }

   public Vector2D neg() {
      return new Vector2D(-x, -y);
   }

   /**
    * Rotated 90 degrees counterclockwise: (1,0) becomes (0,1).
    */
   public Vector2D normal() {
      return new Vector2D(-y, x);
   }

   public Vector2D mul(double a) {
      return new Vector2D(x*a, y*a);
   }

   public double in(Vector2D v) {
      return x*v.x+y*v.y;
   }

   public double abs() {
      return Math.sqrt(x*x+y*y);
   }

   public double arg() {
      return Math.atan2(y, x);
   }

   /**
    * A zero vector gives NaN components (0/0).
    */
   public Vector2D norm() {
      double a = abs();
      return new Vector2D(x/a, y/a);
   }

    /**
     * Berechnet den Abstand eines Punktes zu einer Linie
     * @param S1 Startpunkt der Linie
     * @param S2 Endpunkt der Linie
     * @param P  Punkt, für den die Abstandsberechnung erfolgen soll
     * @return Abstand zur Linie
     */
   public static double distanceLinePoint(Vector2D S1, Vector2D S2, Vector2D P) {
      return distanceVectorLinePoint(S1,S2,P).abs();
   }

    /**
     * Berechnet den Verbindungsvektor vom nächstgelegenen Punkt der Strecke S1-S2
     * zum Punkt P.
     */
   public static Vector2D distanceVectorLinePoint(Vector2D S1, Vector2D S2, Vector2D P) {
      Vector2D s = S2.sub(S1);
      Vector2D p = P.sub(S1);
      // f places the projection of P on the segment: below 0 the nearest point is S1, above 1 it
      // is S2. S1=(0,0), S2=(2,0), P=(1,1) gives f=0.5 and (0,1). Equal S1 and S2 make f NaN.
      double f = s.in(p) / ( s.x*s.x + s.y*s.y );
      Vector2D dist;
      if ( f < 0.0 ) {
         dist = p;
      } else if ( f > 1.0 ) {
         dist = P.sub(S2);
      } else {
         dist = p.sub(s.mul(f));
      }
      return dist;
   }

   /**
    * Berechnet die kürzeste Distanz eines Punktes P zu einer Geraden, die durch die beiden Punkte S1 und S2 geht
    * @param S1 Punkt der Geraden
    * @param S2 Punkt der Geraden
    * @param P Punkt, für den der Abstand berechnet werden soll
    * @return Abstand
    */
   public static double distanceGeradePoint(Vector2D S1, Vector2D S2, Vector2D P) {
      return distanceVectorGeradePoint(S1,S2,P).abs();
   }


   /**
    * Same as distanceVectorLinePoint but f is not clamped, so the line extends past S1 and S2.
    */
   public static Vector2D distanceVectorGeradePoint(Vector2D S1, Vector2D S2, Vector2D P) {
      Vector2D s = S2.sub(S1);
      Vector2D p = P.sub(S1);
      double f = s.in(p) / ( s.x*s.x + s.y*s.y );
      return p.sub(s.mul(f));
   }

}
