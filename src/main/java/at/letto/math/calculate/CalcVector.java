/*
 * Represents a one-dimensional sequence of calculation results held in the array v, and lets it
 * take part in the algebra of CalcErgebnis values. Most operations map over the elements one by
 * one and build a new CalcVector from the results, leaving the receiver untouched; toArray is the
 * exception and exposes the array itself. Output goes through toString, which writes bracketed
 * comma lists, and through two toTex variants, where the ZielEinheit print mode selects a list,
 * set, fraction or column-matrix layout and, for unit output, one shared prefixed unit. Further
 * helpers sort, deduplicate, permute, count and summarise elements statistically, and analyse
 * classifies the contents into a CalcVectorAnalyse record.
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
import at.letto.math.csv.CalcVectorAnalyse;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitMatrix;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.RechenEinheitVektor;
import at.letto.math.einheiten.TexDialekt;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.tex.Tex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates getV and setV for the element array, which starts as an empty array, so a
 * vector built through the private constructor is valid at length zero; setV installs the given
 * array by plain assignment.
 */
@Getter @Setter
public class CalcVector extends CalcNumericAlgebra {

    /* ----------------------------------------------------------------------------------------------------------------- */
    /*                                                                                                                   */
    /*  Vektor und Matrix                                                                                                */
    /*                                                                                                                   */
    /* ----------------------------------------------------------------------------------------------------------------- */
    private CalcErgebnis[] v = new CalcErgebnis[0];

    /**
     * Leaves the empty default array in place; modus returns such a vector, and neg assigns a
     * freshly sized array before filling it.
     */
    private CalcVector() {
    }

    /**
     * Copies the references into a new array, so later changes to the argument array do not alter
     * this vector, although the elements themselves are shared.
     */
    public CalcVector(CalcErgebnis ... v) {
        this.v = new CalcErgebnis[v.length];
        for (int i = 0; i < v.length; i++) this.v[i] = v[i];
    }
    /**
     * Same shallow copy from a java.util.Vector, keeping its order.
     */
    public CalcVector(Vector<CalcErgebnis> v) {
        this.v = new CalcErgebnis[v.size()];
        for (int i = 0; i < v.size(); i++) this.v[i] = v.get(i);
    }
    /* string zum Vector schreiben */
    public CalcVector(String s) {
        // The text is parsed through CalcString.toVector, and the parsed elements are copied over,
        // so the result holds that parse in its own array.
        CalcVector x = new CalcString(s).toVector();
        v = new CalcErgebnis[x.v.length];
        for (int i = 0; i < x.v.length; i++) v[i] = x.v[i];
    }
    /* cp wird nicht verwendet */
    public CalcVector(Vector<CalcErgebnis> v, CalcParams cp) {
        this.v = new CalcErgebnis[v.size()];
        for (int i = 0; i < v.size(); i++) this.v[i] = v.get(i);
    }

