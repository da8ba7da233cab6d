/*
 * Holds a 3×3 double matrix in the inherited array m. It can be built from entries, and offers row
 * and column access, rotation matrices and arithmetic. The instance arithmetic methods forward to
 * static overloads. Those overloads cast the operands to Matrix, call the general Matrix routines,
 * and cast or repack the result into 3D types. cramer solves a 3×3 linear system with the explicit
 * determinant formula below.
 */
package at.letto.math.vektor;

public class Matrix3D extends Matrix {
	public static Matrix3D NULL = new Matrix3D(0,0,0,0,0,0,0,0,0);
	public static Matrix3D EINS = new Matrix3D(1,0,0,0,1,0,0,0,1);

	public Matrix3D(){
		m = new double[3][3];
		m[0][0]=0; m[0][1]=0; m[0][2]=0;
		m[1][0]=0; m[1][1]=0; m[1][2]=0;
		m[2][0]=0; m[2][1]=0; m[2][2]=0;
	}
	public Matrix3D( double a11, double a12, double a13,
			  double a21, double a22, double a23,
			  double a31, double a32, double a33){
		m = new double[3][3];
		m[0][0]=a11; m[0][1]=a12; m[0][2]=a13;
		m[1][0]=a21; m[1][1]=a22; m[1][2]=a23;
		m[2][0]=a31; m[2][1]=a32; m[2][2]=a33;
	}
	/**
	 * Deep copy: each entry goes into a fresh array, so later changes to m1 do not reach this
	 * matrix.
	 */
	public Matrix3D( Matrix3D m1){
		m = new double[3][3];
		for ( int i=0; i<3; ++i )
			for ( int j=0; j<3; ++j )
				m[i][j]=m1.m[i][j];
	}
	@Override
	public Matrix3D neu(){
		Matrix3D ret = new Matrix3D();
		ret.m = new double[3][3];
		return ret;
	}
	@Override
	public Matrix3D get(){
		Matrix3D ret = new Matrix3D(this);
		return ret;
	}
	@Override
	public Vekt3D getSpalte( int i ){
		// An index outside 0..2 yields null instead of an exception; column i is read down the
		// three rows.
		if ( i<0 || i>2 ) return null;
		return new Vekt3D( m[0][i], m[1][i], m[2][i] );
	}
	@Override
	public Vekt3D getZeile( int i ){
		if ( i<0 || i>2 ) return null;
		return new Vekt3D( m[i][0], m[i][1], m[i][2] );
	}
	/**
	 * Returns false and leaves the matrix unchanged for a bad index or a null vector; otherwise
	 * overwrites column i.
	 */
	public boolean setSpalte(int i, Vekt3D v ){
		if ( i<0 || i>2 ) return false;
		if ( v==null) return false;
		m[0][i]=v.get(0); m[1][i]=v.get(1); m[2][i]=v.get(2);
		return true;
	}
	public boolean setZeile(int i, Vekt3D v ){
		if ( i<0 || i>2 ) return false;
		if ( v==null) return false;
		m[i][0]=v.get(0); m[i][1]=v.get(1); m[i][2]=v.get(2);
		return true;
	}

	public static Matrix3D DrehungX(double arg, boolean rad){
		// When rad is false, arg is scaled by a fixed factor before Math.cos and Math.sin, which
		// take radians.
		if ( !rad ) arg *= 0.017453292519943295;
		double cos=Math.cos(arg), sin=Math.sin(arg);
		// For arg = π/2, cos is about 0 and sin is 1, which gives rows (1,0,0), (0,0,−1) and
		// (0,1,0).
		return new Matrix3D(1,0,0,   0,cos,-sin,   0,sin,cos);
	}
	public static Matrix3D DrehungY(double arg, boolean rad){
		if ( !rad ) arg *= 0.017453292519943295;
		double cos=Math.cos(arg), sin=Math.sin(arg);
		// Unlike the x and z cases, +sin sits in row 0 and −sin in row 2.
		return new Matrix3D(cos,0,sin,   0,1,0,   -sin,0,cos);
	}
	public static Matrix3D DrehungZ(double arg, boolean rad){
		if ( !rad ) arg *= 0.017453292519943295;
		double cos=Math.cos(arg), sin=Math.sin(arg);
		return new Matrix3D(cos,-sin,0,   sin,cos,0,   0,0,1);
	}
	public static Matrix3D Drehung(Vekt3D v, double arg, boolean rad){
		if ( !rad ) arg *= 0.017453292519943295;
		double cos=Math.cos(arg), sin=Math.sin(arg);
		// The axis v is passed through ev(), and its components fill the axis-angle formula below,
		// with the local m holding 1−cos; this local m hides the matrix field here.
		Vekt3D a = v.ev();
		double m = 1-cos;
		double n1=a.X(), n2=a.Y(), n3=a.Z();
		return new Matrix3D(
				cos+n1*n1*m, n1*n2*m-n3*sin, n1*n3*m+n2*sin,
				n2*n1*m+n3*sin, cos+n2*n2*m, n2*n3*m-n1*sin,
				n3*n1*m-n2*sin, n3*n2*m+n1*sin, cos+n3*n3*m   );
	}
	public static Matrix3D Drehung(double ax, double ay, double az, boolean rad){
		// The product is formed in the order X, Y, Z; changing that order generally changes the
		// result, because rotations do not commute.
		return DrehungX(ax, rad).prod( DrehungY(ay, rad) ).prod( DrehungZ(az, rad) );
	}

