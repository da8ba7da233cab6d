/*
 * Wraps a single double as a calculation result with no unit, plus static helpers for angles,
 * modulo and relative comparison. Text output goes through `Werte.doubleToString`, and the tex
 * flag is set only in `toTex`. Comparisons with other result types pass through `equals`. There, a
 * partner that carries a unit is reported as a unit error.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.parser.FormelParserException;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Zahlenwert in der Darstellung als double
 */
@Setter
@NoArgsConstructor
@Getter
public class CalcDouble extends CalcNumber {

    public static final double PI=3.141592653589793d;
    /**
     * ZWEIPI is the period by which `winkelNormiert` reduces angles.
     */
    public static final double ZWEIPI=6.283185307179586d;
    public static final double PI2=1.5707963267948966d;
    public static final double PI4=0.7853981633974483d;
    public static final double PI34=2.356194490192345d;
    public static final double PI32=4.71238898038469d;

    private double d;

    public CalcDouble(double d) {
        this.d = d;
    }

    /**
     * Konstruktor aus einem String, ruft den Parser auf!
     */
    public CalcDouble(String s) throws FormelParserException {
        // All whitespace is removed before the text is handed to a `CalcString` and its double
        // value is taken.
        this.d = (new CalcString(s.replaceAll("\\s+", ""))).toDouble();
    }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public String toString() {
        return Werte.doubleToString(d, new PrintPrecision(),false);
    }

    @Override public String toString(PrintPrecision printPrec) {
        return Werte.doubleToString(d, printPrec,false);
    }

    @Override public String toTex(PrintPrecision printPrec) {
        return Werte.doubleToString(d,printPrec,true);
    }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public double toDouble() throws FormelParserException { return d; }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public Complex.SIGNUM sig() {
        // Magnitudes below 1E-200 count as zero. NaN fails every comparison above, so it reaches
        // the isNaN test and gives UNDEF rather than POS.
        if (d< 1E-200 && d>-1E-200) return Complex.SIGNUM.NULL;
        else if (d==Double.NEGATIVE_INFINITY || d==Double.POSITIVE_INFINITY) return Complex.SIGNUM.INF;
        else if (Double.isNaN(d)) return Complex.SIGNUM.UNDEF;
        else if (d<0) return Complex.SIGNUM.NEG;
        else return Complex.SIGNUM.POS;
    }

    @Override @JsonIgnore public boolean isEins() {
        // For numbers near 1 the spacing between doubles is far above 1E-200, so in effect this is
        // true only for exactly 1.0.
        return d-1<1E-200 && d-1>-1E-200;
    }

    @Override @JsonIgnore public boolean isMinusEins() {
        return d+1<1E-200 && d+1>-1E-200;
    }

    @Override public CalcNumerical neg() {
        return new CalcDouble(-d);
    }

    @Override public CalcNumerical inv() {
        // Zero gives Infinity under double division rather than an exception.
        return new CalcDouble(1.0 / d);
    }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public long toLong() throws FormelParserException { return CalcLong.DoubleToLong(this.d); }

    @Override public BigInteger toBigInteger() { return CalcLong.DoubleToBigInteger(this.d); }

    @Override public Complex toComplex() throws FormelParserException { return new Complex(this.d); }

    @Override public Polynom toPolynom(String var) throws FormelParserException { return new Polynom(var, this.d); }

    @Override public BruchRat toBruchrat(String var) throws FormelParserException { return new BruchRat(var, toDouble()); }

