/*
 * Holds a rectangular matrix of calculation results as an array of equal-length rows and offers
 * access, arithmetic, output and element-wise transformation on it. The constructors copy the row
 * arrays but share the element objects, and they reject rows of unequal length. Operations return
 * a new matrix and leave m unchanged. Element-wise work goes through elementweise. Inverse, Gauss
 * solving, products, identity test and tolerant comparison are handed to CalcErgebnisAlgebra,
 * while the determinant is expanded here. The property queries walk getElements in row order, and
 * the scalar conversions throw.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitMatrix;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

/**
 * Matrix im Berechnungsbaum, zeilenweise gespeichert als m[zeile][spalte]; alle Zeilen sind gleich
 * lang. Die Matrizenrechnung erfolgt in CalcErgebnisAlgebra.
 * @see CalcVector
 */
@Getter @Setter
public class CalcMatrix extends CalcNumericAlgebra {

    /**
     * Starts as an empty 0×0 matrix. getSpalten reads only m[0].length, so every row must have the
     * same length. The Lombok setter replaces m without the row-length check in zeilenKopieren.
     */
    private CalcErgebnis[][] m = new CalcErgebnis[0][0];

    /** leere Matrix */
    public CalcMatrix() {
    }

    /**
     * Die Zeilen werden in neue Felder kopiert, die Elemente werden geteilt, nicht geklont.
     */
    public CalcMatrix(CalcErgebnis[][] m) {
        zeilenKopieren(m);
    }

    /**
     * Ein Vektor aus gleich langen Vektoren wird zeilenweise übernommen, ein Vektor ohne Vektoren
     * wird wie in Maxima (matrix([1,2,3])) zu einer Zeile, transponiert also zu einer Spalte.
     */
    public CalcMatrix(CalcVector v) {
        // A single vector element is enough to treat the whole vector as rows. Otherwise a
        // non-empty vector such as [1,2,3] becomes one 1×3 row, and an empty vector leaves the 0×0
        // default.
        boolean zeilen = false;
        for (CalcErgebnis e : v.getElements()) if (e instanceof CalcVector) zeilen = true;
        if (zeilen) m = v.toMatrix().m;
        else if (v.getDimension() > 0) m = new CalcErgebnis[][]{v.toArray().clone()};
    }

    /** Matrix aus Zeilenvektoren */
    public CalcMatrix(CalcVector[] zeilen) {
        // The row arrays from toArray are cloned once more by zeilenKopieren, which also checks
        // that all rows have the same length.
        CalcErgebnis[][] ret = new CalcErgebnis[zeilen.length][];
        for (int z = 0; z < zeilen.length; z++) ret[z] = zeilen[z].toArray();
        zeilenKopieren(ret);
    }

    /** Matrix aus Zeilen */
    public CalcMatrix(Vector<Vector<CalcErgebnis>> zeilen) {
        CalcErgebnis[][] ret = new CalcErgebnis[zeilen.size()][];
        // toArray with a zero-length template gives an array sized to each row, and zeilenKopieren
        // then compares these lengths.
        for (int z = 0; z < zeilen.size(); z++) ret[z] = zeilen.get(z).toArray(new CalcErgebnis[0]);
        zeilenKopieren(ret);
    }

    /** Zeilen kopieren, verschieden lange Zeilen ergeben keine Matrix */
    private void zeilenKopieren(CalcErgebnis[][] zeilen) {
        m = new CalcErgebnis[zeilen.length][];
        for (int z = 0; z < zeilen.length; z++) {
            // Each row is compared with row 0, so rows of length 2 and 3 throw at row 1. An empty
            // outer array gives a 0-row matrix without any check.
            if (zeilen[z].length != zeilen[0].length) throw new RuntimeException("keine Matrix!!");
            m[z] = zeilen[z].clone();
        }
    }

    /** Einheitsmatrix n×n aus ganzen Zahlen */
    public static CalcMatrix getEinheitsmatrix(int n) {
        CalcErgebnis[][] ret = new CalcErgebnis[n][n];
        // Puts CalcLong 1 on the diagonal and CalcLong 0 elsewhere, so n = 2 gives [[1,0],[0,1]]
        // and n = 0 gives an empty matrix. A negative n fails when the array is created.
        for (int z = 0; z < n; z++) for (int s = 0; s < n; s++) ret[z][s] = new CalcLong(z == s ? 1 : 0);
        return new CalcMatrix(ret);
    }

    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Zugriff                                                                                                                */
    /*------------------------------------------------------------------------------------------------------------------------*/

