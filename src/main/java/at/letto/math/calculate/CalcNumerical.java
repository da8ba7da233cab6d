/*
 * Provides the shared arithmetic, comparisons and powers for every numeric result kind. plus, sub,
 * mul and div all funnel into rechne, which picks a path by operand kind in a fixed order: vectors
 * and matrices first, then polynomials, truth values, texts, values with units, and finally plain
 * numbers. Plain numbers are computed exactly where possible, with BigInteger for two integers and
 * long fractions otherwise; an ArithmeticException from overflow drops them to double, and a
 * complex operand moves them to Complex. potenz follows the same pattern: it works elementwise,
 * raises units alongside the value, and potenzZahl tries exact powers and roots before falling
 * back to double or Complex. The only per-instance state is the stored error message.
 */
package at.letto.math.calculate;

import at.letto.math.Werte;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.EinheitdB;
import at.letto.math.einheiten.GrundEinheitOffset;
import at.letto.math.einheiten.Rational;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;

/**
 * Basisklasse aller Zahlwerte (Zahlen, Werte mit Einheiten, Vektoren, Matrizen, Wahrheitswerte und
 * Texte). Hier liegt die gemeinsame numerische Arithmetik: ganze Zahlen rechnen exakt (BigInteger),
 * ganze und rationale Zahlen ergeben Brüche, sonst wird mit double bzw. Complex gerechnet. Bei Werten
 * mit Einheiten wird im SI-Wert gerechnet und die Recheneinheit mitgeführt, Vektoren und Matrizen
 * rechnen über CalcErgebnisAlgebra.
 */
public abstract class CalcNumerical extends CalcErgebnis {

    /** Fehlermeldung, die beim Erzeugen des Wertes aufgetreten ist */
    private String fehler = null;

    /** Merkt sich eine Fehlermeldung, die beim Erzeugen des Wertes aufgetreten ist */
    public void error(String meldung) {
        // A later call overwrites an earlier message, so only the last error is kept.
        fehler = meldung;
    }

    /** Liest einen Text, der genau eine Zahl ist (siehe parse(String, ParseMode)), sonst null */
    public static CalcErgebnis parse(String s) {
        // keinRest() requires the whole text to be consumed, so a number followed by any leftover
        // text gives null instead of a partial result.
        ParseResult r = parse(s, ParseMode.LOESUNG);
        return r.keinRest() ? r.ergebnis : null;
    }

    /* ================================================================================================================ */
    /* Grundrechnungsarten                                                                                              */
    /* ================================================================================================================ */

    public CalcNumerical plus(CalcParams cp, CalcNumerical b) {
        // Each of the four operators goes through rechne and then zahl, which throws if the result
        // is not a CalcNumerical, e.g. a symbolic scalar product of two vectors.
        return zahl(rechne(cp, '+', this, b));
    }

    public CalcNumerical sub(CalcParams cp, CalcNumerical b) {
        return zahl(rechne(cp, '-', this, b));
    }

    public CalcNumerical mul(CalcParams cp, CalcNumerical b) {
        return zahl(rechne(cp, '*', this, b));
    }

    public CalcNumerical div(CalcParams cp, CalcNumerical b) {
        return zahl(rechne(cp, '/', this, b));
    }

    /** -a */
    public abstract CalcNumerical neg();

    /** 1/a, bei Matrizen die inverse Matrix */
    public abstract CalcNumerical inv();

    /** Betrag: bei komplexen Zahlen der Betrag, bei Vektoren und Matrizen die Norm, die Einheit bleibt erhalten */
    public CalcNumerical abs() {
        // The algebra check must come first, because the default norm() calls abs(); a
        // CalcNumericAlgebra subclass has to supply its own norm(), or the two methods call each
        // other endlessly.
        if (this instanceof CalcNumericAlgebra) return norm();
        // A complex magnitude becomes a real CalcDouble; the unit-bearing variant keeps both the
        // computation unit and the original display unit.
        if (this instanceof CalcComplex) return new CalcDouble(toComplex().getAbs());
        if (this instanceof CalcComplexEinheit) return new CalcDoubleEinheit(toComplex().getAbs(), rechenEinheit(), originalEinheit());
        // Real values are negated only when negative; otherwise the same instance is returned, not
        // a copy.
        if (isNegativ()) return neg();
        return this;
    }

    /** Norm: bei Zahlen der Betrag */
    public CalcNumerical norm() {
        return abs();
    }

    /** Norm als double (im SI-Wert) */
    public double doubleNorm() {
        return norm().toDouble();
    }

