package at.letto.math.complex;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Matrix of BruchRat entries. Every constructor needs at least one row, because the column count
 * is read from m[0], and it copies entries by clone so the caller's array stays independent.
 */
public class PMatrix implements Cloneable {

	private final BruchRat[][] m;

	/**
	 * Each double becomes the constant fraction value/1 in the variable var.
	 */
	public PMatrix(String var, double[][] m) {
		this.m = new BruchRat[m.length][m[0].length];
		for (int z = 0; z < m.length; z++) {
			for (int s = 0; s < m[0].length; s++) {
				this.m[z][s] = new BruchRat(new Polynom(var, m[z][s]), new Polynom(var, 1.0));
			}
		}
	}

	public PMatrix(BruchRat[][] m) {
		this.m = new BruchRat[m.length][m[0].length];
		for (int z = 0; z < m.length; z++) {
			for (int s = 0; s < m[0].length; s++) {
				this.m[z][s] = m[z][s].clone();
			}
		}
	}

	public PMatrix(BruchRat n) {
		m = new BruchRat[1][1];
		m[0][0] = n.clone();
	}

	@Override
	public PMatrix clone() {
		BruchRat[][] m = new BruchRat[this.m.length][this.m[0].length];
		for (int i = 0; i < this.m.length; i++)
			for (int j = 0; j < this.m[0].length; j++)
				m[i][j] = this.m[i][j].clone();
		PMatrix ret = new PMatrix(m);
		return ret;
	}

	/**
	 * The entries are cloned by the constructor, so later changes to v do not reach the matrix.
	 */
	public static PMatrix SpaltenVektor(BruchRat... v) {
		BruchRat[][] m = new BruchRat[v.length][1];
		for (int i = 0; i < v.length; i++) m[i][0] = v[i];
		return new PMatrix(m);
	}

	public static PMatrix ZeilenVektor(BruchRat... v) {
		BruchRat[][] m = new BruchRat[1][v.length];
		for (int i = 0; i < v.length; i++) m[0][i] = v[i];
		return new PMatrix(m);
	}

	public static BruchRat[][] newBruchRatMatrix(String var, int z, int s) {
		BruchRat[][] ret = new BruchRat[z][s];
		for (int i = 0; i < z; i++)
			for (int j = 0; j < s; j++)
				ret[i][j] = new BruchRat(var, 0.0);
		return ret;
	}

	public PMatrix add(PMatrix m) {
		return PMatrix.add(this, m);
	}

	public PMatrix add(BruchRat c) {
		return PMatrix.add(this, c);
	}

	public PMatrix add(double c) {
		return PMatrix.add(this, c);
	}

	public PMatrix sub(PMatrix m) {
		return PMatrix.sub(this, m);
	}

	public PMatrix sub(BruchRat c) {
		return PMatrix.sub(this, c);
	}

	public PMatrix sub(double c) {
		return PMatrix.sub(this, c);
	}

	public PMatrix prod(double k) {
		return PMatrix.prod(this, k);
	}

	public PMatrix prod(BruchRat k) {
		return PMatrix.prod(this, k);
	}

	public PMatrix prod(PMatrix m) {
		return PMatrix.prod(this, m);
	}

	public PMatrix transp() {
		return PMatrix.transp(this);
	}

	public BruchRat determinante() {
		return PMatrix.determinante(this);
	}

	/**
	 * Reduces every entry in place; this is the one public method here that changes the matrix.
	 */
	public void kuerzen() {
		for (int z = 0; z < m.length; z++) {
			for (int s = 0; s < m[0].length; s++) {
				m[z][s].kuerzen();
			}
		}
	}

	@JsonIgnore
	public Boolean isQuad() {
		return isQuad(this);
	}

	/**
	 * v must be a column vector with exactly Z() rows, otherwise nothing is written and false is
	 * returned.
	 */
	private boolean setSpalte(int i, PMatrix v) {
		if (i < 0 || i >= S() || v == null || v.length() != Z()) return false;
		for (int j = 0; j < Z(); j++)
			m[j][i] = v.get(j, 0).clone();
		return true;
	}