    @JsonIgnore
    public int getZeilen() {
        return m.length;
    }

    @JsonIgnore
    public int getSpalten() {
        // Row 0 stands for all rows because of the equal-length rule. A matrix without rows
        // reports zero columns.
        return m.length == 0 ? 0 : m[0].length;
    }

    /**
     * No own bounds check; a wrong index ends in Java's ArrayIndexOutOfBoundsException.
     */
    public CalcErgebnis get(int z, int s) {
        return m[z][s];
    }

    /** Zeile i als Vektor */
    public CalcVector getZeile(int i) {
        // The stored row array itself is handed to CalcVector, unlike getSpalte, which builds a
        // fresh array.
        return new CalcVector(m[i]);
    }

    /** Spalte i als Vektor */
    public CalcVector getSpalte(int i) {
        CalcErgebnis[] ret = new CalcErgebnis[m.length];
        // Collects entry i of every row; for a matrix with no rows the result is an empty vector
        // for any i.
        for (int z = 0; z < m.length; z++) ret[z] = m[z][i];
        return new CalcVector(ret);
    }

    /** veränderbare Kopie der Zeilen */
    @JsonIgnore
    public Vector<Vector<CalcErgebnis>> getMV() {
        // Each call builds new Vector objects, so adding or removing entries does not touch m, but
        // the elements are the same objects.
        Vector<Vector<CalcErgebnis>> ret = new Vector<>();
        for (CalcErgebnis[] zeile : m) {
            Vector<CalcErgebnis> z = new Vector<>();
            for (CalcErgebnis e : zeile) z.add(e);
            ret.add(z);
        }
        return ret;
    }

    /** Vektor der Zeilenvektoren */
    public CalcVector toCalcVector() {
        CalcErgebnis[] ret = new CalcErgebnis[m.length];
        // A 2×3 matrix becomes a vector of two 3-element vectors. This is the form the CalcVector
        // constructor takes row by row again.
        for (int z = 0; z < m.length; z++) ret[z] = getZeile(z);
        return new CalcVector(ret);
    }

    /** Kopie der Zeilen, die Elemente werden geteilt */
    @Override
    public CalcErgebnis[][] toArrayMatrix() {
        CalcErgebnis[][] ret = new CalcErgebnis[m.length][];
        // Each row is cloned, so writing into the result leaves m intact; the element objects are
        // shared.
        for (int z = 0; z < m.length; z++) ret[z] = m[z].clone();
        return ret;
    }

    @Override
    @JsonIgnore
    public Vector<CalcErgebnis> getElements() {
        Vector<CalcErgebnis> ret = new Vector<>();
        // Flattens in row-major order: [[a,b],[c,d]] gives a, b, c, d. The element property checks
        // below rely on this list.
        for (CalcErgebnis[] zeile : m) for (CalcErgebnis e : zeile) ret.add(e);
        return ret;
    }

    @JsonIgnore
    public boolean isQuadratMatrix() {
        // A 0×0 matrix counts as square here, which is why determinante excludes zero rows
        // separately.
        return getZeilen() == getSpalten();
    }

    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Matrizenrechnung                                                                                                       */
    /*------------------------------------------------------------------------------------------------------------------------*/

    public CalcErgebnis transp() {
        // The result has swapped dimensions, so a 2×3 matrix gives a 3×2 one, and element (z,s)
        // moves to (s,z).
        CalcErgebnis[][] ret = new CalcErgebnis[getSpalten()][getZeilen()];
        for (int z = 0; z < getZeilen(); z++) for (int s = 0; s < getSpalten(); s++) ret[s][z] = m[z][s];
        return new CalcMatrix(ret);
    }

    /** inverse Matrix, numerisch berechnet */
    @Override
    public CalcNumerical inv() {
        // Always uses NUMERIC mode; the inv(cp) overload lets the caller choose the mode.
        return new CalcMatrix(CalcErgebnisAlgebra.invMatrix(new CalcParams(ZielEinheit.OPTMODE.NUMERIC), m));
    }

