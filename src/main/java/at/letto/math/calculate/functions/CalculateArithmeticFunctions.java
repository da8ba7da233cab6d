/*
 * Implements the formula language's numeric built-ins: random numbers, absolute value and complex
 * parts, rounding, step functions, unit handling, standard-series snapping, logarithms, integer
 * tools, fractions and degree formats. Each nested class overrides optimize, and nearly all follow
 * one path. They take arguments already optimized by getArgumentsOptimized and check the argument
 * count. They compute a concrete result only when cp.optmode reaches NUMERIC and the arguments are
 * concrete numbers. Otherwise they return toCalcErgebnis(params), which keeps the call symbolic
 * over the optimized arguments. Many classes hand a CalcNumericAlgebra argument back to that
 * value's map under their own function name, and several override toEinheit to report the result's
 * unit. No mutable state is shared; only the two random functions are non-deterministic, through
 * Math.random.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.Winkel;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.calculate.symbolic.SymbolWurzel;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.Rational;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.enums.SHOWPOTENZ;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.parse.Parseable;
import at.letto.math.parser.parse.ParseableClass;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * A container of static members only: the nested function classes plus the static helpers signum
 * and getNormReihe, which several of those classes call.
 */
public class CalculateArithmeticFunctions {

    /**
     * Accepts random(max) or random(min,max); reversed bounds are swapped, so random(6,1) behaves
     * like random(1,6). The result type follows the bound types. Two CalcLong bounds give a
     * CalcLong, a long/rational mix gives a CalcRational, and any real mix that includes a
     * CalcDouble gives a CalcDouble. Two real values with the same rechenEinheit give a
     * CalcDoubleEinheit. Every other numeric combination throws, and non-numeric bounds or a mode
     * below NUMERIC keep the call symbolic.
     */
    public static class Random extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length < 1 || params.length > 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcNumerical e1 = null, e2 = null;
                // With one argument, the lower bound is the CalcDouble 0.0, so the integer and
                // rational branches can never match. For example, random(5) with a CalcLong 5
                // lands in the plain-double branch and yields a CalcDouble in [0,5).
                if (params.length==1) {
                    if (params[0] instanceof CalcNumerical) {
                        e1 = new CalcDouble(0.0);
                        e2 = (CalcNumerical) params[0];
                    }
                } else if (params.length==2) {
                    if (params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                        e1 = (CalcNumerical) params[0];
                        e2 = (CalcNumerical) params[1];
                    }
                }
                // e1 or e2 stays null when an argument is not a CalcNumerical, for example a
                // variable that is still symbolic. The whole numeric block is then skipped and the
                // call is returned unevaluated.
                if (e1!=null && e2 !=null) {
                    double min,max,h,d;
                    // Math.random() is in [0,1) and the cast truncates, so the result runs from
                    // lmin to lmax-1. For example, random(1,6) gives one of 1 to 5, and equal
                    // bounds give lmin, because the range width is 0.
                    if (e1 instanceof CalcLong && e2 instanceof CalcLong) {
                        long lmin = e1.toLong(), lmax = e2.toLong(), lh;
                        if (lmax<lmin) { lh=lmax; lmax = lmin; lmin = lh; }
                        return new CalcLong(lmin+(long)(Math.random()*(lmax-lmin)));
                    }
                   // This branch is reached only when at least one bound is a CalcRational,
                   // because the pure-long case returned above. Longs are lifted to rationals so
                   // that both bounds expose a denominator through getN.
                   if ( (e1 instanceof CalcLong || e1 instanceof CalcRational) && (e2 instanceof CalcLong || e2 instanceof CalcRational) ) {
                        long Z;
                        if (e1 instanceof CalcLong) e1 = new CalcRational(e1.toLong());
                        if (e2 instanceof CalcLong) e2 = new CalcRational(e2.toLong());
                        // The result denominator is the larger of the two bound denominators,
                        // compared as CalcLong values through CalcNumerical.max. For 1/4 and 2/3,
                        // N0 is 4.
                        CalcErgebnis N0 = CalcNumerical.max( new CalcLong(((CalcRational)e1).getN()),new CalcLong(((CalcRational)e2).getN()));
                        min = e1.toDouble(); max = e2.toDouble();
                        if (max<min) { h=max; max = min; min = h; }
                        d = min+Math.random()*(max-min);
                        // The drawn double is scaled by N0 and truncated toward zero to get the
                        // numerator. For bounds 1/4 and 3/4, N0=4 and a draw of d=0.6 gives
                        // Z=(long)2.4=2, so the result is CalcRational 2/4.
                        Z = (long) (d*N0.toLong());
                        return new CalcRational(Z,N0.toLong());
                    }
                    // Catches every remaining combination of plain long, rational and double
                    // bounds. The draw is a uniform double in [min,max) with no rounding to the
                    // bound types.
                    if (( (e1 instanceof CalcLong || e1 instanceof CalcRational || e1 instanceof CalcDouble) &&
                            (e2 instanceof CalcLong || e2 instanceof CalcRational || e2 instanceof CalcDouble) ) ) {
                        min = e1.toDouble(); max = e2.toDouble();
                        if (max<min) { h=max; max = min; min = h; }
                        d = min+Math.random()*(max-min);
                        return new CalcDouble(d);
                    }
                    if ( e1.isDouble() && e2.isDouble() &&
                            e1.rechenEinheit().equals(e2.rechenEinheit()) ) {
                        min = e1.toDouble(); max = e2.toDouble();
                        if (max<min) { h=max; max = min; min = h; }
                        d = min+Math.random()*(max-min);
                        return new CalcDoubleEinheit(d,e1.rechenEinheit());
                    } else
                        throw new FormelParserException(this,"Random ist nur auf rationale Zahlen anwendbar!!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * A complex counterpart of random. The magnitude is drawn uniformly between the bounds, and
     * the angle is drawn independently. The complex value is then built in polar form through
     * Complex(abs, arg, true). The argument handling, the bound swap and the symbolic fallback
     * match random.
     */
    public static class RandomC extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length < 1 || params.length > 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcNumerical e1 = null, e2 = null;
                if (params.length==1) {
                    if (params[0] instanceof CalcNumerical) {
                        e1 = new CalcDouble(0.0);
                        e2 = (CalcNumerical) params[0];
                    }
                } else if (params.length==2) {
                    if (params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                        e1 = (CalcNumerical) params[0];
                        e2 = (CalcNumerical) params[1];
                    }
                }
                if (e1!=null && e2 !=null) {
                    double min,max,h;
                    // The unit branch needs only one bound to be a CalcDoubleEinheit, but both
                    // bounds must report the same rechenEinheit. The resulting CalcComplexEinheit
                    // takes e1's unit.
                    if ( (e1 instanceof CalcDoubleEinheit || e2 instanceof CalcDoubleEinheit) &&
                            e1.rechenEinheit().equals(e2.rechenEinheit())) {
                        min = e1.toDouble(); max = e2.toDouble();
                        if (max<min) { h=max; max = min; min = h; }
                        double abs = min+Math.random()*(max-min);
                        // Math.random()*2π lies in [0, 2π), so subtracting π puts the angle in
                        // [-π, π). That is the full circle in radians, with -π included and π
                        // excluded.
                        double arg = Math.random() * 2 * Math.PI - Math.PI;
                        return new CalcComplexEinheit(new Complex(abs, arg, true),e1.rechenEinheit());
                    } else if (e1 instanceof CalcLong || e1 instanceof CalcRational || e1 instanceof CalcDouble) {
                        min = e1.toDouble(); max = e2.toDouble();
                        if (max<min) { h=max; max = min; min = h; }
                        double abs = min+Math.random()*(max-min);
                        double arg = Math.random() * 2 * Math.PI - Math.PI;
                        return new CalcComplex(new Complex(abs,arg,true));
                    } else
                        throw new FormelParserException(this,"RandomC ist nur auf rationale Zahlen anwendbar!!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Accepts sqrt(x) or sqrt(x,n). It always builds a SymbolWurzel of base and index, with index
     * CalcLong 2 by default. It then lets that node's own optimize decide whether the root can be
     * evaluated, so there is no NUMERIC check here.
     */
    public static class Sqrt extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length <1 || params.length>2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            CalcErgebnis b = params[0]; CalcErgebnis e = new CalcLong(2);
            if (params.length==2) e = params[1];
            CalcErgebnis ret = new SymbolWurzel(cp,b,e);
            // The base and index were already optimized by getArgumentsOptimized, and the root
            // node is optimized with cp.setRekursiv(false).
            ret = ret.optimize(cp.setRekursiv(false));
            return ret;
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // The unit is the argument unit to the power 1/n by the rule of SymbolWurzel, so m²
            // gives m with the default n=2.
            RechenEinheit e1 =((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            // An explicit index is optimized against an empty VarHash, so it is evaluated without
            // any variable values. A missing index defaults to 2 here too, matching optimize.
            CalcErgebnis n = arguments.size()<2 ? new CalcLong(2) : ((CalcCalcable)arguments.get(1)).optimize(new VarHash(),cp);
            return new SymbolWurzel(cp,e1.getCalcErgebnis(),n).toEinheit(vars,cp);
        }
    }

    /**
     * Returns the absolute value of one argument. Symbolic mode is switched off first, and the
     * changed params are used both to optimize the argument and for the later mapping. An algebra
     * value is handed to its map under this function's name, and a scalar CalcNumerical uses its
     * own abs().
     */
    public static class Abs extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    return ((CalcNumerical)params[0]).abs();
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Follows exactly the same steps as Abs. The only difference is the name returned by
     * getFunctionName, which is the name passed to map for algebra arguments.
     */
    public static class CAbs extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    return ((CalcNumerical)params[0]).abs();
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Returns the angle of a number as a CalcDouble, read from toComplex().getArg(), so real
     * arguments are also converted to complex before the angle is taken. Algebra values are
     * mapped, and non-numeric arguments stay symbolic.
     */
    public static class CArg extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    return new CalcDouble( ((CalcNumerical)params[0]).toComplex().getArg());
                }
            }
            return toCalcErgebnis(params);
        }

        /**
         * The unit is always WINKEL, whatever the argument's unit, because the result is an angle
         * taken from getArg.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.WINKEL;
        }
    }

    /**
     * Returns the real part. Only CalcComplex and CalcComplexEinheit are changed: their real part
     * becomes a CalcDouble, or a CalcDoubleEinheit in the same rechenEinheit. Every other
     * CalcNumerical is returned as the same object, because it is treated as already real.
     */
    public static class Re extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    if (params[0] instanceof CalcComplex || params[0] instanceof CalcComplexEinheit) {
                        double re = ((CalcNumerical) params[0]).toComplex().getReal();
                        if (params[0] instanceof CalcComplexEinheit)
                            return new CalcDoubleEinheit(re, params[0].rechenEinheit());
                        else
                            return new CalcDouble( re);
                    }
                    return params[0];
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Returns the imaginary part. Complex values give getImag, keeping the unit for
     * CalcComplexEinheit. A real value gives zero: a CalcDoubleEinheit 0 in the argument's unit,
     * or otherwise a unitless CalcLong 0.
     */
    public static class Im extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    if (params[0] instanceof CalcComplex || params[0] instanceof CalcComplexEinheit) {
                        double im = ((CalcNumerical) params[0]).toComplex().getImag();
                        if (params[0] instanceof CalcComplexEinheit)
                            return new CalcDoubleEinheit(im, params[0].rechenEinheit());
                        else
                            return new CalcDouble( im);
                    }
                    // The unit is kept on the zero so that a unit-bearing real argument yields a
                    // zero of the same dimension rather than a bare 0.
                    if (params[0] instanceof CalcDoubleEinheit) return new CalcDoubleEinheit(0, params[0].rechenEinheit());
                    return new CalcLong(0);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Returns the complex conjugate through Complex.conj. A CalcComplexEinheit keeps its
     * rechenEinheit, and any other CalcNumerical is returned unchanged, because it is treated as
     * real.
     */
    public static class Conjugate extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    if (params[0] instanceof CalcComplex || params[0] instanceof CalcComplexEinheit) {
                        Complex c = ((CalcNumerical) params[0]).toComplex();
                        c = c.conj();
                        if (params[0] instanceof CalcComplexEinheit)
                            return new CalcComplexEinheit(c, params[0].rechenEinheit());
                        else
                            return new CalcComplex( c);
                    }
                    return params[0];
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * For a scalar number, the value is returned as the same object without any conversion. Only
     * algebra values are transformed, by mapping this function's name over them.
     */
    public static class Rectform extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    CalcNumerical n = (CalcNumerical) params[0];
                    return n;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Builds a complex number from pol(magnitude, angle). The angle must be real and unitless, or
     * the call throws, and this is checked before the magnitude. A CalcDoubleEinheit magnitude
     * keeps both its rechenEinheit and its originalEinheit. Any other real magnitude gives a plain
     * CalcComplex, and a complex magnitude throws.
     */
    public static class Pol extends Calculate.CalculateFunctionE1 {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 2)
                throw new FormelParserException(this, "falsche Parameter-Anzahl bei pol()");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                    CalcNumerical betrag = (CalcNumerical) params[0];
                    CalcNumerical winkel = (CalcNumerical) params[1];
                    double wert, w = 0.0;
                    CalcErgebnis ret = null;
                    if (winkel.isDouble() && winkel.isEinheitenlos()) {
                        w = winkel.toDouble();
                        if (betrag instanceof CalcDoubleEinheit) {
                            wert = betrag.toDouble();
                            // The third Complex argument true marks polar construction. Round uses
                            // this flag too, passing an angle it has just converted back to
                            // radians.
                            ret = new CalcComplexEinheit(new Complex(betrag.toDouble(), w, true),
                                    betrag.rechenEinheit(), betrag.originalEinheit());
                        } else if (betrag.isDouble()) {
                            wert = betrag.toDouble();
                            ret = new CalcComplex(new Complex(betrag.toDouble(), w, true));
                        } else
                            throw new FormelParserException(this, "Der Betrag muss eine reelle Zahl sein!");
                        return ret;
                    } else
                        throw new FormelParserException(this, "Der Winkel muss eine reelle Zahl ohne Einheit sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * The same as pol, except that true is replaced by false as the third Complex constructor
     * argument. The argument checks, unit handling and error texts, which also name pol(), are the
     * same.
     */
    public static class PolGrad extends Calculate.CalculateFunctionE1 {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp = cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 2)
                throw new FormelParserException(this, "falsche Parameter-Anzahl bei pol()");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                    CalcNumerical betrag = (CalcNumerical) params[0];
                    CalcNumerical winkel = (CalcNumerical) params[1];
                    double wert, w = 0.0;
                    CalcErgebnis ret = null;
                    if (winkel.isDouble() && winkel.isEinheitenlos()) {
                        w = winkel.toDouble();
                        if (betrag instanceof CalcDoubleEinheit) {
                            wert = betrag.toDouble();
                            ret = new CalcComplexEinheit(new Complex(betrag.toDouble(), w, false),
                                    betrag.rechenEinheit(), betrag.originalEinheit());
                        } else if (betrag.isDouble()) {
                            wert = betrag.toDouble();
                            ret = new CalcComplex(new Complex(betrag.toDouble(), w, false));
                        } else
                            throw new FormelParserException(this, "Der Betrag muss eine reelle Zahl sein!");
                        return ret;
                    } else
                        throw new FormelParserException(this, "Der Winkel muss eine reelle Zahl ohne Einheit sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * With only numbers, it returns the single smallest value. With mixed arguments in ORDER mode
     * or above, it rewrites the call into a canonical form. Below ORDER, mixed arguments are left
     * as they are.
     */
    public static class Min extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1)
                throw new FormelParserException(this, "Zu wenig Parameter f\u00fcr Minimum!");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                Vector<CalcNumerical> parNum = new Vector<>();
                Vector<CalcErgebnis> parSym = new Vector<>();
                // Splits the arguments into concrete numbers and symbolic terms, keeping the
                // original order within each group.
                for (CalcErgebnis p:params) {
                    if (p instanceof CalcNumerical) parNum.add((CalcNumerical) p);
                    else parSym.add(p);
                }
                if (parSym.size()==0) {     // nur Zahlenwerte
                    CalcNumerical min = null;
                    // The first number seeds the fold, and each further number is compared
                    // pairwise through CalcNumerical.min. For min(3, 1.5, 2), the result is the
                    // object for 1.5.
                    for (CalcNumerical e:parNum) {
                        if (min==null) {
                            min = e;
                            continue;
                        }
                        min = CalcNumerical.min(min,e);
                    }
                    if (min==null) throw new FormelParserException(this,"Minimum ist nicht berechenbar!");
                    return min;
                } else if(cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)){
                    Collections.sort(parSym);
                    // The duplicate check compares only neighbours, so it depends on the sort
                    // above having placed equal terms next to each other.
                    for (int i=1;i<parSym.size();i++) {
                        if (parSym.get(i-1).equals(parSym.get(i))) parSym.remove(i);
                    }
                    CalcNumerical min = null;
                    for (CalcNumerical e:parNum) {
                        if (min==null) {
                            min = e;
                            continue;
                        }
                        min = CalcNumerical.min(min,e);
                    }
                    // The array is rebuilt with one extra slot only when numbers were present.
                    // Slot 0 then holds the folded minimum, and the symbolic terms follow from
                    // index 1; without numbers, they start at index 0.
                    params = new CalcErgebnis[parSym.size()+(min==null?0:1)];
                    if (min!=null) params[0] = min;
                    for (int i=0;i<parSym.size();i++) params[i+(min==null?0:1)] = parSym.get(i);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * The mirror of min, using CalcNumerical.max. For example, max(3, x, 1, x) becomes max(3, x)
     * in ORDER mode, and max(2, 7) returns 7.
     */
    public static class Max extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1)
                throw new FormelParserException(this, "Zu wenig Parameter f\u00fcr maximum!");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                Vector<CalcNumerical> parNum = new Vector<>();
                Vector<CalcErgebnis> parSym = new Vector<>();
                for (CalcErgebnis p:params) {
                    if (p instanceof CalcNumerical) parNum.add((CalcNumerical) p);
                    else parSym.add(p);
                }
                if (parSym.size()==0) {     // nur Zahlenwerte
                    CalcNumerical max = null;
                    for (CalcNumerical e:parNum) {
                        if (max==null) {
                            max = e;
                            continue;
                        }
                        max = CalcNumerical.max(max,e);
                    }
                    if (max==null) throw new FormelParserException(this,"maximum ist nicht berechenbar!");
                    return max;
                } else if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER) ) {
                    Collections.sort(parSym);
                    for (int i=1;i<parSym.size();i++) {
                        if (parSym.get(i-1).equals(parSym.get(i))) parSym.remove(i);
                    }
                    CalcNumerical max = null;
                    for (CalcNumerical e:parNum) {
                        if (max==null) {
                            max = e;
                            continue;
                        }
                        max = CalcNumerical.max(max,e);
                    }
                    params = new CalcErgebnis[parSym.size()+(max==null?0:1)];
                    if (max!=null) params[0] = max;
                    for (int i=0;i<parSym.size();i++) params[i+(max==null?0:1)] = parSym.get(i);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Keeps the lowest 8 bits of the argument's toLong value and returns a CalcLong. Algebra
     * values are mapped, and non-numeric arguments stay symbolic.
     */
    public static class BYTE extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    long ret = params[0].toLong();
                    // Masking with 255 works on the two's-complement bits. For example, 300 gives
                    // 44, and -1 gives 255.
                    ret &= 255;
                    return new CalcLong(ret);
                }
            }
            return toCalcErgebnis(params);
        }

        /**
         * Reports EINS whatever the argument's unit, matching the plain CalcLong result.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * The 16-bit counterpart of byte: the argument's toLong value is masked with 65535 and
     * returned as a CalcLong with unit EINS.
     */
    public static class WORD extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    long ret = params[0].toLong();
                    // For example, 70000 & 65535 is 4464, and -1 becomes 65535, because the mask
                    // keeps the low 16 bits of the two's-complement value.
                    ret &= 65535;
                    return new CalcLong(ret);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Converts one numeric argument through toLong into a CalcLong, and maps algebra values.
     * toEinheit reports EINS.
     */
    public static class INT extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis x = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    x = x.optimize(vars,cp);
                    return x;
                } else if (params[0] instanceof CalcNumerical) {
                    long ret = params[0].toLong();
                    ret &= -1L;
                    return new CalcLong(ret);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Rounds one argument with Werte.roundAbs, with the digit count stellen fixed at 0 and passed
     * as -stellen. A unit is put back only for a CalcPhysical whose rechenEinheit is not EINS; all
     * other results become plain CalcDouble or CalcComplex.
     */
    public static class Round extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1)
                throw new FormelParserException(this, "falsche Parameter-Anzahl bei round");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical) {
                    int stellen = 0;
                    double d;
                    CalcNumerical x = (CalcNumerical) params[0];
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (x.isDouble()) {
                        // The CalcPhysical check uses params[0], so a unit-bearing real keeps its
                        // unit as a CalcDoubleEinheit. A unitless real is rebuilt as a CalcDouble
                        // even if it was another numeric type.
                        d = Werte.roundAbs(x.toDouble(), -stellen);
                        if (params[0] instanceof CalcPhysical && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else
                            return new CalcDouble(d);
                    } else if (x instanceof CalcComplex || x instanceof CalcComplexEinheit) {
                        // A complex value is rounded in polar form. The magnitude is rounded as it
                        // is, while the angle is rounded in degrees and converted back to radians
                        // before the polar Complex is rebuilt. For example, an angle of 0.5 rad
                        // enters roundAbs as about 28.65 degrees.
                        Complex c = x.toComplex();
                        double b = c.getAbs();
                        double w = c.getArg();
                        b = Werte.roundAbs(b, -stellen);
                        w = Werte.roundAbs(w * 180 / Math.PI, -stellen) * Math.PI / 180;
                        c = new Complex(b, w, true, c.printmode);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcComplexEinheit(c,params[0].rechenEinheit());
                        else
                            return new CalcComplex(c);
                    }
                    // Any CalcNumerical that is neither real by isDouble nor complex is returned
                    // unchanged.
                    return x;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like round, but with an optional second argument for the digit count. That argument is read
     * through toLong, cast to int and passed negated to Werte.roundAbs. The second argument must
     * also be numeric, or the call stays symbolic.
     */
    public static class CRound extends Calculate.CalculateFunctionE1 {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1 || params.length > 2)
                throw new FormelParserException(this, "falsche Parameter-Anzahl bei round");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical && (params.length < 2 || params[1] instanceof CalcNumerical)) {
                    int stellen = 0;
                    double d;
                    CalcNumerical x = (CalcNumerical) params[0];
                    if (params.length == 2) stellen = (int) params[1].toLong();
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (x.isDouble()) {
                        d = Werte.roundAbs(x.toDouble(), -stellen);
                        if (params[0] instanceof CalcPhysical && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else
                            return new CalcDouble(d);
                    } else if (x instanceof CalcComplex || x instanceof CalcComplexEinheit) {
                        // The same digit count applies to the magnitude and to the angle. The
                        // angle is rounded while it is expressed in degrees, then returned to
                        // radians.
                        Complex c = x.toComplex();
                        double b = c.getAbs();
                        double w = c.getArg();
                        b = Werte.roundAbs(b, -stellen);
                        w = Werte.roundAbs(w * 180 / Math.PI, -stellen) * Math.PI / 180;
                        c = new Complex(b, w, true, c.printmode);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcComplexEinheit(c,params[0].rechenEinheit());
                        else
                            return new CalcComplex(c);
                    }
                    return x;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Takes the same arguments as cround, but complex values are rounded in rectangular form
     * instead of polar form. The real and imaginary parts are each rounded with Werte.roundAbs and
     * the same negated digit count.
     */
    public static class CCRound extends Calculate.CalculateFunctionE1 {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1 || params.length > 2)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical && (params.length < 2 || params[1] instanceof CalcNumerical)) {
                    int stellen = 0;
                    double d;
                    CalcNumerical x = (CalcNumerical) params[0];
                    if (params.length == 2) stellen = (int) params[1].toLong();
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (x.isDouble()) {
                        d = Werte.roundAbs(x.toDouble(), -stellen);
                        if (params[0] instanceof CalcPhysical && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else
                            return new CalcDouble(d);
                    } else if (x instanceof CalcComplex || x instanceof CalcComplexEinheit) {
                        Complex c = x.toComplex();
                        double a = c.getReal();
                        double b = c.getImag();
                        a = Werte.roundAbs(a, -stellen);
                        b = Werte.roundAbs(b, -stellen);
                        // The two-double Complex constructor rebuilds the value from the rounded
                        // real and imaginary parts, and the original printmode is passed on so the
                        // display format is kept.
                        c = new Complex(a,b,c.printmode);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcComplexEinheit(c,params[0].rechenEinheit());
                        else
                            return new CalcComplex(c);
                    }
                    return x;
                }
            }
            return toCalcErgebnis(params);
        }
    }


    /**
     * Requires exactly two arguments. Real values use Werte.roundRel with stellen passed without
     * negation, unlike the roundAbs calls above. For complex values, only the magnitude is rounded
     * and the angle is kept exactly.
     */
    public static class GRound extends Calculate.CalculateFunctionE1 {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 2)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical && (params.length < 2 || params[1] instanceof CalcNumerical)) {
                    int stellen = 0;
                    double d;
                    CalcNumerical x = (CalcNumerical) params[0];
                    if (params.length == 2) stellen = (int) params[1].toLong();
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (x.isDouble()) {
                        d = Werte.roundRel(x.toDouble(), stellen);
                        if (params[0] instanceof CalcPhysical && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else
                            return new CalcDouble(d);
                    } else if (x instanceof CalcComplex || x instanceof CalcComplexEinheit) {
                        Complex c = x.toComplex();
                        double b = c.getAbs();
                        double w = c.getArg();
                        b = Werte.roundRel(b, stellen);
                        c = new Complex(b, w, true, c.printmode);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcComplexEinheit(c,params[0].rechenEinheit());
                        else
                            return new CalcComplex(c);
                    }
                    return x;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Truncates one argument with Werte.trunc. A CalcLong is returned as it is, a real with a
     * non-EINS unit stays a CalcDoubleEinheit, and a unitless real becomes a CalcLong. Complex
     * values keep their angle and only have their magnitude truncated.
     */
    public static class Trunc extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[0];
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (w instanceof CalcLong)
                        return w;
                    else if (w.isDouble() && !w.rechenEinheit().isEins())
                        return new CalcDoubleEinheit(Werte.trunc(w.toDouble()), params[0].rechenEinheit());
                    else if (w.isDouble())
                        return new CalcLong(Werte.trunc(w.toDouble()));
                    else if (w instanceof CalcComplexEinheit && !w.rechenEinheit().isEins()) {
                        Complex c = w.toComplex();
                        return new CalcComplexEinheit(
                                new Complex(Werte.trunc(c.getAbs()), c.getArg(), true, c.printmode),
                                params[0].rechenEinheit());
                    } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex) {
                        Complex c = w.toComplex();
                        return new CalcComplex(
                                new Complex(Werte.trunc(c.getAbs()), c.getArg(), true, c.printmode));
                    }
                    return w;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Has the same structure and branch order as trunc, with Werte.floor applied. For complex
     * values, floor acts on the magnitude, not on the real and imaginary parts, and the angle is
     * kept.
     */
    public static class Floor extends Calculate.CalculateFunctionGE {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[0];
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (w instanceof CalcLong)
                        return w;
                    else if (w.isDouble() && !w.rechenEinheit().isEins())
                        return new CalcDoubleEinheit(Werte.floor(w.toDouble()), params[0].rechenEinheit());
                    else if (w.isDouble())
                        return new CalcLong(Werte.floor(w.toDouble()));
                    else if (w instanceof CalcComplexEinheit && !w.rechenEinheit().isEins()) {
                        Complex c = w.toComplex();
                        return new CalcComplexEinheit(
                                new Complex(Werte.floor(c.getAbs()), c.getArg(), true, c.printmode),
                                params[0].rechenEinheit());
                    } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex) {
                        Complex c = w.toComplex();
                        return new CalcComplex(
                                new Complex(Werte.floor(c.getAbs()), c.getArg(), true, c.printmode));
                    }
                    return w;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Has the same structure and branch order as trunc, with Werte.ceiling applied. Unitless reals
     * become a CalcLong, and complex values have only their magnitude rounded up.
     */
    public static class Ceiling extends Calculate.CalculateFunctionGE {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[0];
                    if (params[0] instanceof CalcNumericAlgebra) {
                        CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                        A = A.optimize(vars, cp);
                        return A;
                    } else if (w instanceof CalcLong)
                        return w;
                    else if (w.isDouble() && !w.rechenEinheit().isEins())
                        return new CalcDoubleEinheit(Werte.ceiling(w.toDouble()), params[0].rechenEinheit());
                    else if (w.isDouble())
                        return new CalcLong(Werte.ceiling(w.toDouble()));
                    else if (w instanceof CalcComplexEinheit && !w.rechenEinheit().isEins()) {
                        Complex c = w.toComplex();
                        return new CalcComplexEinheit(
                                new Complex(Werte.ceiling(c.getAbs()), c.getArg(), true, c.printmode),
                                params[0].rechenEinheit());
                    } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex) {
                        Complex c = w.toComplex();
                        return new CalcComplex(
                                new Complex(Werte.ceiling(c.getAbs()), c.getArg(), true, c.printmode));
                    }
                    return w;
                }
            }
            return toCalcErgebnis(params);
        }
    }

    public static class Sigma extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length < 1 || params.length > 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            // offset stays null when the second argument cannot be read, because the mode is below
            // NUMERIC or the argument is still symbolic. The test below then fails and the call
            // stays symbolic. A numeric second argument that is neither real nor complex throws
            // instead.
            Double offset = null;
            if (params.length==2) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[1] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[1];
                    if (w.isDouble()) offset = w.toDouble();
                    else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                        offset = w.toComplex().getReal();
                    else throw new RuntimeException("falsch Parameter bei sigma!");
                }
            } else offset = 0.0;
            if ( (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) && params[0] instanceof CalcNumerical && offset!=null) {
                CalcNumerical w = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra)params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (w.isDouble()) {
                    return new CalcLong( ((w.toDouble()<offset) ? 0L : 1L));
                } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                    return new CalcLong( ((w.toComplex().getReal()<offset) ? 0L : 1L));
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * A ramp with the form ramp(x, offset=0, len=1). It gives 0 below the offset, 1 above
     * offset+len, and a linear value in between, always as a CalcDouble. For example, ramp(1.5, 1,
     * 2) gives (1.5-1)/2 = 0.25.
     */
    public static class Ramp extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length < 1 || params.length > 3) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            Double offset = null, len = null;
            if (params.length>1) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[1] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[1];
                    if (w.isDouble()) offset = w.toDouble();
                    else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                        offset = w.toComplex().getReal();
                    else throw new RuntimeException("falsch Parameter bei pulse!");
                }
            } else offset = 0.0;
            if (params.length>2) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[2] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[2];
                    if (w.isDouble()) len = w.toDouble();
                    else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                        len = w.toComplex().getReal();
                    else throw new RuntimeException("falsch Parameter bei pulse!");
                }
            } else len = 1.0;
            if ((cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) && params[0] instanceof CalcNumerical && offset != null && len!=null) {
                CalcNumerical w = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra)params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (len<0) { offset = offset+len; len=len*-1;}
                Double wert = null;
                if (w.isDouble()) {
                    wert = w.toDouble();
                } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                    wert = w.toComplex().getReal();
                // wert stays null for a numeric argument that is neither real nor complex, and the
                // call then falls through to the symbolic result.
                if (wert!=null) {
                    if (wert < offset) return new CalcDouble(0.0);
                    else if (wert > offset + len) return new CalcDouble(1.0);
                    else return new CalcDouble((wert-offset)/len);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * A rectangular pulse with the form pulse(x, offset=0, len=1). It returns CalcLong 1 when x
     * lies in the closed interval [offset, offset+len], and 0 otherwise. Both ends count as
     * inside, so pulse(0) and pulse(1) are 1 and pulse(1.5) is 0.
     */
    public static class Pulse extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1 || params.length > 3)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            Double offset = null, len = null;
            if (params.length > 1) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[1] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[1];
                    if (w.isDouble()) offset = w.toDouble();
                    else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                        offset = w.toComplex().getReal();
                    else throw new RuntimeException("falsch Parameter bei pulse!");
                }
            } else offset = 0.0;
            if (params.length > 2) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[2] instanceof CalcNumerical) {
                    CalcNumerical w = (CalcNumerical) params[2];
                    if (w.isDouble()) len = w.toDouble();
                    else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                        len = w.toComplex().getReal();
                    else throw new RuntimeException("falsch Parameter bei pulse!");
                }
            } else len = 1.0;
            if ((cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) && params[0] instanceof CalcNumerical && offset != null && len != null) {
                CalcNumerical w = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra)params[0]).map( getFunctionName());
                    A = A.optimize(vars, cp);
                    return A;
                } else if (len < 0) {
                    offset = offset + len;
                    len = len * -1;
                }
                Double wert = null;
                if (w.isDouble()) {
                    wert = w.toDouble();
                } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                    wert = w.toComplex().getReal();
                if (wert != null)
                    return new CalcLong( ( (!(wert<offset) && !(wert>offset+len)) ? 1L : 0L));
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Returns -1, 0 or 1 as a long. A NaN input returns 0, because both comparisons are false.
     */
    public static long signum(double x) {
        if (x<0) return -1;
        if (x>0) return 1;
        return 0;
    }

    /**
     * Returns the sign of one argument as a CalcLong. Reals use the signum helper and complex
     * values use the sign of their real part, so -2+5i gives -1. Any other CalcNumerical is
     * returned unchanged.
     */
    public static class Signum extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                CalcNumerical w = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars, cp);
                    return A;
                } else if (w.isDouble()) {
                    return new CalcLong(signum(w.toDouble()));
                } else if (w instanceof CalcComplexEinheit || w instanceof CalcComplex)
                    return new CalcLong(signum(w.toComplex().getReal()));
                else return w;
            }
            return toCalcErgebnis(params);
        }//end of optimize

        /**
         * Each argument's unit is computed and the result discarded. Only the effects of those
         * calls remain, and the function itself always reports EINS.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            for (Parseable p:arguments){
                ((CalcCalcable)p).toEinheit(vars,cp);
            }
            return RechenEinheit.EINS;
        }
    }

    /**
     * Converts one numeric argument to a CalcLong through toLong, so any unit is dropped. Algebra
     * values are mapped, and toEinheit reports EINS.
     */
    public static class LONG extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    long ret = params[0].toLong();
                    return new CalcLong(ret);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    public static class DOUBLE extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    double ret = params[0].toDouble();
                    return new CalcDouble(ret);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Strips the unit from a CalcDoubleEinheit or CalcComplexEinheit and returns the bare number
     * expressed in a chosen unit. That unit is the value's originalEinheit with its prefix
     * removed, or, if there is none, the optimal unit of its rechenEinheit. Other numbers are
     * returned unchanged.
     */
    public static class Numeric extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else  if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    // calcEinheitWithoutPrefix is what separates this from originnumeric, which
                    // uses the original unit exactly as stored, prefix included.
                    Einheit e = oE!=null ? oE.calcEinheitWithoutPrefix() :
                            params[0].rechenEinheit().getOptEinheit();
                    if (params[0] instanceof CalcDoubleEinheit) {
                        double d = e.SIwertToWertMitEinheit( params[0].toDouble());
                        return new CalcDouble(d);
                    } else {
                        // Complex values are first wrapped as a unitless CalcComplex, so that the
                        // CalcNumerical overload of SIwertToWertMitEinheit can convert them to the
                        // chosen unit.
                        CalcNumerical c = e.SIwertToWertMitEinheit( new CalcComplex( params[0].toComplex()));
                        return c;
                    }
                } else return params[0];
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Returns the value 1 in the argument's unit, as a CalcDoubleEinheit. The unit is chosen
     * exactly as in numeric: originalEinheit without prefix, or the optimal unit of the
     * rechenEinheit. A number without a unit gives CalcLong 1.
     */
    public static class Unit extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    if (oE!=null) {
                        Einheit e = oE.calcEinheitWithoutPrefix();
                        CalcErgebnis ret = new CalcDoubleEinheit(1,e);
                        return ret;
                    } else {
                        CalcErgebnis ret = new CalcDoubleEinheit(1, params[0].rechenEinheit().getOptEinheit());
                        return ret;
                    }
                }
                return new CalcLong(1);
            }
            return toCalcErgebnis(params);
        }//end of optimize
    }

    /**
     * The same as numeric, except that the original unit is kept with its prefix. The bare number
     * is therefore expressed in exactly the unit the value was entered with, when one is recorded.
     */
    public static class OriginNumeric extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1)
                throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars, cp);
                    return A;
                } else if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    Einheit e = oE!=null ? oE : params[0].rechenEinheit().getOptEinheit();
                    if (params[0] instanceof CalcDoubleEinheit) {
                        double d = e.SIwertToWertMitEinheit(params[0].toDouble());
                        return new CalcDouble(d);
                    } else {
                        CalcNumerical c = e.SIwertToWertMitEinheit(new CalcComplex(params[0].toComplex()));
                        return c;
                    }
                } else return params[0];
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }


        /**
         * The same as unit, except that the original unit is kept with its prefix. The result is 1
         * in exactly the unit the value was entered with, falling back to the optimal unit of the
         * rechenEinheit.
         */
        public static class OriginUnit extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    if (oE!=null) {
                        CalcErgebnis ret = new CalcDoubleEinheit(1,oE);
                        return ret;
                    } else {
                        CalcErgebnis ret = new CalcDoubleEinheit(1, params[0].rechenEinheit().getOptEinheit());
                        return ret;
                    }
                }
                return new CalcLong(1);
            }
            return toCalcErgebnis(params);
        }//end of optimize
    }

    /**
     * Splits a value into a CalcVector (number, 1 unit), so that number times unit reproduces the
     * value. Unitless numbers give (x, 1 with unit EINS), algebra values are mapped, and
     * non-numeric arguments stay symbolic.
     */
    public static class SplitUnit extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    // A recorded original unit is used exactly as entered. A prefix is chosen for
                    // the value only when the unit comes from getOptEinheit, so a value entered in
                    // a given unit is split in that unit.
                    boolean isOrigin = false;
                    if (oE==null) oE = params[0].rechenEinheit().getOptEinheit();
                    else isOrigin = true;
                    CalcErgebnis ret;
                    if (params[0] instanceof CalcDoubleEinheit) {
                        double d = params[0].toDouble();
                        if (!isOrigin)
                            oE = oE.calcOptimalPrefixEinheit(d);
                        // The number is divided by the unit's calcFaktor, so number times unit
                        // gives the stored value back. For example, with a factor of 1000, a
                        // stored 2500 becomes 2.5.
                        d /= oE.calcFaktor();
                        ret = new CalcVector(new CalcDouble(d), new CalcDoubleEinheit(1.0, oE));
                    } else {
                        // For complex values, the prefix is chosen from the magnitude, and the
                        // whole complex number is then scaled by the reciprocal of the factor, so
                        // the angle is unaffected.
                        Complex c = params[0].toComplex();
                        double d = c.getAbs();
                        if (!isOrigin)
                            oE = oE.calcOptimalPrefixEinheit(d);
                        c = c.mul(1.0/oE.calcFaktor());
                        ret = new CalcVector(new CalcComplex(c), new CalcDoubleEinheit(1.0, oE));
                    }
                    return ret;
                } else if (params[0] instanceof CalcDouble || params[0] instanceof CalcComplex || params[0] instanceof CalcRational || params[0] instanceof CalcLong)
                    return new CalcVector( params[0], new CalcDoubleEinheit(1d, RechenEinheit.EINS));
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like splitunit, but calcOptimalPrefixEinheit is always applied, even when an original unit
     * is recorded. A value entered with one prefix can therefore be split with a different prefix
     * chosen for its size.
     */
    public static class SplitOptUnit extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    if (oE==null) oE = params[0].rechenEinheit().getOptEinheit();
                    CalcErgebnis ret;
                    if (params[0] instanceof CalcDoubleEinheit) {
                        double d = params[0].toDouble();
                        oE = oE.calcOptimalPrefixEinheit(d);
                        d /= oE.calcFaktor();
                        ret = new CalcVector(new CalcDouble(d), new CalcDoubleEinheit(1.0,oE));
                    } else {
                        Complex c = params[0].toComplex();
                        double d = c.getAbs();
                        oE = oE.calcOptimalPrefixEinheit(d);
                        c = c.mul(1.0/oE.calcFaktor());
                        ret = new CalcVector(new CalcComplex(c),new CalcDoubleEinheit(1.0,oE));
                    }
                    return ret;
                } else if (params[0] instanceof CalcDouble || params[0] instanceof CalcComplex || params[0] instanceof CalcRational || params[0] instanceof CalcLong)
                    return new CalcVector( params[0], new CalcDoubleEinheit(1d, RechenEinheit.EINS));
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Keeps the numeric value and its rechenEinheit. Only the unit passed as the third constructor
     * argument is replaced, by the optimal-prefix form of the original or optimal unit. Numbers
     * without a unit are returned as they are.
     */
    public static class UnitOpt extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcDoubleEinheit || params[0] instanceof CalcComplexEinheit) {
                    Einheit oE = params[0].originalEinheit();
                    if (oE==null) oE = params[0].rechenEinheit().getOptEinheit();
                    // The prefix is chosen from the real value, or from the magnitude for a
                    // complex value, so the sign or angle never affects the choice.
                    oE = oE.calcOptimalPrefixEinheit( (params[0] instanceof CalcDoubleEinheit ) ? params[0].toDouble() : params[0].toComplex().getAbs());
                    CalcErgebnis ret = null;
                    if (params[0] instanceof CalcDoubleEinheit)
                        ret = new CalcDoubleEinheit(params[0].toDouble(),params[0].rechenEinheit(),oE);
                    else
                        ret = new CalcComplexEinheit(params[0].toComplex(),params[0].rechenEinheit(),oE);
                    return ret;
                } else return params[0];
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Removes the unit from its argument through entferneEinheit. There is no NUMERIC check: every
     * mode except NONE strips the unit.
     */
    public static class RemoveUnit extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // In mode NONE, nothing is evaluated, and the call is rebuilt over its optimized
            // arguments.
            if (cp.optmode == ZielEinheit.OPTMODE.NONE) return toCalcErgebnis(params);
            // Outside CALCMODE.LOESUNG, an argument for which hasQuestionAnswers(vars) is true
            // stays wrapped in a SymbolFunction of this name around its unit-free form. The call
            // is thus kept in the expression instead of being replaced by its value.
            if (cp.calcmode != CALCMODE.LOESUNG && params[0].hasQuestionAnswers(vars)){
                return new SymbolFunction(getFunctionName(),params[0].entferneEinheit(cp));
            } else {
                CalcErgebnis e = params[0];
                CalcErgebnis result = e.entferneEinheit(cp);
                return result;
            }
        }
    }

    /**
     * Formats the argument's toLong value as a hexadecimal CalcString through
     * CalcLong.toHexString. toEinheit reports STRING, so the result is treated as text rather than
     * a number.
     */
    public static class Hex extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    CalcLong ret = new CalcLong(params[0].toLong());
                    return new CalcString(ret.toHexString());
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

    /**
     * Formats the argument's toLong value as a binary CalcString through CalcLong.toBinaryString.
     * toEinheit reports STRING.
     */
    public static class Bin extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    CalcLong ret = new CalcLong(params[0].toLong());
                    return new CalcString(ret.toBinaryString());
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

    /**
     * Formats the argument's toLong value as an octal CalcString through CalcLong.toOctalString.
     * toEinheit reports STRING.
     */
    public static class Oct extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    CalcLong ret = new CalcLong(params[0].toLong());
                    return new CalcString(ret.toOctalString());
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

    /**
     * Resolves the series argument shared by norm, normup, normdown and isnorm. A numeric vector
     * becomes its sorted absolute values, and a SymbolVariable with one of the listed names
     * selects the matching Werte table. Anything else gives null, and the callers then keep the
     * call symbolic.
     */
    private static double[] getNormReihe(ParseableClass c, CalcErgebnis e) {
        double[] reihe=null;
        // A numeric series that is not a CalcVector throws, so a single number cannot serve as a
        // series.
        if (e instanceof CalcNumerical && e.isNumeric()) {
            if (!(e instanceof CalcVector))
                throw new FormelParserException(c, "Die Normreihe muss als Vektor angegeben werden!");
            CalcVector v = (CalcVector) e;
            reihe = new double[v.getDimension()];
            for (int i = 0; i < v.getDimension(); i++)
                reihe[i] = Math.abs(v.toArray()[i].toDouble());
            // Sorting the absolute values makes the entry order and the signs irrelevant. For
            // example, [-4.7, 1, 2.2] becomes [1, 2.2, 4.7].
            Arrays.sort(reihe);
        } else  if (e instanceof SymbolVariable) {
            SymbolVariable v = (SymbolVariable) e;
            // An unknown variable name matches no case, so reihe stays null and the caller falls
            // back to the symbolic call.
            switch (v.getName()) {
                case "E48":
                    reihe = Werte.E48;
                    break;
                case "E24":
                    reihe = Werte.E24;
                    break;
                case "E12":
                    reihe = Werte.E12;
                    break;
                case "E6":
                    reihe = Werte.E6;
                    break;
                case "E3":
                    reihe = Werte.E3;
                    break;
                case "D2" :
                    reihe = Werte.D2;
                    break;
                case "D3" :
                    reihe = Werte.D3;
                    break;
                case "D4" :
                    reihe = Werte.D4;
                    break;
                case "D10" :
                    reihe = Werte.D10;
                    break;
                case "D20" :
                    reihe = Werte.D20;
                    break;
                case "D40" :
                    reihe = Werte.D40;
                    break;
            }
        }
        return reihe;
    }

    /**
     * Maps the first argument to a value of the series in the second argument through
     * Werte.getWert. The unit is put back only for a CalcPhysical with a non-EINS rechenEinheit.
     * An unresolvable series gives null and keeps the call symbolic.
     */
    public static class NORM extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical && params[0].isNumeric()) {
                    double d;
                    CalcNumerical w = (CalcNumerical) params[0];
                    double[] reihe = getNormReihe(this,params[1]);
                    if (reihe!=null) {
                        d = Werte.getWert(w.toDouble(), reihe);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else return new CalcDouble(d);
                    }
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like norm, but the series value comes from Werte.getAuf. The series resolution, the unit
     * re-attachment and the symbolic fallback are the same.
     */
    public static class NORMup extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical && params[0].isNumeric()) {
                    double d;
                    CalcNumerical w = (CalcNumerical) params[0];
                    double[] reihe = getNormReihe(this,params[1]);
                    if (reihe!=null) {
                        d = Werte.getAuf(w.toDouble(), reihe);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else return new CalcDouble(d);
                    }
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like norm, but the series value comes from Werte.getAbrunden. The series resolution, the
     * unit re-attachment and the symbolic fallback are the same.
     */
    public static class NORMdown extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical && params[0].isNumeric()) {
                    double d;
                    CalcNumerical w = (CalcNumerical) params[0];
                    double[] reihe = getNormReihe(this,params[1]);
                    if (reihe!=null) {
                        d = Werte.getAbrunden(w.toDouble(), reihe);
                        if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                            return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                        else return new CalcDouble(d);
                    }
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Returns a CalcBoolean telling whether the value equals its own Werte.getWert series value
     * within the tolerance of a new default CalcToleranz. Unlike norm, the argument is not checked
     * with isNumeric, and algebra values are not mapped.
     */
    public static class IsNORM extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                double[] reihe = getNormReihe(this, params[1]);
                if (reihe != null) {
                    CalcNumerical w = (CalcNumerical) params[0];
                    double d = w.toDouble();
                    return new CalcBoolean(new CalcToleranz().equals(d, Werte.getWert(d, reihe)));
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }//end of toEinheit
    }
    
    /**
     * A shortcut for norm with the fixed Werte.E12 series, so only one argument is taken. The unit
     * handling is the same as in norm.
     */
    public static class E12 extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    double d;
                    CalcNumerical w = (CalcNumerical) params[0];
                    d = Werte.getWert(w.toDouble(),Werte.E12);
                    if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                        return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                    else
                        return new CalcDouble(d);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    public static class IsE12 extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                CalcNumerical w = (CalcNumerical) params[0];
                double d = w.toDouble();
                return new CalcBoolean(new CalcToleranz().equals(d, Werte.getWert(d, Werte.E12)));
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * A shortcut for normup with the fixed E12 series, passed to Werte.getAuf.
     */
    public static class E12up extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    double d;
                    CalcNumerical w = (CalcNumerical) params[0];
                    d = Werte.getAuf(w.toDouble(),Werte.E12);
                    if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                        return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                    else
                        return new CalcDouble(d);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * A shortcut for normdown with the fixed E12 series, passed to Werte.getAbrunden.
     */
    public static class E12down extends Calculate.CalculateFunctionGE {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (params[0] instanceof CalcNumerical) {
                    double d;
                    CalcNumerical w = (CalcNumerical) params[0];
                    d = Werte.getAbrunden(w.toDouble(),Werte.E12);
                    if (params[0] instanceof CalcPhysical  && !params[0].rechenEinheit().isEins())
                        return new CalcDoubleEinheit(d,params[0].rechenEinheit());
                    else
                        return new CalcDouble(d);
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Evaluates the exponential. Unit-bearing arguments must be unitless, or the call throws, and
     * a unitless CalcDoubleEinheit gives a plain CalcDouble. In symbolic mode, integer and
     * rational exponents are kept exact instead of being turned into doubles.
     */
    public static class Exp extends Calculate.CalculateFunctionTrig {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                CalcNumerical x1 = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (x1 instanceof CalcLong && cp.symbolicMode) {
                    return toCalcErgebnis(params);
                } else if (x1 instanceof CalcRational && cp.symbolicMode) {
                    // exp(z/n) is rewritten as the n-th root of exp(z) when showpotenz is AUTO or
                    // SQRT. For example, exp(3/2) becomes SymbolWurzel(exp(3), 2). Other
                    // showpotenz settings keep exp(3/2) as a call.
                    if (cp.showpotenz==SHOWPOTENZ.AUTO || cp.showpotenz==SHOWPOTENZ.SQRT)
                        return new SymbolWurzel(cp,toCalcErgebnis(new CalcLong(((CalcRational)x1).getZ())) ,new CalcLong(((CalcRational)x1).getN()));
                    else return toCalcErgebnis(params);
                } else if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) {
                    return new CalcDouble(Math.exp(x1.toDouble()));
                } else if (x1 instanceof CalcComplex) {
                    return new CalcComplex(x1.toComplex().exp());
                } else if ( x1 instanceof CalcDoubleEinheit)  {
                    if (!x1.isEinheitenlos())
                        throw new FormelParserException(this, "Exponentialfunktion funktioniert nur mit einheitenlosen Werten");
                    return new CalcDouble(Math.exp(x1.toDouble()));
                } else if (x1 instanceof CalcComplexEinheit) {
                    if (!x1.isEinheitenlos())
                        throw new FormelParserException(this, "Exponentialfunktion funktioniert nur mit einheitenlosen Werten");
                    return new CalcComplex(x1.toComplex().exp());
                }
            }
            // A non-numeric argument in SYMBOLIC mode or above becomes the power e^x, with Math.E
            // as a CalcDouble base. Lower modes keep the call form.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
                return CalcErgebnis.newSymbolPotenz(cp, new CalcDouble(Math.E),params[0]);
            }
            return toCalcErgebnis(params);
        }
    }

    public static class Ln extends Calculate.CalculateFunctionTrig {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                CalcNumerical x1 = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) {
                    // Math.log returns NaN for a negative input, and only then does the complex
                    // logarithm take over. Math.log(0) is -Infinity, not NaN, so it stays a
                    // CalcDouble.
                    double result = Math.log(x1.toDouble());
                    if (!Double.isNaN(result))
                        return new CalcDouble(result);
                    else
                        return new CalcComplex(x1.toComplex().ln());
                } else if (x1 instanceof CalcComplex) {
                    return new CalcComplex(x1.toComplex().ln());
                } else if ( x1 instanceof CalcDoubleEinheit)  {
                    if (!x1.isEinheitenlos())
                        throw new FormelParserException(this, "ln funktioniert nur mit einheitenlosen Werten");
                    double result = Math.log(x1.toDouble());
                    if (!Double.isNaN(result))
                        return new CalcDouble(result);
                    else
                        return new CalcComplex(x1.toComplex().ln());
                }  else if (x1 instanceof CalcComplexEinheit) {
                    if (!x1.isEinheitenlos())
                        throw new FormelParserException(this, "ln funktioniert nur mit einheitenlosen Werten");
                    return new CalcComplex(x1.toComplex().ln());
                }
            }
            // A symbolic constant named e gives CalcLong 1. Other symbolic arguments keep the
            // call.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof SymbolKonstante){
                if (((SymbolKonstante) params[0]).getName().equals("e"))
                    return new CalcLong(1);
            }

            return toCalcErgebnis(params);
        }
    }

    /**
     * The base-10 counterpart of ln, using Math.log10. NaN from a negative real input switches to
     * Complex.log, log10(0) stays the CalcDouble -Infinity, and unit-bearing arguments must be
     * unitless.
     */
    public static class Log10 extends Calculate.CalculateFunctionTrig {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                CalcNumerical x1 = (CalcNumerical) params[0];
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map( getFunctionName());
                    A = A.optimize(vars,cp);
                    return A;
                } else if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) {
                    double result = Math.log10(x1.toDouble());
                    if (!Double.isNaN(result))
                        return new CalcDouble(result);
                    else
                        return new CalcComplex(x1.toComplex().log());
                } else if (x1 instanceof CalcComplex) {
                    return new CalcComplex(x1.toComplex().log());
                } else if ( x1 instanceof CalcDoubleEinheit)  {
                    if (!x1.isEinheitenlos())
                        throw new FormelParserException(this, "log funktioniert nur mit einheitenlosen Werten");
                    double result = Math.log10(x1.toDouble());
                    if (!Double.isNaN(result))
                        return new CalcDouble(result);
                    else
                        return new CalcComplex(x1.toComplex().log());
                }  else if (x1 instanceof CalcComplexEinheit) {
                    if (!x1.isEinheitenlos())
                        throw new FormelParserException(this, "log funktioniert nur mit einheitenlosen Werten");
                    return new CalcComplex(x1.toComplex().log());
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Passes every argument through toLong into CalcLong.kgV and returns a CalcLong. A single
     * non-numeric argument clears num, and the whole call then stays symbolic.
     */
    public static class KGV extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length < 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean num = true;
                long[] e = new long[params.length];
                for (int i=0;i<params.length;i++){
                    if (params[i] instanceof CalcNumerical) e[i] = (params[i].toLong());
                    else num = false;
                }
                if (num) {
                    return new CalcLong(CalcLong.kgV(e));
                }
            }
            return toCalcErgebnis(params);
        } //end of optimize
    }

    /**
     * Works like kgv but passes the toLong values to CalcLong.ggT. Numbers are converted with
     * toLong, and any non-numeric argument keeps the whole call symbolic.
     */
    public static class GGT extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length < 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean num = true;
                long[] e = new long[params.length];
                for (int i=0;i<params.length;i++){
                    if (params[i] instanceof CalcNumerical) e[i] = (params[i].toLong());
                    else num = false;
                }
                if (num) {
                    return new CalcLong(CalcLong.ggT(e));
                }
            }
            return toCalcErgebnis(params);
        } //end of optimize
    }

    /**
     * Returns a CalcBoolean from CalcLong.isPrim. Only a CalcLong is accepted: any other number
     * throws, while a non-numeric argument stays symbolic.
     */
    public static class IsPrim extends CalculateFunction {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcLong) {
                    CalcLong x1 = (CalcLong) params[0];
                    return new CalcBoolean((x1.isPrim()));
                }
                throw new FormelParserException(this,"Nur Ganzzahlen k\u00f6nnen in ihre Primfaktoren zerlegt werden!!");
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }

    }

    /**
     * Returns the result of CalcLong.prims unchanged. Only a CalcLong is accepted: other numbers
     * throw, and non-numeric arguments stay symbolic.
     */
    public static class Prims extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcLong) {
                    CalcLong x1 = (CalcLong) params[0];
                    return x1.prims();
                }
                throw new FormelParserException(this,"Nur Ganzzahlen k\u00f6nnen in ihre Primfaktoren zerlegt werden!!");
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }

    }

    /**
     * Splits a number into a mixed fraction, as a CalcVector (whole, numerator, denominator), with
     * a positive denominator. The sign is carried by both the whole part and the numerator.
     * Accepts defracmix(x), defracmix(z,n) or defracmix(w,z,n), and n=0 makes the long division
     * throw ArithmeticException.
     */
    public static class DeFracMix extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length == 1) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                    double d;
                    long vz = 1,w,z,n;
                    CalcRational r;
                    if (params[0] instanceof CalcDouble || params[0] instanceof CalcDoubleEinheit) {
                        d = params[0].toDouble();
                        // The sign is split off first, so the whole part is the truncation of the
                        // absolute value. For example, -2.75 gives vz=-1, w=2 and a fractional
                        // part of 0.75.
                        vz = d < 0 ? -1 : 1;
                        d = d < 0 ? -d : d;
                        w = (long) d;
                        d -= w;
                        // The fractional part becomes a rational through CalcRational(double). If
                        // that is 3/4, -2.75 yields (-2, -3, 4).
                        r = new CalcRational(d);
                        z = r.getZ();
                        n = r.getN();
                        if (n < 0) {
                            z = -z;
                            n = -n;
                        }
                        return new CalcVector(new CalcLong(vz * w), new CalcLong(vz * z), new CalcLong(n));
                    } else if (params[0] instanceof CalcLong) {
                        // An integer is returned as the mixed number (x, 0, 1).
                        return new CalcVector(params[0], new CalcLong(0), new CalcLong(1));
                    } else if (params[0] instanceof CalcRational) {
                        r = (CalcRational) params[0];
                        z = r.getZ();
                        n = r.getN();
                        if (n < 0) {
                            z = -z;
                            n = -n;
                        }
                        vz = 1;
                        // The sign is moved onto vz, so that the division and remainder work on
                        // non-negative values. For example, -7/3 gives z=7, n=3, and the result is
                        // (-2, -1, 3).
                        if (z<0) {vz=-1; z=-z;}
                        return new CalcVector(new CalcLong(vz*(z / n)), new CalcLong(vz*(z % n)), new CalcLong(n));
                    }
                    throw new FormelParserException(this, "Nur Ganzzahlen k\u00f6nnen zerlegt werden!!");
                }
            } else if (params.length==2) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcLong &&
                        params[1] instanceof CalcLong) {
                    long vz=1, z = params[0].toLong(), n = params[1].toLong();
                    // A negative denominator is moved onto the numerator first. For example, (7,
                    // -3) is treated as -7/3 and gives (-2, -1, 3).
                    if (n<0) {n = -n; z = -z;}
                    if (z<0) {
                        vz=-1;
                        z = -z;
                    }
                    return new CalcVector(new CalcLong(vz*(z / n)), new CalcLong(vz*(z % n)), new CalcLong(n));
                }
            } else if (params.length==3) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcLong &&
                        params[1] instanceof CalcLong && params[2] instanceof CalcLong) {
                    long vz=1,w = params[0].toLong(), z = params[1].toLong(), n;
                    n = params[2].toLong();
                    // The whole part is folded into the numerator before normalizing, so improper
                    // input is corrected. For example, (1, 5, 3) gives z=8 and the result (2, 2,
                    // 3).
                    z += w*n;
                    if (n<0) {n = -n; z = -z;}
                    if (z < 0) {
                        vz = -1;
                        z = -z;
                    }
                    return new CalcVector(new CalcLong(vz * (z / n)), new CalcLong(vz * (z % n)), new CalcLong(n));
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;

        }

    }

    /**
     * Returns a fraction as a CalcVector (numerator, denominator). Doubles go through
     * CalcRational(double), and rationals have the sign moved onto the numerator. Two CalcLong
     * arguments are returned unchanged as a vector, without normalizing.
     */
    public static class DeFrac extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length == 1) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                    double d;
                    long z,n;
                    CalcRational r;
                    if (params[0] instanceof CalcDouble || params[0] instanceof CalcDoubleEinheit) {
                        d = params[0].toDouble();
                        r = new CalcRational(d);
                        z = r.getZ();
                        n = r.getN();
                        // Keeps the denominator positive, so a negative value shows its sign in
                        // the numerator only.
                        if (n < 0) {
                            z = -z;
                            n = -n;
                        }
                        return new CalcVector(new CalcLong(z), new CalcLong( n));
                    } else if (params[0] instanceof CalcLong) {
                        // An integer yields the pair (x, 1).
                        return new CalcVector(params[0], new CalcLong(1));
                    } else if (params[0] instanceof CalcRational) {
                        r = (CalcRational) params[0];
                        z = r.getZ();
                        n = r.getN();
                        if (n < 0) {
                            z = -z;
                            n = -n;
                        }
                        return new CalcVector(new CalcLong(z), new CalcLong(n));
                    }
                    throw new FormelParserException(this, "Nur Ganzzahlen k\u00f6nnen zerlegt werden!!");
                }
            } else if (params.length==2) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcLong &&
                        params[1] instanceof CalcLong) {
                    return new CalcVector(params[0],params[1]);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;

        }

    }

    /**
     * Builds a CalcRational from a number, from a fraction vector, or from two or three integers.
     * It is the inverse of defrac and defracmix: (z, n) gives z/n, and (g, z, n) gives (g*n+z)/n.
     * For example, (2, 1, 3) gives 7/3 and (-2, -1, 3) gives -7/3.
     */
    public static class Frac extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // This first branch has no optmode check. A real scalar that is not an algebra value
            // is converted immediately, CalcLong and CalcRational are returned as they are, and
            // other reals go through CalcRational(double).
            if (params.length == 1 && params[0] instanceof CalcNumerical && params[0].isDouble() && !(params[0] instanceof CalcNumericAlgebra)) {
                double d;
                if (params[0] instanceof CalcLong) return params[0];
                else if (params[0] instanceof CalcRational) return params[0];
                d = params[0].toDouble();
                CalcRational r = new CalcRational(d);
                return r;
            } else if (params.length == 1) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                    if (params[0].isNumeric()) {
                        // Numeric scalars that failed the first test, such as complex values, are
                        // returned unchanged. Among algebra values, only a CalcVector is accepted.
                        if (!(params[0] instanceof CalcNumericAlgebra)) {
                            return params[0];
                        } else if (params[0] instanceof CalcVector) {
                            CalcVector v1 = (CalcVector) params[0];
                            long z, n;
                            // A vector of two or three CalcLong entries is read like the argument
                            // lists below, so frac(defrac(x)) and frac(defracmix(x)) rebuild a
                            // rational.
                            if (v1.getDimension() == 2 && v1.get(0) instanceof CalcLong && v1.get(1) instanceof CalcLong) {
                                z = v1.get(0).toLong();
                                n = v1.get(1).toLong();
                                return new CalcRational(z, n);
                            } else if (v1.getDimension() == 3 && v1.get(0) instanceof CalcLong && v1.get(1) instanceof CalcLong && v1.get(2) instanceof CalcLong) {
                                long g = v1.get(0).toLong();
                                z = v1.get(1).toLong();
                                n = v1.get(2).toLong();
                                return new CalcRational(g * n + z, n);
                            }
                            throw new FormelParserException(this, "frac ist nur mit Mengen mit 2 und 3 ganzzahligen Elementen zul\u00e4ssig!");
                        }
                        throw new FormelParserException(this, "frac ist nur mit Mengen zul\u00e4ssig!");
                    }
                }
            }  else if (params.length==2 && params[0].isNumeric() && params[1].isNumeric()) {
                if (params[0] instanceof CalcLong && params[1] instanceof CalcLong) {
                    long z = params[0].toLong(), n = params[1].toLong();
                    // The new rational is optimized in NUMERIC mode or above, and returned without
                    // that step in lower modes.
                    CalcErgebnis ret = new CalcRational(z, n);
                    if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))
                        ret = ret.optimize(vars,cp);
                    return ret;
                } else
                    throw new FormelParserException(this, "frac ist nur mit 2 und 3 ganzzahligen Elementen zul\u00e4ssig!");
            } else if (params.length==3 && params[0].isNumeric() && params[1].isNumeric()&& params[2].isNumeric()) {
                if (params[0] instanceof CalcLong && params[1] instanceof CalcLong && params[2] instanceof CalcLong) {
                    long g = params[0].toLong(), z = params[1].toLong(), n = params[2].toLong();
                    CalcErgebnis ret = new CalcRational(g*n+z, n);
                    if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))
                        ret = ret.optimize(vars,cp);
                    return ret;
                } else
                    throw new FormelParserException(this, "frac ist nur mit 2 und 3 ganzzahligen Elementen zul\u00e4ssig!");
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }


    }

    /**
     * Converts an angle into a mixed degree form through Winkel.degMix. A CalcString argument is
     * parsed from its unquoted text, and a unitless number is converted from its double value.
     * Unit-bearing numbers stay symbolic.
     */
    public static class DegMix extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcString) {
                    String s = ((CalcString) params[0]).toStringUnquoted();
                    return Winkel.degMix(s);
                } else if (params[0].isEinheitenlos()) {
                    return Winkel.degMix(params[0].toDouble());
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Produces the text form of a mixed degree value through Winkel.degString. A CalcVector is
     * formatted directly, and a unitless number is first split with Winkel.degMix and then
     * formatted.
     */
    public static class DegString extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcVector) {
                    return new CalcString(Winkel.degString((CalcVector)params[0]));
                } else if (params[0].isEinheitenlos()) {
                    CalcVector v = Winkel.degMix(params[0].toDouble());
                    return new CalcString(Winkel.degString(v));
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

    /**
     * Converts a mixed degree value back into a single value through Winkel.deg. A CalcVector is
     * used directly, and a CalcString is first parsed with Winkel.degMix, so the text form
     * produced by degstring is also accepted.
     */
    public static class Deg extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcVector) {
                    return Winkel.deg((CalcVector) params[0]);
                } else if (params[0] instanceof CalcString) {
                    String s = ((CalcString) params[0]).toStringUnquoted();
                    CalcVector v = Winkel.degMix(s);
                    return Winkel.deg(v);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }

}
