/*
 * A two-dimensional vector built on the generic Vektor. It adds polar construction and 2D
 * operations that return Vekt2D. Each instance operation forwards to a static helper.
 */
package at.letto.math.vektor;

public class Vekt2D extends Vektor {
	public static final Vekt2D N = new Vekt2D();  // Nullvektor
	public static final Vekt2D X = new Vekt2D(1,0);
	public static final Vekt2D Y = new Vekt2D(0,1);

	public Vekt2D(){ super(0,0); }
	public Vekt2D( double x, double y ){ super(x,y); }
	/**
	 * When rad is false, arg is in degrees and is converted with π/180; for example, abs 2 with
	 * arg 90 gives about (0, 2).
	 */
	public Vekt2D( double abs, double arg, boolean rad ){  // mit Polarkoordinaten
		super( rad? abs*Math.cos(arg) : abs*Math.cos(arg*Math.PI/180),
				rad? abs*Math.sin(arg) : abs*Math.sin(arg*Math.PI/180) );
	}
	public Vekt2D( Vekt2D v ){ super( v.get(0), v.get(1) ); }

	public Vekt2D add( Vekt2D v1 )              { return add(this, v1); }
	public Vekt2D sub( Vekt2D v1 )              { return sub(this, v1); }
	public Vekt2D mult( double k )    { return mult(this, k); }
	public double in( Vekt2D v1 )     { return in(this, v1); }
	public Vekt2D ev()                { return ev(this); }
	public Vekt2D drehung(Matrix2D m) { return m.prod(this); }
	public Vekt2D prod( Matrix2D m ) { return m.prod(this); }
	public Vekt2D normal()            { return normal(this); }
	public Vekt2D inv()               { return inv(this); }
	/**
	 * Projects this onto w as w·(this·w)/|w|²; for example, (3,4) onto (1,0) gives (3,0). A zero w
	 * divides by zero.
	 */
	public Vekt2D projektion( Vekt2D  w ) { return w.mult( in(w)/w.abs()/w.abs() ); }

	public double X(){ return get(0); }
	public double Y(){ return get(1); }
	/**
	 * The int cast truncates toward zero, so −1.7 becomes −1.
	 */
	public int Xi(){ return (int) get(0); }
	public int Yi(){ return (int) get(1); }
	public double abs(){
		return Math.sqrt( X() * X() + Y() * Y() );
	}
	public Vekt2D clone(){
		Vekt2D ret = new Vekt2D(this);
		return ret;
	}

	/**
	 * Math.atan2 returns radians in the range −π to π.
	 */
	public double getArg(){ return Math.atan2(Y(), X() ); }  // Drehwinkel gegen die x-Achse

	public static Vekt2D add( Vekt2D v1, Vekt2D v2 ){
		return new Vekt2D(v1.get(0)+v2.get(0), v1.get(1)+v2.get(1));
	}
	public static Vekt2D sub( Vekt2D v1, Vekt2D v2 ){
		return new Vekt2D(v1.get(0)-v2.get(0), v1.get(1)-v2.get(1));
	}
	public static double in( Vekt2D v1, Vekt2D v2 ){
		return v1.get(0)*v2.get(0) + v1.get(1)*v2.get(1);
	}
	public static Vekt2D mult(Vekt2D v1, double k){
		return new Vekt2D(v1.get(0)*k, v1.get(1)*k);
	}
	public static Vekt2D ev( Vekt2D v1 ){  // Einheitsvektor
		// Uses the inherited Vektor.abs; for the zero vector, 1/0 is infinite and the components
		// become NaN.
		return v1.mult(1/abs(v1));
	}
	public static Vekt2D normal( Vekt2D v1 ){
		// Turns the vector by +90°: (x,y) becomes (−y,x).
		return new Vekt2D(-v1.get(1), v1.get(0));
	}
	public static Vekt2D inv( Vekt2D v1 ){     // Invertiere
		return new Vekt2D(-v1.get(0), -v1.get(1));
	}
}
