/*
 * Wraps a single expression in brackets for display and passes almost every operation on to that
 * content. Printing adds ( ) or \left( \right) around the content; with a target unit, onlyNumber
 * is cleared first. Transformations and variable insertion return a new bracket around the
 * transformed content, while optimize drops the bracket in every mode except NONE. Comparison,
 * unit detection and polynomial helpers treat the node as if the bracket were not there.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;

import java.util.HashMap;
import java.util.HashSet;

import lombok.Getter;
import lombok.Setter;

/**
 * Symbolischer Ausdruck für die Darstellung der Klammer
 */
@Getter
@Setter
public class SymbolKlammer extends CalcSymbol {

    /**
     * The bracketed expression; the no-argument constructor leaves it null until it is set.
     */
    private CalcErgebnis parameter;

    public SymbolKlammer(CalcErgebnis param) {
        this.parameter = param;
    }

    @Override
    public SymbolKlammer removeVarnameUnderscore() {
        return new SymbolKlammer(this.parameter.removeVarnameUnderscore());
    }

    public SymbolKlammer() {}

    @Override
    public boolean isBruchRat() {
        return parameter.isBruchRat();
    }

    /**
     * ermittelt die Einheit des Klammerinhalts
     * @param vars
     * @param cp
     * @return
     */
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return parameter.toEinheit(vars,cp);
    }



    @Override
    public String toString(PrintPrecision printPrec) {
        return "(" + parameter.toString(printPrec) + ")";
    }

    @Override
    public String toString(ZielEinheit ze) {
        // Clears onlyNumber on the caller's target-unit object itself before the content is
        // printed, so the flag stays false for any later output that uses ze.
        ze.onlyNumber = false;
        return "(" + parameter.toString(ze) + ")";
    }

    @Override
    public String toTex(PrintPrecision printPrec) {
        return ("\\left( " + parameter.toTex(printPrec) + "\\right) ");
    }

    @Override
    public String toTex(ZielEinheit ze) {
        // Clears onlyNumber on the caller's ze in the same way as toString does.
        ze.onlyNumber = false;
        return ("\\left( " + parameter.toTex(ze) + "\\right) ");
    }

    @Override
    public boolean hasEinheit() {
        if (parameter.hasEinheit()) return true;
        return false;
    }

    @Override
    public CalcErgebnis entferneEinheit(CalcParams cp) {
        return new SymbolKlammer(parameter.entferneEinheit(cp));
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars,CalcParams cp) {
        return new SymbolKlammer((parameter.replaceEinheitMitVar(vars,cp)));
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return new SymbolKlammer((parameter.replaceMaximaVars(vars)));
    }

    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // The bracket plays no part in comparison: (a) is compared with s exactly as a would be.
        return parameter.equals(s,toleranz);
    }


    /**
     * bei einer Klammer wird der optimierte Inhalt zurückgegeben,
     * die Klammer wird NUR angehaengt, wenn optmode=ZielEinheit.OPTMODE.NONE ist!
     *
     * @param vars
     * @param cp
     * @return
     */
    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        CalcErgebnis ret = parameter.optimize(vars, cp);
        if (cp.optmode == ZielEinheit.OPTMODE.NONE) return new SymbolKlammer(ret);
        return ret;
    }


    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        // Unlike optimize, variable insertion always keeps the bracket around the result.
        CalcErgebnis ret = parameter.insertVars(vars, cp);
        return new SymbolKlammer(ret);
    }

    @Override
    public int priority() {
        // A fixed priority of 10000, whatever the content is.
        return 10000;
    }


    @Override
    public void usedVars(HashSet<String> vars) {
        parameter.usedVars(vars);
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) {
        if (parameter.isFloatingPoint(vars)) return true;
        return false;
    }

    @Override
    public boolean containsVar(String name) {
        if (parameter.containsVar(name)) return true;
        return false;
    }

    @Override
    public Boolean isGerade() {
        return parameter.isGerade();
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        CalcErgebnis e = parameter;
        // e is the bracket content; a directly nested bracket is not converted.
        if (e.varsVector().size() == 1 && e.containsVar(varName)) {
            // es ist nur eine Variable vorhanden
            if (e instanceof SymbolKlammer) {
                throw new RuntimeException("Polynom kann nicht erzeugt werden!");
            } else {
                return e.toCalcPolynom(varName, varEinheit);
            }
        }
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        return parameter.calcPolynomEinheit(varName);
    }

    @Override
    public boolean hasAlgebra() {
        // Prüft, ob im Klammerinhalt oder rekursiv in dessen
        // Parametern eine algebraische Funktion vorhanden ist
        if (this.parameter.hasAlgebra()) return true;
       return false;
    }

    /**
     * diese Funktion ermittelt rekursiv die Einheiten des Klammerinhalts und trägt diese in units ein
     *
     * @param units
     * @param targetUnit
     * @return
     */
    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        // Passes targetUnit on unchanged, so the content is resolved as if it had no bracket.
        return parameter.approximateUnits(units,targetUnit);
    }
}