	public BruchRat[][] getArray() {
		BruchRat[][] ret = new BruchRat[m.length][m[0].length];
		for (int z = 0; z < m.length; z++) {
			for (int s = 0; s < m[0].length; s++) {
				ret[z][s] = m[z][s].clone();
			}
		}
		return ret;
	}

	public int[] getDim() {
		int[] dim = {0, 0};
		dim[0] = m.length;
		dim[1] = m[0].length;
		return dim;
	}

	/**
	 * Row count for a column vector, 0 for anything with more than one column.
	 */
	private int length() {
		if (S() == 1) return Z();
		else return 0;
	}

	public int Z() {
		return m.length;
	}

	public int S() {
		return m[0].length;
	}

	public PMatrix getSpalte(int i) {
		if (i < 0 || i >= S()) return null;
		BruchRat[][] m = new BruchRat[Z()][1];
		for (int j = 0; j < Z(); j++)
			m[j][0] = this.m[j][i].clone();
		return new PMatrix(m);
	}

	/**
	 * Returns row i as a Z()-by-1 column, the form PGleichung takes as coefficients.
	 */
	public PMatrix getZeileS(int i) {
		if (i < 0 || i >= Z()) return null;
		BruchRat[][] m = new BruchRat[S()][1];
		for (int j = 0; j < S(); j++)
			m[j][0] = this.m[i][j].clone();
		return new PMatrix(m);
	}

	public PMatrix getZeileZ(int i) {
		if (i < 0 || i >= Z()) return null;
		BruchRat[][] m = new BruchRat[1][S()];
		for (int j = 0; j < S(); j++)
			m[0][j] = this.m[i][j].clone();
		return new PMatrix(m);
	}

	public BruchRat get(int z, int s) {
		return m[z][s].clone();
	}

	/**
	 * The variable name is taken from entry [0][0] only.
	 */
	public String getVar() {
		return m[0][0].calcVarName();
	}

	@Override
	public String toString() {
		String st = "[";
		for (int z = 0; z < m.length; z++) {
			st += "[" + m[z][0].toString();
			for (int s = 1; s < m[0].length; s++) {
				st += " " + m[z][s].toString();
			}
			st += "]";
			if (z < m.length - 1) st = "" + st;
		}
		st += "]";
		return st;
	}


	/**
	 * On a dimension mismatch this throws, while sub and the other overloads return null.
	 */
	public static PMatrix add(PMatrix m1, PMatrix m2) {
		if ((m1.Z() != m2.Z()) || (m1.S() != m2.S()) || (m1.S() <= 0) || (m1.Z() <= 0))
			throw new RuntimeException("Matrizen haben nicht die gleiche Dimension!");
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].add(m2.m[i][j]);