    @Override
    public CalcErgebnis inv(CalcParams cp) {
        return new CalcMatrix(CalcErgebnisAlgebra.invMatrix(cp, m));
    }

    /**
     * Determinante durch Entwicklung nach der ersten Zeile (wie Algebra.determinante); es wird nur
     * addiert und multipliziert, daher auch symbolisch berechenbar.
     */
    public CalcErgebnis determinante(CalcParams cp) {
        // Zero rows are tested first because an empty matrix would pass isQuadratMatrix.
        if (getZeilen() == 0 || !isQuadratMatrix())
            throw new RuntimeException("Die Determinante kann nur von quadratischen Matrizen bestimmt werden!");
        return determinante(cp, m);
    }

    private static CalcErgebnis determinante(CalcParams cp, CalcErgebnis[][] M) {
        // For n = 1 the element itself is returned. For n = 2 it is ad − bc, e.g. [[1,2],[3,4]]
        // gives 1·4 − 2·3 = −2.
        int n = M.length;
        if (n == 1) return M[0][0];
        if (n == 2) return M[0][0].mul(cp, M[1][1]).sub(cp, M[0][1].mul(cp, M[1][0]));
        // ret stays null until the first term, so the sum starts from that term and no zero value
        // is added.
        CalcErgebnis ret = null;
        for (int s = 0; s < n; s++) {
            // Unterdeterminante ohne Zeile 0 und Spalte s, Vorzeichen (-1)^s
            CalcErgebnis[][] U = new CalcErgebnis[n - 1][n - 1];
            // Copies rows 1 to n−1 and skips column s; su counts the target column separately from
            // sp.
            for (int z = 1; z < n; z++)
                for (int sp = 0, su = 0; sp < n; sp++) if (sp != s) U[z - 1][su++] = M[z][sp];
            // Recurses on the (n−1)×(n−1) minor, so the work grows factorially with n.
            CalcErgebnis term = M[0][s].mul(cp, determinante(cp, U));
            // Even s adds and odd s subtracts, which gives the sign (−1)^s. For a 3×3 matrix with
            // top row a, b, c this is a·det(U0) − b·det(U1) + c·det(U2).
            if (ret == null) ret = term;
            else if (s % 2 == 0) ret = ret.plus(cp, term);
            else ret = ret.sub(cp, term);
        }
        return ret;
    }

    /** Lösung x des Gleichungssystems M·x = b */
    public CalcVector gauss(CalcParams cp, CalcVector b) {
        // The result is an array of rows, and each row gives its first entry to the solution
        // vector, whose length is x.length.
        CalcErgebnis[][] x = CalcErgebnisAlgebra.gauss(cp, m, b.toArray());
        CalcErgebnis[] ret = new CalcErgebnis[x.length];
        for (int z = 0; z < x.length; z++) ret[z] = x[z][0];
        return new CalcVector(ret);
    }

    /** Matrix·Matrix, Matrix·Spaltenvektor oder Matrix·Skalar */
    public CalcErgebnis mul(CalcParams cp, CalcErgebnis b) {
        // Checks a matrix operand first, then a vector, which is multiplied as a column. Any other
        // value is treated as a scalar for every element.
        if (b instanceof CalcMatrix) return new CalcMatrix(CalcErgebnisAlgebra.mul(cp, m, ((CalcMatrix) b).m));
        if (b instanceof CalcVector) return new CalcVector(CalcErgebnisAlgebra.mul(cp, m, ((CalcVector) b).toArray()));
        return new CalcMatrix(CalcErgebnisAlgebra.mul(cp, m, b));
    }

