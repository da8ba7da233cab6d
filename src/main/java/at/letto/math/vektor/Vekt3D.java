/*
 * Three-component vector built on Vektor, with x, y and z accessors, length, scaling and a unit
 * vector. mult, clone and ev each build a new Vekt3D and leave this one unchanged.
 */
package at.letto.math.vektor;

public class Vekt3D extends Vektor {

	public Vekt3D( double x, double y, double z ){ super(x,y,z); }
	public Vekt3D( Vekt3D v ){ super( v.get(0), v.get(1), v.get(2) ); }

	public Vekt3D mult( double k )    { return mult(this, k); }
	public Vekt3D ev()                { return ev(this); }

	public double X(){ return get(0); }
	public double Y(){ return get(1); }
	public double Z(){ return get(2); }
	/**
	 * Euclidean length: (3,4,0) gives sqrt(9+16+0) = 5.
	 */
	public double abs(){
		return Math.sqrt( X() * X() + Y() * Y() + Z() * Z() );
	}
	public Vekt3D clone(){
		Vekt3D ret = new Vekt3D(this);
		return ret;
	}

	public static Vekt3D mult(Vekt3D v1, double k){
		return new Vekt3D(v1.get(0)*k, v1.get(1)*k, v1.get(2)*k);
	}
	public static Vekt3D ev( Vekt3D v1 ){  // Einheitsvektor
		return v1.mult(1/abs(v1));
	}
}