    /** Zahlen werden nicht weiter gerundet, bei komplexen Zahlen werden Real- und Imaginärteil gerundet */
    public CalcNumerical roundRel(int ziffern) {
        // Only a plain CalcComplex is rounded, keeping its printmode; a CalcComplexEinheit and
        // every real value are returned unchanged.
        if (this instanceof CalcComplex) {
            Complex c = toComplex();
            return new CalcComplex(new Complex(Werte.roundRel(c.getReal(), ziffern), Werte.roundRel(c.getImag(), ziffern), c.printmode));
        }
        return this;
    }

    /** Zahlen werden nicht weiter gerundet, bei komplexen Zahlen werden Real- und Imaginärteil gerundet */
    public CalcNumerical roundAbs(int stelle) {
        // The same rule as roundRel, but it rounds to an absolute digit position instead of a
        // count of significant digits.
        if (this instanceof CalcComplex) {
            Complex c = toComplex();
            return new CalcComplex(new Complex(Werte.roundAbs(c.getReal(), stelle), Werte.roundAbs(c.getImag(), stelle), c.printmode));
        }
        return this;
    }

    /** ein Zahlwert ist sein eigener Wert */
    public CalcNumerical toWert() {
        return this;
    }

    public boolean hatEinheit() {
        return !isEinheitenlos();
    }

    @JsonIgnore
    public boolean isSkalar() {
        // rechne and potenz use this test to send vectors and matrices down the algebra path
        // before any other dispatch.
        return algebraType() == ALGEBRA_TYPE.SKALAR;
    }

    @JsonIgnore
    public boolean isVector() {
        return algebraType() == ALGEBRA_TYPE.VECTOR;
    }

    @JsonIgnore
    public boolean isMatrix() {
        return algebraType() == ALGEBRA_TYPE.MATRIX;
    }

    /** true für Zahlen, die als komplexe Zahl darstellbar sind */
    @JsonIgnore
    public boolean isComplex() {
        // CalcBoolean, CalcString, polynomials, vectors and matrices are not listed, so they
        // report false.
        return this instanceof CalcLong || this instanceof CalcRational || this instanceof CalcDouble
            || this instanceof CalcDoubleEinheit || this instanceof CalcComplexEinheit || this instanceof CalcComplex;
    }

    /** Elemente als Vektor, eine Matrix Zeile für Zeile */
    public CalcErgebnis[] toArray() {
        // A vector or matrix returns its flat element list, a matrix row after row; any other
        // value is returned as a one-element array holding itself.
        if (this instanceof CalcNumericAlgebra a) return a.getElements().toArray(new CalcErgebnis[0]);
        return new CalcErgebnis[]{this};
    }

    /** Elemente als Matrix */
    public CalcErgebnis[][] toArrayMatrix() {
        // In this base version a value is wrapped as a 1×1 array; rechneAlgebra calls it only on
        // values whose isMatrix() is true.
        return new CalcErgebnis[][]{{this}};
    }

    /* ================================================================================================================ */
    /* Vergleiche                                                                                                       */
    /* ================================================================================================================ */

    public static CalcErgebnis EQ(CalcNumerical a, CalcNumerical b, CalcToleranz toleranz) {
        // Only the Equal outcome of the tolerant comparison counts; every other outcome of equals
        // gives false.
        return new CalcBoolean(a.equals(b, toleranz) == CalcBewertung.EQUAL_WITH_EH.Equal);
    }

    public static CalcErgebnis NE(CalcNumerical a, CalcNumerical b, CalcToleranz toleranz) {
        return new CalcBoolean(!EQ(a, b, toleranz).toBoolean());
    }

    public static CalcErgebnis GT(CalcNumerical a, CalcNumerical b) {
        // GT and LT are strict and ignore any tolerance; a unit mismatch throws from vergleiche
        // instead of returning false.
        return new CalcBoolean(vergleiche(a, b) > 0);
    }

    public static CalcErgebnis LT(CalcNumerical a, CalcNumerical b) {
        return new CalcBoolean(vergleiche(a, b) < 0);
    }

    public static CalcErgebnis GE(CalcNumerical a, CalcNumerical b, CalcToleranz toleranz) {
        // GE is true when a is strictly greater than b, or when both count as equal within the
        // tolerance, so a slightly below b can still pass. LE works the same way in the other
        // direction.
        return new CalcBoolean(vergleiche(a, b) > 0 || EQ(a, b, toleranz).toBoolean());
    }

