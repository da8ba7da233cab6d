package at.letto.math.vektor;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Dense matrix stored as m[row][column]. Z() is the row count; S() is the column count read from
 * row 0, so all rows are assumed equally long.
 */
public class Matrix {
	
	// m[z][s]
	// 0(0)   1
	//
	// 2      3
	//
	// 4      5

	public double[][] m = {{0}};

	public Matrix() {
		super();
	}

	public Matrix(double[][] m) {
		super();
		set(m);
	}
	
	public Matrix(Vektor... v) {
		super();
		set(v);
	}
	
	public Matrix(Matrix m) {
		super();
		set(m);
	}
	
	public Matrix(int z, int s) {
		super();
		this.m = new double[z][s];
		// Nullen durch anlegen
    	for(int i=0;i<z;i++) {
    		for(int j=0;j<s;j++) {
    			this.m[i][j] = 0;  
    		}		
    	}
	}
	
	
	/**
	 * Same size as this, all zeros. Matrix2D overrides it, so results built from it keep the
	 * Matrix2D type.
	 */
	public Matrix neu() {
		Matrix ret = new Matrix();
		ret.m = new double[this.Z()][this.S()];
		return ret;
	}
	
	
	public Matrix add(Matrix m) {
		return Matrix.add(this, m);
	}
	
	public Matrix sub(Matrix m) {
		return Matrix.sub(this, m);
	}
	
	public Matrix prod(double k) {
		return Matrix.prod(this, k);
	}

	public Matrix prod(Matrix m) {
		return Matrix.prod(this, m);
	}

	public Vektor prod(Vektor v) {
		return Matrix.prod(this,v);
	}
	
	public Matrix transp() {
		return Matrix.transp(this);
	}
	
	public double determinante() {
		return Matrix.determinante(this);
	}
	
	@JsonIgnore
	public Boolean isQuad() {
		return Matrix.isQuad(this);
	}
	

	/*
	 *    Set-Functions    
	 */	

	public boolean set(double[][] m) {
		// The column count comes from the first row: an empty array throws, a shorter later row
		// throws, and longer rows are cut.
		this.m = new double[m.length][m[0].length];  // m[z][s]
		// Zeilen durchlaufen
    	for(int z=0;z<m.length;z++) {
    		// Spalten durchlaufen
    		for(int s=0;s<m[0].length;s++) {
    			this.m[z][s] = m[z][s]; 
    		}		
    	}
		return true;
	}
	
	/**
	 * Width is the longest vector, at least 1. Shorter vectors are padded with zeros; e.g. dims 2
	 * and 3 give a 2×3 matrix with m[0][2]=0.
	 */
	public boolean set(Vektor... v) {
		int z = v.length;
		int s = 1;
		for(int i=0;i<v.length;i++) if(v[i].getDim()>s) s= v[i].getDim();
		this.m = new double[z][s];  // m[z][s]
		// Vektoren zeilenweise übernehmen, Rest bleibt 0
    	for(int i=0;i<z;i++) {
    		for(int j=0;j<v[i].getDim();j++) {
    			this.m[i][j] = v[i].get(j);  
    		}		
    	}
		return true;
	}	
	
	public boolean set(Matrix m) {
		this.m = new double[m.m.length][m.m[0].length];  // m[z][s]
		// Zeilen durchlaufen
    	for(int z=0;z<m.m.length;z++) {
    		// Spalten durchlaufen
    		for(int s=0;s<m.m[0].length;s++) {
    			this.m[z][s] = m.m[z][s]; 
    		}		
    	}
		return true;
	}
	
	
	public boolean setSpalte(int i, Vektor v) {
		// Returns false and changes nothing on a bad index, null, or a length other than the row
		// count.
		if(i<0 || i>=this.S() || v==null || v.getDim() != this.Z()) return false;
		for(int j=0;j<this.Z();j++) {
    		this.m[j][i] = v.get(j);  
    	}
		return true;
	}

	public boolean setZeile(int i, Vektor v) {
		if(i<0 || i>=this.Z() || v==null || v.getDim() != this.S()) return false;
		for(int j=0;j<this.S();j++) {
    		this.m[i][j] = v.get(j);  
    	}
		return true;
	}


	
	/*
	 *    Get-Functions    
	 */	

	// Deep-Copy
	public double[][] getArray() {
		double[][] ret = new double[m.length][m[0].length];
		// Zeilen durchlaufen
    	for(int z=0;z<m.length;z++) {
    		// Spalten durchlaufen
    		for(int s=0;s<m[0].length;s++) {
    			ret[z][s] = m[z][s]; 
    		}		
    	}
		return ret;
	}
	