    @Override
    public CalcVector removeVarnameUnderscore() {
        // Applies removeVarnameUnderscore to each element and wraps the results in a new vector;
        // the receiver is left unchanged.
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int i=0;i<v.length;i++) ret[i] = v[i].removeVarnameUnderscore();
        return new CalcVector(ret);
    }

    @Override
    public String toString(PrintPrecision printPrec) {
        // Produces "[" followed by the element strings separated by commas without spaces and a
        // closing "]"; tz is empty before the first element, so no leading comma appears, and an
        // empty vector gives "[]".
        String ret = "[";
        String tz = "";
        for (CalcErgebnis e : v) {
            ret += tz+e.toString(printPrec);
            tz = ",";
        }
        ret+="]";
        return ret;
    }

    @Override
    public String toString(ZielEinheit zielEinheit) {
        // Same bracketed layout as the precision variant, but each element is formatted against
        // the target unit.
        String ret = "[";
        String tz = "";
        for (CalcErgebnis e : v) {
            ret += tz+e.toString(zielEinheit);
            tz = ",";
        }
        ret+="]";
        return ret;
    }

    @Override
    public String toString() {
        // Default formatting uses a freshly constructed PrintPrecision.
        return toString(new PrintPrecision());
    }


    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Texdarstellung der Matrix                                                                                              */
    /*------------------------------------------------------------------------------------------------------------------------*/


    @Override
    public String toTex(PrintPrecision printPrec) {
        // Builds a single-column LaTeX matrix where each element becomes one row; the row
        // separator is added before every element except the first, so [1,2,3] yields the rows 1,
        // 2 and 3 inside \left( and \right).
        StringBuilder ret = new StringBuilder();
        ret.append("\\left(\\begin{matrix} ");
        for (int i = 0; i < v.length; i++) {
            StringBuilder line = new StringBuilder();
            line.append(v[i].toTex(printPrec));
            if (i != 0) ret.append(" \\\\ ");
            ret.append(line.toString());
        }
        ret.append(" \\end{matrix}\\right)");
        return ret.toString();
    }

    @Override
    public String toTex(ZielEinheit einheit) {
        // The print mode of the target selects the layout; FRAC and NORMAL rely on falling through
        // into the case that follows them, so the order of the cases matters.
        switch (einheit.getPrintmode()) {
            case INPUT: {
                    // An empty vector prints as brackets around a thin space.
                    if (v.length == 0) return "[\\,]";
                    StringBuilder ret = new StringBuilder();
                    ret.append("[ ");
                    // Elements are joined by a bare comma after an opening "[ ", giving a form
                    // that mirrors the input syntax.
                    for (int i = 0; i < v.length; i++) {
                        StringBuilder line = new StringBuilder();
                        line.append(v[i].toTex(einheit));
                        if (i != 0) ret.append(",");
                        ret.append(line.toString());
                    }
                    ret.append("]");
                    return ret.toString();
            }
            case LINE: {
                    // An empty vector prints as parentheses around a thin space.
                    if (v.length == 0) return "\\left( \\, \\right)";
                    StringBuilder ret = new StringBuilder();
                    ret.append("\\left( ");
                    // Elements are separated by \vert inside \left( and \right), giving one
                    // horizontal line.
                    for (int i = 0; i < v.length; i++) {
                        StringBuilder line = new StringBuilder();
                        line.append(v[i].toTex(einheit));
                        if (i != 0) ret.append(" \\vert ");
                        ret.append(line.toString());
                    }
                    ret.append(" \\right)");
                    return ret.toString();
            }
            case LIST: {
                    StringBuilder ret = new StringBuilder();
                    // No delimiters are added: elements are joined by ", ", and an empty vector
                    // yields the empty string.
                    for (int i = 0; i < v.length; i++) {
                        StringBuilder line = new StringBuilder();
                        line.append(v[i].toTex(einheit));
                        if (i != 0) ret.append(", ");
                        ret.append(line.toString());
                    }
                    return ret.toString();
            }
            case FRAC: {
                // With two elements the vector is shown as a small fraction, v[0] over v[1].
                if (getDimension()==2) {
                    return Tex.bruchklein(v[0].toTex(einheit),v[1].toTex(einheit));
                } else if (getDimension()==3) {
                    //  CalcVector als gemischter Bruch
                    //
                    //  Ganzteil des Vektors ausgeben
                    StringBuilder ret = new StringBuilder();

                    // Three elements are read as whole part, numerator and denominator; a zero
                    // whole part prints only the fraction, so [0,1,3] shows one over three.
                    if (v[0].isNull()) {
                        return Tex.bruchklein(v[1].toTex(einheit),v[2].toTex(einheit));
                    } else {
                        ret.append(v[0].toTex(einheit));

                        // A zero numerator leaves only the whole part, so [2,0,5] prints as 2.
                        if (v[1].isNull()) return ret.toString();

                        // When the whole part is negative, the numerator is multiplied by -1
                        // before printing, so the sign appears only through the whole part;
                        // [-2,-1,3] gives -2 followed by the fraction 1 over 3.
                        ret.append(Tex.bruchklein(v[0].isNegativ()?v[1].mul(new CalcParams(ZielEinheit.OPTMODE.NUMERIC), new CalcLong(-1)).toTex(einheit):v[1].toTex(einheit),v[2].toTex(einheit)));
                        return ret.toString();
                    }
                }
            }
            // A FRAC vector whose dimension is neither 2 nor 3 falls through into this case and is
            // printed as a set.
            case SET: {
                // An empty set prints as braces around a thin space.
                if (v.length == 0) return "\\{ \\, \\}";
                StringBuilder ret = new StringBuilder();
                ret.append("\\{");
                for (int i = 0; i < v.length; i++) {
                    StringBuilder line = new StringBuilder();
                    line.append(v[i].toTex(einheit));
                    if (i != 0) ret.append(",");
                    ret.append(line.toString());
                }
                ret.append("\\}");
                return ret.toString();
            }
            case NORMAL:
                // The target is cloned before its print mode is set to INPUT, so the caller's
                // ZielEinheit keeps its mode; if clone throws, the exception is swallowed and the
                // same instance is used. Execution then continues into the EINHEIT case.
                try {einheit = einheit.clone();} catch (CloneNotSupportedException e) {} // kopieren
                einheit.setPrintmode(ZielEinheit.PRINTMODE.INPUT);
            case EINHEIT: { // Ausgabe als Vektor mit Einheiten
                StringBuilder ret = new StringBuilder();
                /* Gemeinsame Einheit bestimmen */
                Einheit ge = getGemeinsameEinheit();
                // ge is the result of getGemeinsameEinheit; the unit layout is used only when ge
                // is not null and either no target unit is set or the target has the same
                // dimension as ge, otherwise the plain matrix branch runs.
                Einheit zieleinheit = einheit.getEinheit();
                if ((ge != null) && ((zieleinheit==null)||(ge.equalsDimension(zieleinheit)))) {
                    /* Gemeinsame Einheit vorhanden => Vektor in der gemeinsamen Einheit ausgeben */
                    if (zieleinheit==null) {
                        // Without an explicit target unit, the common unit itself becomes the
                        // display unit.
                        zieleinheit = ge;
                    }
                    /* optimale Darstellungsgröße finden */

                    double max = getMaxBetrag();
                    double min = getMinBetrag();
                    // d is the reference magnitude for choosing a prefix: a zero minimum falls
                    // back to the maximum, and both zero give 1.0; if the maximum exceeds 100
                    // times the minimum, max/100 is used, otherwise the minimum. For magnitudes 2
                    // and 500 the ratio is 250, so d is 5; for 2 and 50 it is 25, so d is 2.
                    if (min == 0.0) min = max;
                    double d;
                    if (min == 0.0) d = 1.0;
                    else if (max / min > 100) d = max / 100;
                    else d = min;

                    /* optimale Einheit für die Darstellung */
                    if (einheit.getForce() != ZielEinheit.FORCEMODE.FORCE) {
                        // Unless the target forces its unit, calcOptimalPrefixEinheit replaces it
                        // with a prefixed unit suited to d.
                        zieleinheit = zieleinheit.calcOptimalPrefixEinheit(d);
                    }

                    ret.append("\\left(\\begin{matrix} ");
                    // The cloned target with its unit set to null lets each element print as a
                    // bare number, while the unit is appended once after the closing parenthesis.
                    try {einheit = einheit.clone();} catch (CloneNotSupportedException e) {}
                    einheit.setEinheit((Einheit) null);
                    for (int i = 0; i < v.length; i++) {
                        StringBuilder line = new StringBuilder();
                        // Each element is reduced to its SI value and, if it is CalcNumerical,
                        // converted into the chosen display unit; a conversion exception is
                        // swallowed and the reduced value is printed as it is.
                        CalcErgebnis vx = v[i].entferneEinheit(new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
                        try { if (vx instanceof  CalcNumerical) vx = zieleinheit.SIwertToWertMitEinheit((CalcNumerical)vx); } catch (Exception ex) {};

                        line.append(vx.toTex(einheit))  ;
                        if (i != 0) ret.append(" \\\\ ");
                        ret.append(line.toString());
                    }
                    ret.append(" \\end{matrix}\\right)");
                    // The unit is rendered in the target's TeX dialect directly after the matrix.
                    ret.append(zieleinheit.toTex(einheit.getTexDialekt()));
                    return ret.toString();
                } else {
                    /* keine gemeinsame Einheit => einfache Ausgabe ohne Einheiten */
                    ret.append("\\left(\\begin{matrix} ");
                    // Without a usable common unit, each element is rendered with its own unit
                    // formatting as one row of a column matrix.
                    for (int i = 0; i < v.length; i++) {
                        StringBuilder line = new StringBuilder();
                        line.append(v[i].toTex(einheit));
                        if (i != 0) ret.append(" \\\\ ");
                        ret.append(line.toString());
                    }
                    ret.append(" \\end{matrix}\\right)");
                    return ret.toString();
                }
            }
            // Print modes without a case return this marker text instead of throwing.
            default: return "Missing Case Statement!";
        }
    }

    @Override
    public Vector<CalcErgebnis> getElements() {
        // Returns a new java.util.Vector holding the same element references; adding or removing
        // entries there leaves this vector unchanged.
        Vector<CalcErgebnis> ret = new Vector<>();
        for (int i = 0; i < v.length; i++) ret.add(v[i]);
        return ret;
    }

    @Override
    public double toDouble() {
        // A vector never converts to a scalar; each scalar conversion below throws a
        // RuntimeException whose message starts with the vector's string form.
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
    @JsonIgnore
    public boolean isLong() {
        // True only if every element is a CalcLong, so an empty vector counts as long.
        boolean ret = true;
        for (CalcErgebnis e : v) {
            if (!(e instanceof CalcLong)) ret = false;
        }
        return ret;
    }

    @Override
    public boolean hasEinheit() {
        // True as soon as any element reports a unit; an empty vector gives false.
        for (CalcErgebnis e : v) {
            if (e.hasEinheit()) return true;
        }
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isDouble() {
        // Accepts only long, rational, double and double-with-unit elements; any other type,
        // including complex, makes the result false, while an empty vector gives true.
        boolean ret = true;
        for (CalcErgebnis e : v) {
            if (!(e instanceof CalcLong)
                && !(e instanceof CalcRational)
                && !(e instanceof CalcDoubleEinheit)
                && !(e instanceof CalcDouble)
            ) ret = false;
        }
        return ret;
    }

    @Override
    @JsonIgnore
    public boolean isComplex() {
        // Widens the set accepted by isDouble with the complex types, with and without unit; an
        // empty vector gives true.
        boolean ret = true;
        for (CalcErgebnis e : v) {
            if (!(e instanceof CalcLong)
                && !(e instanceof CalcRational)
                && !(e instanceof CalcDouble)
                && !(e instanceof CalcDoubleEinheit)
                && !(e instanceof CalcComplexEinheit)
                && !(e instanceof CalcComplex)
            ) ret = false;
        }
        return ret;
    }

    @JsonIgnore
    public CalcErgebnis get(int index) {
        // Plain array access: an index outside 0 to getDimension()-1 throws
        // ArrayIndexOutOfBoundsException.
        return v[index];
    }

    @Override
    public CalcErgebnis neg(CalcParams cp) {
        // When cp.optmode.ge(NUMERIC) holds, each element is negated with the same parameters into
        // a new vector; otherwise the negation stays symbolic, as the product of CalcLong -1 and
        // this vector.
        if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
            CalcVector ret = new CalcVector();
            ret.v = new CalcErgebnis[this.v.length];
            for (int i = 0; i < this.v.length; i++) ret.v[i] = this.v[i].neg(cp);
            return ret;
        } else return new CalcLong(-1).mul(cp, this);
    }

    @Override
    public CalcVector neg() {
        CalcVector ret = new CalcVector();
        ret.v = new CalcErgebnis[this.v.length];
        for (int i = 0; i < this.v.length; i++) {
            // CalcNumerical elements use their own parameterless neg; all other elements are
            // negated with NUMERIC and MAXIMA parameters created here.
            if (this.v[i] instanceof CalcNumerical) ret.v[i] = ((CalcNumerical) this.v[i]).neg();
            else ret.v[i] = this.v[i].neg(new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
        };
        return ret;
    }

    @Override
    public CalcNumerical inv() {
        // Vectors have no inverse, so inv always throws.
        throw new RuntimeException("Vektor ist nicht invertierbar!");
    }

    @Override
    public CalcErgebnis.ALGEBRA_TYPE algebraType() {
        return CalcErgebnis.ALGEBRA_TYPE.VECTOR;
    }

    @Override
    public CalcErgebnis[] toArray() {
        // Returns the backing array itself, not a copy, so writes into it change this vector.
        return v;
    }

    @Override
    public CalcErgebnis[][] toArrayMatrix() {
        // Wraps the backing array as the only row of a one-row matrix; the row is shared, not
        // copied.
        return new CalcErgebnis[][]{v};
    }

    @Override
    public CalcVector setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        // Each element receives the same unit and force flag; the results form a new vector.
        for (int i=0;i<v.length;i++) ret[i] = v[i].setEinheit(re,e, ehforce);
        return new CalcVector(ret);
    }




    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Standard Vectoroperationen                                                                                             */
    /*------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public CalcNumerical norm() {
        /* quadratsumme formen */
        double n = 0.0;
        // Sums the squares of each element's norm as doubles, rejecting symbolic elements first;
        // [3,4] gives 9+16=25, so the norm is 5.
        for (int i=0;i<v.length;i++) {
            if (!(get(i) instanceof CalcNumerical)) throw new RuntimeException("Norm ist nur von numerischen Werten berechenbar, und nicht symbolisch!!");
            n+= ((CalcNumerical)get(i)).norm().toDouble()*((CalcNumerical)get(i)).norm().toDouble();
        }
        // The unit check comes after the loop, so a symbolic element is reported before a missing
        // common unit; a common unit equal to Einheit.EINS yields a plain CalcDouble, any other
        // unit yields a CalcDoubleEinheit carrying it.
        Einheit e = getGemeinsameEinheit();
        if (e==null) throw new RuntimeException("Norm ist nur berechenbar wenn alle Einheiten des Vektors gleich sind!!");
        if (e.equals(Einheit.EINS)) return new CalcDouble(Math.sqrt(n));
        else return new CalcDoubleEinheit(Math.sqrt(n), new RechenEinheitNumeric(e), e);
    }

    public CalcErgebnis ex(CalcParams cp, CalcVector x) {
        // Delegates to CalcErgebnisAlgebra.vectorEx with both element arrays; a one-element result
        // is unwrapped to that element, longer results are built through
        // CalcErgebnisAlgebra.newVektor.
        CalcErgebnis[] e = CalcErgebnisAlgebra.vectorEx(cp, v, x.v);
        if (e.length==1) return e[0];
        return CalcErgebnisAlgebra.newVektor(e);
    }

    /**
     * Vektor als innere Multiplikation
     */
    public CalcErgebnis in(CalcParams cp, CalcVector x) {
        // The whole combination is done by CalcErgebnisAlgebra.mul; this method only passes the
        // two element arrays through.
        CalcErgebnis e = CalcErgebnisAlgebra.mul(cp, v,x.v);
        return e;
    }

    /**
     * Vektor in seine Spaltendarstellung
     */
    public CalcMatrix toSpaltenVektor() {
        // Builds an n-by-1 matrix, so [a,b,c] becomes three rows of one column sharing the element
        // references.
        CalcErgebnis[][] ret = new CalcErgebnis[v.length][1];
        for (int z=0;z<v.length;z++) ret[z][0]=v[z];
        return new CalcMatrix(ret);
    }

    /**
     * Vektor in seine Zeilendarstellung
     */
    public CalcMatrix toZeilenVektor() {
        // Builds a 1-by-n matrix with all elements in one row.
        CalcErgebnis[][] ret = new CalcErgebnis[1][v.length];
        for (int s=0;s<v.length;s++) ret[0][s]=v[s];
        return new CalcMatrix(ret);
    }


    /*------------------------------------------------------------------------------------------------------------------------*/
    /* Operationen mit Vector                                                                                                 */
    /*------------------------------------------------------------------------------------------------------------------------*/

    /* Signum */
    @Override public Complex.SIGNUM sig() {
        // Returns POS when any element is not null, and NULL otherwise, including for an empty
        // vector; the result depends only on whether elements are null.
        for (CalcErgebnis x : v) if (!x.isNull()) return Complex.SIGNUM.POS;
        return Complex.SIGNUM.NULL;
    }

    /* isEins: fktreturn true wenn der Ausdruck den wert 1 hat, sonst false */
    @Override public boolean isEins() {
        // Only a one-element vector can equal 1; [1,1] and [] give false.
        return (getDimension() == 1) && v[0].isEins();
    }

    /* isMinusEins: fktreturn true wenn der Ausdruck den wert -1 hat, sonst false */
    @Override public boolean isMinusEins() {
        // Same one-element rule as isEins, for the value -1.
        return (getDimension() == 1) && v[0].isMinusEins();
    }

    @Override
    /* Berechnen der Physikalischen Einheit */
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
        // Each element's unit is computed with the same variables and parameters, giving a
        // RechenEinheitVektor of equal length; an empty vector throws before any element is
        // visited.
        RechenEinheit[] E = new RechenEinheit[v.length];
        if (v.length < 1) throw new RuntimeException("Vektor mit Dimension 0 hat keine Einheit");
        for (int z=0;z<v.length;z++) E[z] = this.v[z].toEinheit(vars, cp);
        return new RechenEinheitVektor(E);
    }


    /*
     * entferne Einheit
     */
    @Override
    public CalcNumerical entferneEinheit(CalcParams cp) {
        Vector<CalcErgebnis> ret = new Vector<>();
        // Strips units element by element; the result is always a new vector of the same length.
        for (CalcErgebnis e : v) ret.add(e.entferneEinheit(cp));
        return new CalcVector(ret);
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        Vector<CalcErgebnis> ret=new Vector<>();
        // Each element's unit is replaced through the shared VarHash, keeping order and length.
        for (CalcErgebnis e : v) ret.add(e.replaceEinheitMitVar(vars, cp));
        return new CalcVector(ret);
    }

    @Override
    public CalcNumerical insertVars(VarHash vars, CalcParams cp) {
        Vector<CalcErgebnis> ret=new Vector<>();
        // Substitutes variables in every element; structure and length stay the same.
        for (CalcErgebnis e : v) ret.add(e.insertVars(vars,cp));
        return new CalcVector(ret);
    }

    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        // A null argument, a non-vector or a vector of different length is NotEqual at once;
        // otherwise each element comparison is combined into the running result through
        // EQUAL_WITH_EH.and, starting from Equal.
        if (s1 == null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (!(s1 instanceof CalcVector)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        CalcVector x = (CalcVector)s1;
        if (v.length!=x.v.length) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;
        for (int z=0;z<v.length;z++) {
            ret = ret.and(v[z].equals(x.v[z], toleranz));
        }
        return ret;
    }

    @JsonIgnore
    public Vector<CalcErgebnis> getVektor() {
        // Like getElements, returns a fresh java.util.Vector over the same element references.
        Vector<CalcErgebnis> ret = new Vector<>();
        for (CalcErgebnis e : v) ret.add(e);
        return ret;
    }
    @JsonIgnore
    public int getDimension() {
        // Counts top-level elements only; a nested vector counts as one element.
        return v.length;
    }

    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams params) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        // Optimizes each element with the same variables and parameters into a new vector.
        for (int i=0;i<v.length;i++) ret[i] = v[i].optimize(vars,params);
        return new CalcVector(ret);
    }

    @Override
    public void usedVars(HashSet<String> varlist) {
        // Collects the variable names of every element into the caller-supplied set.
        for (int i=0;i<v.length;i++) v[i].usedVars(varlist);
    }

    @Override
    public boolean isBruchRat() {
        // True only when all elements are; an empty vector gives true.
        for (int i=0;i<v.length;i++) if (!v[i].isBruchRat()) return false;
        return true;
    }

    @Override
    public boolean isNumeric() {
        // True only when all elements are numeric; an empty vector gives true.
        for (int i=0;i<v.length;i++) if (!v[i].isNumeric()) return false;
        return true;
    }

    @Override
    public CalcErgebnis removeVZPrefix() {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int i=0;i<v.length;i++) ret[i] = v[i].removeVZPrefix();
        return new CalcVector(ret);
    }

    @Override
    public CalcNumericAlgebra map(String function) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        // The function is not evaluated here: each element is wrapped in a SymbolFunction node
        // named by function.
        for (int i=0;i<v.length;i++) ret[i] = new SymbolFunction(function, v[i]);
        return new CalcVector(ret);
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) {
        // A single floating-point element makes the vector floating point; an empty vector gives
        // false.
        for (int i=0;i<v.length;i++) if (v[i].isFloatingPoint(vars)) return true;
        return false;
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        // Replaces Maxima variables in each element into a new vector.
        for (int i=0;i<v.length;i++) ret[i] = v[i].replaceMaximaVars(vars);
        return new CalcVector(ret);
    }

    @Override
    public boolean containsVar(String name) {
        // True if any element contains the variable; an empty vector gives false.
        for (int i=0;i<v.length;i++) if (v[i].containsVar(name)) return true;
        return false;
    }

    public CalcVector sort() {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        // Each element is cloned, and nested vectors are sorted recursively before the outer sort,
        // so the original elements are never reordered; Arrays.sort uses the natural ordering, so
        // elements that are not mutually Comparable raise ClassCastException.
        for (int i=0;i<v.length;i++) try {
            ret[i] = v[i].clone();
            if (ret[i] instanceof  CalcVector) {
                ret[i] = ((CalcVector)ret[i]).sort();
            }
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Sortieren ist nicht möglich!");
        }
        Arrays.sort(ret);
        CalcVector r = new CalcVector(ret);
        return r;
    }

    public CalcVector sortNoDuplicate() {
        // Sorting first puts equal string forms next to each other, so comparing each one only
        // with the previous removes every repeat; [3,1,3] sorts to [1,3,3] and yields [1,3].
        CalcVector S = this.sort();
        String last = null;
        Vector<CalcErgebnis> ret = new Vector<>();
        for (int i=0;i<S.v.length;i++) {
            try {
                String s = S.v[i].toString();
                if (!s.equals(last)) {
                    // Kept elements are cloned into the result.
                    ret.add(S.v[i].clone());
                }
                last = s;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Sortieren ist nicht möglich!");
            }
        }
        CalcVector r = new CalcVector(ret);
        return r;
    }
    public CalcVector noDuplicate() {
        // Keeps the first occurrence of each string form in the original order without cloning, so
        // [3,1,3] yields [3,1].
        HashSet<String> elements = new HashSet<>();
        Vector<CalcErgebnis> ret = new Vector<>();
        for (int i=0;i<v.length;i++) {
            String s = v[i].toString();
            if (!elements.contains(s)) {
                elements.add(s);
                ret.add(v[i]);
            }
        }
        CalcVector r = new CalcVector(ret);
        return r;
    }
    public CalcVector shuffle() {
        Vector<CalcErgebnis> ret = new Vector<>();
        for (int i=0;i<v.length;i++) ret.add(v[i]);
        // Ten successive Collections.shuffle calls with the default random source; the outcome is
        // random, unlike shuffle(int).
        for (int i=0;i<10;i++) Collections.shuffle(ret);
        CalcVector r = new CalcVector(ret);
        return r;
    }

    public CalcVector shuffle(int nr) {
        // Deterministic permutation: the absolute value of nr chooses how many pairwise swaps are
        // made.
        if (nr<0) nr=-nr;
        Vector<CalcErgebnis> ret = new Vector<>();
        for (int i=0;i<v.length;i++) ret.add(v[i]);
        // Fewer than two elements are returned as they are, which also keeps the modulus below
        // from being zero.
        if (ret.size()<2) return new CalcVector(ret);
        // The swap count is reduced modulo n(n-1); for three elements that is 6.
        nr = nr%(ret.size()*(ret.size()-1));
        for(;;) {
            // Walks the pairs (i,j) with i<j in order, swapping each, and repeats that sequence
            // until nr swaps are done. For [a,b,c] and nr=4 the swaps (0,1), (0,2), (1,2), (0,1)
            // give [b,a,c], [c,a,b], [c,b,a] and finally [b,c,a].
            for (int i=0;i<ret.size()-1;i++) {
                for (int j=i+1;j<ret.size();j++) {
                    if (nr==0) return new CalcVector(ret);
                    CalcErgebnis ei = ret.get(i);
                    CalcErgebnis ej = ret.get(j);
                    ret.set(i, ej);
                    ret.set(j, ei);
                    nr--;
                }
            }
        }
    }

    public CalcVector reverse() {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        // Clones the elements in reverse order into a new array.
        for (int i=0;i<v.length;i++) try { ret[i] = v[v.length-i-1].clone(); } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Sortieren ist nicht möglich!");
        }
        CalcVector r = new CalcVector(ret);
        return r;
    }

    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        // A scalar target unit is approximated for every element alike; a vector target must have
        // the same length and is matched element by element; a matrix or any other target gives
        // null.
        if (targetUnit instanceof RechenEinheitNumeric) {
            RechenEinheit[] rev = new RechenEinheit[v.length];
            for (int i=0;i<v.length;i++) {
                rev[i] = v[i].approximateUnits(units, targetUnit);
            }
            return new RechenEinheitVektor(rev);
        } else if (targetUnit instanceof RechenEinheitVektor) {
            // A length mismatch between the vector and the target unit vector throws before any
            // element is processed.
            if (v.length!=((RechenEinheitVektor) targetUnit).size()) throw new RuntimeException("Zielvektor hat eine andere Dimension als der Vektor für den die Einheiten approximiert werden sollen!");
            RechenEinheit[] rev = new RechenEinheit[v.length];
            for (int i=0;i<v.length;i++) {
                rev[i] = v[i].approximateUnits(units, ((RechenEinheitVektor) targetUnit).get(i));
            }
            return new RechenEinheitVektor(rev);
        } else if (targetUnit instanceof RechenEinheitMatrix) {
            // Matrix auf Vektor nicht anwendbar
        }
        return null;
    }

    /**
     * Wert pairs an element with its cached string form, which serves as the grouping key in modus
     * and count; anzahl counts occurrences in modus and starts at 1 for the first one.
     */
    private static class Wert {
        private final String s;
        private final CalcErgebnis w;
        private int anzahl;
        private Wert(CalcErgebnis w) {
            this.w=w;
            this.s=w.toString();
            this.anzahl=1;
        }
        @Override
        public String toString() {
            return s;
        }
    }

    public CalcErgebnis modus() {
        HashMap<String,Wert> werte = new HashMap<>();
        // anz tracks the highest count seen so far and is updated after each element.
        int anz=0;
        for (CalcErgebnis x : v) {
            // Only scalar numeric values are accepted: non-CalcNumerical elements and algebra
            // values such as vectors throw.
            if (!(x instanceof CalcNumerical)|| (x instanceof CalcNumericAlgebra)) throw new RuntimeException("Modus ist nur mit numerischen Werten möglich!");
            Wert w = new Wert(x);
            // Elements count as equal when their string forms match, so two values that print
            // differently are counted separately.
            if (werte.containsKey(w.s)) {
                werte.get(w.s).anzahl++;
            } else {
                werte.put(w.s, w);
            }
            if (werte.get(w.s).anzahl>anz) anz = werte.get(w.s).anzahl;
        }
        Vector<CalcErgebnis> ret = new Vector<>();
        // Collects all values that reach the top count, in the unspecified HashMap key order;
        // [1,2,2,3,3] returns a vector holding 2 and 3, while [1,2,2] returns 2 itself.
        for (String key : werte.keySet()) {
            if (werte.get(key).anzahl==anz) ret.add(werte.get(key).w);
        }
        if (ret.size()==1) return ret.get(0);
        if (ret.size()>1) return new CalcVector(ret);
        // Only an empty input reaches this point, giving an empty vector.
        return new CalcVector();
    }

    public CalcErgebnis count(CalcErgebnis z) {
        // Counts elements whose string form equals that of z; z itself is not type-checked, while
        // each element must pass the same numeric check as modus, with the same message.
        Wert Z = new Wert(z);
        int anz=0;
        for (CalcErgebnis x : v) {
            if (!(x instanceof CalcNumerical)|| (x instanceof CalcNumericAlgebra)) throw new RuntimeException("Modus ist nur mit numerischen Werten möglich!");
            Wert w = new Wert(x);
            if (Z.s.equals(w.s)) anz++;
        }
        return new CalcLong(anz);
    }

    public CalcVector cut(CalcErgebnis v1) {
        // A non-numerical argument is rejected before the kind of argument is examined.
        if (!(v1 instanceof CalcNumerical)|| (!(this instanceof CalcNumerical))) throw new RuntimeException("cut ist nur mit Zahlenwerten berechenbar!");
        if (v1 instanceof CalcVector) {
            // Multiset intersection: each element of this vector is matched by equals against a
            // copy list of the argument, and the matched entry is removed from the copy, so
            // [1,1,2] cut [1,2] gives [1,2]; setting j to the size ends the inner loop after the
            // first match.
            Vector<CalcErgebnis> w = ((CalcVector) v1).getVektor();
            Vector<CalcErgebnis> ret = new Vector<>();
            for (int i=0;i<v.length;i++) {
                for (int j=0;j<w.size();j++) {
                    if (v[i].equals(w.get(j))) {
                        ret.add(v[i]); w.remove(j);
                        j=w.size();
                    }
                }
            }
            return new CalcVector(ret);
        } else if (v1 instanceof CalcNumericAlgebra) {
            throw new RuntimeException("cut ist nur mit Mengen und Vektoren berechenbar!");
        } else {
            // A scalar argument gives a one-element vector holding it if some element equals it,
            // otherwise an empty vector.
            for (int i=0;i<v.length;i++) {
                if (v[i].equals(v1)) return new CalcVector(v1);
            }
            return new CalcVector();
        }
    }

    public CalcVector boxplot() {
        // Returns the five-number summary [minimum, lower quartile, median, upper quartile,
        // maximum] of a sorted copy; the receiver keeps its order, and averages use plus and div
        // by CalcDouble 2 under NUMERIC parameters.
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        for (CalcErgebnis x : v) {
            // Only CalcPhysical or CalcNumber elements pass; an empty vector passes this check but
            // then throws ArrayIndexOutOfBoundsException at tv[0].
            if (!(x instanceof CalcPhysical) && !(x instanceof CalcNumber)) throw new RuntimeException("Statistik ist nur mit Zahlenwerten berechenbar!");
        }
        CalcErgebnis[] tv = new CalcErgebnis[v.length];
        for (int i=0;i<v.length;i++) tv[i]=v[i];
        Arrays.sort(tv);
        CalcErgebnis[] ret = new CalcErgebnis[5];
        ret[0] = tv[0];
        ret[4] = tv[tv.length-1];
        // am Median
        if (tv.length%2==0) {
            // Even length n: the median averages the two middle entries, and each quartile is the
            // median of one half of size n/2; for n=8 the quartiles are (tv[1]+tv[2])/2 and
            // (tv[5]+tv[6])/2.
            ret[2] = tv[tv.length/2-1].plus(cp,tv[tv.length/2]).div(cp,new CalcDouble(2));
            int ll = tv.length/2;
            if (ll%2==0) {
                ret[1] = tv[ll/2-1].plus(cp, tv[ll / 2]).div(cp, new CalcDouble(2));
                ret[3] = tv[ll+ll/2-1].plus(cp, tv[ll + ll / 2]).div(cp, new CalcDouble(2));
            } else {
                // An odd half size picks single entries; for n=6, with halves of 3, the quartiles
                // are tv[1] and tv[4].
                ret[1] = tv[(ll+1)/2-1];
                ret[3] = tv[ll + (ll+1) / 2-1];
            }
        } else {
            // Odd length n: the middle entry is the median and both halves include it, each of
            // size (n+1)/2; for n=7 the quartiles are (tv[1]+tv[2])/2 and (tv[4]+tv[5])/2, for n=5
            // they are tv[1] and tv[3].
            ret[2] = tv[(tv.length+1)/2-1];
            int ll = (tv.length+1)/2;
            if (ll%2==0) {
                ret[1] = tv[ll/2-1].plus(cp, tv[ll / 2]).div(cp, new CalcDouble(2));
                ret[3] = tv[ll-1+ll/2-1].plus(cp, tv[ll-1 + ll / 2]).div(cp, new CalcDouble(2));
            } else {
                ret[1] = tv[(ll+1)/2-1];
                ret[3] = tv[ll - 1 + (ll + 1) / 2-1];
            }
        }
        return new CalcVector(ret);
    }

    @Override
    public Boolean isGerade() {
        // No classification is given for vectors: the result is null rather than true or false.
        return null;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // A vector cannot become a CalcPolynom, so this always throws.
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        // Vectors report no polynomial unit; callers receive null.
        return null;
    }

    @JsonIgnore
    /* Prüfe ob der Ausdruck wie eine Matrix aussieht */
    public boolean isMatrixVector() {
        // Matrix-like means non-empty, every element a CalcVector and all of the same non-zero
        // length; [[1,2],[3,4]] qualifies, while [[1],[2,3]] and [[]] do not.
        int cols = 0;
        if (v.length==0) return false;
        for (int i=0;i<v.length;i++) {
            CalcErgebnis e = v[i];
            if (!(e instanceof CalcVector)) return false;
            if (i==0) cols = ((CalcVector) e).getDimension();
            else if (cols!=((CalcVector) e).getDimension()) return false;
        }
        if (cols<1) return false;
        return true;
    }

    public CalcMatrix toMatrix() {
        int cols = 0;
        // Applies the same checks as isMatrixVector but throws instead of returning false, then
        // copies entry sp of element z into row z, column sp; [[1,2],[3,4]] becomes the 2x2 matrix
        // with rows 1 2 and 3 4.
        if (v.length==0) throw new RuntimeException("keine Matrix!!");
        for (int i=0;i<v.length;i++) {
            CalcErgebnis e = v[i];
            if (!(e instanceof CalcVector)) throw new RuntimeException("keine Matrix!!");
            if (i==0) cols = ((CalcVector) e).getDimension();
            else if (cols!=((CalcVector) e).getDimension()) throw new RuntimeException("keine Matrix!!");
        }
        if (cols<1) throw new RuntimeException("keine Matrix!!");
        CalcErgebnis[][] rm = new CalcErgebnis[v.length][cols];
        for (int z=0;z<v.length;z++) {
            for (int sp=0;sp<cols;sp++) {
                rm[z][sp] = ((CalcVector) v[z]).get(sp);
            }
        }
        CalcMatrix m = new CalcMatrix(rm);
        return m;
    }

    public CalcVectorAnalyse analyse() {
        // Adds one double per element to dto.getWerte, null where no number is taken, and
        // classifies the contents through the dto flags; the first usable element sets the flags,
        // and later elements can only mark the data mixed or clear flags.
        CalcVectorAnalyse dto = new CalcVectorAnalyse();
        //
        Einheit einheit = null;
        // einheit and rechenEinheit hold the unit shared by the physical values seen so far and
        // are reset to null as soon as the units diverge.
        RechenEinheitNumeric rechenEinheit = null;
        //
        boolean first = true;
        List<Double> werte = dto.getWerte();

        for (int i=0;i<this.getDimension();i++) {
            CalcErgebnis e = this.get(i);
            try {
                // Null elements and double NaN values add a null entry and do not count as the
                // first element.
                if (e==null) {
                    werte.add(null);
                } else if (e instanceof  CalcDouble && Double.isNaN(e.toDouble())) {
                    werte.add(null);
                } else if (first) {
                    first = false;
                    dto.setMixed(false);
                    //
                    // Der erste Wert bestimmt, was im Vector ist
                    //
                    if (e instanceof CalcString) { /* Text */
                        dto.setString(true);
                    } else if (e instanceof CalcLong) { /* Ganzzahlen */
                        dto.setInteger(true);
                    } else if (e instanceof CalcPhysical) { /* Realzahlen */
                        // A unitless CalcDoubleEinheit counts as real and every other CalcPhysical
                        // as physical; if the value carries a unit, that unit becomes the
                        // reference for later elements.
                        if (e.isEinheitenlos() && e instanceof CalcDoubleEinheit) dto.setReal(true);
                        else dto.setPhysical(true);
                        if (!e.isEinheitenlos()) {
                            einheit = ((CalcPhysical) e).getOriginalEinheit();
                            rechenEinheit = ((CalcPhysical) e).getRechenEinheit();
                        }
                    } else if ((e instanceof CalcDouble) || (e instanceof CalcRational)) { /* Reelle */
                        dto.setReal(true);
                    } else if ((e instanceof CalcComplex)) { /* Komplexe */
                    } else { /* Alles andere */
                        dto.setMixed(true);
                    }
                    // The complex flag is set independently of the branch above; a plain
                    // CalcComplex sets no other type flag.
                    if ((e instanceof CalcComplex) || (e instanceof CalcComplexEinheit)) { /* Komplex */
                        dto.setComplex(true);
                    }
                    /*
                     * Wert auf double umrechnen (wenn möglich)
                     */
                    if ((e instanceof CalcLong) || (e instanceof CalcPhysical) || (e instanceof CalcRational) || (e instanceof CalcDouble) || (e instanceof CalcComplex) || (e instanceof CalcComplexEinheit)) {
                        // For supported number types the double value seeds min and max unless it
                        // is NaN; the value is stored in either case.
                        double d = e.toDouble();
                        if (!Double.isNaN(d)) {
                            dto.setMin(d);
                            dto.setMax(d);
                        }
                        werte.add(d);
                    } else {
                        werte.add(null);
                    }
                } else {
                    if (e instanceof CalcString) {
                        // A string after numbers marks the data mixed; strings also clear the
                        // integer, real and physical flags.
                        if (dto.isInteger() || dto.isReal() || dto.isPhysical() || dto.isComplex()) dto.setMixed(true);
                        dto.setString(true); dto.setInteger(false); dto.setReal(false); dto.setPhysical(false);
                    } else if (e instanceof CalcLong) {
                    } else if (e instanceof CalcPhysical) {
                        // A later physical value rules out a pure integer list, and a
                        // complex-with-unit or unit-carrying value also rules out a pure real
                        // list.
                        dto.setInteger(false);
                        if ((e instanceof CalcComplexEinheit) || !e.isEinheitenlos()) dto.setReal(false);
                        if (!e.isEinheitenlos()) {
                            Einheit eh = ((CalcPhysical) e).getOriginalEinheit();
                            RechenEinheit re  = ((CalcPhysical) e).getRechenEinheit();
                            // Einheiten vergleichbar??
                            if (rechenEinheit==null) {
                                // A unit-carrying value when no reference unit exists makes the
                                // data mixed.
                                einheit = null;
                                rechenEinheit = null;
                                dto.setMixed(true);
                            }
                            else if (rechenEinheit.equals(re)) {
                                // With a matching calculation unit, the original unit takes this
                                // element's unit, except that a null unit here keeps an earlier
                                // non-null one.
                                if ((einheit==null) || (eh!=null)) einheit = eh;
                            } else {
                                // Different calculation units stop unit tracking and mark the data
                                // mixed.
                                rechenEinheit = null;
                                einheit = null;
                                dto.setMixed(true);
                            }
                        }
                    } else if ((e instanceof CalcDouble) || (e instanceof CalcRational)) {
                        // A double or rational value rules out a pure integer list.
                        dto.setInteger(false);
                    } else {
                        // Any other element type marks the data mixed.
                        dto.setMixed(true);
                    }
                    if ((e instanceof CalcComplex) || (e instanceof CalcComplexEinheit)) { /* Komplex */
                        dto.setComplex(true);
                    }
                    /*
                     * Wert auf double umrechnen (wenn möglich)
                     */
                    if ((e instanceof CalcLong) || (e instanceof CalcPhysical) || (e instanceof CalcRational) || (e instanceof CalcDouble) || (e instanceof CalcComplex) || (e instanceof CalcComplexEinheit)) {
                        // gemischte einheiten??
                        if (e.isEinheitenlos() && rechenEinheit !=null) {
                            // A unitless number after unit-carrying ones also drops the shared
                            // unit and marks the data mixed.
                            rechenEinheit = null;
                            einheit = null;
                            dto.setMixed(true);
                        }
                        // Strings mit berücksichtigen
                        if (dto.isString()) dto.setMixed(true);

                        // Min and max are widened by every non-NaN value; the null checks cover
                        // the case where no earlier element set them.
                        double d = e.toDouble();
                        if (!Double.isNaN(d)) {
                            if (dto.getMin()==null) dto.setMin(d);
                            if (dto.getMax()==null) dto.setMax(d);
                            if (d<dto.getMin()) dto.setMin(d);
                            if (d>dto.getMax()) dto.setMax(d);
                        }
                        werte.add(d);
                    } else {
                        werte.add(null);
                    }
                }
            } catch (Exception ex) {
                // Fehler bei der Berechnung
                dto.setMixed(true);
            }
        }

        /*
         *  Einheiten setzen
         */
        if (rechenEinheit != null) {
            // Wertebereich optimieren
            double maxabs = Math.max(Math.abs(dto.getMax()),Math.abs(dto.getMin()));
            // With a shared unit left, the original unit (or one derived from the calculation
            // unit) is replaced by a prefixed unit chosen for the largest absolute value, and min
            // and max are cleared for recomputation.
            if (einheit == null) einheit = rechenEinheit.toEinheit();
            einheit = einheit.calcOptimalPrefixEinheit(maxabs);
            dto.setMin(null);
            dto.setMax(null);
            //
            // Einheiten Setzen falls vorhanden
            //
            for (int i=0;i<werte.size();i++) {
                if (werte.get(i)!=null) {
                    double d = werte.get(i);
                    if (!Double.isNaN(d)) {
                        // Each stored SI value is converted into the prefixed unit, and min and
                        // max are recomputed in that unit.
                        d = einheit.SIwertToWertMitEinheit(d);
                        if (dto.getMin()==null) dto.setMin(d);
                        if (dto.getMax()==null) dto.setMax(d);
                        if (d<dto.getMin()) dto.setMin(d);
                        if (d>dto.getMax()) dto.setMax(d);
                        werte.set(i,d);
                    }
                }
            }
            // The chosen unit is stored both as a GUI string and as MathJax TeX.
            dto.setEinheitString(einheit.toGUIstring());
            dto.setEinheitTex(einheit.toTex(TexDialekt.MATHJAX));
        }

        return dto;
    }

    @Override
    public boolean equalsEinheitDimension(CalcErgebnis e) {
        // A matrix argument is first converted with toCalcVector and then compared through the
        // vector branch.
        if (e instanceof CalcMatrix) {
            CalcMatrix cm = (CalcMatrix) e;
            CalcVector cv = cm.toCalcVector();
            return this.equalsEinheitDimension(cv);
        } else if (e instanceof CalcVector) {
            CalcVector cv = (CalcVector) e;
            // Vectors must have the same length, and each pair of elements must agree in unit
            // dimension; any other argument type gives false.
            if (this.getDimension() != cv.getDimension()) return false;
            for (int i=0;i<this.getDimension();i++) {
                if (!this.get(i).equalsEinheitDimension(cv.get(i))) return false;
            }
            return true;
        } else return false;
    }
}
