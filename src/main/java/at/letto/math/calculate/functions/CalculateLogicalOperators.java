/*
 * Simplifies the logical operators of formula expressions during optimization. Each class first
 * optimizes its own arguments with getArgumentsOptimized. Only when cp.optmode reaches NUMERIC
 * does it fold constant operands into a CalcBoolean or CalcLong. Otherwise, or when operands stay
 * symbolic, toCalcErgebnis rebuilds the expression from the optimized arguments. LAND and LOR stop
 * early on a deciding constant and drop neutral ones. NOT and LNOT throw FormelParserException on
 * any argument count other than one, in every mode.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.Arrays;
import java.util.Vector;

/**
 * alle logischen Verknüpfungen
 */
public class CalculateLogicalOperators {

    public static class NOT extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // The count is checked before the mode test, so NOT with two arguments fails even when
            // nothing is folded.
            if (params.length < 1 || params.length > 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                // For a CalcLong this is a bitwise complement, not a truth negation: 5 gives -6
                // and 0 gives -1.
                if (params[0] instanceof CalcLong) return new CalcLong(~params[0].toLong());
                // The else belongs only to this if, so a numeric value that is neither CalcLong
                // nor CalcBoolean reaches the throw.
                if (params[0] instanceof CalcBoolean) return new CalcBoolean(!params[0].toBoolean());
                else throw new FormelParserException(this,"falscher Datentyp für NOT");
            }
            return toCalcErgebnis(params);
        }

    }

        public static class LAND extends Calculate.CalculateFunctionB {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Sorting happens before folding, so the kept operands later appear in sorted order.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) Arrays.sort(params);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                Vector<CalcErgebnis> pv = new Vector<>();
                for (CalcErgebnis p : params) {
                    if      (p instanceof CalcBoolean) {
                        // A false boolean or a zero long decides the whole conjunction, even when
                        // other operands are still symbolic.
                        if      (!p.toBoolean()) return new CalcBoolean(false);
                    }
                    else if (p instanceof CalcLong) {
                        if (p.toLong()==0)   return new CalcBoolean(false);
                    }
                    else    pv.add(p);
                }
                // Every operand was true or non-zero, e.g. (true, 3) gives true; an empty argument
                // list also gives true.
                if (pv.size()==0) return new CalcBoolean(true);
                else {
                    // Neutral constants are removed, so (x, true) becomes just (x) before the
                    // expression is rebuilt.
                    params = new CalcErgebnis[pv.size()];
                    for (int i=0;i<pv.size();i++) params[i] = pv.get(i);
                }
                // Numeric operands left here are neither CalcBoolean nor CalcLong, so the loop
                // throws on them.
                if (isNumeric(params)) {
                    boolean result = true;
                    for (CalcErgebnis e : params) {
                        if (e instanceof CalcBoolean) {
                            result = result && e.toBoolean();
                        }
                        else throw new FormelParserException(this,"falscher Datentyp für logische Verknüpfung");
                    }
                    return new CalcBoolean(result);
                }
            }
            // Symbolic operands remain, so the reduced and possibly sorted list is turned back
            // into an expression.
            return toCalcErgebnis(params);
        }

    }

    public static class LOR extends Calculate.CalculateFunctionB {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) Arrays.sort(params);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                Vector<CalcErgebnis> pv = new Vector<>();
                for (CalcErgebnis p : params) {
                    if      (p instanceof CalcBoolean) {
                        // A true boolean or any non-zero long, e.g. 7, makes the whole disjunction
                        // true at once.
                        if      (p.toBoolean()) return new CalcBoolean(true);
                    }
                    else if (p instanceof CalcLong) {
                        if (p.toLong()!=0)   return new CalcBoolean(true);
                    }
                    else    pv.add(p);
                }
                // Only false or zero constants remained, e.g. (false, 0) gives false; an empty
                // argument list also gives false.
                if (pv.size()==0) return new CalcBoolean(false);
                else {
                    params = new CalcErgebnis[pv.size()];
                    for (int i=0;i<pv.size();i++) params[i] = pv.get(i);
                }
                if (isNumeric(params)) {
                    boolean result = false;
                    for (CalcErgebnis e : params) {
                        if (e instanceof CalcBoolean) {
                            result = result || e.toBoolean();
                        }
                        else throw new FormelParserException(this,"falscher Datentyp für logische Verknüpfung");
                    }
                    return new CalcBoolean(result);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Unlike NOT, LNOT accepts only CalcBoolean when folding; a numeric long such as 5 makes it
     * throw rather than being complemented.
     */
    public static class LNOT extends Calculate.CalculateFunctionB {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                if (params[0] instanceof CalcBoolean) {
                    boolean value = params[0].toBoolean();
                    return new CalcBoolean(!value);
                }
                else throw new FormelParserException(this,"falscher Datentyp für logische Verknüpfung");
            }
            return toCalcErgebnis(params);
        }
    }

}