	// Deep-Copy
	public Matrix get() {
		Matrix ret = new Matrix(this.m);
		return ret;
	}
	
	public int[] getDim() {
		int[] dim = {0,0};
		dim[0] = m.length;
		dim[1] = m[0].length;
		return dim;
	}

	public int Z() {
		return m.length;
	}
	
	public int S() {
		return m[0].length;
	}
	
	// Deep-Copy
	public Vektor getSpalte(int i) {
		if(i<0 || i>=this.S()) return null;
		double[] ret = new double[this.Z()];
		for(int j=0;j<this.Z();j++) {
    		ret[j] =  this.m[j][i];  
    	}
		return new Vektor(ret);
	}

	// Deep-Copy
	public Vektor getZeile(int i) {
		if(i<0 || i>=this.Z()) return null;
		double[] ret = new double[this.S()];
		for(int j=0;j<this.S();j++) {
    		ret[j] =  this.m[i][j];  
    	}
		return new Vektor(ret);
	}

	
	public String toString() {
		String st = "[";
		for(int z=0;z<m.length;z++) {
			st += "[";
			st+=m[z][0];
			for(int s=1;s<m[0].length;s++) {
				st += " "+m[z][s];
			}
			st += "]";
			// Rows follow each other with no separator, e.g. [[1.0 2.0][3.0 4.0]].
			if(z<m.length-1) st+="";
		}
		st+="]";
		return st;
	}

	
	
	
	/* 
	 *   static 
	 *   Funktionen für zwei Matrizen
	 * 				    */
	
	public static Matrix add(Matrix m1, Matrix m2) {
		// Returns null for differing or empty sizes.
		if (m1.Z()!= m2.Z() || m1.S()!= m2.S() || m1.S()<=0 || m1.Z()<=0) return null;
		Matrix ret = m1.neu();
				
		// Zeilen durchlaufen
    	for(int z=0;z<m1.Z();z++) {
    		// Spalten durchlaufen
    		for(int s=0;s<m1.S();s++) {
    			ret.m[z][s] = m1.m[z][s] + m2.m[z][s]; 
    		}		
    	}
		return ret;
	}

	public static Matrix sub(Matrix m1, Matrix m2) {
		if (m1.Z()!= m2.Z() || m1.S()!= m2.S() || m1.S()<=0 || m1.Z()<=0) return null;
		Matrix ret = m1.neu();
				
		// Zeilen durchlaufen
    	for(int z=0;z<m1.Z();z++) {
    		// Spalten durchlaufen
    		for(int s=0;s<m1.S();s++) {
    			ret.m[z][s] = m1.m[z][s] - m2.m[z][s]; 
    		}		
    	}
		return ret;
	}
	
	public static Matrix prod(Matrix m1, double k) {
		if (m1.S()<=0 || m1.Z()<=0) return null;
		Matrix ret = m1.neu();
				
		// Zeilen durchlaufen
    	for(int z=0;z<m1.Z();z++) {
    		// Spalten durchlaufen
    		for(int s=0;s<m1.S();s++) {
    			ret.m[z][s] = m1.m[z][s] * k; 
    		}		
    	}
		return ret;
	}

	public static Matrix prod(Matrix m1, Matrix m2) {
		if (m1.S()!= m2.Z() || m1.S()<=0 || m1.Z()<=0) return null;
		Matrix ret ;
		// For two square factors the result comes from m1.neu(), so a Matrix2D product stays a
		// Matrix2D; otherwise it is a plain Z1×S2 matrix.
		if(m1.isQuad() && m2.isQuad()) {
			ret = m1.neu();
		}else {
			ret = new Matrix(m1.Z(),m2.S());  
		}
		for(int i=0;i<m1.Z();i++) {         // Z(1)
			for(int j=0;j<m2.S();j++) {     // S(2)
				for(int k=0;k<m1.S();k++) { // S(1)
					// Accumulates into ret, so ret must start at zero.
					ret.m[i][j] = ret.m[i][j] + m1.m[i][k] * m2.m[k][j];
				}
			}
		}
		return ret;
	}