    /** Wurzel aus der Quadratsumme der Elemente, alle Elemente müssen die gleiche Einheit haben */
    @Override
    public CalcNumerical norm() {
        // Adds the squares of each element's norm as doubles, so [[3,4]] gives sqrt(9 + 16) = 5.
        double n = 0.0;
        for (CalcErgebnis e : getElements()) {
            // A symbolic element aborts before the units are looked at.
            if (!(e instanceof CalcNumerical)) throw new RuntimeException("Norm ist nur von numerischen Werten berechenbar, und nicht symbolisch!!");
            double x = ((CalcNumerical) e).norm().toDouble();
            n += x * x;
        }
        // A null common unit means the elements disagree and the norm fails. The unit EINS gives a
        // plain CalcDouble; any other unit is attached to the result.
        Einheit e = getGemeinsameEinheit();
        if (e == null) throw new RuntimeException("Norm ist nur berechenbar wenn alle Einheiten der Matrix gleich sind!!");
        if (e.equals(Einheit.EINS)) return new CalcDouble(Math.sqrt(n));
        else return new CalcDoubleEinheit(Math.sqrt(n), new RechenEinheitNumeric(e), e);
    }

    @Override
    public CalcErgebnis neg(CalcParams cp) {
        // From NUMERIC mode upward each element is negated. Below that, the result is the product
        // of CalcLong −1 with this matrix.
        if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) return new CalcMatrix(elementweise(e -> e.neg(cp)));
        else return new CalcLong(-1).mul(cp, this);
    }

    @Override
    public CalcMatrix neg() {
        // numerische Elemente direkt, alle anderen mit NUMERIC
        return new CalcMatrix(elementweise(e -> e instanceof CalcNumerical ? ((CalcNumerical) e).neg() : e.neg(new CalcParams(ZielEinheit.OPTMODE.NUMERIC))));
    }

    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Ausgabe                                                                                                                */
    /*------------------------------------------------------------------------------------------------------------------------*/

    /** Ausgabe als matrix([a,b],[c,d]) wie in Maxima, wird auch vom Parser gelesen */
    @Override
    public String toString(PrintPrecision printPrec) {
        // Rows are joined by commas without spaces, each in CalcVector's own format. An empty
        // matrix gives "matrix()".
        StringBuilder ret = new StringBuilder("matrix(");
        for (int z = 0; z < m.length; z++) {
            if (z > 0) ret.append(",");
            ret.append(getZeile(z).toString(printPrec));
        }
        return ret.append(")").toString();
    }

    @Override
    public String toString(ZielEinheit zielEinheit) {
        // Same layout as the PrintPrecision variant, but each row is formatted for the target
        // unit.
        StringBuilder ret = new StringBuilder("matrix(");
        for (int z = 0; z < m.length; z++) {
            if (z > 0) ret.append(",");
            ret.append(getZeile(z).toString(zielEinheit));
        }
        return ret.append(")").toString();
    }

    @Override
    public String toString() {
        // Uses a default PrintPrecision.
        return toString(new PrintPrecision());
    }

    @Override
    public String toTex(PrintPrecision printPrec) {
        return matrixTex(e -> e.toTex(printPrec));
    }

    @Override
    public String toTex(ZielEinheit zielEinheit) {
        return matrixTex(e -> e.toTex(zielEinheit));
    }

    /** Matrix in TeX, tex liefert die Darstellung eines Elements */
    private String matrixTex(Function<CalcErgebnis, String> tex) {
        // Columns are separated by & and rows by \\. With elements that render as 1 to 4,
        // [[1,2],[3,4]] gives \left(\begin{matrix} 1 & 2 \\ 3 & 4 \end{matrix}\right).
        StringBuilder ret = new StringBuilder("\\left(\\begin{matrix} ");
        for (int z = 0; z < m.length; z++) {
            if (z > 0) ret.append(" \\\\ ");
            for (int s = 0; s < m[z].length; s++) {
                if (s > 0) ret.append(" & ");
                ret.append(tex.apply(m[z][s]));
            }
        }
        return ret.append(" \\end{matrix}\\right)").toString();
    }

    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Konvertierung                                                                                                          */
    /*------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public double toDouble() {
        // A matrix has no scalar value, so this and the conversions below throw. The message puts
        // the matrix text directly before the wording, with no space.
        throw new RuntimeException(this.toString() + "kann nicht in ein Double gewandelt werden!");
    }

    @Override
    public long toLong() {
        throw new RuntimeException(this.toString() + "kann nicht in ein Long gewandelt werden!");
    }

    @Override
    public BigInteger toBigInteger() {
        throw new RuntimeException(this.toString() + "kann nicht in ein BigInteger gewandelt werden!");
    }

    @Override
    public Complex toComplex() {
        throw new RuntimeException(this.toString() + "kann nicht in ein Complex gewandelt werden!");
    }

    @Override
    public Polynom toPolynom(String var) {
        throw new RuntimeException(this.toString() + "kann nicht in ein Polynom gewandelt werden!");
    }

    @Override
    public BruchRat toBruchrat(String var) {
        throw new RuntimeException(this.toString() + "kann nicht in eine gebrochen Rationale Funktion in s gewandelt werden!");
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        // Gives no unit and returns null instead of throwing.
        return null;
    }

    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Eigenschaften der Elemente                                                                                             */
    /*------------------------------------------------------------------------------------------------------------------------*/

    @Override
    @JsonIgnore
    public boolean isLong() {
        // Like isDouble, isNumeric and isBruchRat, an empty matrix returns true because no element
        // fails the test.
        for (CalcErgebnis e : getElements()) if (!(e instanceof CalcLong)) return false;
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isDouble() {
        for (CalcErgebnis e : getElements())
            if (!(e instanceof CalcLong) && !(e instanceof CalcRational) && !(e instanceof CalcDoubleEinheit) && !(e instanceof CalcDouble)) return false;
        return true;
    }

    @Override
    public boolean hasEinheit() {
        // True as soon as any element carries a unit; an empty matrix returns false.
        for (CalcErgebnis e : getElements()) if (e.hasEinheit()) return true;
        return false;
    }

    @Override
    public boolean isNumeric() {
        for (CalcErgebnis e : getElements()) if (!e.isNumeric()) return false;
        return true;
    }

    @Override
    public boolean isBruchRat() {
        for (CalcErgebnis e : getElements()) if (!e.isBruchRat()) return false;
        return true;
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) {
        // Returns true when a single element is floating point with the given variables.
        for (CalcErgebnis e : getElements()) if (e.isFloatingPoint(vars)) return true;
        return false;
    }

    @Override
    public boolean containsVar(String name) {
        for (CalcErgebnis e : getElements()) if (e.containsVar(name)) return true;
        return false;
    }

    @Override
    public void usedVars(HashSet<String> vars) {
        // Each element adds its variable names to the caller's set; nothing is removed.
        for (CalcErgebnis e : getElements()) e.usedVars(vars);
    }

    @Override
    public Complex.SIGNUM sig() {
        // Only checks whether some element is non-zero, without looking at element signs. All
        // zeros or no elements give NULL.
        for (CalcErgebnis e : getElements()) if (!e.isNull()) return Complex.SIGNUM.POS;
        return Complex.SIGNUM.NULL;
    }

    /** Einheitsmatrix */
    @Override
    public boolean isEins() {
        // The identity-matrix test itself is done by CalcErgebnisAlgebra on the stored rows.
        return CalcErgebnisAlgebra.isEins(m);
    }

    @Override
    public boolean isMinusEins() {
        // Only a 1×1 matrix whose single element is −1 qualifies.
        return getZeilen() == 1 && getSpalten() == 1 && m[0][0].isMinusEins();
    }

    @Override
    public Boolean isGerade() {
        // null means no even-or-odd answer for a matrix.
        return null;
    }

    /*------------------------------------------------------------------------------------------------------------------------*/
    /* elementweise Operationen                                                                                               */
    /*------------------------------------------------------------------------------------------------------------------------*/

    /** wendet op auf jedes Element an */
    private CalcErgebnis[][] elementweise(Function<CalcErgebnis, CalcErgebnis> op) {
        // The result shape is taken from getZeilen and getSpalten. op is applied once per element
        // in row order, and m itself is never written.
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen()][getSpalten()];
        for (int z = 0; z < getZeilen(); z++) for (int s = 0; s < getSpalten(); s++) ret[z][s] = op.apply(m[z][s]);
        return ret;
    }

    /** Jedes Element wird in den Funktionsaufruf gesetzt, ausgewertet wird nichts. */
    @Override
    public CalcNumericAlgebra map(String function) {
        // Each element becomes a SymbolFunction with this name and the element as argument; for
        // map("sin") on [[x]] the element is a sin function of x.
        return new CalcMatrix(elementweise(e -> new SymbolFunction(function, e)));
    }

    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        // Each element is optimized with the same variables and parameters, and a new matrix is
        // returned even when nothing changes.
        return new CalcMatrix(elementweise(e -> e.optimize(vars, cp)));
    }

    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        return new CalcMatrix(elementweise(e -> e.insertVars(vars, cp)));
    }

    @Override
    public CalcNumerical entferneEinheit(CalcParams cp) {
        return new CalcMatrix(elementweise(e -> e.entferneEinheit(cp)));
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        return new CalcMatrix(elementweise(e -> e.replaceEinheitMitVar(vars, cp)));
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return new CalcMatrix(elementweise(e -> e.replaceMaximaVars(vars)));
    }

    @Override
    public CalcErgebnis removeVZPrefix() {
        return new CalcMatrix(elementweise(CalcErgebnis::removeVZPrefix));
    }

    @Override
    public CalcMatrix removeVarnameUnderscore() {
        return new CalcMatrix(elementweise(CalcErgebnis::removeVarnameUnderscore));
    }

    @Override
    public CalcMatrix setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
        return new CalcMatrix(elementweise(x -> x.setEinheit(re, e, ehforce)));
    }

    /** Matrix der Einheiten der Elemente */
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
        // A matrix without rows has no unit. Otherwise the unit matrix has the same shape, with
        // each element's own unit.
        if (getZeilen() < 1) throw new RuntimeException("Matrix mit Dimension 0 hat keine Einheit");
        RechenEinheit[][] E = new RechenEinheit[getZeilen()][getSpalten()];
        for (int z = 0; z < getZeilen(); z++) for (int s = 0; s < getSpalten(); s++) E[z][s] = m[z][s].toEinheit(vars, cp);
        return new RechenEinheitMatrix(E);
    }

    /**
     * Eine numerische Zieleinheit gilt für jedes Element, eine Matrix-Zieleinheit gleicher Größe
     * elementweise; sonst null.
     */
    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        RechenEinheit[][] ret = new RechenEinheit[getZeilen()][getSpalten()];
        // A numeric target applies to every element. A matrix target must match in rows and
        // columns and is applied entry by entry. Any other target type returns null.
        if (targetUnit instanceof RechenEinheitNumeric) {
            for (int z = 0; z < getZeilen(); z++) for (int s = 0; s < getSpalten(); s++) ret[z][s] = m[z][s].approximateUnits(units, targetUnit);
            return new RechenEinheitMatrix(ret);
        } else if (targetUnit instanceof RechenEinheitMatrix) {
            RechenEinheitMatrix t = (RechenEinheitMatrix) targetUnit;
            if (getZeilen() != t.getZeilen() || getSpalten() != t.getSpalten()) throw new RuntimeException("Zielmatrix hat eine andere Dimension als die Matrix für die die Einheiten approximiert werden sollen!");
            for (int z = 0; z < getZeilen(); z++) for (int s = 0; s < getSpalten(); s++) ret[z][s] = m[z][s].approximateUnits(units, t.get(z, s));
            return new RechenEinheitMatrix(ret);
        }
        return null;
    }

    /** Vergleich mit einer Matrix gleicher Größe, die Toleranz gilt relativ zur Norm (CalcErgebnisAlgebra) */
    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        // Anything that is not a matrix is NotEqual without consulting the tolerance.
        if (!(s1 instanceof CalcMatrix)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        return CalcErgebnisAlgebra.equals(this, (CalcMatrix) s1, toleranz);
    }

    /** Ein Vektor wird mit dem Vektor der Zeilen verglichen. */
    @Override
    public boolean equalsEinheitDimension(CalcErgebnis e) {
        // A vector is compared with the vector of row vectors built by toCalcVector.
        if (e instanceof CalcVector) return toCalcVector().equalsEinheitDimension(e);
        if (!(e instanceof CalcMatrix)) return false;
        CalcMatrix M = (CalcMatrix) e;
        // A shape mismatch returns false before any element check; after that, every pair of
        // elements must agree in unit dimension.
        if (getZeilen() != M.getZeilen() || getSpalten() != M.getSpalten()) return false;
        for (int z = 0; z < getZeilen(); z++)
            for (int s = 0; s < getSpalten(); s++) if (!m[z][s].equalsEinheitDimension(M.m[z][s])) return false;
        return true;
    }
}
