/*
 * Provides one-argument formula functions that turn linear powers, voltages and ratios into
 * decibel levels, and turn levels back into linear values. Every nested class overrides optimize
 * with the same order of steps. It optimizes the arguments, demands exactly one, and rebuilds the
 * call through toCalcErgebnis when cp.optmode is below NUMERIC. It maps the function name onto an
 * unresolved CalcNumericAlgebra, and only then computes. The formula is picked from the argument's
 * original unit string, its calculation-unit dimension and, for EinheitdB inputs, the
 * reference-unit string and dekade, while unsupported combinations throw FormelParserException.
 * The classes share no state, and toEinheit, where defined, reports the result dimension without
 * evaluating the argument.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.EinheitdB;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;

/**
 * Has no fields or methods of its own; all behaviour lives in the static nested classes, which are
 * independent of one another.
 */
public class CalculateDbFunctions {

    /**
     * Converts one argument to a decibel value and chooses the factor from the input. Power uses
     * 10·log10, while voltage and plain ratios use 20·log10, and mW, uW, mV and uV inputs are
     * rescaled before the logarithm. Every value it computes itself carries the unit string dB10
     * or dB20, matching the factor used.
     */
    public static class DB extends CalculateFunction {
        /**
         * The argument is optimized first, so the unit and value tested below belong to the
         * already simplified sub-expression, not to the raw parse tree.
         */
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            // Any argument count other than one, including none, aborts with a parser exception
            // before the mode is even looked at.
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");

            // Below NUMERIC mode nothing is computed: the final else hands the optimized arguments
            // to toCalcErgebnis, so the call stays unevaluated.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A =((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    // The mapped expression is optimized again with the same variables and
                    // parameters, so anything that became resolvable after mapping is still
                    // evaluated.
                    A=A.optimize(vars, cp);
                    return A;
                }

