/*
 * Wraps a single boolean as a numerical calculation result. It has no unit and prints as "true" or
 * "false" in both plain and TeX output. Every conversion to a number, polynomial or fraction
 * throws a RuntimeException. Comparison only accepts another CalcBoolean, and the unit-related
 * operations return the object itself or fixed constants, so a boolean passes through unit
 * handling unchanged.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;

import java.math.BigInteger;
import java.util.HashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CalcBoolean extends CalcNumerical {

    private boolean b;

    public static final CalcBoolean TRUE = new CalcBoolean(true);
    public static final CalcBoolean FALSE = new CalcBoolean(false);

    public CalcBoolean(boolean b) {
        this.b=b;
    }

    /**
     * Accepts only "true" or "false", ignoring case and surrounding whitespace. Any other text,
     * such as "yes", throws a RuntimeException, and a null string fails on trim with a
     * NullPointerException.
     */
    public CalcBoolean(String s) {
        if (s.trim().toLowerCase().equals("true")) this.b = true;
        else if (s.trim().toLowerCase().equals("false")) this.b = false;
        else throw new RuntimeException(s + " kann nicht als Boolean geparst werdens");
    }

    @Override
    public boolean hasEinheit() {
        return false;
    }

    @Override
    public boolean toBoolean() {
        return b;
    }

    @Override
    public String toString() {
        return b ? "true" : "false";
    }

    @Override
    public String toString(ZielEinheit zielEinheit) {
        return toString();
    }

    @Override
    public String toString(PrintPrecision printPrec) {
        return toString();
    }

    @Override
    public String toTex(PrintPrecision printPrec) {
        return toString(printPrec);
    }

    /**
     * Only the print precision of the target unit is passed on. Since toString(printPrec) ignores
     * it, the output is always "true" or "false".
     */
    @Override
    public String toTex(ZielEinheit zielEinheit) {
        return toTex(zielEinheit.getPrintPrec());
    }

    @Override
    public double toDouble() {
        throw new RuntimeException("Boolean kann nicht in Double konvertiert werden!");
    }

    @Override
    public long toLong() {
        throw new RuntimeException("Boolean kann nicht in Long konvertiert werden!");
    }

    @Override
    public BigInteger toBigInteger() {
        throw new RuntimeException("Boolean kann nicht in BigInteger konvertiert werden!");
    }

    @Override
    public Complex toComplex() {
        throw new RuntimeException("Boolean kann nicht in Complex konvertiert werden!");
    }

    @Override
    public Polynom toPolynom(String var) {
        throw new RuntimeException("Boolean kann nicht in ein Polynom konvertiert werden!");
    }

    @Override
    public BruchRat toBruchrat(String var) {
        throw new RuntimeException("Boolean kann nicht in einen Polynombruch konvertiert werden!");
    }

    /**
     * Maps true to POS and false to NULL, so a boolean never reports a negative sign.
     */
    @Override
    public Complex.SIGNUM sig() {
        if (b) return Complex.SIGNUM.POS;
        else return Complex.SIGNUM.NULL;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    /**
     * True counts as one; isMinusEins is always false.
     */
    @Override
    public boolean isEins() {
        return b;
    }

    @Override
    public boolean isMinusEins() {
        return false;
    }

    /**
     * Booleans are treated as dimensionless here.
     */
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return RechenEinheit.EINS;
    }

    /**
     * There is no unit to remove, so the object itself is returned. replaceEinheitMitVar and
     * replaceMaximaVars likewise return this.
     */
    @Override
    public CalcNumerical entferneEinheit(CalcParams cp) {
        return this;
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        return this;
    }

    /**
     * Returns Equal only when s1 is a CalcBoolean holding the same value. Null or any other type,
     * even a numeric one, gives NotEqual, and the tolerance is not used.
     */
    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        if (s1==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (!(s1 instanceof CalcBoolean)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        CalcBoolean x = (CalcBoolean) s1;
        if (b==x.b) return CalcBewertung.EQUAL_WITH_EH.Equal;
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }

    @Override
    public Boolean isGerade() {
        return false;
    }

    @Override
    public CalcNumerical neg(CalcParams cp) {
        throw new RuntimeException("Boolean kann nicht negativ sein!");
    }

    @Override
    public CalcBoolean neg() {
        return new CalcBoolean(b);
    }

    /**
     * true wird false, false wird true
     */
    @Override
    public CalcBoolean inv() {
        // Returns a new object; this one is left unchanged.
        return new CalcBoolean(!b);
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) {
        return false;
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return this;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // No polynomial form exists; calcPolynomEinheit correspondingly returns null.
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        return null;
    }

    public void approximateUnits(HashMap<String, Einheit> units) { }

    @Override
    public RechenEinheit approximateUnits(UnitHash units , RechenEinheit targetUnit) {
        // Ignores both arguments and reports the boolean unit, unlike toEinheit, which reports
        // EINS.
        return RechenEinheit.BOOLSCH;
    }
}
