/*
 * Implements the formula calculator's arithmetic operators as nested CalculateFunction subclasses.
 * Each one overrides optimize, which first optimizes its arguments through getArgumentsOptimized
 * and then combines them with CalcErgebnis operations such as plus, mul, div and neg, or with the
 * symbolic nodes SymbolSumme and SymbolPotenz. Where present, toEinheit works out the result's
 * unit from the arguments' units without building a value. The modulo, integer-division and
 * Parallel operators fold numbers only when cp.optmode is at least NUMERIC; otherwise they keep
 * the call node. The increment and decrement operators write the new value back into the shared
 * VarHash: the prefix forms do this in insertVars and the suffix forms in optimize, so which of
 * the two calls runs decides when a variable changes.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.CalculateVariable;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.calculate.symbolic.SymbolPotenz;
import at.letto.math.calculate.symbolic.SymbolSumme;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.GrundEinheitOffset;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Variable;
import at.letto.math.parser.parse.Parseable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds no state of its own; every operator is a static nested class, so its instances depend only
 * on their arguments list and the parameters passed in.
 */
public class CalculateArithmeticOperators {

    /**
     * Power b^e; requires exactly two arguments, with the base first and the exponent second.
     */
    public static class Pow extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");

            CalcErgebnis b = params[0];
            CalcErgebnis e = params[1];

