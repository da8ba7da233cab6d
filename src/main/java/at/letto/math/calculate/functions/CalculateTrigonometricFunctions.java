/*
 * Nested function classes for a formula evaluator that compute trigonometric and hyperbolic
 * functions, their reciprocals and their inverses, plus atan2, pi, a quadrant classifier, angle
 * normalization and two time functions of complex phasors. Every optimize() first optimizes its
 * arguments with getArgumentsOptimized and checks their count. Only when cp.optmode is at least
 * NUMERIC does it compute a value, choosing the calculation by the runtime type of the argument.
 * Vectors and matrices are mapped element by element through the function's own name. Other
 * arguments, or lower modes, fall back to toCalcErgebnis(params). Atan2, Pi, Quadrant and ArgNorm
 * also override toEinheit to check the units of their arguments and report the unit of the result.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;

/**
 * Trigonometrische und hyperbolische Funktionen sowie deren Umkehrfunktionen.
 */
public class CalculateTrigonometricFunctions {

    /**
     * Accepts one to three arguments U, f, t. When f or t is omitted, a SymbolVariable named "f"
     * or "t" is optimized against vars in its place, so those names are taken from the caller's
     * variables.
     */
    public static class CSin extends Calculate.CalculateFunctionE1 {       // Zeitfunktion eines Effektivwert-Zeigers: csin(U,f,t)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // All arguments are optimized before the count is checked, so a wrong count is only
            // reported after each argument has been evaluated.
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1 || params.length > 3) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // Below NUMERIC optmode nothing is expanded, and the optimized arguments go back
            // through toCalcErgebnis unchanged.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcErgebnis U = params[0];
                CalcErgebnis f = (params.length > 1) ? params[1] : new SymbolVariable("f").optimize(vars, cp);
                CalcErgebnis t = (params.length > 2) ? params[2] : new SymbolVariable("t").optimize(vars, cp);
                // u = sqrt(2) * cabs(U) * sin(2*pi*f*t + carg(U))
                CalcErgebnis ret = CalcErgebnis.newSymbolProdukt(cp, new CalcLong(2), new SymbolKonstante("pi"), f, t);
                // The product 2·pi·f·t is built first and carg(U) is added to it as the phase. For
                // example, f = 50 and t = 0.005 give 2·π·50·0.005 = π/2, and with carg(U) = 0 the
                // sine argument stays π/2.
                ret = ret.plus(cp, new SymbolFunction("carg", U).optimize(vars, cp));
                // sin, carg and cabs are built as SymbolFunction nodes and optimized at once. With
                // numeric inputs they reduce to numbers, and with symbolic inputs they remain
                // function terms inside the product.
                ret = new SymbolFunction("sin", ret).optimize(vars, cp);
                // The sqrt(2) factor scales the magnitude of U up to the peak amplitude.
                // Continuing the example with cabs(U) = 10 and sin(π/2) = 1, the result is about
                // 1.4142·10 = 14.142.
                ret = CalcErgebnis.newSymbolProdukt(cp, new CalcDouble(Math.sqrt(2.0)), new SymbolFunction("cabs", U).optimize(vars, cp), ret);
                return ret;
            } else

                return toCalcErgebnis(params);

        }
    }

    /**
     * Takes the same arguments and defaults as CSin, but uses the magnitude of U directly as
     * amplitude, without the sqrt(2) factor.
     */
    public static class CSSin extends Calculate.CalculateFunctionE1 {       // Zeitfunktion eines Scheitelwert-Zeigers: cssin(U,f,t)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length < 1 || params.length > 3) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // Apart from the missing sqrt(2) factor, the mode gate and the argument order match
            // CSin, so both classes build the same sine term for the same U, f and t.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcErgebnis U = params[0];
                CalcErgebnis f = (params.length > 1) ? params[1] : new SymbolVariable("f").optimize(vars, cp);
                CalcErgebnis t = (params.length > 2) ? params[2] : new SymbolVariable("t").optimize(vars, cp);
                // u = cabs(U) * sin(2*pi*f*t + carg(U))
                CalcErgebnis ret = CalcErgebnis.newSymbolProdukt(cp, new CalcLong(2), new SymbolKonstante("pi"), f, t);
                ret = ret.plus(cp, new SymbolFunction("carg", U).optimize(vars, cp));
                ret = new SymbolFunction("sin", ret).optimize(vars, cp);
                // Only two factors here: with the inputs from the CSin example (cabs(U) = 10,
                // carg(U) = 0, f = 50, t = 0.005) the result is 10 rather than 14.142.
                ret = CalcErgebnis.newSymbolProdukt(cp, new SymbolFunction("cabs", U).optimize(vars, cp), ret);
                return ret;
            } else

                return toCalcErgebnis(params);

        }
    }
    /**
     * This optimize flow is repeated by the other single-argument trigonometric and hyperbolic
     * classes: optimize the arguments, require exactly one, evaluate only from NUMERIC optmode on,
     * then dispatch on the argument's runtime type.
     */
    public static class Sin extends Calculate.CalculateFunctionTrig {       // sin/cos(x): x in rad
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // CalcNumericAlgebra (vectors, matrices) is checked before CalcNumerical. map with
                // getFunctionName() builds the elementwise application, and the result is
                // optimized again with the parameters returned by cp.setRekursiv(false).
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.sin(x1.toDouble()));
                    // Complex arguments are evaluated by Complex.sin and wrapped back into
                    // CalcComplex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().sin());

                    // A CalcDoubleEinheit is only accepted when hatEinheit() is false. It then
                    // stays a CalcDoubleEinheit, built from the double value alone.
                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sin:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.sin(x1.toDouble()));
                    }
                    // A CalcComplexEinheit without a unit is returned as a plain CalcComplex, not
                    // as CalcComplexEinheit.
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sin:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().sin());
                    }
                }

            }
            // Reached in modes below NUMERIC, for arguments that are neither CalcNumericAlgebra
            // nor CalcNumerical, and for CalcNumerical subtypes not matched above.
            return toCalcErgebnis(params);
        }
    }
    /**
     * Follows the flow of Sin, but every numeric branch takes the reciprocal of the sine.
     */
    public static class Csc extends Calculate.CalculateFunctionTrig {       // csc(x) = 1/sin(x): x in rad
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // 1/Math.sin is double division, so csc(0) gives CalcDouble(Infinity) instead
                    // of throwing; csc(π/2) gives 1.0.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(1/Math.sin(x1.toDouble()));
                    // The complex case computes the sine first and then inverts it with inv(),
                    // mirroring the real reciprocal.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().sin().inv());

                    // Same rule as in Sin: the value is only accepted while hatEinheit() is false,
                    // and the type CalcDoubleEinheit is kept for the reciprocal.
                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sin:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(1/Math.sin(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        // A unit-free CalcComplexEinheit becomes a plain CalcComplex holding
                        // 1/sin.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "csc:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().sin().inv());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    public static class Cos extends Calculate.CalculateFunctionTrig {       // sin/cos/tan/cot(x): x in rad
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // Vector and matrix arguments are mapped elementwise exactly as in Sin.
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    // For example, cos(0) gives CalcDouble(1.0), and a CalcLong 2 gives cos(2.0) ≈
                    // -0.4161 as a double.
                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.cos(x1.toDouble()));
                    // Complex arguments use Complex.cos.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().cos());

                    // hatEinheit() must be false here; otherwise a FormelParserException naming
                    // the argument is thrown.
                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "cos:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.cos(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        // As with the double case, a unit-bearing complex argument is rejected
                        // before cos is computed.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "cos:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().cos());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Follows the flow of Cos, with the reciprocal taken in every numeric branch.
     */
    public static class Sec extends Calculate.CalculateFunctionTrig {       // sec(x) = 1/cos(x): x in rad
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    // sec(0) = 1/cos(0) = 1.0. Near π/2 the result is very large but finite,
                    // because Math.cos(Math.PI/2) is about 6.1e-17 rather than exactly zero.
                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble)  return new CalcDouble(1/Math.cos(x1.toDouble()));
                    // Complex arguments compute cos first, then invert the result with inv().
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().cos().inv());
                    if (x1 instanceof CalcDoubleEinheit) {
                        // The double case with no unit keeps the type CalcDoubleEinheit and holds
                        // 1/cos.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sin:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(1/Math.cos(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "csc:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().cos().inv());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Follows the flow of Sin, using the tangent.
     */
    public static class Tan extends Calculate.CalculateFunctionTrig {       // sin/cos/tan/cot(x): x in rad
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    // Real inputs use Math.tan, so tan(CalcDouble π/4) ≈ 1.0, and tan(0) = 0.0.
                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.tan(x1.toDouble()));
                    // Complex arguments use Complex.tan.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().tan());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // An argument for which hatEinheit() is true is rejected.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "tan:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.tan(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "tan:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().tan());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Follows the flow of Sin, but the real values come from the static helper Complex.cot rather
     * than from Math.
     */
    public static class Cot extends Calculate.CalculateFunctionTrig {       // sin/cos/tan/cot(x): x in rad
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.cot(x1.toDouble()));
                    // Complex arguments use the instance method cot() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().cot());

                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "cot:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.cot(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "cot:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().cot());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    //------------ inverse trigonometrische Funktionen
    public static class Asin extends Calculate.CalculateFunctionTrigInv {   // asin
        /**
         * Inverse sine, following the single-argument flow of Sin.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // Math.asin returns NaN for real arguments outside [-1, 1], for example
                    // asin(2). A real argument never switches to the complex branch, so only
                    // complex arguments get a complex result.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.asin(x1.toDouble()));
                    // Complex arguments use Complex.asin and are not restricted to [-1, 1].
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().asin());

                    // A unit-free CalcDoubleEinheit keeps its type, with the same NaN behaviour
                    // outside [-1, 1] as the plain real case.
                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asin:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.asin(x1.toDouble()));
                    }
                    // A unit-free CalcComplexEinheit is converted with toComplex and returned as a
                    // plain CalcComplex.
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asin:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().asin());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse cosecant, computed as the arcsine of the reciprocal.
     */
    public static class Acsc extends Calculate.CalculateFunctionTrigInv {   // acsc = asin(1/x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // The reciprocal is taken before asin. acsc(2) = asin(0.5) ≈ 0.5236 (π/6),
                    // while acsc(0) becomes asin(Infinity), which is NaN.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.asin(1.0 / x1.toDouble()));
                    // Complex arguments are inverted with inv() first and then passed to asin.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().inv().asin());

                    // The unit-free double case uses the same 1.0/x then asin order and keeps the
                    // type CalcDoubleEinheit.
                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acsc:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.asin(1.0/x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acsc:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().inv().asin());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse cosine, following the flow of Asin.
     */
    public static class Acos extends Calculate.CalculateFunctionTrigInv {   // acos
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // For example, acos(0.5) ≈ 1.0472 (π/3). Real arguments outside [-1, 1] give
                    // NaN from Math.acos.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.acos(x1.toDouble()));
                    // Complex arguments use Complex.acos.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().acos());

                    // A CalcDoubleEinheit is accepted only when hatEinheit() is false.
                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acos:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.acos(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acos:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().acos());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse secant, computed as the arccosine of the reciprocal.
     */
    public static class Asec extends Calculate.CalculateFunctionTrigInv {   // asec = acos(1/x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // For example, asec(2) = acos(0.5) ≈ 1.0472, while asec(0.5) = acos(2) is NaN,
                    // because only |x| ≥ 1 gives a reciprocal inside [-1, 1].
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.acos(1.0 / x1.toDouble()));
                    // The complex path applies inv() first, then acos, in the same order as the
                    // real path.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().inv().acos());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // The unit-free double case keeps the type CalcDoubleEinheit around
                        // acos(1/x).
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acsc:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.acos(1.0/x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acsc:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().inv().acos());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse tangent, following the flow of Asin.
     */
    public static class Atan extends Calculate.CalculateFunctionTrigInv {   // atan
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // Math.atan accepts every real value and returns a value in [-π/2, π/2];
                    // atan(1) ≈ 0.7854.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.atan(x1.toDouble()));
                    // Complex arguments use Complex.atan.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().atan());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A CalcDoubleEinheit for which hatEinheit() is true is rejected.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "atan:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.atan(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "atan:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().atan());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse cotangent, with real values delegated to the static helper Complex.acot.
     */
    public static class Acot extends Calculate.CalculateFunctionTrigInv {   // acot
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.acot(x1.toDouble()));
                    // Complex arguments use the instance method acot() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().acot());

                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acot:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.acot(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acot:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().acot());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * The arguments come in the order y, then x, as in Math.atan2. It extends CalculateFunction
     * directly, not the trigonometric base classes, and defines its own toEinheit.
     */
    public static class Atan2 extends CalculateFunction {   // Atan2(y,x) = angle(Complex(x,y))
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            // Exactly two arguments are required.
            if (params.length != 2) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // Only the first argument is checked for CalcNumericAlgebra; a vector or matrix
                // there throws at once.
                if (params[0] instanceof CalcNumericAlgebra) {
                    throw new FormelParserException(this, "atan2 von Vektoren und Matrizen ist nicht definiert!");
                } else if (params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                    CalcNumerical y = (CalcNumerical) params[0];
                    CalcNumerical x = (CalcNumerical) params[1];
                    // y = 0 is tested before x = 0, so atan2(0, 0) arrives here and returns 0.0,
                    // because x is not negative. Neither zero branch compares the units of the two
                    // arguments.
                    if (y.isNull()) {
                        if (x.isNegativ()) {
                            // When y = 0 and x is negative, for example atan2(0, -3), the angle is
                            // pi. In symbolicMode it is kept as the constant, otherwise it is
                            // returned as Math.PI.
                            if (cp.symbolicMode) {
                                CalcErgebnis ret = new SymbolKonstante("pi");
                                return ret;
                            } else
                                return new CalcDouble(Math.PI);
                        } else
                            return new CalcDouble(0.0);
                    } else if (x.isNull()) {
                        // On the vertical axis the angle is ±pi/2. In symbolicMode pi is divided
                        // by 2, negated for negative y, and then optimized; otherwise atan2(-2, 0)
                        // gives -1.5708 as a double.
                        if (cp.symbolicMode) {
                            CalcErgebnis ret = new SymbolKonstante("pi");
                            ret = ret.div(cp, new CalcLong(2));
                            if (y.isNegativ()) ret = ret.neg(cp);
                            return ret.optimize(cp);
                        } else
                            return new CalcDouble(Math.PI / 2 * (y.isNegativ() ? (-1) : 1));
                    } else if (y.rechenEinheit().equals(x.rechenEinheit())) {
                        // The general case requires an identical rechenEinheit on y and x, so the
                        // units cancel in the ratio; atan2(1, 1) gives π/4 ≈ 0.7854. Different
                        // units throw a RuntimeException rather than a FormelParserException.
                        return new CalcDouble(Math.atan2(y.toDouble(), x.toDouble()));
                    } else throw new RuntimeException("atan2:" + y + " und " + x + " müssen gleiche Einheit haben!");
                }

            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String,RechenEinheit> vars, CalcParams cp) throws java.lang.RuntimeException {
            // The unit check runs on the raw arguments and requires exactly two of them.
            if (arguments.size() != 2)
                throw new RuntimeException("Trigonometrische Funktionen müssen genau einen Parameter haben!");
            // Both arguments are cast to CalcCalcable to get their units, so an argument of any
            // other kind causes a ClassCastException.
            RechenEinheit e1 = ((CalcCalcable) arguments.get(0)).toEinheit(vars,cp);
            RechenEinheit e2 = ((CalcCalcable) arguments.get(1)).toEinheit(vars,cp);
            // Any common unit is accepted, as long as both are equal. The result is always
            // RechenEinheit.WINKEL, whatever that shared unit is.
            if (!e1.equals(e2))
                throw new RuntimeException("Einheitenfehler");
            return RechenEinheit.WINKEL;
        }
    }

    //------------ Pi Konstante
    public static class Pi extends CalculateFunction {       // pi(): numerisch oder symbolisch
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The argument list is still optimized, although any argument at all makes the call
            // fail.
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 0) throw new FormelParserException(this, "pi() hat keine Parameter!");
            // A number is produced only in NUMERIC mode with symbolicMode off. symbolicMode keeps
            // pi as a SymbolKonstante even when numeric evaluation is on.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && !cp.symbolicMode) {
                return new CalcDouble(Math.PI);
            } else
                return new SymbolKonstante("pi");

        }
        @Override
        public RechenEinheit toEinheit(HashMap<String,RechenEinheit> vars, CalcParams cp) throws java.lang.RuntimeException {
            // pi is treated as a plain number without a unit for unit checks.
            return RechenEinheit.EINS;
        }
    }

    /**
     * Hyperbolic sine, following the flow of Sin.
     */
    public static class Sinh extends Calculate.CalculateFunctionTrig {       // sinh(x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // Math.sinh on the double value: sinh(1) ≈ 1.1752, and large arguments such as
                    // 1000 overflow to Infinity.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.sinh(x1.toDouble()));
                    // Complex arguments use Complex.sinh.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().sinh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A CalcDoubleEinheit is accepted only when hatEinheit() is false.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.sinh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().sinh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Hyperbolic cosecant, computed as the reciprocal of sinh in every numeric branch.
     */
    public static class Csch extends Calculate.CalculateFunctionTrig {       // csch(x) = 1/sinh(x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // Double division again: csch(0) = 1/0.0 = Infinity, and csch(1) ≈ 0.8509.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(1/Math.sinh(x1.toDouble()));
                    // Complex arguments compute sinh and then invert it with inv().
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().sinh().inv());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // The unit-free double case keeps the type CalcDoubleEinheit and holds
                        // 1/sinh.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(1/Math.sinh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().sinh().inv());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Hyperbolic cosine, following the flow of Sin.
     */
    public static class Cosh extends Calculate.CalculateFunctionTrig {       // cosh(x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    // For real input the result is at least 1: cosh(0) = 1.0 and cosh(1) ≈ 1.5431.
                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.cosh(x1.toDouble()));
                    // Complex arguments use Complex.cosh.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().cosh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A CalcDoubleEinheit for which hatEinheit() is true raises a
                        // FormelParserException.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "cosh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.cosh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "coh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().cosh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Hyperbolic secant, computed as the reciprocal of cosh.
     */
    public static class Sech extends Calculate.CalculateFunctionTrig {       // sech(x) = 1/cosh(x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // Real results lie in [0, 1]: sech(0) = 1.0, and for large |x| cosh overflows
                    // to Infinity, so the result becomes 0.0.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(1/Math.cosh(x1.toDouble()));
                    // Complex arguments compute cosh and then invert it with inv().
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().cosh().inv());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // The unit-free double case keeps the type CalcDoubleEinheit.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sech:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(1/Math.cosh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "sech:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().cosh().inv());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Hyperbolic tangent, following the flow of Sin.
     */
    public static class Tanh extends Calculate.CalculateFunctionTrig {       // tanh(x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    // Math.tanh keeps real results within [-1, 1]; tanh(1) ≈ 0.7616, and tanh(0) =
                    // 0.0.
                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Math.tanh(x1.toDouble()));
                    // Complex arguments use Complex.tanh.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().tanh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A CalcDoubleEinheit is accepted only when hatEinheit() is false.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "tanh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Math.tanh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "tanh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().tanh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Hyperbolic cotangent, with real values delegated to the static helper Complex.coth.
     */
    public static class Coth extends Calculate.CalculateFunctionTrig {       //  coth(x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // prevent num/rational instead of double
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.coth(x1.toDouble()));
                    // Complex arguments use the instance method coth() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().coth());

                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "coth:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.coth(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "coth:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().coth());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    //------------ inverse hyperbolische Funktionen
    public static class Asinh extends Calculate.CalculateFunctionTrigInv {   // asinh
        /**
         * Inverse hyperbolic sine, following the single-argument flow.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // java.lang.Math has no inverse hyperbolic functions, so real values use the
                    // static helper Complex.asinh(double).
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.asinh(x1.toDouble()));
                    // Complex arguments use the instance method asinh() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().asinh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A CalcDoubleEinheit is accepted only when hatEinheit() is false, and it
                        // keeps that type.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.asinh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().asinh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse hyperbolic cosecant, computed as asinh of the reciprocal.
     */
    public static class Acsch extends Calculate.CalculateFunctionTrigInv {   // acsch = asinh(1/x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // The reciprocal is taken first: acsch(2) = asinh(0.5), and an argument of 0
                    // passes 1.0/0.0 = Infinity on to the helper.
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.asinh(1.0 / x1.toDouble()));
                    // Complex arguments are inverted with inv() before asinh, in the same order as
                    // the real path.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().inv().asinh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A unit-free CalcDoubleEinheit keeps its type around asinh(1/x).
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.asinh(1.0/x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asinh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().inv().asinh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse hyperbolic cosine, with real values delegated to the static helper Complex.acosh.
     */
    public static class Acosh extends Calculate.CalculateFunctionTrigInv {   // acosh
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.acosh(x1.toDouble()));
                    // Complex arguments use the instance method acosh() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().acosh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // An argument for which hatEinheit() is true raises a
                        // FormelParserException.
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acosh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.acosh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acosh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().acosh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse hyperbolic secant, computed as acosh of the reciprocal.
     */
    public static class Asech extends Calculate.CalculateFunctionTrigInv {   // asech = acosh(1/x)
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    // For example, asech(2) is evaluated as Complex.acosh(0.5), and asech(0.5) as
                    // Complex.acosh(2.0).
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.acosh(1.0 / x1.toDouble()));
                    // Complex arguments are inverted with inv() first, then passed to acosh.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().inv().acosh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        // A unit-free CalcDoubleEinheit keeps its type around acosh(1/x).
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asech:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.acosh(1.0/x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "asech:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().inv().acosh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse hyperbolic tangent, with real values delegated to the static helper Complex.atanh.
     */
    public static class Atanh extends Calculate.CalculateFunctionTrigInv {   // atanh
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.atanh(x1.toDouble()));
                    // Complex arguments use the instance method atanh() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().atanh());

                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "atanh:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.atanh(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "atanh:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().atanh());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }
    /**
     * Inverse hyperbolic cotangent, with real values delegated to the static helper Complex.acoth.
     */
    public static class Acoth extends Calculate.CalculateFunctionTrigInv {   // acoth
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcNumericAlgebra) {
                    CalcErgebnis A = ((CalcNumericAlgebra) params[0]).map(getFunctionName());
                    A = A.optimize(vars, cp.setRekursiv(false));
                    return A;
                } else if (params[0] instanceof CalcNumerical) {

                    CalcNumerical x1 = (CalcNumerical) params[0];
                    if (x1 instanceof CalcLong || x1 instanceof CalcRational || x1 instanceof CalcDouble) return new CalcDouble(Complex.acoth(x1.toDouble()));
                    // Complex arguments use the instance method acoth() of Complex.
                    if (x1 instanceof CalcComplex) return new CalcComplex(x1.toComplex().acoth());

                    if (x1 instanceof CalcDoubleEinheit) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acoth:" + x1 + " darf keine Einheit haben!");
                        return new CalcDoubleEinheit(Complex.acoth(x1.toDouble()));
                    }
                    if (x1 instanceof CalcComplexEinheit || x1 instanceof CalcComplex) {
                        if (x1.hatEinheit())
                            throw new FormelParserException(this, "acoth:" + x1 + " darf keine Einheit haben!");
                        return new CalcComplex(x1.toComplex().acoth());
                    }
                }

            }
            return toCalcErgebnis(params);
        }
    }

    public static class Quadrant extends CalculateFunction {       // gibt 1..8 zurück; 1-4 Quadranten; 5 wenn 0 oder 2*pi; 6 wenn pi/2; 7 wenn pi; 8 wenn pi*3/2
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            // The first argument is the angle in radians; an optional second argument gives a
            // tolerance band around the axis angles.
            if (params.length < 1 || params.length > 2) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // A value is computed only in NUMERIC mode when every given argument isDouble and
            // isEinheitenlos; otherwise the call stays unevaluated through toCalcErgebnis.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) &&
                    (params.length == 1 && params[0].isDouble() && params[0].isEinheitenlos() ||
                            params.length == 2 && params[0].isDouble() && params[1].isDouble() && params[0].isEinheitenlos() && params[1].isEinheitenlos())) {
                // With the default tolerance of 0, the axis classes 5 to 8 match only when the
                // normalized angle is exactly 0, π/2, π, 3π/2 or 2π.
                double tol = 0;
                double arg = params[0].toDouble();
                // The absolute value is used, so a tolerance of -0.1 acts the same as 0.1.
                if (params.length == 2) tol = Math.abs(params[1].toDouble());
                // The angle is normalized with winkelNormiert first; the comparisons below are
                // written for w between 0 and 2π.
                double w = CalcDouble.winkelNormiert(arg);
                int quadrant = 0;
                // The branches are tested in order, and each axis band [b - tol, b + tol] is
                // checked before the quadrant that follows it. With tol = 0.1 and w = 1.5: w is
                // not ≤ 0.1 and not < π/2 - 0.1 ≈ 1.4708, but it is ≤ π/2 + 0.1 ≈ 1.6708, so the
                // result is 6; w = 1.0 would give 1.
                if (w <= tol || w >= 2 * Math.PI - tol)
                    quadrant = 5; // 0
                else if (w < Math.PI / 2 - tol)
                    quadrant = 1; // 1 = 0°-90°
                else if (w <= Math.PI / 2 + tol)
                    quadrant = 6; // 1/2 = 90°
                else if (w < Math.PI - tol)
                    quadrant = 2; // 2 = 90°-180°
                else if (w <= Math.PI + tol)
                    quadrant = 7; // 2/3 = 180°
                else if (w < 3 * Math.PI / 2 - tol)
                    quadrant = 3; // 3 = 180°-270°
                else if (w <= 3 * Math.PI / 2 + tol)
                    quadrant = 8; // 3/4 = 270°
                else
                    quadrant = 4; // 4 = 270°-360°
                // The classification is returned as an integer CalcLong, not as a double.
                return new CalcLong(quadrant);
            } else
                return toCalcErgebnis(params);

        }
        @Override
        public RechenEinheit toEinheit(HashMap<String,RechenEinheit> vars, CalcParams cp) throws java.lang.RuntimeException {
            // Every argument, the tolerance included, must have the unit EINS; otherwise a
            // RuntimeException is thrown. The result itself is a plain number.
            for (Parseable arg : arguments)
                if (!((CalcCalcable) arg).toEinheit(vars,cp).isEins())
                    throw new RuntimeException("Einheitenfehler");
            return RechenEinheit.EINS;
        }
    }
    public static class ArgNorm extends CalculateFunction {            // normiert einen Winkel mit CalcDouble.winkelNormiert
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            // Exactly one argument, the angle, is allowed.
            if (params.length != 1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // As in Quadrant, a numeric result is produced only for a double argument that
            // isEinheitenlos.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) &&
                    (params.length == 1 && params[0].isDouble() && params[0].isEinheitenlos())) {
                double arg = params[0].toDouble();
                double w = CalcDouble.winkelNormiert(arg);
                // A CalcDoubleEinheit keeps its type and both stored units (rechenEinheit and
                // originalEinheit), and only its value is replaced by the normalized angle; other
                // doubles become a plain CalcDouble.
                if (params[0] instanceof CalcDoubleEinheit) return new CalcDoubleEinheit(w,params[0].rechenEinheit(),params[0].originalEinheit());
                return new CalcDouble(w);
            } else
                return toCalcErgebnis(params);

        }
        @Override
        public RechenEinheit toEinheit(HashMap<String,RechenEinheit> vars, CalcParams cp) throws java.lang.RuntimeException {
            // The unit check requires every argument to have the unit EINS, matching the condition
            // in optimize, and reports EINS for the result.
            for (Parseable arg : arguments)
                if (!((CalcCalcable) arg).toEinheit(vars,cp).isEins())
                    throw new RuntimeException("Einheitenfehler");
            return RechenEinheit.EINS;
        }
    }
}
