/*
 * Represents a calculation result that failed, carrying a message and an error kind. Operations
 * that transform a result, such as sqrt, insertVars, entferneEinheit and replaceEinheitMitVar,
 * return the same instance unchanged, so an error passes through chained calculations untouched.
 * The numeric, polynomial and unit conversions throw an unchecked RuntimeException instead. Type
 * queries answer false or null, and every string and TeX variant renders the kind prefix followed
 * by the message.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CalcError extends CalcErgebnis {
    /**
     * Default text used only by the no-argument constructor that Lombok generates.
     */
    private String  meldung = "Error";
    /**
     * The no-argument constructor leaves this null, so set it before calling toString, since
     * switching on a null enum throws a NullPointerException.
     */
    private Fehler  nr;

    /**
     * A message-only error is always classed as BERECHNUNGSFEHLER.
     */
    public CalcError(String m) {
        meldung = m;
        nr = Fehler.BERECHNUNGSFEHLER;
    }

    public CalcError(Fehler nr, String m) {
        meldung = m;
        this.nr = nr;
    }

    @Override
    public String toString() {
        String ret = "";
        // The kind selects a German prefix; for example, new CalcError("Division durch 0") prints
        // "Berechnungsfehler: Division durch 0".
        switch (nr) {
            case BERECHNUNGSFEHLER -> ret = "Berechnungsfehler: ";
            case MUSTERFEHLER      -> ret = "Musterfehler: ";
            default -> ret = "unbekannter Fehler: ";
        }
        return ret += meldung;
    }

    @Override
    public boolean hasEinheit() {
        return false;
    }

    @Override
    public String toString(ZielEinheit targetUnit) {
        return toString();
    }

    @Override
    public String toString(PrintPrecision pPrec) {
        return toString();
    }

    /**
     * Delegates to toString(pPrec), which ignores the precision, so the TeX output is the same
     * plain text without any markup.
     */
    @Override
    public String toTex(PrintPrecision pPrec) {
        return toString(pPrec);
    }

    @Override
    public String toTex(ZielEinheit targetUnit) {
        return toString();
    }

    @Override
    public double toDouble() throws FormelParserException {
        // Declared with FormelParserException but throws an unchecked RuntimeException, so callers
        // catching only FormelParserException will not catch it.
        throw new RuntimeException("Kann einen Fehler nicht in eine Zahl umwandeln!");
    }

    @Override
    public long toLong() throws FormelParserException {
        throw new RuntimeException("Kann einen Fehler nicht in eine Zahl umwandeln!");
    }

    @Override
    public BigInteger toBigInteger() {
        throw new RuntimeException("Kann einen Fehler nicht in eine Zahl umwandeln!");
    }

    @Override
    public Complex toComplex() throws FormelParserException {
        throw new RuntimeException("Kann einen Fehler nicht in eine Zahl umwandeln!");
    }

    @Override
    public Polynom toPolynom(String names) throws FormelParserException {
        throw new RuntimeException("Kann einen Fehler nicht in eine Zahl umwandeln!");
    }

    @Override
    public BruchRat toBruchrat(String names) throws FormelParserException {
        throw new RuntimeException("Kann einen Fehler nicht in eine Zahl umwandeln!");
    }

    @Override
    public CalcErgebnis sqrt(CalcParams cp, int n) {
        // Returning this lets an error flow through a root computation unchanged instead of
        // failing.
        return this;
    }

    @Override
    public Complex.SIGNUM sig() {
        // Reports the ERROR signum, so sign checks can recognise a failed result without an
        // instanceof test.
        return Complex.SIGNUM.ERROR;
    }

    @Override
    @JsonIgnore
    public boolean isNumeric() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isEins() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isMinusEins() {
        return false;
    }

    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        // An error has no unit, so unit derivation fails loudly rather than returning a
        // placeholder.
        throw new RuntimeException("Fehler im Berechnungsausdruck -> keine Einheit berechenbar!");
    }

    @Override
    public CalcError removeVarnameUnderscore() {
        return this;
    }

    @Override
    public CalcErgebnis entferneEinheit(CalcParams cp) {
        return this;
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        return this;
    }

    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // Two errors count as equal only when both the message and the kind match; the tolerance
        // is not used, and any non-error result is NotEqual.
        if (s instanceof CalcError e)
            if (e.meldung.equals(this.meldung) && e.nr.equals(this.nr) )
                return CalcBewertung.EQUAL_WITH_EH.Equal;
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }

    @Override
    public ALGEBRA_TYPE algebraType() {
        return ALGEBRA_TYPE.ERROR;
    }

    @Override
    @JsonIgnore
    public boolean isBruchRat() {
        return false;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) {
        return false;
    }

    @Override
    public boolean containsVar(String name) {
        return false;
    }

    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        return this;
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return this;
    }

    @JsonIgnore
    @Override
    public Boolean isGerade() {
        // Returns a boxed null because evenness is undefined here; unboxing it to a primitive
        // boolean would throw.
        return null;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    /**
     * No unit can be derived, so null is returned rather than an exception, unlike toCalcPolynom.
     */
    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        return null;
    }

    @Override
    public boolean hasAlgebra() {
        return false;
    }

    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        return null;
    }

    /**
     * The two error kinds that toString maps to their message prefixes.
     */
    public enum Fehler {
        BERECHNUNGSFEHLER,
        MUSTERFEHLER
    }
}