	public Matrix3D add( Matrix3D m2 ){
		return add( this, m2 );
	}
	public Matrix3D sub( Matrix3D m2 ){
		return sub( this, m2 );
	}
	@Override
	public Matrix3D prod( double k ){
		return prod( this, k );
	}
	public Matrix3D prod( Matrix3D m2 ){
		return prod(this, m2);
	}
	public Vekt3D prod( Vekt3D v2 ){
		return prod(this, v2);
	}
	@Override
	public double determinante( ){ return determinante( this ); }

	public static Matrix3D add(Matrix3D m1, Matrix3D m2){
		// The cast succeeds only if Matrix.add returns an actual Matrix3D object; the same holds
		// for sub and both prod casts below.
		return (Matrix3D)Matrix.add( (Matrix)m1, (Matrix)m2 );
	}
	public static Matrix3D sub(Matrix3D m1, Matrix3D m2){
		return (Matrix3D)Matrix.sub((Matrix)m1, (Matrix)m2);
	}
	public static Matrix3D prod(Matrix3D m1, double k ){
		return (Matrix3D)Matrix.prod((Matrix)m1,k);
	}
	public static Matrix3D prod( Matrix3D m1, Matrix3D m2 ){
		return (Matrix3D) Matrix.prod((Matrix)m1,(Matrix)m2);
	}
	public static Vekt3D prod( Matrix3D m1, Vekt3D v2 ){
		// Matrix.prod yields a general Vektor, so its first three components are copied into a new
		// Vekt3D.
		Vektor v = Matrix.prod((Matrix)m1,(Vektor)v2);
		return new Vekt3D(v.get(0), v.get(1), v.get(2));
	}
	public static Vekt3D prod( Vekt3D v1, Matrix3D m2 ){
		Vektor v = Matrix.prod((Vektor)v1,(Matrix)m2);
		return new Vekt3D(v.get(0), v.get(1), v.get(2));
	}
	public static Matrix3D prod(Vekt3D v1, Vekt3D v2){
		Matrix3D ret = new Matrix3D();
		ret.set(Matrix.prod((Vektor)v1,(Vektor)v2));
		return ret;
	}

	/**
	 * N and E hand out the shared static objects rather than copies; call get() before changing
	 * one.
	 */
	public static Matrix3D N(){ return NULL; }  // Nullmatrix
	public static Matrix3D E(){ return EINS; }  // Einheitsmatrix

	public static double determinante( Matrix3D m ){
		// Rule of Sarrus: three products along the down-right diagonals minus three along the
		// up-right ones; for EINS this gives 1·1·1 = 1.
		return m.m[0][0]*m.m[1][1]*m.m[2][2] + m.m[0][1]*m.m[1][2]*m.m[2][0] + m.m[0][2]*m.m[1][0]*m.m[2][1]
				-m.m[0][2]*m.m[1][1]*m.m[2][0] - m.m[0][0]*m.m[1][2]*m.m[2][1] - m.m[0][1]*m.m[1][0]*m.m[2][2];
	}
	/**
	 * Cramer's rule: component i is the determinant with column i replaced by v, divided by det m.
	 * For example, m = EINS and v = (2,3,4) give A = 1 and A1, A2, A3 = 2, 3, 4. A zero
	 * determinant returns null.
	 */
	public static Vekt3D cramer( Matrix3D m, Vekt3D v ){
		double A, A1, A2, A3;
		A = determinante(m);
		Matrix3D m1;
		// Each replacement works on a fresh copy from get(), so m stays unchanged and one replaced
		// column does not carry into the next determinant.
		m1 = m.get();
		m1.setSpalte(0, v);
		A1 = m1.determinante();
		m1 = m.get();
		m1.setSpalte(1, v);
		A2 = m1.determinante();
		m1 = m.get();
		m1.setSpalte(2, v);
		A3 = m1.determinante();
		if ( A!=0 )
			return new Vekt3D(A1/A, A2/A, A3/A);
		else
			return null;
	}

}