                // Only values that carry a unit enter this chain; a bare real or complex number
                // takes the else branch further down.
                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit
                    RechenEinheitNumeric re = ((CalcPhysical) params[0]).getRechenEinheit();
                    // Complex inputs are reduced to their magnitude, so phase is dropped. A w of
                    // zero makes Math.log10 return -Infinity, and a negative real w gives NaN;
                    // neither case is rejected anywhere in this method.
                    double w = params[0] instanceof CalcDoubleEinheit ? params[0].toDouble() : params[0].toComplex().getAbs(); // Wert des Parameter für Umrechnungen
                    // The string checks on the original unit run before the generic watt-dimension
                    // test, so an input shown as mW or uW takes the scaled formula; oe may be
                    // null, hence the guard. Example: w = 0.002 gives 10·log10(2) ≈ 3.01 with unit
                    // dB10.
                    if (oe != null && oe.toString().equals("mW")) {
                        return new CalcDoubleEinheit(10 * Math.log10(w * 1000.0), "dB10");
                    }else if (oe != null && oe.toString().equals("uW")) {
                        return new CalcDoubleEinheit(10 * Math.log10(w * 1e6), "dB10");
                    }else if (Einheit.parseEinheit("W").equalsDimension(re)) {
                        return new CalcDoubleEinheit(10 * Math.log10(w), "dB10");
                    }else if (oe != null && oe.toString().equals("mV") ) {
                        return new CalcDoubleEinheit(20 * Math.log10(w * 1000.0), "dB20");
                    }else if (oe != null && oe.toString().equals("uV")){
                        return new CalcDoubleEinheit(20 * Math.log10(w * 1e6), "dB20");
                    }else if (Einheit.parseEinheit("V").equalsDimension(re)) {
                        return new CalcDoubleEinheit(20 * Math.log10(w), "dB20");

                    }else if (re.isEins()) { // Ist es ein einfaches Verhältnis?

                        // Reached only for dimension 1. An EinheitdB input is inspected further,
                        // while any other dimensionless input is treated as a plain ratio in the
                        // final else.
                        if (((CalcPhysical)params[0]).getOriginalEinheit() instanceof EinheitdB) {// ...dB?

                            // The local variable named Einheit shadows the Einheit class inside
                            // this block, so a static Einheit call written here would not compile
                            // without renaming the variable.
                            EinheitdB Einheit = (EinheitdB)((CalcPhysical)params[0]).getOriginalEinheit();
                            if (Einheit.getBezugsEinheit().length() == 0)  {// ...ohne Bezugseinheit?
                                // Example: w = 100 yields 20·log10(100) = 40, tagged dB20.
                                return new CalcDoubleEinheit(20 * Math.log10(w), "dB20");      // SI-Verhältnis zu dB sofort umrechnen

                            } else return params[0]; // mit Bezugseinheit kann es schon nicht mehr umgerechnet werden den Wert unverändert zurückgeben!
                        } else return new CalcDoubleEinheit(20 * Math.log10(w), "dB20");       // SI-Verhältnis zu dB sofort umrechnen
                                                                                               // "dB20()' ist: Einheit ohne Bezugseinheit, Grundfaktor 20
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    // Without a unit, both reals and complex numbers are accepted; any other
                    // result type is passed back unchanged.
                    if (params[0].isDouble() || params[0] instanceof CalcComplex) {  // ohne Einheit Operation ausführbar
                        // Example: a bare 1000 gives 20·log10(1000) = 60 dB20; the factor 20 is
                        // used even though no voltage unit is known.
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs(); // Wert des Parameter für Umrechnungen
                        return new CalcDoubleEinheit(20 * Math.log10(w), "dB20");    // SI-Verhältnis zu dB sofort umrechnen
                    } else return params[0];
                }
            } else return toCalcErgebnis(params);
        }

        /**
         * Reports RechenEinheit.EINS as the result dimension after the same one-argument check
         * that optimize makes.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException{
            if (arguments.size() != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            return RechenEinheit.EINS; }
    }
    /**
     * Turns a dB value back into a linear factor by computing 10^(x/dekade), where the dekade
     * comes from the argument's EinheitdB, or 20 when no dB unit is attached.
     */
    public static class FromDB extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // As in every class here, below NUMERIC mode the call is returned unevaluated through
            // toCalcErgebnis.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                // Only real values with a unit are examined here; a complex value with a unit is
                // not matched and falls to the else branch, where isDouble decides.
                if (params[0] instanceof CalcDoubleEinheit) { // Einheiten prüfen!
                    // A watt or volt input fails this dimension test and throws; a dB value
                    // reaches the EinheitdB test below only if its dimension compares equal to
                    // EINS.
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) { // Einheit muss ein Verhältnis sein!
                        Einheit einheit = params[0].originalEinheit();
                        if (einheit instanceof EinheitdB) { // und dB enthalten
                            // Example: 40 with dekade 20 gives 10^(40/20) = 100; the same 40 with
                            // dekade 10 gives 10^4.
                            double w = Math.pow(10, params[0].toDouble() / ((EinheitdB) einheit).getDekade());
                            // Both an empty reference and the reference "1" count as unreferenced
                            // and yield a bare CalcDouble; any other reference string is parsed as
                            // a unit, and the result is tagged with its SI base unit.
                            if (((EinheitdB) einheit).getBezugsEinheit().length() == 0 || ((EinheitdB) einheit).getBezugsEinheit().equals("1")) { // ohne Bezugseinheit!
                                return new CalcDouble(w);          // gibt W direkt zurück => darf nicht weiter sinnvoll verwendet werden
                            } else {
                                // Wert wurde berechnet, wenn Bezugseinheit noch enthalten, dann diese sofort in SI-Einheit umrechnen
                                return new CalcDoubleEinheit(w, Einheit.parseEinheit( ((EinheitdB)einheit).getBezugsEinheit() ).calcSIGrundEinheit());
                            }
                        } else return new CalcDouble(Math.pow(10, params[0].toDouble() / 20.0)); // default: Faktor 20
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    // Plain numbers use the default factor 20: 6 becomes 10^0.3 ≈ 1.995.
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        return new CalcDouble(Math.pow(10, params[0].toDouble() / 20.0));
                    } else return params[0];
                }
            } else return toCalcErgebnis(params);
        }


        /**
         * Returns EINS without checking the argument count, unlike DB.toEinheit.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException{ return RechenEinheit.EINS; }
    }


    /**
     * Relabels a value as a plain dB quantity. A bare or dimensionless number keeps its numeric
     * value and receives the dB unit with calculation unit EINS, while an existing dB unit is
     * accepted only in the cases tested below.
     */
    public static class ToDB extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // Below NUMERIC mode no relabelling happens; the optimized call is returned through
            // toCalcErgebnis.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {

                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {
                    // A watt or volt value fails the dimension test and throws; only ratios
                    // continue.
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) { // Einheit muss ein Verhältnis sein!
                        Einheit einheit = params[0].originalEinheit();
                        if (einheit instanceof EinheitdB) { // und dB enthalten sein
                            // Order matters: the empty-reference test runs before the dekade test,
                            // so a reference-free dB10 value is returned as it is rather than
                            // rejected. With reference "1" and a dekade other than 10, the value
                            // becomes 10^(x/20) tagged dB, so 20 becomes 10; every other reference
                            // throws.
                            if (((EinheitdB)einheit).getBezugsEinheit().length() == 0)  return params[0];// dB schon ohne Bezugseinheit => Wert unverändert als Ergebnis zurückgeben (keine Umrechnung erforderlich!)
                            else if (((EinheitdB)einheit).getDekade() == 10) throw new FormelParserException(this, "Einheitenfehler!");
                            else if (((EinheitdB)einheit).getBezugsEinheit().equals("1")) return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), RechenEinheit.EINS, Einheit.parseEinheit("dB"));
                            else throw new FormelParserException(this, "Einheitenfehler!");

                        } else return new CalcDoubleEinheit(params[0].toDouble(), RechenEinheit.EINS, Einheit.parseEinheit("dB"));          // Faktor ohne Einheiten wird sofort in dB umgerechnet, Grundeinheit is "1" unverändert!
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // A unitless real number is tagged as dB without changing its value: 3
                        // stays 3 with unit dB.
                        return new CalcDoubleEinheit(params[0].toDouble(), RechenEinheit.EINS, Einheit.parseEinheit("dB"));
                    } else return params[0];
                }
            } else return toCalcErgebnis(params);
        }

        /**
         * Returns EINS for any argument count; only optimize enforces exactly one argument.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException{ return RechenEinheit.EINS; }
    }


    /**
     * Power-only counterpart of DB: it applies 10·log10 and rejects anything voltage-like and any
     * dB unit whose dekade is not 10. Every value it computes itself carries the unit string dB10.
     */
    public static class DB10 extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // Below NUMERIC mode the call is kept unevaluated via toCalcErgebnis.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit
                    RechenEinheitNumeric re = ((CalcPhysical) params[0]).getRechenEinheit();
                    // Magnitude is used for complex inputs; zero gives -Infinity and a negative
                    // real value gives NaN.
                    double w = params[0] instanceof CalcDoubleEinheit ? params[0].toDouble() : params[0].toComplex().getAbs(); // Wert des Parameter für Umrechnungen
                    // Same prefix handling as DB: w = 0.5 in the mW branch gives 10·log10(500) ≈
                    // 26.99 dB10.
                    if (oe != null && oe.toString().equals("mW")) {
                        return new CalcDoubleEinheit(10 * Math.log10(w * 1000.0), "dB10");
                    }else if (oe != null && oe.toString().equals("uW")) {
                        return new CalcDoubleEinheit(10 * Math.log10(w * 1e6), "dB10");
                    }else if (Einheit.parseEinheit("W").equalsDimension(re)) {
                        return new CalcDoubleEinheit(10 * Math.log10(w), "dB10");
                    }else if (oe != null && oe.toString().equals("mV") ) {
                        // Voltage inputs, whether recognised by an mV or uV original unit or by
                        // volt dimension, throw a unit error, since no 20·log10 path exists in
                        // this class.
                        throw new FormelParserException(this, "Einheitenfehler!");
                    }else if (oe != null && oe.toString().equals("uV")){
                        throw new FormelParserException(this, "Einheitenfehler!");
                    }else if (Einheit.parseEinheit("V").equalsDimension(re)) {
                        throw new FormelParserException(this, "Einheitenfehler!");

                    }else if (re.isEins()) { // Ist es ein einfaches Verhältnis?

                        if (((CalcPhysical)params[0]).getOriginalEinheit() instanceof EinheitdB) {// ...dB?

                            EinheitdB Einheit = (EinheitdB)((CalcPhysical)params[0]).getOriginalEinheit();
                            // The dekade check comes before the reference check, so a dB unit with
                            // any other dekade is rejected even when it has no reference.
                            if (Einheit.getDekade() != 10) throw new FormelParserException(this, "Einheitenfehler!"); //...keine 10-er Dekade: Fehler!

                            if (Einheit.getBezugsEinheit().length() == 0)  {// ...ohne Bezugseinheit?
                                // Example: w = 1000 gives 30 dB10.
                                return new CalcDoubleEinheit(10 * Math.log10(w), "dB10");      // SI-Verhältnis zu dB sofort umrechnen

                            } else return params[0]; // mit Bezugseinheit darf kein Verhältnis mehr zurückgegeben werden!
                        } else return new CalcDoubleEinheit(10 * Math.log10(w), "dB10");       // SI-Verhältnis zu dB sofort umrechnen
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    // Unitless reals and complexes use 10·log10 of the value or magnitude: 0.01
                    // gives -20 dB10.
                    if (params[0].isDouble() || params[0] instanceof CalcComplex) {  // ohne Einheit Operation ausführbar
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs(); // Wert des Parameter für Umrechnungen
                        return new CalcDoubleEinheit(10 * Math.log10(w), "dB10");    // SI-Verhältnis zu dB sofort umrechnen
                    } else return params[0];
                }
            } else return toCalcErgebnis(params);
        }

        /**
         * Applies the same single-argument check as optimize, then reports a dimensionless result.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException{
            if (arguments.size() != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            return RechenEinheit.EINS; }
    }
    /**
     * Inverse of DB10: a dB value with dekade 10, or a plain number, becomes 10^(x/10); dB units
     * with any other dekade are refused.
     */
    public static class FromDB10 extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) { // Einheiten prüfen!
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) { // Einheit muss ein Verhältnis sein!
                        Einheit einheit = params[0].originalEinheit();
                        if (einheit instanceof EinheitdB) {            // Und dB enthalten!
                            // The dekade must be exactly 10 before any value is computed, so the
                            // divisor in the next line is always 10.
                            if (((EinheitdB)einheit).getDekade() != 10) throw new FormelParserException(this, "Einheitenfehler!"); //...keine 10-er Dekade: Fehler!
                            // Example: 30 gives 10^3 = 1000.
                            double w = Math.pow(10, params[0].toDouble() / ((EinheitdB) einheit).getDekade());
                            // An empty or "1" reference gives a bare number; any other reference
                            // is parsed, and the result takes that unit's SI base unit.
                            if (((EinheitdB) einheit).getBezugsEinheit().length() == 0 || ((EinheitdB) einheit).getBezugsEinheit().equals("1")) { // ohne Bezugseinheit!
                                return new CalcDouble(w);          // gibt W direkt zurück => darf nicht weiter sinnvoll verwendet werden
                            } else {
                                // Wert wurde berechnet, wenn Bezugseinheit noch enthalten, dann diese sofort in SI-Einheit umrechnen
                                return new CalcDoubleEinheit(w, Einheit.parseEinheit( ((EinheitdB)einheit).getBezugsEinheit() ).calcSIGrundEinheit());
                            }
                        } else return new CalcDouble(Math.pow(10, params[0].toDouble() / 10.0)); // default: Faktor 10
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    // Plain numbers: -10 becomes 10^-1 = 0.1.
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        return new CalcDouble(Math.pow(10, params[0].toDouble() / 10.0));
                    } else return params[0];
                }
            } else return toCalcErgebnis(params);
        }

        /**
         * Unconditionally dimensionless, with no argument-count check.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException{ return RechenEinheit.EINS; }
    }

    /**
     * Expresses a power as a level relative to 1 W with unit string dBW. It takes either a
     * watt-dimension value via 10·log10, or an existing dB value whose reference is W, mW or uW,
     * which it shifts. It extends CalculateFunctionEins and defines no toEinheit of its own.
     */
    public static class DBW extends Calculate.CalculateFunctionEins {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                // Only unit-carrying inputs are converted; a bare number is returned unchanged by
                // the outer else.
                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit

                    // The dimension test runs before the dB test, so every watt-dimension input
                    // goes through 10·log10 of its value: w = 0.001 gives -30 dBW.
                    if (params[0].equalsEinheitDimension(Einheit.parseEinheit("W")) ) {         // Wenn Wattbasiseinheit, dann wird dBW gebildet
                        // isDouble selects the real value; otherwise the magnitude of the complex
                        // value is taken.
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs();
                        return new CalcDoubleEinheit(10 * Math.log10(w),"dBW");
                    } else if (oe != null && oe instanceof EinheitdB) {                         // Ist es eine dB-Einheit?
                        if (((EinheitdB) oe).getBezugsEinheit().equals("W")) {                  // Mit der Bezugseinheit "W
                            return new CalcDoubleEinheit(params[0].toDouble(),"dBW");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("mW")) {
                            return new CalcDoubleEinheit(params[0].toDouble()-30,"dBW");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("uW")) {
                            return new CalcDoubleEinheit(params[0].toDouble()-60,"dBW");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else return params[0];
            } else return toCalcErgebnis(params);
        }
    }

    /**
     * Turns a dB power level back into a linear power with factor 10. The level's reference unit
     * (W, mW or uW) becomes the result unit, and a plain number is read as a level relative to 1
     * W.
     */
    public static class FromDBW extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {             // Einheiten prüfen!
                    // The dimension must be 1, and the original unit must then be an EinheitdB
                    // with one of three power references; every other combination throws a unit
                    // error.
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) {            // Einheit muss ein Verhältnis oder Zahl sein!
                        Einheit einheit = ((CalcPhysical) params[0]).getOriginalEinheit();
                        if (einheit != null && einheit instanceof EinheitdB) {       // Und dB enthalten!
                            if (((EinheitdB) einheit).getBezugsEinheit().equals("W")) {
                                // Example: 20 over W gives 10^2 = 100 W; the mW and uW branches
                                // use the same formula and only change the attached unit.
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "W");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("mW")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "mW");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("uW")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "uW");
                            } else throw new FormelParserException(this, "Einheitenfehler!");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // A bare number is read as dBW: 30 becomes 1000 W.
                        return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "W");
                    } else return params[0];
                }

            } else return toCalcErgebnis(params);
        }


        /**
         * Reports the dimension of watt, obtained by parsing "W" on every call.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return Einheit.parseEinheit("W").calcDimension().getRechenEinheit();
        }
    }

    /**
     * Like DBW but relative to 1 mW with unit string dBm. Watt-dimension values become
     * 10·log10(w·1000), and dB values with a W, mW or uW reference are shifted by +30, 0 or -30.
     */
    public static class DBm extends Calculate.CalculateFunctionEins {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                // Only unit-carrying inputs are converted; others are returned unchanged by the
                // outer else.
                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit ) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit

                    if (params[0].equalsEinheitDimension(Einheit.parseEinheit("W")) ) {         // Wenn Wattbasiseinheit, dann wird dBm gebildet
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs();
                        // Example: w = 0.01 gives 10·log10(10) = 10 dBm; w = 1 gives 30 dBm; zero
                        // gives -Infinity.
                        return new CalcDoubleEinheit(10 * Math.log10(w*1000.0),"dBm");
                    } else if (oe != null && oe instanceof EinheitdB) {                         // Ist es eine dB-Einheit?
                        if (((EinheitdB) oe).getBezugsEinheit().equals("W")) {                  // Mit der Bezugseinheit "W
                            // Offsets come from the reference ratio to 1 mW: 1 W equals 1000 mW
                            // and adds 30, while 1 uW equals 0.001 mW and subtracts 30.
                            return new CalcDoubleEinheit(params[0].toDouble()+30,"dBm");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("mW")) {
                            return new CalcDoubleEinheit(params[0].toDouble(),"dBm");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("uW")) {
                            return new CalcDoubleEinheit(params[0].toDouble()-30,"dBm");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else return params[0];
            } else return toCalcErgebnis(params);
        }
    }

    /**
     * Handles dB units with a W, mW or uW reference exactly like FromDBW. It differs only in
     * reading a bare number as a level over 1 mW, so that result is in mW.
     */
    public static class FromDBm extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {             // Einheiten prüfen!
                    // Anything not dimensionless throws before the original unit is inspected.
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) {            // Einheit muss ein Verhältnis oder Zahl sein!

                        Einheit einheit = ((CalcPhysical) params[0]).getOriginalEinheit();
                        if (einheit != null && einheit instanceof EinheitdB) {       // Und dB enthalten!
                            if (((EinheitdB) einheit).getBezugsEinheit().equals("W")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "W");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("mW")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "mW");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("uW")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "uW");
                            } else throw new FormelParserException(this, "Einheitenfehler!");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // Example: 20 becomes 100 mW.
                        return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "mW");
                    } else return params[0];
                }

            } else return toCalcErgebnis(params);
        }


        /**
         * Reports the dimension of watt, as FromDBW does.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return Einheit.parseEinheit("W").calcDimension().getRechenEinheit();
        }
    }

    /**
     * Level relative to 1 uW with unit string dBu. Watt-dimension values use 10·log10(w·10^6), and
     * dB values with a W, mW or uW reference are shifted by +60, +30 or 0.
     */
    public static class DBu extends Calculate.CalculateFunctionEins { 
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit

                    if (params[0].equalsEinheitDimension(Einheit.parseEinheit("W")) ) {                 // Wenn Wattbasiseinheit, dann wird dBu gebildet
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs();
                        // Example: w = 0.001 gives 10·log10(1000) = 30 dBu.
                        return new CalcDoubleEinheit(10 * Math.log10(w*1E6),"dBu");
                    } else if (oe != null && oe instanceof EinheitdB) {                                 // Ist es eine dB-Einheit?
                        if (((EinheitdB) oe).getBezugsEinheit().equals("W")) {                          // Mit der Bezugseinheit "W
                            // 1 W is 10^6 uW, hence +60, and 1 mW is 10^3 uW, hence +30 in the
                            // next branch; any other reference throws.
                            return new CalcDoubleEinheit(params[0].toDouble()+60,"dBu");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("mW")) {
                            return new CalcDoubleEinheit(params[0].toDouble()+30,"dBu");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("uW")) {
                            return new CalcDoubleEinheit(params[0].toDouble(),"dBu");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else return params[0];
            } else return toCalcErgebnis(params);
        }
    }

    /**
     * Inverse of DBu with the same reference handling as FromDBW; a bare number is read as a level
     * over 1 uW.
     */
    public static class FromDBu extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {             // Einheiten prüfen!
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) {            // Einheit muss ein Verhältnis oder Zahl sein!
                        Einheit einheit = ((CalcPhysical) params[0]).getOriginalEinheit();
                        if (einheit != null && einheit instanceof EinheitdB) {       // Und dB enthalten!
                            if (((EinheitdB) einheit).getBezugsEinheit().equals("W")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "W");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("mW")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "mW");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("uW")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "uW");
                            } else throw new FormelParserException(this, "Einheitenfehler!");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // Example: 30 becomes 1000 uW.
                        return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 10.0), "uW");
                    } else return params[0];
                }

            } else return toCalcErgebnis(params);
        }


        /**
         * Reports the dimension of watt for every argument.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return Einheit.parseEinheit("W").calcDimension().getRechenEinheit();
        }
    }

    /**
     * Voltage counterpart of DBW. Volt-dimension values become 20·log10(w) tagged dBV, and dB
     * values with a V, mV or uV reference are shifted by 0, -60 or -120, the factor 20 doubling
     * the power offsets.
     */
    public static class DBV extends Calculate.CalculateFunctionEins {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit

                    // The volt-dimension test runs before the dB test, so every voltage goes
                    // through the logarithm; other inputs need a dB unit.
                    if (params[0].equalsEinheitDimension(Einheit.parseEinheit("V")) ) {         // Wenn Voltbasiseinheit, dann wird dBV gebildet
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs();
                        // Example: w = 0.1 gives -20 dBV.
                        return new CalcDoubleEinheit(20 * Math.log10(w),"dBV");
                    } else if (oe != null && oe instanceof EinheitdB) {                         // Ist es eine dB-Einheit?
                        if (((EinheitdB) oe).getBezugsEinheit().equals("V")) {                  // Mit der Bezugseinheit "V"
                            return new CalcDoubleEinheit(params[0].toDouble(),"dBV");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("mV")) {
                            // 1 mV is 10^-3 V and 20·log10(10^-3) = -60; the uV reference gives
                            // -120 in the same way.
                            return new CalcDoubleEinheit(params[0].toDouble()-60,"dBV");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("uV")) {
                            return new CalcDoubleEinheit(params[0].toDouble()-120,"dBV");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else return params[0];
            } else return toCalcErgebnis(params);
        }
    }

    /**
     * Turns a voltage level back into a linear voltage with factor 20, keeping the V, mV or uV
     * reference as the result unit; a bare number is read as dBV.
     */
    public static class FromDBV extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {             // Einheiten prüfen!
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) {            // Einheit muss ein Verhältnis oder Zahl sein!
                        Einheit einheit = ((CalcPhysical) params[0]).getOriginalEinheit();
                        if (einheit != null && einheit instanceof EinheitdB) {       // Und dB enthalten!
                            if (((EinheitdB) einheit).getBezugsEinheit().equals("V")) {
                                // Example: 40 over V gives 10^2 = 100 V; the divisor here is
                                // always 20, independent of the dB unit's dekade.
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "V");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("mV")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "mV");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("uV")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "uV");
                            } else throw new FormelParserException(this, "Einheitenfehler!");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // Example: 6 becomes 10^0.3 ≈ 1.995 V.
                        return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "V");
                    } else return params[0];
                }

            } else return toCalcErgebnis(params);
        }


        /**
         * Reports the dimension of volt, obtained by parsing "V".
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return Einheit.parseEinheit("V").calcDimension().getRechenEinheit();
        }
    }

    /**
     * Level relative to 1 mV with unit string dBmV. Volt-dimension values use 20·log10(w·1000),
     * and dB values with a V, mV or uV reference are shifted by +60, 0 or -60.
     */
    public static class DBmV extends Calculate.CalculateFunctionEins {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit

                    if (params[0].equalsEinheitDimension(Einheit.parseEinheit("V")) ) {         // Wenn Voltbasiseinheit, dann wird dBmV gebildet
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs();
                        // Example: w = 0.01 gives 20·log10(10) = 20 dBmV.
                        return new CalcDoubleEinheit(20 * Math.log10(w*1000.0),"dBmV");
                    } else if (oe != null && oe instanceof EinheitdB) {                         // Ist es eine dB-Einheit?
                        if (((EinheitdB) oe).getBezugsEinheit().equals("V")) {                  // Mit der Bezugseinheit "V"
                            // 1 V is 1000 mV, and 20·log10(1000) = 60, hence +60; the uV reference
                            // is 10^-3 mV, hence -60.
                            return new CalcDoubleEinheit(params[0].toDouble()+60,"dBmV");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("mV")) {
                            return new CalcDoubleEinheit(params[0].toDouble(),"dBmV");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("uV")) {
                            return new CalcDoubleEinheit(params[0].toDouble()-60,"dBmV");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else return params[0];
            } else return toCalcErgebnis(params);
        }
    }

    /**
     * Handles dB units with a V, mV or uV reference exactly like FromDBV, except that a bare
     * number is read as a level over 1 mV.
     */
    public static class FromDBmV extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {             // Einheiten prüfen!
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) {            // Einheit muss ein Verhältnis oder Zahl sein!
                        Einheit einheit = ((CalcPhysical) params[0]).getOriginalEinheit();
                        if (einheit != null && einheit instanceof EinheitdB) {       // Und dB enthalten!
                            if (((EinheitdB) einheit).getBezugsEinheit().equals("V")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "V");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("mV")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "mV");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("uV")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "uV");
                            } else throw new FormelParserException(this, "Einheitenfehler!");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // Example: 60 becomes 10^3 = 1000 mV.
                        return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "mV");
                    } else return params[0];
                }

            } else return toCalcErgebnis(params);
        }


        /**
         * Reports the dimension of volt for every argument.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return Einheit.parseEinheit("V").calcDimension().getRechenEinheit();
        }
    }

    /**
     * Level relative to 1 uV with unit string dBuV. Volt-dimension values use 20·log10(w·10^6),
     * and dB values referenced to V, mV or uV are shifted by +120, +60 or 0.
     */
    public static class DBuV extends Calculate.CalculateFunctionEins {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) { // Einheiten prüfen!
                    Einheit oe = ((CalcPhysical) params[0]).getOriginalEinheit();           // heißt: Die Eingangseinheit

                    if (params[0].equalsEinheitDimension(Einheit.parseEinheit("V")) ) {         // Wenn Voltbasiseinheit, dann wird dBuV gebildet
                        double w = params[0].isDouble() ? params[0].toDouble() : params[0].toComplex().getAbs();
                        // Example: w = 1 gives 20·log10(10^6) = 120 dBuV.
                        return new CalcDoubleEinheit(20 * Math.log10(w*1E6),"dBuV");
                    } else if (oe != null && oe instanceof EinheitdB) {                         // Ist es eine dB-Einheit?
                        if (((EinheitdB) oe).getBezugsEinheit().equals("V")) {                  // Mit der Bezugseinheit "V"
                            // 1 V is 10^6 uV and 20·log10(10^6) = 120; 1 mV is 10^3 uV, giving +60
                            // in the next branch.
                            return new CalcDoubleEinheit(params[0].toDouble()+120,"dBuV");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("mV")) {
                            return new CalcDoubleEinheit(params[0].toDouble()+60,"dBuV");
                        } else if (((EinheitdB) oe).getBezugsEinheit().equals("uV")) {
                            return new CalcDoubleEinheit(params[0].toDouble(),"dBuV");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else return params[0];
            } else return toCalcErgebnis(params);
        }
    }

    /**
     * Handles dB units with a V, mV or uV reference exactly like FromDBV, except that a bare
     * number is read as a level over 1 uV.
     */
    public static class FromDBuV extends CalculateFunction {
        @Override public CalcErgebnis optimize(final VarHash vars, final CalcParams cp) {
            CalcErgebnis[] params= getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))  {
                if (params[0] instanceof CalcNumericAlgebra) {
                    // Hierher kommt man wenn ein nicht auflösbarer Ausdruck in der Funktion enthalten ist
                    CalcErgebnis A=((CalcNumericAlgebra)params[0]).map(getFunctionName());
                    A=A.optimize(vars, cp);
                    return A;
                }

                if (params[0] instanceof CalcDoubleEinheit) {             // Einheiten prüfen!
                    if (params[0].equalsEinheitDimension(Einheit.EINS)) {            // Einheit muss ein Verhältnis oder Zahl sein!
                        Einheit einheit = ((CalcPhysical) params[0]).getOriginalEinheit();
                        if (einheit != null && einheit instanceof EinheitdB) {       // Und dB enthalten!
                            if (((EinheitdB) einheit).getBezugsEinheit().equals("V")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "V");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("mV")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "mV");
                            } else if (((EinheitdB) einheit).getBezugsEinheit().equals("uV")) {
                                return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "uV");
                            } else throw new FormelParserException(this, "Einheitenfehler!");
                        } else throw new FormelParserException(this, "Einheitenfehler!");
                    } else throw new FormelParserException(this, "Einheitenfehler!");
                } else {
                    if (params[0].isDouble()) { // ohne Einheit Operation ausführbar
                        // Example: 40 becomes 10^2 = 100 uV.
                        return new CalcDoubleEinheit(Math.pow(10, params[0].toDouble() / 20.0), "uV");
                    } else return params[0];
                }

            } else return toCalcErgebnis(params);
        }


        /**
         * Reports the dimension of volt, as the other voltage inverses do.
         */
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return Einheit.parseEinheit("V").calcDimension().getRechenEinheit();
        }
    }
}
