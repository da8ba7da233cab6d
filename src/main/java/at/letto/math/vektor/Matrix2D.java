/*
 * Specializes Matrix to 2×2 arrays, adding Vekt2D row and column access, rotation matrices, a
 * closed-form determinant and two-variable Cramer's rule. Matrix sums, differences and products
 * delegate to Matrix and cast the result back; those casts hold because Matrix builds its results
 * through neu(), which this class overrides to return a Matrix2D, and because a 2×2 matrix is
 * always square. N() and E() return the shared NULL and EINS instances, not copies.
 */
package at.letto.math.vektor;

public class Matrix2D extends Matrix {
	
	// m[z][s]
	// 0(0)   1
	//
	// 2      3

	
	public Matrix2D() {
		super();
		double[][] m = {{0,0},{0,0}};  
		this.m = m;
	}
	
	public Matrix2D(double a11, double a12, double a21, double a22) {
		super();
		double[][] m = {{0,0},{0,0}};  
		this.m = m;
		this.m[0][0] = a11;
		this.m[0][1] = a12;
		this.m[1][0] = a21;
		this.m[1][1] = a22;
	}
	
	public Matrix2D(Matrix2D m1) {
		super();
		double[][] m = {{0,0},{0,0}};  
		this.m = m;
		this.m[0][0] = m1.m[0][0];
		this.m[0][1] = m1.m[0][1];
		this.m[1][0] = m1.m[1][0];
		this.m[1][1] = m1.m[1][1];
}
	
	
	public static Matrix2D Drehung(double arg, boolean rad) {
		// With rad false, arg is taken in degrees and converted to radians; 90° gives about (0,−1;
		// 1,0), turning (1,0) into (0,1).
		if(!rad) arg = arg*0.017453292519943295; 
		double cos = Math.cos(arg);
		double sin = Math.sin(arg);
		return new Matrix2D(cos,-sin,sin,cos);
	}
		
	
	public Matrix2D neu() {
		Matrix2D ret = new Matrix2D();
		ret.m = new double[2][2];
		return ret;
	}
	
	
	
	public Matrix2D add(Matrix2D m2) {
		return Matrix2D.add(this, m2);
	}
	
	public Matrix2D sub(Matrix2D m2) {
		return Matrix2D.sub(this, m2);
	}	
	
	public Matrix2D prod(double k) {
		return Matrix2D.prod(this, k);
	}
	
	public Matrix2D prod(Matrix2D m2) {
		return Matrix2D.prod(this, m2);
	}

	public Vekt2D prod(Vekt2D v2) {
		return Matrix2D.prod(this, v2);
	}

	public double determinante() {
		return Matrix2D.determinante(this);
	}
		
	public Matrix2D invers() {
		// Returns null for a singular matrix, since Matrix.invers does and the cast passes null
		// through.
		return (Matrix2D) Matrix.invers(this) ;
	}
	
	
	/**
	 * Get-Set
	 */
	
	public Matrix2D get() {
		// The copy constructor fills a new array, so the copy can be changed without touching this
		// matrix.
		Matrix2D ret = new Matrix2D(this);
		return ret;
	}
	
	public Vekt2D getSpalte(int i) {
		// Indices outside 0..1 give null.
		if(i<0 || i>1) return null;
		return new Vekt2D(this.m[0][i], this.m[1][i]);
	}
	
	public Vekt2D getZeile(int i) {
		if(i<0 || i>1) return null;
		return new Vekt2D(this.m[i][0], this.m[i][1]);
	}

	public boolean setSpalte(int i, Vekt2D v) {
		if(i<0 || i>1 || v==null) return false;
		this.m[0][i] = v.get(0);  
		this.m[1][i] = v.get(1);  
		return true;
	}
	
	public boolean setZeile(int i, Vekt2D v) {
		if(i<0 || i>1 || v==null) return false;
		this.m[i][0] = v.get(0);  
		this.m[i][1] = v.get(1);  
		return true;
	}
	
	
	
	/**
	 * statische Funktionen
	 */
	
	public static Matrix2D add(Matrix2D m1, Matrix2D m2) {
		return (Matrix2D) Matrix2D.add((Matrix) m1, (Matrix)m2) ;
	}

	public static Matrix2D sub(Matrix2D m1, Matrix2D m2) {
		return (Matrix2D) Matrix2D.sub((Matrix)m1, (Matrix)m2);
	}
	
	public static Matrix2D prod(Matrix2D m1, double k) {
		return (Matrix2D) Matrix2D.prod((Matrix)m1,k);
	}

	public static Matrix2D prod(Matrix2D m1, Matrix2D m2) {
		return (Matrix2D) Matrix2D.prod((Matrix)m1,(Matrix)m2) ;
	}
	
	public static Vekt2D prod(Matrix2D m1, Vekt2D v2) {
		// Repackages the generic Vektor result as a Vekt2D.
		Vektor v = Matrix2D.prod((Matrix)m1, (Vektor)v2);
		return new Vekt2D(v.get(0), v.get(1));
	}
	
	public static Vekt2D prod(Vekt2D v1, Matrix2D m2) {
		Vektor v = Matrix2D.prod((Vektor)v1, (Matrix)m2);
		return new Vekt2D(v.get(0), v.get(1));
	}
	
	
	public static Matrix2D prod(Vekt2D v1, Vekt2D v2) {
		Matrix2D ret = new Matrix2D();
		// Outer product: entry [i][j] is v1[i]·v2[j].
		ret.set(Matrix2D.prod((Vektor)v1, (Vektor)v2));
		return ret;
	}
	
	
	public static Matrix2D N() {
		return Matrix2D.NULL; 
	}

	public static Matrix2D E() {
		return Matrix2D.EINS; 
	}
	
	public static Matrix2D NULL = new Matrix2D(0,0,0,0);
	public static Matrix2D EINS = new Matrix2D(1,0,0,1);

	
	public static double determinante(Matrix2D m) {
		return m.m[0][0]*m.m[1][1]-m.m[0][1]*m.m[1][0];
	}
	
	
	
	// Cramer-Lösung für zwei Gleichungen mit zwei Unbekannten
	public static Vekt2D cramer(Matrix2D m, Vekt2D v) {
		double A1,A2;
		
		// Determinante von A
		double A = determinante(m); 
		
		// Each Aᵢ starts from a fresh copy so that setSpalte never alters m; e.g. m=(1,0;0,2),
		// v=(3,4) gives A=2, A1=6, A2=4 and the solution (3,2).
		Matrix2D m1 = m.get();
		m1.setSpalte(0, v);
		A1 = m1.determinante();
		
		m1 = m.get();
		m1.setSpalte(1, v);
		A2 = m1.determinante();
		
		if(A!=0) {
			return new Vekt2D(A1/A, A2/A);
		}else {
			// Determinante = 0 ==> keine eindeutige Lösung
			return null;
		}
	}
	
	
}
