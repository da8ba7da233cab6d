/*
 * Stores a fixed-length double array as a vector of any dimension. Constructors and getArray copy
 * arrays, so callers never share the internal storage. Instance operations forward to static ones.
 * Of these, add and sub return null, and in returns 0, when an operand is null or the dimensions
 * differ.
 */
package at.letto.math.vektor;

public class Vektor {
	private final double v[];

	/**
	 * With no arguments the vector is two-dimensional and zero.
	 */
	public Vektor(){
		double v[] = {0,0};
		this.v = v;
	}
	public Vektor( int dim ){
		double v[] = new double[dim];
		// A negative dim throws NegativeArraySizeException when the array is created.
		for ( int i=0; i<dim; ++i ) v[i]=0;
		this.v = v;
	}
	public Vektor( double... v ){
		this.v = new double[v.length];
		for ( int i=0; i < v.length; ++i ) this.v[i]=v[i];
	}
	public Vektor( Vektor v ){
		this.v = new double[v.v.length];
		for ( int i=0; i < v.v.length; ++i ) this.v[i]=v.v[i];
	}

	public Vektor add( Vektor v1 )           { return add(this, v1); }
	public Vektor sub( Vektor v1 )           { return sub(this, v1); }
	public Vektor mult( double k ){ return  mult(this, k); }
	public double in( Vektor v1 )  { return in(this, v1); }
	public Vektor ev()             { return ev(this); }

	public double get( int i ){
		return v[i];
	}

	public double abs( ){ return abs( this ); }

	public int getDim( ){
		return v.length;
	}

	public double[] getArray(){
		double ret[] = new double[v.length];
		for ( int z=0; z<v.length; ++z )
			ret[z]=v[z];
		return ret;
	}

	public Vektor clone(){
		// Passing the array picks the varargs constructor, which copies it.
		Vektor ret = new Vektor(v);
		return ret;
	}

	public String toString(){
		// v[0] is read unconditionally, so the vector needs at least one component; (1,2,3) gives
		// [1.0 2.0 3.0].
		String s = "[" + v[0];
		for ( int i=1; i<v.length; ++i )
			s = s + " " + v[i];
		s = s + "]";
		return s;
	}

	public static double abs( Vektor v ){
		double sum = 0;
		for( int i=0; i<v.v.length; ++i ){
			sum += (v.v[i]*v.v[i]);
		}
		return Math.sqrt( sum );
	}
	public static Vektor add(Vektor v1, Vektor v2){
		// Null operands or different lengths give null rather than an exception.
		if ( v1==null || v2==null || v1.v.length!=v2.v.length ) return null;
		double ret[] = new double[v1.getDim()];
		for ( int i=0; i<v1.v.length; ++i )
			ret[i] = v1.v[i]+v2.v[i];
		return new Vektor( ret );
	}
	public static Vektor sub(Vektor v1, Vektor v2){
		if ( v1==null || v2==null || v1.v.length!=v2.v.length ) return null;
		double ret[] = new double[v1.getDim()];
		for ( int i=0; i<v1.v.length; ++i )
			ret[i] = v1.v[i]-v2.v[i];
		return new Vektor( ret );
	}
	public static Vektor mult(Vektor v1, double k){
		double ret[] = new double[v1.getDim()];
		for ( int i=0; i<ret.length; ++i )
			ret[i] = v1.get(i)*k;
		return new Vektor(ret);
	}
	public static double in(Vektor v1, Vektor v2){
		// In those same cases the dot product is reported as 0.
		if ( v1==null || v2==null || v1.v.length!=v2.v.length ) return 0;
		double ret = 0;
		for ( int i=0; i < v1.v.length; ++i )
			ret += v1.v[i]*v2.v[i];
		return ret;
	}
	public static Vektor ev( Vektor v1 ){  // Einheitsvektor
		// Multiplying by 1/abs gives the result unit length; a zero vector gives NaN components.
		return v1.mult(1/abs(v1));
	}

}
