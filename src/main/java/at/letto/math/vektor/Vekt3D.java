package at.letto.math.vektor;

public class Vekt3D extends Vektor {
	public static final Vekt3D N = new Vekt3D();  // Nullvektor
	public static final Vekt3D X = new Vekt3D(1,0,0);
	public static final Vekt3D Y = new Vekt3D(0,1,0);
	public static final Vekt3D Z = new Vekt3D(0,0,1);

	public Vekt3D(){ super(0,0,0); }
	public Vekt3D( double x, double y, double z ){ super(x,y,z); }
	public Vekt3D( Vekt3D v ){ super( v.get(0), v.get(1), v.get(2) ); }

	public Vekt3D add( Vekt3D v1 )    { return add(this, v1); }
	public Vekt3D sub( Vekt3D v1 )    { return sub(this, v1); }
	public Vekt3D mult( double k )    { return mult(this, k); }
	public double in( Vekt3D v1 )     { return in(this, v1); }
	public Vekt3D ev()                { return ev(this); }
	public Vekt3D inv()               { return inv(this); }

	public double X(){ return get(0); }
	public double Y(){ return get(1); }
	public double Z(){ return get(2); }
	public double abs(){
		return Math.sqrt( X() * X() + Y() * Y() + Z() * Z() );
	}
	public Vekt3D clone(){
		Vekt3D ret = new Vekt3D(this);
		return ret;
	}

	public static Vekt3D add( Vekt3D v1, Vekt3D v2 ){
		return new Vekt3D(v1.get(0)+v2.get(0), v1.get(1)+v2.get(1), v1.get(2)+v2.get(2));
	}
	public static Vekt3D sub( Vekt3D v1, Vekt3D v2 ){
		return new Vekt3D(v1.get(0)-v2.get(0), v1.get(1)-v2.get(1), v1.get(2)-v2.get(2));
	}
	public static double in( Vekt3D v1, Vekt3D v2 ){
		return v1.get(0)*v2.get(0) + v1.get(1)*v2.get(1) + v1.get(2)*v2.get(2);
	}
	public static Vekt3D mult(Vekt3D v1, double k){
		return new Vekt3D(v1.get(0)*k, v1.get(1)*k, v1.get(2)*k);
	}
	public static Vekt3D ev( Vekt3D v1 ){  // Einheitsvektor
		// A zero vector gives 1/0 = Infinity, and 0 times Infinity makes NaN components.
		return v1.mult(1/abs(v1));
	}
	public static Vekt3D inv( Vekt3D v1 ){     // Invertiere
		return new Vekt3D(-v1.get(0), -v1.get(1), -v1.get(2));
	}
}