    @JsonIgnore
    public boolean isLong() {
        // Values between -0.5 and 0.5 count as integral only when their magnitude is below 1E-100,
        // and values outside the long range never count.
        double wert = d;
        if (d < 0.5 && d > -0.5) {
            if (d < 1E-100 && d > -1E-100) return true;
            else return false;
        } else if (wert>Long.MAX_VALUE || wert<Long.MIN_VALUE) return false;
        else {
            if (wert < 0) wert = -wert;
            // Adding 0.1 before truncating lets values just below an integer round up. For
            // example, 2.9999999999 truncates to 3 with delta 1E-10, which is integral, while 3.2
            // truncates to 3 with delta 0.2, which is not.
            double delta = wert - (long) (wert+0.1);
            if (delta<0) delta=-delta;
            if (delta<1E-7) return true;
            else return false;
        }
    }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return RechenEinheit.EINS;
    }

    @Override public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        // A null tolerance is replaced by a default one, and a SymbolKonstante is compared through
        // its value.
        if (toleranz==null) toleranz = new CalcToleranz();
        if (s1==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (s1 instanceof SymbolKonstante) s1 = ((SymbolKonstante) s1).wert;
        // Any exception thrown during conversion ends up as NotEqual.
        try {
            if (s1 instanceof CalcRational || s1 instanceof CalcLong || s1 instanceof CalcDouble) {
                if (toleranz.equals(toDouble(),s1.toDouble())) return CalcBewertung.EQUAL_WITH_EH.Equal;
            } else if (s1 instanceof CalcDoubleEinheit) {
                if (toleranz.equals(toDouble(),s1.toDouble())) {
                    if (s1.rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
                    else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
                }
            } else if (s1 instanceof CalcComplex) {
                Complex c = s1.toComplex();
                // A complex partner matches only if it has no imaginary part.
                if (c.isreal() && toleranz.equals(toDouble(), c.getReal()))
                        return CalcBewertung.EQUAL_WITH_EH.Equal;
            } else if (s1 instanceof CalcComplexEinheit) {
                Complex c = s1.toComplex();
                if (c.isreal() && toleranz.equals(toDouble(), c.getReal())) {
                    if (s1.rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
                    else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
                }
            }
        } catch (Exception err) {}
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }

    @Override public CalcNumerical roundRel(int ziffern) {
        return new CalcDouble(Werte.roundRel(this.d, ziffern));
    }

    @Override public CalcNumerical roundAbs(int stelle) {
        return new CalcDouble(Werte.roundAbs(this.d, stelle));
    }

    @Override public CalcErgebnis setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
        // The double becomes the SI value of a `CalcDoubleEinheit` with the given units and force
        // flag.
        return new CalcDoubleEinheit(this.toDouble(), re,e,ehforce);
    }

    @Override public boolean isFloatingPoint(VarHash vars) { return true; }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @JsonIgnore
    public boolean isInfinity() { return Double.isInfinite(d); }

    @JsonIgnore
    public boolean isFinite() { return Double.isFinite(d); }

    @JsonIgnore
    public boolean isNaN() { return Double.isNaN(d); }

    //----------------------------------------------------------
    // Funktion
    //----------------------------------------------------------

    public static double modulo(double x, double y) {
        // The quotient is truncated toward zero, so the result takes the sign of `x`. For example,
        // 7 mod 3 gives 1 and -7 mod 3 gives -1.
        double m=(x-(y*(long)(x/y)));
        return m;
    }

    public static double winkelNormiert(double w) {
        if (!Double.isFinite(w)) return w;
        // Removes whole periods and then shifts the rest into the range from 0 up to 2π. For
        // example, -1 gives about 5.283 and 7 gives about 0.717. Infinite and NaN inputs are
        // returned unchanged.
        long d = (long) (w/ZWEIPI);
        w-=(d*ZWEIPI);
        if (w<0) w+=ZWEIPI;
        if (w>=ZWEIPI) w-= ZWEIPI;
        return w;
    }

    public static boolean equals(double x, double y) {
        if (x==y) return true;
        double c,d = (x-y);
        // The difference is taken relative to the larger magnitude. So 1 and 1+1E-15 are equal, a
        // zero against any nonzero value gives a ratio of ±1 and is unequal, and NaN is never
        // equal.
        c= d/ Math.max(Math.abs(x),Math.abs(y));
        if (Math.abs(c)<1E-14) return true;
        else return false;
    }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public Boolean isGerade() {
        return (false);
    }

    @Override public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // A double becomes a constant polynomial in `varName` that carries the variable's unit.
        return new CalcPolynom(new BruchRat(varName,toDouble()), varEinheit);
    }

    @Override public RechenEinheitNumeric calcPolynomEinheit(String varName) { return null; }

}