    public static CalcErgebnis LE(CalcNumerical a, CalcNumerical b, CalcToleranz toleranz) {
        return new CalcBoolean(vergleiche(a, b) < 0 || EQ(a, b, toleranz).toBoolean());
    }

    /** liefert den größeren der beiden Werte (bei Gleichheit a) */
    public static CalcNumerical max(CalcNumerical a, CalcNumerical b) {
        // When the two values compare as equal, a is returned, so the first argument wins ties in
        // both max and min.
        return vergleiche(a, b) >= 0 ? a : b;
    }

    /** liefert den kleineren der beiden Werte (bei Gleichheit a) */
    public static CalcNumerical min(CalcNumerical a, CalcNumerical b) {
        return vergleiche(a, b) <= 0 ? a : b;
    }

    /** Zehnerlogarithmus, negative und komplexe Zahlen liefern ein komplexes Ergebnis */
    public static CalcNumerical log10(CalcNumerical x) {
        // A complex argument or a negative real one goes through Complex.log and is collapsed back
        // to a real value if possible; zero stays on the real path, where Math.log10(0) gives
        // negative infinity.
        if (istKomplex(x) || x.toDouble() < 0) return komplex(x.toComplex().log());
        return new CalcDouble(Math.log10(x.toDouble()));
    }

    /** Vergleich zweier reeller Werte im SI-Wert, die Einheiten müssen gleich sein (außer bei 0) */
    private static int vergleiche(CalcNumerical a, CalcNumerical b) {
        // The unit check is skipped when either side is zero, so 0 can be compared with 5 m. The
        // SI doubles are then ordered by Double.compare, which puts NaN above every other value
        // and -0.0 below 0.0.
        if (!a.isNull() && !b.isNull() && !einheit(a).equals(einheit(b)))
            throw new RuntimeException("Einheitenfehler: " + a + " und " + b + " können nicht verglichen werden!");
        return Double.compare(a.toDouble(), b.toDouble());
    }

    /* ================================================================================================================ */
    /* Numerische Berechnung                                                                                            */
    /* ================================================================================================================ */

    private static CalcNumerical zahl(CalcErgebnis e) {
        // This is the gate that turns any non-numeric result of rechne into an exception.
        if (e instanceof CalcNumerical) return (CalcNumerical) e;
        throw new RuntimeException(e + " ist kein Zahlenwert!");
    }

    private static RechenEinheitNumeric einheit(CalcErgebnis e) {
        // A value without a computation unit is treated as dimensionless EINS, so two unitless
        // values always count as having equal units.
        RechenEinheitNumeric re = e.rechenEinheit();
        return re == null ? RechenEinheit.EINS : re;
    }

    private static boolean istKomplex(CalcErgebnis e) {
        return e instanceof CalcComplex || e instanceof CalcComplexEinheit;
    }

    /** komplexes Ergebnis, rein reelle Werte werden zu CalcDouble */
    private static CalcNumerical komplex(Complex c) {
        // A complex result with no imaginary part becomes a CalcDouble, so real results never stay
        // wrapped as complex.
        if (c.isreal()) return new CalcDouble(c.getReal());
        return new CalcComplex(c);
    }

    /**
     * Berechnet a op b (op ist + - * /) für zwei Zahlwerte. Das Ergebnis ist ein Zahlwert, nur das
     * Skalarprodukt zweier Vektoren mit symbolischen Elementen kann symbolisch sein.
     */
    static CalcErgebnis rechne(CalcParams cp, char op, CalcNumerical a, CalcNumerical b) {
        // The order of these checks decides precedence. A non-scalar operand always takes the
        // algebra path, even if the other side is a polynomial, and a polynomial wins over a value
        // with a unit.
        if (!a.isSkalar() || !b.isSkalar()) return rechneAlgebra(cp, op, a, b);
        if (a instanceof CalcPolynom || b instanceof CalcPolynom) return rechnePolynom(op, a, b);
        if (a instanceof CalcBoolean || b instanceof CalcBoolean) return rechneBoolean(op, a, b);
        if (a instanceof CalcString || b instanceof CalcString) return rechneString(op, a, b);
        if (a instanceof CalcPhysical || b instanceof CalcPhysical) return rechnePhysical(op, a, b);
        return rechneZahl(cp, op, a, b);
    }