	public static Vektor prod(Matrix m1, Vektor v2) {
		if (m1.S()!= v2.getDim() || m1.S()<=0 || m1.Z()<=0) return null;
		double[] ret = new double[m1.Z()];
		for(int i=0;i<m1.Z();i++) {         // Z(1)
			for(int k=0;k<m1.S();k++) { // S(1)
				ret[i] += m1.m[i][k] * v2.get(k);
			}
		}
		return new Vektor(ret);
	}
	
	
	/**
	 * Row vector times matrix: the result has S() entries.
	 */
	public static Vektor prod(Vektor v1, Matrix m2) {
		if (m2.Z()!= v1.getDim() || m2.S()<=0 || m2.Z()<=0) return null;
		double[] ret = new double[m2.S()];
		for(int j=0;j<m2.S();j++) {
			for(int k=0;k<m2.Z();k++) { // S(1)
				ret[j] += m2.m[k][j] * v1.get(k);
			}
		}
		return new Vektor(ret);
	}
	
	
	public static Matrix prod(Vektor v1, Vektor v2) {
		if (v1.getDim()<=0 || v2.getDim()<=0) return null;
		Matrix ret = new Matrix(v1.getDim(),v2.getDim());
		// Zeilen durchlaufen
		for(int i=0;i<v1.getDim();i++) {         // Z(1)
			for(int j=0;j<v2.getDim();j++) {     // S(2)
				ret.m[i][j] += v1.get(i) * v2.get(j);
			}
		}
		return ret;
	}
	
	
	
	public static Matrix transp(Matrix m1) {
		Matrix ret = new Matrix(m1.S(),m1.Z());
		for(int i=0;i<m1.Z();i++) {         // Z(1)
			for(int j=0;j<m1.S();j++) {     // S(2)
				ret.m[j][i] = m1.m[i][j] ;
			}
		}
		return ret;
	}
	
	
	public static Matrix E(int dim) {
		Matrix ret = new Matrix(dim,dim);
		for(int i=0;i<dim;i++) {
			ret.m[i][i] = 1;
		}
		return ret;
	}
	
	public static Matrix N(int dim) {
		Matrix ret = new Matrix(dim,dim);
		return ret;
	}

	
	
	public static boolean isQuad(Matrix m) {
		if(m.Z()==m.S()) return true;
		return false;
	}
	
	
	
	
	// Erweitete Matrix
	public static Matrix erweitert(Matrix m1, Matrix m2) {
		// Appends m2's columns to the right of m1; the row counts must match, otherwise null.
		if(m1.Z()!=m2.Z()) return null;
		Matrix ret = new Matrix(m1.Z(),m1.S()+m2.S());
		for(int z=0;z<m1.Z();z++) {
			for(int s=0;s<m1.S();s++) {
				ret.m[z][s] = m1.m[z][s];
			}
			for(int s=0;s<m2.S();s++) {
				ret.m[z][m1.S()+s] = m2.m[z][s];
			}
		}
		return ret;
	}
	
	
	
	/*
	 * 
	 * Gauß-Verfahren zur Lösung von linearen Gleichungssystemen
	 * Invertierung 
	 * Berechnung der Determinante
	 * Lösung nach Cramer
	 * 
	 */
	
	public static Matrix erweitert(Matrix m1, Vektor v2) {
		if(m1.Z()!=v2.getDim()) return null;
		Matrix ret = new Matrix(m1.Z(),m1.S()+1);
		for(int z=0;z<m1.Z();z++) {
			for(int s=0;s<m1.S();s++) {
				ret.m[z][s] = m1.m[z][s];
			}
			ret.m[z][m1.S()] = v2.get(z);
		}
		return ret;
	}
	
	
	// durchläuft das Array von oben nach unten und formt um nur oberes BlockDreieck bleibt
	public static double gaussvor(Gleichung[] g) {
		int d = g.length;
		double ret = 1;
		for(int z=0;z<d;z++) {
			
			// falls in der Hauptdiagonale eine 0 ist, mit einer Zeile >z somit migehört aber tauschen
			if(g[z].a.get(z) == 0) {
				int z2;
				for(z2=z+1;z2<d;z2++) {
					if(g[z2].a.get(z) != 0) {
						Gleichung t = g[z];
						g[z] = g[z2];
						g[z2] = t;
						ret = -ret; // ein Zeilentausch ändert das Vorzeichen der Determinante
						// Setting z2 to d ends the loop, but z2++ still runs, so z2 ends at d+1
						// after a swap and equals d only when no row was found.
						z2=d; // aus der Schleife raus
					}
				}
				if(z2==d) return 0; //  falls keine Zeile mehr ungleich 0 in der Spalte z, dann wars das
				
			}
			
			// Determinante (Produkt der Divisoren in der Hauptdiagonale)
			ret *= g[z].a.get(z);
			// Zeile z durch die Hauptdiagonale teilen ergibt 1 in der Hauptdiagonalen
			g[z].mult(1/g[z].a.get(z));
			// von den folgenden Zeilen die Hauptdiagonale 0 machen
			for(int z2=z+1;z2<d;z2++) {
				// Zeile unter der aktuellen mit der darüber = 0 multiplizieren und zur aktuellen addieren
				// ergibt 0 und ändert die Lösungsmenge nicht
				if(g[z2].a.get(z) != 0) { // nur falls nicht eh schon 0 
					g[z2].add(g[z], -g[z2].a.get(z));
				}
			}				
		}
		return ret;
	}
	
	
	
