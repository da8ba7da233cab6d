/*
 * Holds a complex matrix as a Complex[][] indexed row first, and offers element-wise arithmetic,
 * matrix product, transpose, inverse, determinant and solving of linear systems. The instance
 * methods pass to static versions that return new matrices. Z() and S() give rows and columns and
 * assume at least one row. Column vectors are Z x 1 matrices, and getZeile also returns a row in
 * that shape. gauss, invers and determinante wrap each row in a CGleichung and run gaussvor.
 * Solving and inversion then run gaussrueck and read the results from the equations' right sides.
 */
package at.letto.math.complex;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CMatrix {

    /**
     * Every row is taken to have the length of row 0, because the shape is read from m[0].
     */
    private Complex m[][];

    /**
     * A 1x1 matrix holding one new Complex(), so Z() and S() work right away.
     */
    public CMatrix() {
        Complex tm[][]={{new Complex()}};
        m=tm;
    }
    public CMatrix(double m[][]) {
        set(m);
    }
    public CMatrix(Complex m[][]) {
        set(m);
    }
    public CMatrix(Complex n) {
        this.m = new Complex[1][1];
        this.m[0][0] = n.get();
    }
    public CMatrix(CMatrix m1) {
        set(m1);
    }
    /**
     * Every cell gets its own new Complex(). prod relies on this, because it adds onto these cells
     * as starting sums.
     */
    public CMatrix(int z, int s) {
        this.m = new Complex[z][s];
        for (int i = 0; i < z; i++) {
            for (int j = 0; j < s; j++) {
                this.m[i][j] = new Complex();
            }
        }
    }
    public CMatrix(int z) {
        this.m = new Complex[z][1];
        for (int i = 0; i < z; i++) {
                this.m[i][0] = new Complex();
        }
    }

    /**
     * The values become a column vector, so new CMatrix(1.0, 2.0) is 2x1. An int argument such as
     * new CMatrix(3) goes to CMatrix(int) instead, because Java prefers overloads that are not
     * varargs.
     */
    public CMatrix(double ... v) {
        set(v);
    }
    public CMatrix(Complex ... v) {
        set(v);
    }
    /**
     * Same shape as this matrix, but every cell is null. The caller must assign each cell before
     * reading it.
     */
    public CMatrix neu() {
        CMatrix ret=new CMatrix();
        ret.m = new Complex[Z()][S()];
        return ret;
    }
    public CMatrix add(CMatrix m) {
        return add(this,m);
    }
    public CMatrix add(Complex c) {
        return add(this,c);
    }
    public CMatrix add(double c) {
        return add(this,c);
    }
    public CMatrix sub(CMatrix m) {
        return sub(this,m);
    }
    public CMatrix sub(Complex c) {
        return sub(this,c);
    }
    public CMatrix sub(double c) {
        return sub(this,c);
    }
    public CMatrix prod(double k) {
        return prod(this,k);
    }
    public CMatrix prod(Complex k) {
        return prod(this,k);
    }
    public CMatrix prod(CMatrix m) {
        return prod(this,m);
    }
    public CMatrix transp() {
        return transp(this);
    }
    public Complex determinante() {
        return determinante(this);
    }
    @JsonIgnore
    public Boolean isQuad() {
        return Z()==S();
    }
    /**
     * The shape comes from m.length and m[0].length, so at least one row is needed. A row shorter
     * than row 0 throws ArrayIndexOutOfBoundsException, and extra entries in longer rows are
     * dropped.
     */
    public boolean set(double m[][]) {
        this.m = new Complex[m.length][m[0].length];
        for (int z = 0; z < m.length; z++) {
            for (int s = 0; s < m[0].length; s++) {
                this.m[z][s]= new Complex(m[z][s]);
            }
        }
        return true;
    }
    public boolean set(Complex m[][]) {
        this.m = new Complex[m.length][m[0].length];
        for (int z = 0; z < m.length; z++) {
            for (int s = 0; s < m[0].length; s++) {
                this.m[z][s]=m[z][s].get();
            }
        }
        return true;
    }
    public boolean set(CMatrix m1) {
        this.m = new Complex[m1.m.length][m1.m[0].length];
        for (int i = 0; i < m1.m.length; i++) {
            for (int j = 0; j < m1.m[0].length; j++) {
                this.m[i][j] = m1.m[i][j].get();
            }
        }
        return true;
    }
    public boolean set(double v[]) {
        m = new Complex[v.length][1];
        for (int i = 0; i < v.length; i++) {
            m[i][0] = new Complex(v[i]);
        }
        return true;
    }
    public boolean set(Complex v[]) {
        m = new Complex[v.length][1];
        for (int i = 0; i < v.length; i++) {
            m[i][0] = v[i].get();
        }
        return true;
    }
    /**
     * Returns false and changes nothing unless i is a valid column and v is a column vector with
     * Z() entries. length() is 0 for any matrix with more than one column.
     */
    public boolean setSpalte(int i, CMatrix v) {
        if (i < 0 || i >= S() || v == null || v.length() != Z())
            return false;
        for (int j = 0; j < Z(); j++) {
            m[j][i] = v.get(j,0);
        }
        return true;
    }
    /**
     * The row must be given as a column vector of S() entries, which is the shape getZeile
     * returns.
     */
    public boolean setZeile(int i, CMatrix v) {
        if (i < 0 || i >= Z() || v == null || v.length() != S())
            return false;
        for (int j = 0; j < S(); j++) {
            m[i][j] = v.get(j,0);
        }
        return true;
    }
    /**
     * There is no bounds check, so an index out of range throws.
     */
    public boolean set(int z, int s, Complex n) {
        m[z][s] = n.get();
        return true;
    }
    public Complex[][] getArray() {
        Complex ret[][];
        ret = new Complex[m.length][m[0].length];
        for (int z = 0; z < m.length; z++) {
            for (int s = 0; s < m[0].length; s++) {
                ret[z][s] = m[z][s].get();
            }
        }
        return ret;
    }
    public CMatrix get() {
        CMatrix ret = new CMatrix(m);
        return ret;
    }
    public int[] getDim() {
        int[] dim = {0, 0};
        dim[0] = m.length;
        dim[1] = m[0].length;
        return dim;
    }
    /**
     * The row count of a single-column matrix, and 0 otherwise: a 3x1 matrix gives 3 and a 2x2
     * matrix gives 0.
     */
    public int length() {
        if (S()==1) return Z();
        return 0;
    }
    public int Z() {
        return m.length;
    }
    public int S() {
        return m[0].length;
    }
    public CMatrix getSpalte(int i) {
        if (i < 0 || i >= S()) return null;
        CMatrix ret = new CMatrix(Z(), 1);
        for (int j = 0; j < Z(); j++) {
            ret.set(j, 0, m[j][i].get());
        }
        return ret;
    }
    public CMatrix getZeile(int i) {
        if (i < 0 || i >= Z()) return null;
        CMatrix ret = new CMatrix(S(), 1);
        for (int j = 0; j < S(); j++) {
            ret.set(j, 0, m[i][j].get());
        }
        return ret;
    }
    public Complex get(int z, int s) {
        return m[z][s].get();
    }
    /**
     * Builds "[[a b][c d]]", with no separator between rows and each entry printed by
     * Complex.toString.
     */
    public String toString() {
        String st = "[";
        for (int z = 0; z < m.length; z++) {
            st = st + "[" + m[z][0].toString();
            for (int s = 1; s < m[0].length; s++) {
                st = st + " " + m[z][s].toString();
            }
            st = st + "]";
            if (z < m.length - 1) st = st + "";
        }
        st = st + "]";
        return st;
    }

    public static CMatrix add(CMatrix m1, CMatrix m2) {
        // Returns null when the shapes differ.
        if (m1.Z() != m2.Z() || m1.S() != m2.S() || m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].add(m2.m[i][j]);
            }
        }
        return ret;
    }
    public static CMatrix add(CMatrix m1, Complex c) {
        if (m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].add(c);
            }
        }
        return ret;
    }
    /**
     * c is added to every entry, not only to the diagonal: [[1,2]] plus 3 gives [[4,5]].
     */
    public static CMatrix add(CMatrix m1, double c) {
        if (m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].add(c);
            }
        }
        return ret;
    }
    public static CMatrix sub(CMatrix m1, CMatrix m2) {
        if (m1.Z() != m2.Z() || m1.S() != m2.S() || m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].sub(m2.m[i][j]);
            }
        }
        return ret;
    }
    public static CMatrix sub(CMatrix m1, Complex c) {
        if (m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].sub(c);
            }
        }
        return ret;
    }
    public static CMatrix sub(CMatrix m1, double c) {
        if (m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].sub(c);
            }
        }
        return ret;
    }
    public static CMatrix prod(CMatrix m1, double k) {
        //Matrix mit double multiplizieren
        if (m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].mul(k);
            }
        }
        return ret;
    }
    public static CMatrix prod(CMatrix m1, Complex k) {
        if (m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret = m1.neu();
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[i][j] = m1.m[i][j].mul(k);
            }
        }
        return ret;
    }
    /**
     * Produkt = m1 * m2
     *
     * @param m1
     * @param m2
     * @return
     */
    public static CMatrix prod(CMatrix m1, CMatrix m2) {
        // The columns of m1 must equal the rows of m2. The result is m1.Z() x m2.S(), so a 2x3
        // times a 3x1 gives a 2x1.
        if (m1.S() != m2.Z() || m1.S() <= 0 || m1.Z() <= 0) return null;
        CMatrix ret;
        // When both are square they share one size, so N gives the right shape. Either branch
        // starts every cell at new Complex().
        if (m1.isQuad()&&m2.isQuad()
        ) ret= N(m1.Z()); else ret = new CMatrix(m1.Z(), m2.S());
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m2.S(); j++) {
                for (int k = 0; k < m1.S(); k++) {
                    // Builds ret[i][j] as the sum over k of m1[i][k]*m2[k][j].
                    ret.m[i][j] = ret.m[i][j].add(m1.m[i][k].mul(m2.m[k][j]));
                }
            }
        }
        return ret;
    }
    public static CMatrix transp(CMatrix m1) {
        //Matrix transponieren
        CMatrix ret = new CMatrix(m1.S(), m1.Z());
        for (int i = 0; i < m1.Z(); i++) {
            for (int j = 0; j < m1.S(); j++) {
                ret.m[j][i] = m1.m[i][j].get();
            }
        }
        return ret;
    }
    public static CMatrix E(int dim) {
        //Einheitsmatrix
        CMatrix ret = new CMatrix(dim, dim);
        for (int i = 0; i < dim; i++) {
            ret.m[i][i] = new Complex(1);
        }
        return ret;
    }
    public static CMatrix N(int dim) {
        //Nullmatrix
        CMatrix ret = new CMatrix(dim, dim);
        return ret;
    }
    public static boolean isQuad(CMatrix m) {
        //quaratisch???
        if (m.Z() == m.S()) return true;
        return false;
    }
    /**
     * Places m2's columns to the right of m1's, so a 2x2 with a 2x1 gives a 2x3. Returns null when
     * the row counts differ.
     */
    public static CMatrix erweitert(CMatrix m1, CMatrix m2) {
        //rechte Seite angefügt
        if (m1.Z() != m2.Z()) return null;
        CMatrix ret = new CMatrix(m1.Z(), m1.S() + m2.S());
        for (int z = 0; z < m1.Z(); z++) {
            for (int s = 0; s < m1.S(); s++) {
                ret.m[z][s] = m1.m[z][s].get();
            }
            for (int s = 0; s < m2.S(); s++) {
                ret.m[z][m1.S() + s] = m2.m[z][s].get();
            }
        }
        return ret;
    }
    /**
     * Reorders and changes g in place. Each g[z].a holds a row's coefficients as a column, so
     * get(z,0) is the entry in column z. Returns the product of the pivots, negated once per row
     * swap, which is the determinant of the coefficient rows. Returns 0 when a column has no
     * nonzero pivot left.
     */
    public static Complex gaussvor(CGleichung g[]) {
        //Gauss, Vorwartselimination
        int d = g.length;
        Complex ret = new Complex(1);
        for (int z = 0; z < d; z++) {
            // Pivot search happens only when the diagonal entry is zero, and the first later row
            // with a nonzero entry is swapped in.
            if (g[z].a.get(z, 0).isnull()) {
                int z2;
                for (z2 = z + 1; z2 < d; z2++) {
                    if (!g[z2].a.get(z, 0).isnull()) {
                        //anderen Koeffizient gefunden
                        CGleichung t = g[z];
                        g[z] = g[z2];
                        g[z2] = t;
                        ret = ret.neg(); // ein Zeilentausch ändert das Vorzeichen der Determinante
                        // The loop increment then makes z2 equal to d+1, so the check below sees d
                        // only when no swap took place.
                        z2 = d;
                    }
                }
                if (z2 == d) {
                    //alle Koeffizienten 0
                    return new Complex(0);
                }
            }
            // The pivot is multiplied into the result before the row is scaled by its inverse.
            // That scaling makes the diagonal entry 1, which gaussrueck depends on.
            ret = g[z].a.get(z, 0).mul(ret);
            g[z].mult(g[z].a.get(z, 0).inv());
            // Clears column z in each lower row, passing that row's entry as the factor to sub.
            for (int z2 = z + 1; z2 < d; z2++) {
                if (!g[z2].a.get(z, 0).isnull())
                    g[z2].sub(g[z], g[z2].a.get(z, 0));
            }
        }
        return ret;
    }
    /**
     * Expects g as gaussvor leaves it after success: unit diagonal and zeros below. Working
     * bottom-up, it clears column z in the rows above. Each row's position matches its pivot
     * column, so afterwards row i's right side holds unknown i.
     */
    public static void gaussrueck(CGleichung g[]) {
        //Gauss, Rueckwaertselimination
        int d = g.length;
        for (int z = d - 1; z >= 0; z--) {
            for (int z2 = z - 1; z2 >= 0; z2--) {
                if (!g[z2].a.get(z, 0).isnull())
                    g[z2].sub(g[z], g[z2].a.get(z, 0));
            }
        }
    }
    public static CMatrix gauss(CMatrix m, CMatrix v) {
        //Gaussverfahren
        int d = v.length();
        if (!isQuad(m) || m.Z() != d) return null;
        CGleichung g[] = new CGleichung[d];
        for (int i = 0; i < d; i++) {
            g[i] = new CGleichung(m.getZeile(i), v.get(i,0), i);
        }

        // A zero determinant returns null without running the back step.
        if (!gaussvor(g).isnull()) {
            gaussrueck(g);
            CMatrix ret = v.neu();
            for (int i = 0; i < d; i++) {
                ret.set(i,0, g[i].b.get(0, 0));
            }
            return ret;
        }
        return null;
    }
    public static CMatrix invers(CMatrix m) {
        //Inverse Matrix Gaussverfahren
        int d = m.Z();
        if (!isQuad(m) || d <= 0) return null;
        CGleichung g[] = new CGleichung[d];
        CMatrix e = E(d);
        //Ubungsgleichungen aus Parametern
        for (int i = 0; i < d; i++) {
            // The right side is row i of the identity, so after elimination the right sides are
            // the rows of the inverse: diag(2,4) gives diag(0.5,0.25).
            g[i] = new CGleichung(m.getZeile(i), e.getZeile(i), i);
        }
        if (!gaussvor(g).isnull()) {
            //Lsg vorhanden
            gaussrueck(g);
            CMatrix ret = m.neu();
            for (int i = 0; i < d; i++) {
                ret.setZeile(i, g[i].b);
            }
            return ret;
        }
        return null;
    }
    public static Complex determinante(CMatrix m) {
        //berechnung der Determinate
        Complex ret = new Complex(0);
        int d = m.Z();
        // A non-square matrix yields 0.
        if (!isQuad(m) || d <= 0) return ret;
        // The right sides are placeholders; only gaussvor's return value is used. For
        // [[0,1],[1,0]], the zero pivot forces one swap, so the result is 1*1 negated, which is
        // -1.
        CGleichung g[] = new CGleichung[d];
        //Ubungsgleichungen aus Parametern
        for (int i = 0; i < d; i++)
            g[i] = new CGleichung(m.getZeile(i), new Complex(1), i);
        return gaussvor(g);
    }
    public static CMatrix cramer(CMatrix m, CMatrix v) {
        //Loesung mit der Cramerschen Regel
        CMatrix ret = v.neu();
        // Cramer's rule: x_i = det(m with column i replaced by v) / det(m). Returns null when
        // det(m) is zero.
        Complex A = determinante(m);
        if (A.isnull()) return null;
        for (int i = 0; i < v.length(); i++) {
            // A fresh copy on each pass keeps earlier column replacements from carrying over.
            CMatrix mi = m.get();
            mi.setSpalte(i, v);
            ret.set(i, 0, mi.determinante().div(A));
        }
        return ret;
    }
}