		return new PMatrix(ret);
	}

	public static PMatrix add(PMatrix m1, BruchRat c) {
		if ((m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].add(c);

		return new PMatrix(ret);
	}

	public static PMatrix add(PMatrix m1, double c) {
		if ((m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].add(new BruchRat(new Polynom(m1.getVar(), c), new Polynom(m1.getVar(), 1.0)));

		return new PMatrix(ret);
	}

	public static PMatrix sub(PMatrix m1, PMatrix m2) {
		if ((m1.Z() != m2.Z()) || (m1.S() != m2.S()) || (m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].sub(m2.m[i][j]);

		return new PMatrix(ret);
	}

	public static PMatrix sub(PMatrix m1, BruchRat c) {
		if ((m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].sub(c);

		return new PMatrix(ret);
	}

	public static PMatrix sub(PMatrix m1, double c) {
		if ((m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].sub(new BruchRat(new Polynom(m1.getVar(), c), new Polynom(m1.getVar(), 1.0)));

		return new PMatrix(ret);
	}

	public static PMatrix prod(PMatrix m1, double k) {
		if ((m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].mul(k);

		return new PMatrix(ret);
	}

	public static PMatrix prod(PMatrix m1, BruchRat k) {
		if ((m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret = new BruchRat[m1.Z()][m1.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[i][j] = m1.m[i][j].mul(k);

		return new PMatrix(ret);
	}

	/**
	 * Needs m1.S() == m2.Z(). For example, 2x3 times 3x1 gives 2x1. Each sum is seeded with the k
	 * = 0 product, so no zero entry is needed.
	 */
	public static PMatrix prod(PMatrix m1, PMatrix m2) {
		if ((m1.S() != m2.Z()) || (m1.S() <= 0) || (m1.Z() <= 0)) return null;
		BruchRat[][] ret;
		if (m1.isQuad() && m2.isQuad()) ret = new BruchRat[m1.Z()][m1.S()];
		else ret = new BruchRat[m1.Z()][m2.S()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m2.S(); j++) {
				ret[i][j] = m1.m[i][0].mul(m2.m[0][j]);
				for (int k = 1; k < m1.S(); k++) {
					ret[i][j] = ret[i][j].add(m1.m[i][k].mul(m2.m[k][j]));
				}
			}

		return new PMatrix(ret);
	}

	public static PMatrix transp(PMatrix m1) {
		BruchRat[][] ret = new BruchRat[m1.S()][m1.Z()];
		for (int i = 0; i < m1.Z(); i++)
			for (int j = 0; j < m1.S(); j++)
				ret[j][i] = m1.m[i][j].clone();

		return new PMatrix(ret);
	}

	public static PMatrix E(String var, int dim) {
		BruchRat[][] ret = new BruchRat[dim][dim];
		for (int i = 0; i < dim; i++)
			for (int j = 0; j < dim; j++) {
				if (i == j) ret[i][j] = new BruchRat(var, 1.0);
				else ret[i][j] = new BruchRat(var, 0.0);
			}
		return new PMatrix(ret);
	}

	public static PMatrix N(String var, int dim) {
		BruchRat[][] ret = new BruchRat[dim][dim];
		for (int i = 0; i < dim; i++)
			for (int j = 0; j < dim; j++)
				ret[i][j] = new BruchRat(var, 0.0);
		return new PMatrix(ret);
	}

	public static boolean isQuad(PMatrix m) {
		if (m.Z() == m.S()) return true;
		else return false;
	}

	/**
	 * Appends the columns of m2 to the right of m1, so 2x2 with 2x1 gives 2x3. Returns null if the
	 * row counts differ.
	 */
	public static PMatrix erweitert(PMatrix m1, PMatrix m2) {
		if (m1.Z() == m2.Z()) {
			BruchRat[][] ret = new BruchRat[m1.Z()][m1.S() + m2.S()];
			for (int z = 0; z < m1.Z(); z++) {
				int s;
				for (s = 0; s < m1.S(); s++)
					ret[z][s] = m1.m[z][s].clone();
				for (s = 0; s < m2.S(); s++)
					ret[z][m1.S() + s] = m2.m[z][s].clone();
			}
			return new PMatrix(ret);
		} else return null;
	}

	// Forward elimination; returns the product of the pivots (0 if singular)
	public static BruchRat gaussvor(String var, PGleichung[] g) {
		// Works on g in place, swapping rows and rewriting every equation.
		int d = g.length;
		BruchRat ret = new BruchRat(new Polynom(var, 1.0), new Polynom(var, 1.0));
		// The search sets z2 = d to stop, and the loop's z2++ then makes it d+1. So z2 == d only
		// when no later row has a non-null entry in column z.
		for (int z = 0; z < d; z++) {
			if (g[z].a.get(z, 0).isnull()) {
				int z2 = z + 1;
				for (; z2 < d; z2++)
					if (!g[z2].a.get(z, 0).isnull()) {
						PGleichung t = g[z];
						g[z] = g[z2];
						g[z2] = t;
						ret = ret.neg(); // ein Zeilentausch ändert das Vorzeichen der Determinante
						z2 = d;
					}
				if (z2 == d) return new BruchRat(var, 0.0);
			}
			// The pivot is taken into ret before the row is scaled, because scaling turns it into
			// 1.
			ret = g[z].a.get(z, 0).mul(ret);
			g[z].mult(g[z].a.get(z, 0).inv());
			// With a pivot of 1, subtracting the pivot row weighted by this row's column-z entry
			// clears column z below the diagonal.
			for (int z2 = z + 1; z2 < d; z2++) {
				if (!g[z2].a.get(z, 0).isnull())
					g[z2].sub(g[z], g[z2].a.get(z, 0));
			}
		}
		return ret;
	}

	/**
	 * Expects g as gaussvor leaves it, with 1 on the diagonal and 0 below it. Clears the entries
	 * above the diagonal, so each right side becomes a solution row.
	 */
	public static void gaussrueck(PGleichung[] g) {
		int d = g.length;
		for (int z = d - 1; z >= 0; z--) {
			for (int z2 = z - 1; z2 >= 0; z2--)
				if (!g[z2].a.get(z, 0).isnull())
					g[z2].sub(g[z], g[z2].a.get(z, 0));
		}
	}

	/**
	 * v must be a column vector with as many rows as the square m. Returns null on a size mismatch
	 * or when elimination hits a zero pivot.
	 */
	public static PMatrix gauss(PMatrix m, PMatrix v) {
		int d = v.length();
		if (isQuad(m) && (m.Z() == d)) {
			PGleichung[] g = new PGleichung[d];
			for (int i = 0; i < d; i++)
				g[i] = new PGleichung(m.getZeileS(i), v.get(i, 0), i);
			if (!gaussvor(m.getVar(), g).isnull()) {
				gaussrueck(g);
				BruchRat[][] ret = newBruchRatMatrix(m.getVar(), v.Z(), v.S());
				for (int i = 0; i < d; i++) {
					ret[i][0] = g[i].b.get(0, 0);
				}
				return new PMatrix(ret);
			} else return null;
		} else return null;
	}


	/**
	 * Each equation carries the matching identity row as its right side, and after both
	 * elimination passes those right sides are the rows of the inverse.
	 */
	public static PMatrix invers(PMatrix m) {
		int d = m.Z();
		String var = m.getVar();
		if (isQuad(m) && (d > 0)) {
			PGleichung[] g = new PGleichung[d];
			PMatrix e = E(var, d);
			for (int i = 0; i < d; i++)
				g[i] = new PGleichung(m.getZeileS(i), e.getZeileS(i), i);
			if (!gaussvor(var, g).isnull()) {
				gaussrueck(g);
				BruchRat[][] ret = newBruchRatMatrix(m.getVar(), m.Z(), m.S());
				for (int i = 0; i < d; i++)
					for (int j = 0; j < m.S(); j++)
						ret[i][j] = g[i].b.get(j, 0).clone();
				return new PMatrix(ret);
			} else return null;
		} else return null;
	}

	public static BruchRat determinante(PMatrix m) {
		String var = m.getVar();
		BruchRat ret = new BruchRat(var, 0.0);
		int d = m.Z();
		if (isQuad(m) && (d > 0)) {
			PGleichung[] g = new PGleichung[d];
			for (int i = 0; i < d; i++)
				g[i] = new PGleichung(m.getZeileS(i), new BruchRat(var, 1.0), i);
			ret = gaussvor(var, g);
		}
		return ret;
	}

	/**
	 * Solves for each unknown i as det(m with column i replaced by v) / det(m). Returns null when
	 * det(m) is null.
	 */
	public static PMatrix cramer(PMatrix m, PMatrix v) {
		BruchRat[][] ret = newBruchRatMatrix(v.getVar(), v.Z(), v.S());
		BruchRat A = determinante(m);
		if (!A.isnull()) {
			for (int i = 0; i < v.length(); i++) {
				PMatrix mi = m.clone();
				mi.setSpalte(i, v);
				ret[i][0] = mi.determinante().div(A);
			}
			return new PMatrix(ret);
		} else return null;
	}
}
