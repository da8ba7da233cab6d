/*
 * A 2D line as point P plus direction x; intersection solves t·x1 − u·x2 = P2 − P1 via
 * Matrix2D.cramer and maps t back onto the first line.
 */
package at.letto.math.vektor;

public class Gerade2D {
	
	Vekt2D P,x;

	public Gerade2D() {
		super();
		this.P =  Vekt2D.N;
		this.x = Vekt2D.X;
	}

	public Gerade2D(Vekt2D p, Vekt2D x) {
		super();
		this.P = new Vekt2D(p);
		this.x = new Vekt2D(x);
	}	

	public Gerade2D(Strecke2D s) {
		super();
		this.P = s.P1.clone();
		this.x =  s.P2.sub(s.P1);
	}
	
	public Gerade2D(double k, double d) {
		// Slope form y = k·x + d: point (0,d), direction (1,k).
		this.P = new Vekt2D(0,d);
		this.x = new Vekt2D(1,k);
	}

	public Vekt2D SP(Gerade2D g) {
		return SP(this, g);
	}
	
	public Vekt2D distance(Vekt2D P1) {
		Vekt2D p = P1.sub(P);
		return p.sub(p.projektion(x)); 
	}

	
	public static boolean schnitt(Gerade2D s1, Gerade2D s2) {
		if(SP(s1,s2) == null) return false;
		return true;
	}
	
	public static Vekt2D SP(Gerade2D s1, Gerade2D s2) {
		Vekt2D p = Matrix2D.cramer(new Matrix2D(
				s1.x.X(),-s2.x.X(),
				s1.x.Y(),-s2.x.Y()), s2.P.sub(s1.P) );
		// Parallel directions give determinant 0 and so null, even for identical lines.
		if(p!=null) {
			return s1.P.add(s1.x.mult(p.X()));  
		}
		return null;
	}
	
	
	
}
