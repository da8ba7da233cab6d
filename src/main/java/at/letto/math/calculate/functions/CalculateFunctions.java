/*
 * Provides parser nodes for comma lists, for wrapper functions that recalculate their single
 * argument with changed calculation parameters, for removing variables and for a conditional. Each
 * class answers the calculation calls optimize, toEinheit and, where it is overridden, insertVars
 * by casting its arguments to CalcCalcable and delegating to them. The wrappers share
 * CalculateFunctionOpt, which checks the argument count and passes params(cp) down. Kill changes
 * the VarHash shared with the caller, and Wenn chooses a branch when its condition evaluates to a
 * boolean.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.CalcWert;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.CalculateVariable;
import at.letto.math.calculate.CalculateWert;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitVektor;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Variable;
import at.letto.math.parser.parse.Parseable;
import at.letto.math.parser.parse.ParserSeparator;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Trennzeichen und allgemeine Funktionen des Parsers: Liste, Optimierungshüllen, kill und wenn
 */
public class CalculateFunctions {

    /**
     * Durch Beistriche getrennte Liste, wird zu einem Vektor
     */
    public static class List extends ParserSeparator implements CalcCalcable {
        @Override
        public String getParserString() {
            // A list has no parser string of its own; toString reads the text from the parser
            // element instead.
            return null;
        }

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] v = new CalcErgebnis[arguments.size()];
            // Each argument is optimized on its own with the same vars and cp, so three arguments
            // give a three-element vector in argument order, and an empty list gives an empty
            // vector.
            for (int i=0; i<arguments.size(); i++) v[i] = ((CalcCalcable)arguments.get(i)).optimize(vars, cp);
            return new CalcVector(v);
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            CalcErgebnis[] v = new CalcErgebnis[arguments.size()];
            // This has the same shape as optimize, but each element comes from insertVars, so
            // variables are substituted without optimizing.
            for (int i=0; i<arguments.size(); i++) v[i] = ((CalcCalcable)arguments.get(i)).insertVars(vars, cp);
            return new CalcVector(v);
        }

        @Override
        public void usedVars(HashSet<String> vars) {
            // Names are collected into the caller's set, so a variable used in several elements is
            // stored once.
            for (Parseable p : arguments) ((CalcCalcable)p).usedVars(vars);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            RechenEinheit[] e = new RechenEinheit[arguments.size()];
            for (int i=0; i<arguments.size(); i++) e[i] = ((CalcCalcable)arguments.get(i)).toEinheit(vars, cp);
            // The unit is a vector of the element units rather than one common unit, so elements
            // may carry different units.
            return new RechenEinheitVektor(e);
        }

        @Override
        public String toString() {
            return parserElement.getString();
        }
    }

    /**
     * Optimierungshülle: das eine Argument wird mit den Rechenparametern von params(cp) berechnet,
     * das Ergebnis hat die Einheit des Arguments
     */
    public static abstract class CalculateFunctionOpt extends CalculateFunction {
        /** Rechenparameter, mit denen das Argument berechnet wird */
        protected abstract CalcParams params(CalcParams cp);

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The count is checked before params(cp) is applied, and getFunctionName puts the name
            // of the concrete wrapper into the message.
            if (arguments.size()!=1) throw new FormelParserException(this,getFunctionName()+" muss genau einen Parameter haben!!");
            // With exactly one argument, the optimized array has a single entry, which is returned
            // as is.
            return getArgumentsOptimized(vars, params(cp))[0];
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // The unit is taken with the caller's cp, not with params(cp).
            return ((CalcCalcable)arguments.get(0)).toEinheit(vars, cp);
        }
    }

    /**
     * noopt(x): das Argument wird nicht optimiert, in Maxima bleibt die Funktion erhalten
     */
    public static class NoOpt extends CalculateFunctionOpt {
        @Override
        protected CalcParams params(CalcParams cp) {
            // The mode is set to NONE, so the argument is calculated without optimization.
            return cp.setOptmode(ZielEinheit.OPTMODE.NONE);
        }

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // This override repeats the count check so that it can add the Maxima case below.
            if (arguments.size()!=1) throw new FormelParserException(this,"noopt muss genau einen Parameter haben!!");
            CalcErgebnis[] params = getArgumentsOptimized(vars, params(cp));
            // Outside MAXIMA mode the wrapper disappears and only the calculated argument remains.
            if (cp.calcmode!=CALCMODE.MAXIMA) return params[0];
            // In MAXIMA mode the argument is wrapped again in a symbolic function of the same
            // name, so the wrapper still appears in the expression handed on.
            return new SymbolFunction(getFunctionName(), params);
        }
    }

    /**
     * opt(x): das Argument wird voll optimiert
     */
    public static class Opt extends CalculateFunctionOpt {
        @Override
        protected CalcParams params(CalcParams cp) {
            // The mode is set to FULL, the counterpart of noopt.
            return cp.setOptmode(ZielEinheit.OPTMODE.FULL);
        }
    }

    /**
     * optorder(x): das Argument wird nur sortiert
     */
    public static class OptOrder extends CalculateFunctionOpt {
        @Override
        protected CalcParams params(CalcParams cp) {
            // The mode is set to ORDER.
            return cp.setOptmode(ZielEinheit.OPTMODE.ORDER);
        }
    }

    /**
     * number(x): das Argument wird numerisch (nicht im symbolischen Modus) berechnet
     */
    public static class Number extends CalculateFunctionOpt {
        @Override
        protected CalcParams params(CalcParams cp) {
            // Symbolic mode is switched off.
            return cp.setSymbolicMode(false);
        }
    }

    /**
     * mathe(x): das Argument wird im symbolischen Modus berechnet
     */
    public static class Mathe extends CalculateFunctionOpt {
        @Override
        protected CalcParams params(CalcParams cp) {
            // Symbolic mode is switched on.
            return cp.setSymbolicMode(true);
        }
    }

    /**
     * parser(x): das Argument wird mit dem internen Parser berechnet
     */
    public static class Parser extends CalculateFunctionOpt {
        @Override
        protected CalcParams params(CalcParams cp) {
            // The parameters are unchanged, so parser(x) only checks that there is one argument
            // and then optimizes it with the current settings.
            return cp;
        }
    }

    /**
     * kill(a,b,...): entfernt die angegebenen Variablen aus dem VarHash
     */
    public static class Kill extends CalculateFunction {
        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            // Delegating to optimize removes the variables in the insertVars pass too.
            return optimize(vars, cp);
        }

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The arguments are never evaluated, so a variable is removed by its name and not by
            // its value.
            for (Parseable p : arguments) vars.remove(getVarName(p));
            // The result is true however many names were removed.
            return new CalcBoolean(true);
        }

        private String getVarName(Parseable p) {
            // Two forms are accepted: a plain variable node, or a value node whose value is a
            // SymbolVariable; anything else, such as kill(2), throws.
            if (p instanceof CalculateVariable) return ((Variable)p.getParserElement()).getName();
            if (p instanceof CalculateWert && ((CalcWert)p.getParserElement()).getWert() instanceof SymbolVariable)
                return ((SymbolVariable)((CalcWert)p.getParserElement()).getWert()).getName();
            throw new FormelParserException(this,"Bei kill dürfen nur Variablen angegeben werden!");
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // This unit matches the CalcBoolean that optimize returns.
            return RechenEinheit.BOOLSCH;
        }
    }

    /**
     * wenn(Bedingung,Dann,Sonst)
     */
    public static class Wenn extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The condition is optimized first; its result decides how much of the rest is
            // calculated.
            if (arguments.size()!=3) throw new FormelParserException(this,"wenn muss genau drei Parameter haben!!");
            CalcErgebnis bedingung = ((CalcCalcable)arguments.get(0)).optimize(vars, cp);
            // Only the chosen branch is calculated, as in the Maxima definition with if-then-else.
            if (bedingung instanceof CalcBoolean) {
                if (bedingung.toBoolean()) return ((CalcCalcable)arguments.get(1)).optimize(vars, cp);
                return ((CalcCalcable)arguments.get(2)).optimize(vars, cp);
            }
            // When the condition does not reduce to a boolean, for example because it is still
            // symbolic, both branches are optimized and combined with the condition into a
            // conditional result.
            return toCalcErgebnis(bedingung,
                    ((CalcCalcable)arguments.get(1)).optimize(vars, cp),
                    ((CalcCalcable)arguments.get(2)).optimize(vars, cp));
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // Only the two branches are compared, and the condition's unit is never checked;
            // differing branch units raise "Einheitenfehler".
            RechenEinheit e = ((CalcCalcable)arguments.get(1)).toEinheit(vars, cp);
            if (!e.equals(((CalcCalcable)arguments.get(2)).toEinheit(vars, cp))) throw new RuntimeException("Einheitenfehler");
            return e;
        }
    }
}