	/**
	 * Needs gaussvor first, since it relies on 1 on the diagonal and zeros below. Clears the
	 * entries above, so each row's b ends as its solution.
	 */
	public static void gaussrueck(Gleichung[] g) {
		int d = g.length;
		for(int z=d-1;z>=0;z--) {
			for(int z2=z-1;z2>=0;z2--) {
				// von oberen Zeilen zeilenweise die unteren * a...abziehen, damit werden die oberen Zeilen auch 0
				// Die Multiplikation mit 0 verändert dabei die Lösungsmenge nicht, somit kann entnommen werden
				if(g[z2].a.get(z) != 0) {  // nur falls nicht eh schon 0
					g[z2].add(g[z], -g[z2].a.get(z));	
				}
			}				
		}
	}
	
	
	public static Vektor gauss(Matrix m, Vektor v) {
		// The size comes from v; returns null when m is not square of that size or gaussvor
		// reports 0.
		int d = v.getDim();
		if(isQuad(m) && m.Z()==d) {
			Gleichung[] g = new Gleichung[d];
			for(int i=0;i<d;i++) g[i] = new Gleichung(m.getZeile(i),new Vektor(new double[]{v.get(i)}),i);
			if(gaussvor(g)!=0) {
				gaussrueck(g);
				double[] ret = new double[v.getDim()];
				for(int i=0;i<d;i++) {
					// After elimination row i has its 1 in column i, so its b is x[i] even if rows
					// were swapped.
					ret[i] = g[i].b.get(0);
				}
				return new Vektor(ret);
			}
		}
		return null;
	}
	
	
	public static Matrix invers(Matrix m) {
		int d = m.Z();
		if(isQuad(m) && d>0) {
			Gleichung[] g = new Gleichung[d];
			Matrix e = Matrix.E(d);
			// Right sides start as the rows of the identity and end as the rows of the inverse.
			for(int i=0;i<d;i++) g[i] = new Gleichung(m.getZeile(i),e.getZeile(i),i);
			if(gaussvor(g)!=0) {
				gaussrueck(g);
				Matrix ret = m.neu();
				for(int i=0;i<d;i++) {
					ret.setZeile(i, g[i].b);
				}
				return ret;
			}
		}
		return null;
	}
	
	
	
	public static double determinante(Matrix m) {
		double ret = 0;
		int d = m.Z();
		if(isQuad(m) && d>0) {
			Gleichung[] g = new Gleichung[d];
			// The right side is only a placeholder; only gaussvor's pivot product is used. A
			// non-square or empty matrix gives 0.
			for(int i=0;i<d;i++) g[i] = new Gleichung(m.getZeile(i),new Vektor(new double[]{1}),i);
			// durch das vorwärts gauß haben wir ein Dreiecks-Matrix
			ret = gaussvor(g);
		}
		return ret;
	}
	
	
	
	// Cramer-Lösung für AX=B  X[i] = Det(A[i]) / Det(A) 
	 // A[i] entsteht aus A durch ersetzen von Spalte[i] durch B
	public static Vektor cramer(Matrix m, Vektor v) {
		double[] ret = new double[v.getDim()];
		
		// Determinante von A
		double A = determinante(m);
		
		if(A!=0) {
			// Spalte vertauschte Matrizen rechnen
			for(int i=0;i<v.getDim();i++) {
				Matrix mi = m.get();
				mi.setSpalte(i, v); //  Vektor v statt Spalte[i]
				//   x[i] = Det A[i] / Det A
				ret[i] = mi.determinante()/A;
			}
			return new Vektor(ret);
		}else {
			// Determinante = 0 ==> keine eindeutige Lösung
			return null;
		}
	}
	
	
}