    /** Vektoren und Matrizen: Addition elementweise, Multiplikation als Matrizenprodukt, Division durch Skalare oder als Multiplikation mit der inversen Matrix */
    private static CalcErgebnis rechneAlgebra(CalcParams cp, char op, CalcNumerical a, CalcNumerical b) {
        // Scalars leave their array null, so the null checks below pick exactly one combination of
        // vector, matrix and scalar operands.
        CalcErgebnis[] va = a.isVector() ? a.toArray() : null;
        CalcErgebnis[] vb = b.isVector() ? b.toArray() : null;
        CalcErgebnis[][] ma = a.isMatrix() ? a.toArrayMatrix() : null;
        CalcErgebnis[][] mb = b.isMatrix() ? b.toArrayMatrix() : null;
        switch (op) {
            case '+':
                // The paired cases come before the one-sided scalar cases. The final fall-through
                // is reached only when a is scalar, because rechne guarantees that at least one
                // operand is not.
                if (va != null && vb != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.add(cp, va, vb));
                if (va != null && mb != null) return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.add(cp, va, mb));
                if (ma != null && vb != null) return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.add(cp, ma, vb));
                if (ma != null && mb != null) return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.add(cp, ma, mb));
                if (va != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.add(cp, va, b));
                if (vb != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.add(cp, a, vb));
                if (ma != null) return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.add(cp, ma, b));
                return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.add(cp, a, mb));
            case '-':
                // Subtraction is addition of the negated b, so the vector and matrix types need a
                // working neg().
                return rechneAlgebra(cp, '+', a, b.neg());
            case '*':
                // A vector times a vector is returned unwrapped as the scalar product, which is
                // the one result that may be symbolic.
                if (va != null && vb != null) return CalcErgebnisAlgebra.mul(cp, va, vb);
                if (va != null && mb != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp, va, mb));
                if (ma != null && vb != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp, ma, vb));
                if (ma != null && mb != null) return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.mul(cp, ma, mb));
                if (va != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp, va, b));
                if (vb != null) return CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp, a, vb));
                if (ma != null) return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.mul(cp, ma, b));
                return CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.mul(cp, a, mb));
            case '/':
                if (mb != null) {
                    // Dividing by a matrix multiplies by its inverse. Going back through rechne
                    // also covers a scalar or a vector divided by a matrix.
                    CalcErgebnis inv = CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.invMatrix(cp, mb));
                    return rechne(cp, '*', a, (CalcNumerical) inv);
                }
                // From here on b can only be a scalar.
                if (vb != null) throw new RuntimeException("Division durch einen Vektor ist nicht möglich!");
                if (va != null) {
                    // Each element divides itself by the scalar b through its own div, so
                    // exactness rules apply element by element.
                    CalcErgebnis[] ret = new CalcErgebnis[va.length];
                    for (int i = 0; i < va.length; i++) ret[i] = va[i].div(cp, b);
                    return CalcErgebnisAlgebra.newVektor(ret);
                }
                // Reaching this point means a is a matrix and b is a scalar.
                CalcErgebnis[][] ret = new CalcErgebnis[ma.length][];
                for (int z = 0; z < ma.length; z++) {
                    ret[z] = new CalcErgebnis[ma[z].length];
                    for (int s = 0; s < ma[z].length; s++) ret[z][s] = ma[z][s].div(cp, b);
                }
                return CalcErgebnisAlgebra.newMatrix(ret);
        }
        throw new RuntimeException("unbekannte Rechenoperation " + op);
    }

    /** Polynome: Zahlen werden zu Polynomen in derselben Variable */
    private static CalcErgebnis rechnePolynom(char op, CalcNumerical a, CalcNumerical b) {
        // The caller guarantees that at least one operand is a polynomial. The plain side is
        // turned into a polynomial in the other side's variable and variable unit.
        CalcPolynom p = a instanceof CalcPolynom ? (CalcPolynom) a : null;
        CalcPolynom q = b instanceof CalcPolynom ? (CalcPolynom) b : null;
        if (p == null) p = new CalcPolynom(a, q.calcVarName(), q.getVarEinheit());
        if (q == null) q = new CalcPolynom(b, p.calcVarName(), p.getVarEinheit());
        switch (op) {
            case '*':
                // Division is done as multiplication by the inverse of q.
                return p.mul(q);
            case '/':
                return p.mul(q.inv());
            case '+':
            case '-':
                // The units must agree only when both sides carry one. The result takes p's unit,
                // which can be null even when q has a unit.
                RechenEinheitNumeric re = p.getRechenEinheit();
                if (re != null && q.getRechenEinheit() != null && !re.equals(q.getRechenEinheit()))
                    throw new RuntimeException("Einheitenfehler: " + p + " und " + q + " haben nicht die gleiche Einheit!");
                // Both operands are added or subtracted as their rational-function (BruchRat)
                // forms.
                if (op == '+') return new CalcPolynom(p.getBruchRat().add(q.getBruchRat()), p.getVarEinheit(), re);
                return new CalcPolynom(p.getBruchRat().sub(q.getBruchRat()), p.getVarEinheit(), re);
        }
        throw new RuntimeException("unbekannte Rechenoperation " + op);
    }

    /** Wahrheitswerte (auch ganze Zahlen als Wahrheitswerte): + ist oder, * ist und */
    private static CalcErgebnis rechneBoolean(char op, CalcNumerical a, CalcNumerical b) {
        // A CalcLong counts as a truth value through toBoolean(). Only + (or) and * (and) are
        // allowed; -, / and mixes with doubles throw.
        if ((a instanceof CalcBoolean || a instanceof CalcLong) && (b instanceof CalcBoolean || b instanceof CalcLong)) {
            if (op == '+') return new CalcBoolean(a.toBoolean() || b.toBoolean());
            if (op == '*') return new CalcBoolean(a.toBoolean() && b.toBoolean());
        }
        throw new RuntimeException("Rechenoperation " + op + " ist mit " + a + " und " + b + " nicht möglich!");
    }

    /** Texte: + hängt die Texte aneinander, Text * Ganzzahl wiederholt den Text */
    private static CalcErgebnis rechneString(char op, CalcNumerical a, CalcNumerical b) {
        // Any second operand is appended by its unquoted text, so a number added to a text is
        // concatenated rather than rejected.
        if (op == '+') return new CalcString(a.toStringUnquoted() + b.toStringUnquoted());
        if (op == '*' && (a instanceof CalcLong || b instanceof CalcLong)) {
            // The repeat count comes from whichever side is the CalcLong; a count of zero or less
            // gives an empty text, and the loop runs n times.
            long n = a instanceof CalcLong ? a.toLong() : b.toLong();
            String s = a instanceof CalcLong ? b.toStringUnquoted() : a.toStringUnquoted();
            StringBuilder ret = new StringBuilder();
            for (long i = 0; i < n; i++) ret.append(s);
            return new CalcString(ret.toString());
        }
        throw new RuntimeException("Rechenoperation " + op + " ist mit " + a + " und " + b + " nicht möglich!");
    }

    /** Originaleinheit, die bei der Anzeige des Ergebnisses verwendet werden kann (keine Offset- oder dB-Einheiten) */
    private static Einheit anzeigeEinheit(CalcNumerical x) {
        Einheit e = x.originalEinheit();
        // Offset and dB display units are dropped, so results based on them are shown without an
        // original unit.
        if (e instanceof GrundEinheitOffset || e instanceof EinheitdB) return null;
        return e;
    }

    /**
     * Werte mit Einheiten rechnen im SI-Wert. Addieren und Subtrahieren verlangt gleiche Einheiten
     * (eine einheitenlose 0 passt zu jeder Einheit), sonst ist es ein Einheitenfehler. Beim Multiplizieren
     * und Dividieren werden die Einheiten verknüpft.
     */
    private static CalcErgebnis rechnePhysical(char op, CalcNumerical a, CalcNumerical b) {
        RechenEinheitNumeric ra = einheit(a);
        RechenEinheitNumeric rb = einheit(b);
        RechenEinheitNumeric re;
        Einheit original = null;
        switch (op) {
            case '+':
            case '-':
                // Different units are allowed only when one side is a unitless zero: 5 m + 0
                // returns a unchanged, and 0 - 5 m returns -5 m. 5 m + 3 throws a unit error.
                if (!ra.equals(rb)) {
                    if (b.isNull() && rb.isEins()) return a;
                    if (a.isNull() && ra.isEins()) return op == '+' ? b : b.neg();
                    throw new RuntimeException("Einheitenfehler: " + a + " und " + b + " haben nicht die gleiche Einheit!");
                }
                re = ra;
                Einheit oa = anzeigeEinheit(a);
                Einheit ob = anzeigeEinheit(b);
                // The display unit is kept only when both operands have the same one.
                if (oa != null && ob != null && oa.equals(ob)) original = oa;
                break;
            case '*':
                re = ra.mul(rb);
                // Scaling by a CalcNumber keeps the other factor's display unit. For division,
                // only a CalcNumber divisor keeps a's unit; a CalcNumber numerator does not.
                if (b instanceof CalcNumber) original = anzeigeEinheit(a);
                else if (a instanceof CalcNumber) original = anzeigeEinheit(b);
                break;
            case '/':
                re = ra.div(rb);
                if (b instanceof CalcNumber) original = anzeigeEinheit(a);
                break;
            default:
                throw new RuntimeException("unbekannte Rechenoperation " + op);
        }
        // All arithmetic uses the SI values with the combined unit re, and a complex result with
        // no imaginary part is collapsed to a real one.
        if (istKomplex(a) || istKomplex(b)) {
            Complex c = rechneComplex(op, a.toComplex(), b.toComplex());
            if (c.isreal()) return new CalcDoubleEinheit(c.getReal(), re, original);
            return new CalcComplexEinheit(c, re, original);
        }
        return new CalcDoubleEinheit(rechneDouble(op, a.toDouble(), b.toDouble()), re, original);
    }

    /**
     * The default branch handles '/' because callers pass only + - * /. Division by zero follows
     * IEEE rules and gives infinity or NaN.
     */
    private static double rechneDouble(char op, double x, double y) {
        return switch (op) {
            case '+' -> x + y;
            case '-' -> x - y;
            case '*' -> x * y;
            default -> x / y;
        };
    }

    private static Complex rechneComplex(char op, Complex x, Complex y) {
        return switch (op) {
            case '+' -> x.add(y);
            case '-' -> x.sub(y);
            case '*' -> x.mul(y);
            default -> x.div(y);
        };
    }

    /**
     * Zahlen ohne Einheit: komplex, wenn eine komplexe Zahl beteiligt ist, double, wenn eine
     * Gleitkommazahl beteiligt ist, sonst exakt mit ganzen Zahlen und Brüchen.
     */
    private static CalcErgebnis rechneZahl(CalcParams cp, char op, CalcNumerical a, CalcNumerical b) {
        // A complex operand takes priority over every exact path.
        if (istKomplex(a) || istKomplex(b)) return komplex(rechneComplex(op, a.toComplex(), b.toComplex()));
        boolean exakt = (a instanceof CalcLong || a instanceof CalcRational) && (b instanceof CalcLong || b instanceof CalcRational);
        // Two integers are combined with BigInteger, so +, - and * can never overflow.
        if (exakt && a instanceof CalcLong x && b instanceof CalcLong y) {
            BigInteger p = x.getWert();
            BigInteger q = y.getWert();
            switch (op) {
                case '+': return new CalcLong(p.add(q));
                case '-': return new CalcLong(p.subtract(q));
                case '*': return new CalcLong(p.multiply(q));
                default:
                    // Integer division by zero gives p/0.0, which is +∞, -∞, or NaN for 0/0.
                    if (q.signum() == 0) return new CalcDouble(p.doubleValue() / 0.0);
                    // An exact quotient stays an integer (6/3 gives 2). Otherwise, if both values
                    // fit in a long, it becomes a fraction (7/2, or 3.5 without symbolicMode);
                    // larger values fall back to double.
                    BigInteger[] qr = p.divideAndRemainder(q);
                    if (qr[1].signum() == 0) return new CalcLong(qr[0]);
                    if (x.checkIsLongValue() && y.checkIsLongValue()) return bruch(cp, p.longValue(), q.longValue());
                    return new CalcDouble(p.doubleValue() / q.doubleValue());
            }
        }
        if (exakt) {
            try {
                // Mixed integer and fraction operands are cross-multiplied in long arithmetic,
                // e.g. 1/2 + 1/3 gives (1·3 + 1·2)/(2·3) = 5/6. Any overflow, including an
                // oversized CalcLong in zaehler, ends up in the catch and falls back to double.
                long za = zaehler(a), na = nenner(a), zb = zaehler(b), nb = nenner(b);
                switch (op) {
                    case '+': return bruch(cp, Math.addExact(Math.multiplyExact(za, nb), Math.multiplyExact(zb, na)), Math.multiplyExact(na, nb));
                    case '-': return bruch(cp, Math.subtractExact(Math.multiplyExact(za, nb), Math.multiplyExact(zb, na)), Math.multiplyExact(na, nb));
                    case '*': return bruch(cp, Math.multiplyExact(za, zb), Math.multiplyExact(na, nb));
                    default:
                        // A zero divisor leaves the switch without a return and reaches the double
                        // division below, which gives infinity or NaN.
                        if (zb != 0) return bruch(cp, Math.multiplyExact(za, nb), Math.multiplyExact(na, zb));
                }
            } catch (ArithmeticException ex) {
                // zu groß für long: mit double weiterrechnen
            }
        }
        return new CalcDouble(rechneDouble(op, a.toDouble(), b.toDouble()));
    }

    /**
     * Only CalcLong or CalcRational may be passed in. A value too large for a long throws
     * ArithmeticException, so callers fall back to double.
     */
    private static long zaehler(CalcNumerical x) {
        if (x instanceof CalcRational r) return r.getZ();
        if (!((CalcLong) x).checkIsLongValue()) throw new ArithmeticException("zu groß");
        return x.toLong();
    }

    private static long nenner(CalcNumerical x) {
        // An integer counts as a fraction with denominator 1.
        if (x instanceof CalcRational r) return r.getN();
        return 1L;
    }

    /**
     * gekürzter Bruch z/n mit positivem Nenner, ganzzahlige Brüche werden zu CalcLong; ohne symbolicMode
     * (numerische Mathematik) wird ein nicht ganzzahliger Bruch zur Gleitkommazahl
     */
    private static CalcNumerical bruch(CalcParams cp, long z, long n) {
        // The denominator is made positive; negateExact throws ArithmeticException for
        // Long.MIN_VALUE.
        if (n < 0) {
            z = Math.negateExact(z);
            n = Math.negateExact(n);
        }
        // n must not be 0, because z % n would then throw ArithmeticException; callers inside try
        // blocks turn that into their double path. Without symbolicMode, 7/2 becomes 3.5, while
        // 6/2 goes on as a fraction.
        if (!cp.symbolicMode && z % n != 0) return new CalcDouble((double) z / n);
        return new CalcRational(z, n).kuerzen(cp);
    }

    /* ================================================================================================================ */
    /* Potenz                                                                                                           */
    /* ================================================================================================================ */

    /**
     * a^e für Zahlwerte: Vektoren und Matrizen elementweise, Einheiten mit ganzzahligem oder rationalem
     * Exponenten, ganze und rationale Zahlen exakt wenn möglich, sonst double bzw. Complex.
     */
    static CalcErgebnis potenz(CalcParams cp, CalcNumerical a, CalcNumerical e) {
        // The exponent must be a single value; vectors and matrices are rejected up front.
        if (!e.isSkalar()) throw new RuntimeException("Matrizen und Vektoren dürfen nicht als Exponent auftreten!!");
        // Each element of a vector or matrix is raised separately through its own pow, using the
        // same exponent e.
        if (a.isVector()) {
            CalcErgebnis[] v = a.toArray();
            CalcErgebnis[] ret = new CalcErgebnis[v.length];
            for (int i = 0; i < v.length; i++) ret[i] = v[i].pow(cp, e);
            return CalcErgebnisAlgebra.newVektor(ret);
        }
        if (a.isMatrix()) {
            CalcErgebnis[][] m = a.toArrayMatrix();
            CalcErgebnis[][] ret = new CalcErgebnis[m.length][];
            for (int z = 0; z < m.length; z++) {
                ret[z] = new CalcErgebnis[m[z].length];
                for (int s = 0; s < m[z].length; s++) ret[z][s] = m[z][s].pow(cp, e);
            }
            return CalcErgebnisAlgebra.newMatrix(ret);
        }
        // A polynomial is raised directly only when the exponent is an integer.
        if (a instanceof CalcPolynom p && e instanceof CalcLong) return p.pot(e.toLong());
        if (!isSkalarZahl(a) || !isSkalarZahl(e)) throw new RuntimeException("Potenz von " + a + " hoch " + e + " ist nicht berechenbar!");
        // Exponents must be unitless; a dimensionless base skips the unit step below.
        if (!e.isEinheitenlos()) throw new RuntimeException("Einheitenfehler: der Exponent " + e + " darf keine Einheit haben!");
        if (!(a instanceof CalcPhysical)) return potenzZahl(cp, a, e);
        RechenEinheitNumeric re = einheit(a);
        // The unit is raised by an integer, a rational, or a whole-number double, e.g. (2 m)^2
        // gives m² and (4 m²)^(1/2) gives m. A fractional double such as 0.5 throws.
        if (!re.isEins()) {
            if (e instanceof CalcLong) re = re.pot((int) e.toLong());
            else if (e instanceof CalcRational r) re = re.pot(new Rational(r.getZ(), r.getN()));
            else if (e.isDouble() && e.toDouble() == Math.rint(e.toDouble())) re = re.pot((int) e.toDouble());
            else throw new RuntimeException("Einheitenfehler: " + a + " hoch " + e + " hat keine Einheit!");
        }
        // The numeric part is computed from a plain double or complex copy of the SI value, so the
        // exact fraction path never applies here, and the result carries no original display unit.
        CalcNumerical w = potenzZahl(cp, istKomplex(a) ? new CalcComplex(a.toComplex()) : new CalcDouble(a.toDouble()), e);
        if (w instanceof CalcComplex) return new CalcComplexEinheit(w.toComplex(), re);
        return new CalcDoubleEinheit(w.toDouble(), re);
    }

    /** Potenz zweier Zahlen ohne Einheit */
    private static CalcNumerical potenzZahl(CalcParams cp, CalcNumerical a, CalcNumerical e) {
        boolean exakt = a instanceof CalcLong || a instanceof CalcRational;
        if (exakt && e instanceof CalcLong) {
            try {
                long n = e.toLong();
                // A non-negative integer exponent up to 10000 on an integer is computed exactly
                // with BigInteger, e.g. 2^100.
                if (a instanceof CalcLong l && n >= 0 && n <= 10000) return new CalcLong(l.getWert().pow((int) n));
                // Otherwise the numerator and denominator are each multiplied |n| times in long
                // arithmetic, and a negative exponent swaps them: (2/3)^-2 gives pz=4, pn=9 and
                // then bruch(9,4).
                long z = zaehler(a), nn = nenner(a), pz = 1, pn = 1;
                for (long i = 0; i < Math.abs(n); i++) {
                    pz = Math.multiplyExact(pz, z);
                    pn = Math.multiplyExact(pn, nn);
                }
                if (n < 0) return bruch(cp, pn, pz);
                return bruch(cp, pz, pn);
            } catch (ArithmeticException ex) {
                // zu groß für long: mit double weiterrechnen
            }
        }
        // For an exponent z/n, the n-th root of the numerator and the denominator are taken, and
        // the result is raised to z. For 32^(2/5), wurzel(32,5)=2 and wurzel(1,5)=1, then 2^2 = 4.
        if (exakt && e instanceof CalcRational r) {
            // exakte Wurzel, z.B. 32^(2/5) = 4 oder (-8)^(1/3) = -2
            try {
                long z = zaehler(a), n = nenner(a);
                Long wz = wurzel(z, r.getN());
                Long wn = wurzel(n, r.getN());
                if (wz != null && wn != null) return potenzZahl(cp, bruch(cp, wz, wn), new CalcLong(r.getZ()));
            } catch (ArithmeticException ex) {
                // keine exakte Wurzel
            }
        }
        if (!istKomplex(a) && !istKomplex(e)) {
            double x = a.toDouble();
            double y = e.toDouble();
            // Math.pow is used for a non-negative base or a whole-number exponent.
            if (x >= 0 || y == Math.rint(y)) return new CalcDouble(Math.pow(x, y));
            // ungerade Wurzel aus einer negativen Zahl bleibt reell
            if (e instanceof CalcRational r && r.getN() % 2 != 0) {
                double w = Math.pow(-x, y);
                return new CalcDouble(r.getZ() % 2 == 0 ? w : -w);
            }
        }
        // Everything else goes through exp(e·ln x). A zero base returns 0.0 directly, because ln
        // of zero is not finite.
        Complex x = a.toComplex();
        if (x.isnull()) return new CalcDouble(0.0);
        return komplex(x.ln().mul(e.toComplex()).exp());
    }

    /** ganzzahlige n-te Wurzel von x oder null, wenn es keine gibt */
    private static Long wurzel(long x, long n) {
        // A root index of zero or less has no answer.
        if (n <= 0) return null;
        // An odd root of a negative number is the negated root of its absolute value; an even root
        // of a negative number does not exist.
        if (x < 0) {
            if (n % 2 == 0) return null;
            Long w = wurzel(-x, n);
            return w == null ? null : -w;
        }
        // The floating-point estimate may be off by one, so w-1, w and w+1 are checked exactly,
        // e.g. x=27, n=3 checks 2, 3 and 4 and returns 3. An overflow in multiplyExact is caught
        // by the caller as "no exact root".
        long w = Math.round(Math.pow(x, 1.0 / n));
        for (long k = Math.max(0, w - 1); k <= w + 1; k++) {
            long p = 1;
            for (long i = 0; i < n; i++) p = Math.multiplyExact(p, k);
            if (p == x) return k;
        }
        return null;
    }

}