            // From ORDER mode upward, a vector or matrix base is raised element by element with
            // the same exponent, e.g. [x, 2]^3 becomes [x^3, 2^3]; scalar bases and lower modes
            // skip this block.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
                if (b instanceof CalcVector v) {
                    var ret = new CalcErgebnis[v.getDimension()];
                    for (int i=0; i<v.getDimension(); i++) {
                        ret[i] = CalcErgebnis.newSymbolPotenz(cp,v.toArray()[i], e);
                    }
                    // The new vector is optimized with setRekursiv(false), because its components
                    // were built from arguments that getArgumentsOptimized had already optimized.
                    b = new CalcVector(ret).optimize(vars,cp.setRekursiv(false));
                    return b;
                } else if (b instanceof CalcMatrix M) {
                    var ret = new CalcErgebnis[M.getZeilen()][M.getSpalten()];
                    for (int z=0; z<M.getZeilen(); z++) for (int s=0; s<M.getSpalten(); s++) {
                        ret[z][s] = CalcErgebnis.newSymbolPotenz(cp,M.toArrayMatrix()[z][s], e);
                    }
                    b = new CalcMatrix(ret).optimize(vars,cp.setRekursiv(false));
                    return b;
                }
            }

            // All remaining cases go into a single SymbolPotenz, which does the actual
            // simplification or numeric evaluation.
            CalcErgebnis ret = CalcErgebnis.newSymbolPotenz(cp,b,e);
            return ret;
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            // The unit of the base is taken from the first argument without evaluating its value.
            RechenEinheit e1 = ((CalcCalcable)arguments.get(0)).toEinheit(vars,cl);
            // The value of the exponent decides the unit by the rule of SymbolPotenz, e.g. m^3 or m^(1/3).
            CalcErgebnis e = ((CalcCalcable)arguments.get(1)).optimize(new VarHash(),cl);
            // The base unit is turned back into a CalcErgebnis so that SymbolPotenz can apply its
            // exponent rule to it. The exponent was optimized against a fresh, empty VarHash
            // rather than against vars.
            return new SymbolPotenz(cl,e1.getCalcErgebnis(),e).toEinheit(vars,cl);
        }
    }



    /**
     * Sum of any number of arguments, collected into one SymbolSumme and optimized without another
     * recursive pass over the arguments.
     */
    public static class Add extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            SymbolSumme retS = new SymbolSumme(cp,params);
            return retS.optimize(vars, cp.setRekursiv(false));
        }
    }

    /**
     * Subtraction a - b - c is rewritten as the sum a + (-b) + (-c): the first argument stays as
     * it is and each later one is negated.
     */
    public static class Sub extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            for (int i=1; i<params.length; i++) {
                // If a later operand is a real or complex value whose original unit is a
                // GrundEinheitOffset, a new value is built from the negated number and its
                // rechenEinheit only, instead of calling neg on it.
                if (params[i] instanceof CalcDoubleEinheit && params[i].originalEinheit() != null && params[i].originalEinheit() instanceof GrundEinheitOffset) {
                    params[i] = new CalcDoubleEinheit(-params[i].toDouble(), params[i].rechenEinheit());
                } else if (params[i] instanceof CalcComplexEinheit && params[i].originalEinheit() != null && params[i].originalEinheit() instanceof GrundEinheitOffset) {
                    params[i] = new CalcComplexEinheit(params[i].toComplex().neg(), params[i].rechenEinheit());
                } else {
                    params[i] = params[i].neg(cp);
                }
                // Each negated operand is optimized again before the sum is built, e.g. 5 - 3
                // becomes the operands [5, -3] and then the sum 2.
                params[i] = params[i].optimize(vars, cp);
            }
            SymbolSumme retS = new SymbolSumme(cp,params);

            return retS.optimize(vars, cp.setRekursiv(false));
        }
    }

    /**
     * Unary plus; returns its single optimized argument unchanged, and its unit is the argument's
     * unit.
     */
    public static class Pos extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            return params[0];
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            if (arguments.size() == 1) {
                return ((CalcCalcable)arguments.get(0)).toEinheit(vars, cl);
            } else throw new RuntimeException("Einheitenfehler");
        }
    }

    /**
     * Unary minus; negates its single argument with neg. The unit is the argument's unit, because
     * negation does not change it.
     */
    public static class Neg extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            return params[0].neg(cp);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            if (arguments.size() == 1) {
                return ((CalcCalcable)arguments.get(0)).toEinheit(vars, cl);
            } else throw new RuntimeException("Einheitenfehler");
        }
    }


    /**
     * Percent operator with exactly one argument.
     */
    public static class Prozent extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");

            // A plain long or double x keeps its number and gets the unit "%", so 50 becomes 50 %
            // and is not scaled.
            if (params[0] instanceof CalcLong || params[0] instanceof CalcDouble) {
                return new CalcDoubleEinheit(params[0].toDouble(), Einheit.parseEinheit("%"));
            } else {
                // Any other argument, e.g. a symbolic expression x, is multiplied by 0.01 instead.
                return params[0].mul(cp,new CalcDouble(0.01));
            }
        }
    }

    /**
     * Product of the arguments, folded in one call: the first argument's mul receives all the
     * others at once.
     */
    public static class Mult extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length > 1) {
                // Copies arguments 1..n-1 into their own array, e.g. (a, b, c) gives a.mul(cp, [b,
                // c]).
                final var mul = new CalcErgebnis[params.length-1];
                for (int i=0; i<params.length-1; i++) mul[i] = params[i+1];
                return params[0].mul(cp,mul);
            }
            // With fewer than two arguments nothing is multiplied and the arguments go to
            // toCalcErgebnis.
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            // The unit needs at least two arguments and is the product of their units, multiplied
            // left to right.
            if (arguments.size()<2) throw new RuntimeException("Zu wenig Parameter für Division!");
            RechenEinheit e = ((CalcCalcable)arguments.get(0)).toEinheit(vars, cl);
            for (int i=1; i<arguments.size(); i++) {
                e = e.mul( ((CalcCalcable)arguments.get(i)).toEinheit(vars, cl));
            }
            return e;
        }
    }

    /**
     * Division, wird nur mit genau 2 Parametern berechnet
     */
    public static class Div extends CalculateFunction {
        /**
         * Quotient of two arguments by the first one's div. Any other argument count goes to
         * toCalcErgebnis without dividing.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length == 2) {
                CalcErgebnis ret = params[0].div(cp,params[1]);
                return ret;
            } else return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            // The unit is divided left to right, so a/b/c has the unit ua/ub/uc; fewer than two
            // arguments throw.
            if (arguments.size()<2) throw new RuntimeException("Zu wenig Parameter für Division!");
            RechenEinheit e = ((CalcCalcable)arguments.get(0)).toEinheit(vars, cl);
            for (int i=1; i<arguments.size(); i++) {
                e = e.div( ((CalcCalcable)arguments.get(i)).toEinheit(vars, cl));
            }
            return e;
        }
    }

    /**
     * Integer division, folded only from NUMERIC mode upward and only when both arguments are
     * CalcNumerical.
     */
    public static class LongDIV extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if  (params.length == 2 && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)
                    && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                // Both values go through toLong and Java long division, which truncates toward
                // zero: 7 and 2 give 3, and -7 and 2 give -3. A divisor of zero throws
                // ArithmeticException.
                return new CalcLong(params[0].toLong()/params[1].toLong());
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            // The unit is always dimensionless, whatever the arguments' units are.
            return RechenEinheit.EINS;
        }
    }


    /**
     * Integer remainder with the same preconditions as LongDIV.
     */
    public static class LongMOD extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if  (params.length == 2 && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)
                    && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                // Java's % takes the sign of the dividend, so -7 and 3 give -1, not 2.
                return new CalcLong(params[0].toLong()%params[1].toLong());
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Remainder for two longs or two reals. Two CalcNumerical values that match neither the long
     * pair nor the real pair throw.
     */
    public static class MOD2 extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if  (params.length == 2 && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)
                    && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                if (params[0] instanceof CalcLong && params[1] instanceof CalcLong) {
                    long a = params[0].toLong();
                    long b = params[1].toLong();
                    // Truncating remainder as in LongMOD, e.g. -7 and 3 give -1.
                    return new CalcLong(a % b);
                } else if (params[0].isDouble() && params[1].isDouble()) {
                    RechenEinheitNumeric re1 = params[0].rechenEinheit();
                    RechenEinheitNumeric re2 = params[1].rechenEinheit();
                    // Real operands must have equal rechenEinheit, otherwise an exception is
                    // thrown. If both carry an originalEinheit, the second one's wins because it
                    // is assigned last.
                    if (re1.equals(re2)) {
                        Einheit e = null;
                        if (params[0].originalEinheit() != null) e = params[0].originalEinheit();
                        if (params[1].originalEinheit() != null) e = params[1].originalEinheit();
                        double x = params[0].toDouble();
                        double y = params[1].toDouble();
                        double m = CalcDouble.modulo(x,y);
                        // The result takes the chosen original unit if there is one. Otherwise it
                        // is a plain CalcDouble when the unit is dimensionless, and a value with
                        // the shared rechenEinheit otherwise.
                        if (e != null) return new CalcDoubleEinheit(m,re1,e);
                        if (re1.isEins()) return new CalcDouble(m);
                        return new CalcDoubleEinheit(m,re1);
                    }
                    throw new RuntimeException("Einheit muss bei Module gleich sein!");
                }
                throw new RuntimeException("Module ist nur mit Reelen oder Ganze Zahlen möglich!");
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Modulo whose result takes the sign of the divisor (floored modulo), with the same type and
     * unit rules as MOD2.
     */
    public static class MOD extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length == 2 && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)
                    && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {

                if (params[0] instanceof CalcLong && params[1] instanceof CalcLong) {
                    long a = params[0].toLong();
                    long b = params[1].toLong();
                    // Adding b and taking % again moves a negative remainder into range. With
                    // a=-7, b=3: -7%3 = -1, -1+3 = 2, 2%3 = 2. With a=7, b=3: 1+3 = 4, 4%3 = 1.
                    // With b=-3, a=7: 1-3 = -2, and -2%-3 = -2.
                    return new CalcLong((a % b + b) % b);
                } else if (params[0].isDouble() && params[1].isDouble()) {

                    RechenEinheitNumeric re1 = params[0].rechenEinheit();
                    RechenEinheitNumeric re2 = params[1].rechenEinheit();
                    if (re1.equals(re2)) {
                        Einheit e = null;
                        // As in MOD2, the second argument's originalEinheit overrides the first's
                        // when both are set.
                        if (params[0].originalEinheit() != null) e = params[0].originalEinheit();
                        if (params[1].originalEinheit() != null) e = params[1].originalEinheit();
                        double x = params[0].toDouble();
                        double y = params[1].toDouble();
                        // The same two-step composition is applied with CalcDouble.modulo for real
                        // values.
                        double m = CalcDouble.modulo(CalcDouble.modulo(x,y)+y,y);
                        if (e != null) return new CalcDoubleEinheit(m,re1,e);
                        if (re1.isEins()) return new CalcDouble(m);
                        return new CalcDoubleEinheit(m,re1);
                    }
                    throw new RuntimeException("Einheit muss bei Module gleich sein!");

                }
                throw new RuntimeException("Module ist nur mit Reelen oder Ganze Zahlen möglich!");
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Parallel combination 1/(1/a + 1/b + ...) of its arguments.
     */
    public static class Parallel extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // From NUMERIC mode upward, the arguments are split into numerical values, which
                // can be folded now, and everything else, which stays symbolic.
                Vector<CalcNumerical> parNum = new Vector<>();
                Vector<CalcErgebnis> parSym = new Vector<>();
                for (var p : params) {
                    if (p instanceof CalcNumerical) {
                        parNum.add((CalcNumerical)p);
                    } else {
                        parSym.add(p);
                    }
                }
                CalcErgebnis n = null;
                if (parNum.size()>0) {
                    // All numbers are folded into one value starting from 0.0, e.g. 2 and 2 give
                    // 1/(1/2 + 1/2) = 1.
                    n = new CalcDouble(0.0);
                    for (var w : parNum) {
                        n = n.plus(cp,w.inv(cp));
                    }
                    n = n.inv(cp);
                }
                // If every argument was numerical, the folded number is the result.
                if (parSym.size() == 0) return n;
                // Symbolic arguments are sorted so that equal expressions produce the same
                // argument order; the folded number, if any, goes in front.
                Collections.sort(parSym);
                if (n != null) {
                    params = new CalcErgebnis[parSym.size()+1];
                    params[0] = n;
                    for (int i=0; i<parSym.size(); i++) params[i+1] = parSym.get(i);
                } else {
                    params = new CalcErgebnis[parSym.size()];
                    for (int i=0; i<parSym.size(); i++) params[i] = parSym.get(i);
                }
                if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
                    // kombinieren
                    if (params.length == 1) return params[0];
                    // From SYMBOLIC mode upward two operands become a*b/(a+b), e.g. x and 3 give
                    // 3x/(3+x). Three or more become the inverse of the sum of inverses.
                    if (params.length == 2) return params[0].mul(cp,params[1]).div(cp,params[0].plus(cp,params[1]));
                    CalcErgebnis sum = params[0].inv(cp);
                    for (int i=1; i<params.length; i++) sum = sum.plus(cp,params[i].inv(cp));
                    sum = sum.inv(cp);
                    return sum;
                }
            } else if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
                // Below NUMERIC but from ORDER upward, the arguments are only sorted, and the call
                // node is kept.
                Arrays.sort(params);
            }
            // A NUMERIC mode below SYMBOLIC also ends here, with the folded number first and the
            // sorted symbols after it.
            return toCalcErgebnis(params);
        }
    }


    /**
     * Turns a variable argument into a named constant.
     */
    public static class Const extends CalculateFunction  {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            if (arguments.size() == 1) {
                Parseable p1 = arguments.get(0);
                // Only the variable's name is used: vars is never read, so a value bound to that
                // name is not substituted.
                if (p1 instanceof CalculateVariable cv) {
                    Variable v = (Variable) cv.getParserElement();
                    String name = v.getName();
                    CalcErgebnis ret = new SymbolKonstante(name);
                    ret = ret.optimize(cp);
                    return ret;
                } else throw new FormelParserException(this,"Bei dem Const Operator muss der Parameter eine Variable sein!");
            } else throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            if (arguments.size() == 1) {
                Parseable p1 = arguments.get(0);
                if (p1 instanceof CalculateVariable cv) {
                    Variable v = (Variable) cv.getParserElement();
                    String name = v.getName();
                    CalcErgebnis ret = new SymbolKonstante(name);
                    // When variables are inserted, the constant is optimized with OPTMODE.NONE
                    // instead of the caller's mode.
                    ret = ret.optimize(new CalcParams(ZielEinheit.OPTMODE.NONE));
                    return ret;
                } else throw new FormelParserException(this,"Bei dem Const Operator muss der Parameter eine Variable sein!");
            } else throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cl) throws RuntimeException {
            // The unit is always dimensionless here.
            return RechenEinheit.EINS;
        }
    }

    /**
     * Prefix increment: the variable changes in insertVars, while optimize only rebuilds the node
     * from its optimized arguments.
     */
    public static class PreInc extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                return toCalcErgebnis(params);
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            if (arguments.size() == 1) {
                CalcErgebnis p1 = getArguments(vars,cp)[0];
                // The argument must resolve to a SymbolVariable, otherwise an exception is thrown.
                if (p1 instanceof SymbolVariable v) {
                    String name = v.getName();
                    // When the variable has a value, value+1 is stored back into vars and
                    // returned, e.g. x=3 yields 4 and vars then holds 4. Every call of insertVars
                    // adds 1 again.
                    if (vars.containsKey(name)) {
                        CalcErgebnis erg = vars.getErgebnis(name);
                        erg = erg.plus(cp,new CalcLong(1));
                        vars.put(name,erg);
                        return erg;
                    } else {
                        // An unbound variable leaves vars untouched and keeps the node with its
                        // arguments.
                        CalcErgebnis[] params = getArguments(vars, cp);
                        return toCalcErgebnis(params);
                    }
                } else throw new FormelParserException(this,"Bei dem Inkrement Operator muss der Parameter eine Variable sein!");
            } else throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
        }
    }

    /**
     * Prefix decrement; same flow as PreInc, but adds -1 in insertVars.
     */
    public static class PreDec extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            return toCalcErgebnis(params);
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            if (arguments.size() == 1) {
                CalcErgebnis p1 = getArguments(vars,cp)[0];
                if (p1 instanceof SymbolVariable v) {
                    String name = v.getName();
                    if (vars.containsKey(name)) {
                        CalcErgebnis erg = vars.getErgebnis(name);
                        // Adding -1 is used instead of a subtraction, e.g. x=3 yields 2, which is
                        // stored and returned.
                        erg = erg.plus(cp,new CalcLong(-1));
                        vars.put(name,erg);
                        return erg;
                    } else {
                        CalcErgebnis[] params = getArguments(vars, cp);
                        return toCalcErgebnis(params);
                    }
                } else throw new FormelParserException(this,"Bei dem Inkrement Operator muss der Parameter eine Variable sein!");
            } else throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
        }
    }

    /**
     * Suffix increment: the variable changes in optimize, and insertVars only rebuilds the node,
     * so the update happens only when optimize runs.
     */
    public static class SufInc extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            if (arguments.size() == 1) {
                CalcErgebnis p1 = getArguments(vars,cp)[0];
                if (p1 instanceof SymbolVariable v) {
                    String name = v.getName();
                    if (vars.containsKey(name)) {
                        CalcErgebnis erg = vars.getErgebnis(name);
                        // The new value is stored but the old one is returned, e.g. x=3 yields 3
                        // and vars then holds 4.
                        vars.put(name,erg.plus(cp,new CalcLong(1)));
                        return erg.optimize(vars,cp);
                    } else {
                        // An unbound variable leaves vars untouched, and the node is kept with its
                        // arguments.
                        CalcErgebnis[] params = getArguments(vars, cp);
                        return toCalcErgebnis(params);
                    }
                } else throw new FormelParserException(this,"Bei dem Inkrement Operator muss der Parameter eine Variable sein!");
            } else throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            // Inserting variables does not touch vars here; the increment is left to optimize.
            CalcErgebnis[] params = getArguments(vars, cp);
            return toCalcErgebnis(params);
        }
    }

    /**
     * Suffix decrement; same flow as SufInc, but adds -1 in optimize.
     */
    public static class SufDec extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            if (arguments.size() == 1) {
                CalcErgebnis p1 = getArguments(vars,cp)[0];
                if (p1 instanceof SymbolVariable v) {
                    String name = v.getName();
                    if (vars.containsKey(name)) {
                        CalcErgebnis erg = vars.getErgebnis(name);
                        // vars receives value-1 while the old value is returned, e.g. x=3 yields 3
                        // and vars then holds 2.
                        vars.put(name,erg.plus(cp,new CalcLong(-1)));
                        return erg.optimize(vars,cp);
                    } else {
                        CalcErgebnis[] params = getArguments(vars, cp);
                        return toCalcErgebnis(params);
                    }
                } else throw new FormelParserException(this,"Bei dem Inkrement Operator muss der Parameter eine Variable sein!");
            } else throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            // As in SufInc, insertVars leaves the variable unchanged.
            CalcErgebnis[] params = getArguments(vars, cp);
            return toCalcErgebnis(params);
        }
    }
}
