/*
 * Implements formula functions that build polynomial objects (CalcPolynom), take them apart and
 * inspect them. Each nested class overrides optimize. It first optimizes the arguments with
 * getArgumentsOptimized. When the arguments match a known pattern, and for most classes the
 * optimize mode is at least NUMERIC, it returns a computed result. Otherwise it returns
 * toCalcErgebnis(params), which keeps the call unevaluated with optimized arguments. The
 * insertVars overrides substitute the argument that names the polynomial variable with an empty
 * VarHash, so it stays a SymbolVariable. FactFromPolynom and NullFromPolynom return vectors laid
 * out in the element order that PolynomFromFact and PolynomFromNull read from a single vector
 * argument.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.CalculateFunctionBoolsch;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.complex.Nullstelle;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;
import java.util.Vector;

public class CalculatePolynomFunctions {

    /**
     * Diese Funktion erzeugt ein Polynom-Objekt aus einem CalcErgebnis.
     * als Parameter 2..4 lässt sich der Polynomname, die Polynom-Einheit und die Zieleinheit übergeben!
     */
    public static class Polynom extends CalculateFunction {
        /**
         * Accepts up to four arguments: the expression, the polynomial variable, the variable unit
         * and the target unit. Every construction failure is caught and turns into the unevaluated
         * call, so a malformed polynom(...) stays in the formula instead of aborting the
         * calculation.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (params.length<0 || params.length>4) throw new RuntimeException("Parameteranzahl von Polynom ist falsch!!");

            String varName="";
            Einheit varEinheit=null;
            RechenEinheitNumeric varRechenEinheit=null;
            ZielEinheit zielEinheit=null;

            CalcErgebnis polynom=params[0];

            // With only the expression, CalcPolynom.newCalcPolynom receives no variable name, so
            // the variable is determined there.
            if (params.length==1) {
                // es wurde nur das Objekt polynom übergeben
                try {
                    CalcPolynom calcPolynom=CalcPolynom.newCalcPolynom(polynom);
                    return calcPolynom;
                } catch(Exception e) {
                    return toCalcErgebnis(params);
                }
            } else {
                // der zweite Parameter ist eine Variable
                if (!(params[1] instanceof SymbolVariable)) throw new RuntimeException("The second parameter of polynom() has to be a variable!");
                // The second argument must already be a SymbolVariable when it arrives here;
                // insertVars keeps it from being replaced by a value from the variable table.
                varName=((SymbolVariable) params[1]).getName();

                if (params.length==2) {
                    try {
                        CalcPolynom calcPolynom=CalcPolynom.newCalcPolynom(polynom, varName);
                        return calcPolynom;
                    } catch(Exception e) {
                        return toCalcErgebnis(params);
                    }
                } else {
                // der dritte Parameter ist die Einheit
                if (params[2] instanceof CalcString) {
                    // A string third argument is parsed as a unit name. A numeric value
                    // contributes its own original unit and computation unit. Any other kind
                    // leaves varEinheit null.
                    varEinheit = Einheit.parseEinheit(params[2].toStringUnquoted());
                } else if (params[2].isNumeric()) {
                    varEinheit = params[2].originalEinheit();
                    varRechenEinheit = params[2].rechenEinheit();
                }
                // When no unit could be read, control skips to the final return and the call stays
                // unevaluated.
                if (varEinheit != null) {
                    // die Einheit wurde erfolgreich eingelesen
                    try {
                        CalcPolynom calcPolynom;
                        if (varEinheit!=null) {
                            calcPolynom = new CalcPolynom(polynom, varName, varEinheit);
                        } else {
                            calcPolynom= new CalcPolynom(polynom, varName, varRechenEinheit);
                        }
                        // The fourth argument is read as text and becomes the target unit of the
                        // resulting polynomial.
                        if (params.length>3) {
                            // es gibt einen vierten Parameter = Zieleinheit
                            zielEinheit=new ZielEinheit(params[3].toStringUnquoted());
                            calcPolynom.setZielEinheit(zielEinheit);
                        }
                        return calcPolynom;
                    } catch(Exception e) {
                        return toCalcErgebnis(params);
                    }
                }
                }
                return toCalcErgebnis(params);
            }
        }

        /**
         * Substitutes the arguments one by one rather than all alike. The variable argument gets
         * an empty VarHash, so no value from vars is inserted into it, even if vars holds a value
         * under the same name. The result stays unevaluated; building the polynomial happens later
         * in optimize.
         */
        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=new CalcErgebnis[arguments.size()];
            if (params.length<0 || params.length>4) throw new RuntimeException("Parameteranzahl von Polynom ist falsch!!");
            // Der erste Parameter wird normal eingesetzt
            params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
            if (params.length>1) {
                // der zweite Parameter ist die Variable, die soll keine Variablen enthalten
                params[1]=((CalcCalcable) arguments.get(1)).insertVars(new VarHash(), cp);
            }
            if (params.length>2) {
                params[2]=((CalcCalcable) arguments.get(2)).insertVars(vars, cp);
            }
            if (params.length>3) {
                params[3]=((CalcCalcable) arguments.get(3)).insertVars(vars, cp);
            }
            return toCalcErgebnis(params);
        }
        /**
         * The unit of the call is taken from the first argument, the expression itself.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp)  throws RuntimeException {
            if (arguments.size()>0) {
                return ((CalcCalcable) arguments.get(0)).toEinheit(vars, cp);
            }
            throw new RuntimeException("Einheit nicht definierbar bei polynom!");
        }
    }
    public static class PolynomFromFact extends CalculateFunction {
        /**
         * Builds a polynomial from a numerator coefficient vector Z and a denominator coefficient
         * vector N through newCalcPolynomVector. It runs only in NUMERIC mode or higher. The
         * accepted forms are: one vector argument optionally followed by a variable; (Z, N,
         * variable[, unit]); or (vector, variable, unit). Any exception, including a
         * ClassCastException from a wrong argument kind, is swallowed and the call is kept
         * unevaluated.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (params.length<1 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");

            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) try {
                CalcVector Z=null;
                CalcVector N=null;
                String varName=null;
                Einheit varEinheit=null;
                // Starts as the dimensionless computation unit, so a call without a unit argument
                // yields a dimensionless variable.
                RechenEinheitNumeric varRechenEinheit=RechenEinheitNumeric.EINS;
                ZielEinheit zielEinheit=null;
                CalcErgebnis ee=null;
                if (params.length<3) {
                    if (params[0] instanceof CalcVector) {
                        Vector<CalcErgebnis> x = ((CalcVector) params[0]).getElements();
                        // A vector whose first or second element is itself a vector is read as [Z,
                        // N, name, unit]. For example, [[1,2],[3,4]] gives Z=[1,2] and N=[3,4],
                        // while [[1,2],5] gives N=[5]. A flat vector such as [1,2,3] is taken as Z
                        // with N=[1].
                        if (x.size()>1 && (x.get(0) instanceof CalcVector || x.get(1) instanceof CalcVector)) {
                            if (x.get(0) instanceof CalcVector) Z=(CalcVector) x.get(0); else Z=new CalcVector(x.get(0));
                            if (x.get(1) instanceof CalcVector) N=(CalcVector) x.get(1); else N=new CalcVector(x.get(1));
                        } else {
                            Z=(CalcVector) params[0];
                            N=new CalcVector(new CalcLong(1));
                        }
                        // A name inside the vector is used only if it is a string. Any fourth
                        // element is kept as the unit candidate.
                        if (x.size()>2 && x.get(2) instanceof CalcString) varName = x.get(2).toStringUnquoted();
                        if (x.size()>3) ee = x.get(3);
                    } else {
                        // A scalar first argument becomes a one-element numerator vector over
                        // N=[1].
                        Z=new CalcVector(params[0]);
                        N=new CalcVector(new CalcLong(1));
                    }
                    // An explicit variable argument overrides a name given inside the vector. If
                    // the argument is not a SymbolVariable, the cast throws and the catch keeps
                    // the call unevaluated.
                    if (params.length==2) varName=((SymbolVariable) params[1]).getName();
                } else {
                    // The third argument is tested first, so (Z, N, variable) takes precedence
                    // whenever the third argument is a variable.
                    if (params[2] instanceof SymbolVariable) {
                        // der dritte Parameter ist eine Variable, also sind die ersten beiden Z und N
                        if (params[0] instanceof CalcVector) Z=(CalcVector) params[0]; else Z=new CalcVector(params[0]);
                        if (params[1] instanceof CalcVector) N=(CalcVector) params[1]; else N=new CalcVector(params[1]);
                        varName=((SymbolVariable) params[2]).getName();
                        if (params.length>3) ee=params[3];
                    } else if (params[1] instanceof SymbolVariable) {
                        if (params[0] instanceof CalcVector) {
                            Vector<CalcErgebnis> x = ((CalcVector) params[0]).getElements();
                            // Unlike the short form, only a vector of exactly two elements is
                            // split here. A three-element vector with vector elements is taken
                            // whole as Z.
                            if (x.size()==2 && (x.get(0) instanceof CalcVector || x.get(1) instanceof CalcVector)) {
                                if (x.get(0) instanceof CalcVector) Z=(CalcVector) x.get(0); else Z=new CalcVector(x.get(0));
                                if (x.get(1) instanceof CalcVector) N=(CalcVector) x.get(1); else N=new CalcVector(x.get(1));
                            } else {
                                Z=(CalcVector) params[0];
                                N=new CalcVector(new CalcLong(1));
                            }
                        } else {
                            Z=new CalcVector(params[0]);
                            N=new CalcVector(new CalcLong(1));
                        }
                        varName=((SymbolVariable) params[1]).getName();
                        ee=params[2];
                    } else {
                        // This exception is caught below, so a call without any variable argument
                        // stays unevaluated instead of failing.
                        throw new RuntimeException("Polynomvariable fehlt!");
                    }
                }
                // A string unit also gets a matching numeric computation unit. A numeric value
                // contributes the units it carries. Any other kind keeps the dimensionless
                // default.
                if (ee!=null) {
                    if (ee instanceof CalcString) {
                        varEinheit = Einheit.parseEinheit(ee.toStringUnquoted());
                        varRechenEinheit=new RechenEinheitNumeric(varEinheit);
                    } else if (ee.isNumeric()) {
                        varEinheit = ee.originalEinheit();
                        varRechenEinheit = ee.rechenEinheit();
                    }
                }
                CalcPolynom calcPolynom;
                calcPolynom = CalcPolynom.newCalcPolynomVector(Z,N,varName,varRechenEinheit);
                return calcPolynom;
            } catch(Exception e) {
            	// egal bei Exception: Funktion beibehalten!!!
            }
            // Reached below NUMERIC mode or after any failure while building.
            return toCalcErgebnis(params);
        }

        /**
         * Follows the same case split as optimize. With three or more arguments, the second and
         * third are first inserted with an empty VarHash to find out which one is the variable. If
         * the third is the variable, the second is N and is re-inserted with the real values, as
         * is a fourth unit argument. If the second is the variable, the third is the unit and is
         * re-inserted with the real values.
         */
        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=new CalcErgebnis[arguments.size()];
            if (params.length<1 || params.length>4) throw new RuntimeException("Parameteranzahl von Polynom ist falsch!!");
            if (params.length==1) {
                params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
            } else if (params.length==2) {
                params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
                params[1]=((CalcCalcable) arguments.get(1)).insertVars(new VarHash(), cp);
            } else {
                // Der erste Parameter wird normal eingesetzt
                params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
                // der zweite skalare Parameterparameter ist die Variable, die soll keine Variablen enthalten
                params[1]=((CalcCalcable) arguments.get(1)).insertVars(new VarHash(), cp);
                params[2]=((CalcCalcable) arguments.get(2)).insertVars(new VarHash(), cp);
                if (params[2] instanceof SymbolVariable) {
                    params[1]=((CalcCalcable) arguments.get(1)).insertVars(vars, cp);
                    if (params.length>3) {
                        params[3]=((CalcCalcable) arguments.get(3)).insertVars(vars, cp);
                    }
                } else if (params[1] instanceof SymbolVariable) {
                    params[2]=((CalcCalcable) arguments.get(2)).insertVars(vars, cp);
                } else {
                    throw new RuntimeException("Polynomvariable fehlt!");
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * The unit of the call is taken from the first argument.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp)  throws RuntimeException {
            if (arguments.size()>0) {
                return ((CalcCalcable) arguments.get(0)).toEinheit(vars, cp);
            }
            throw new RuntimeException("Einheit nicht definierbar bei polynom!");
        }
    }
    public static class PolynomFromNull extends CalculateFunction {
        /**
         * Builds a polynomial from a factor k, a zero vector Z and a pole vector N through
         * newCalcPolynomNullstellenVector. The variable name defaults to "s". Z and N start as
         * CalcLong 1 when they are not given. The accepted forms are: a single vector [k, Z, N,
         * name] of one to four elements with an optional variable argument; (k, Z, variable); or
         * (k, Z, N, variable). k must pass isDouble. Errors other than the explicit checks fall to
         * the catch, which keeps the call unevaluated.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (params.length<1 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");

            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) try {
                CalcNumerical k=new CalcLong(1);
                CalcNumerical Z=new CalcLong(1);
                CalcNumerical N=new CalcLong(1);
                String varName="s";
                if (params.length<3) {
                    if (params[0] instanceof CalcVector) {
                        Vector<CalcErgebnis> x = ((CalcVector) params[0]).getElements();
                        // This check and the ones below throw FormelParserException inside the
                        // try, so the catch at the end turns them into the unevaluated call as
                        // well.
                        if (x.size()<1 || x.size()>4) throw new FormelParserException(this,"falsche Parameter-Anzahl oder falscher Inhalt");
                        k=(CalcNumerical) x.get(0); if (!k.isDouble()) throw new FormelParserException(this,"falsche Parameter-Anzahl oder falscher Inhalt");
                        if (x.size()>1) Z=(CalcNumerical) x.get(1);
                        if (x.size()>2) N=(CalcNumerical) x.get(2);
                        // A name inside the vector counts only if it is a string. An explicit
                        // variable argument then overrides it.
                        if (x.size()>3 && x.get(3) instanceof CalcString) varName=x.get(3).toStringUnquoted();
                        if (params.length>1) varName=((SymbolVariable) params[1]).getName();
                    } else {
                        throw new FormelParserException(this,"falsche Parameter-Anzahl oder falscher Inhalt");
                    }
                } else {
                    // With three arguments the variable is third and N keeps its default. With
                    // four arguments N is third and the variable is fourth.
                    k=(CalcNumerical) params[0]; if (!k.isDouble()) throw new FormelParserException(this,"falsche Parameter-Anzahl oder falscher Inhalt");
                    if (params.length>1) Z=(CalcNumerical) params[1];
                    if (params.length==3) varName=((SymbolVariable) params[2]).getName();
                    if (params.length==4) {
                        N=(CalcNumerical) params[2];
                        varName=((SymbolVariable) params[3]).getName();
                    }
                }
                CalcPolynom calcPolynom;
                calcPolynom = CalcPolynom.newCalcPolynomNullstellenVector(k,Z,N,varName);
                return calcPolynom;
            } catch(Exception e) {
                // egal bei Exception: Funktion beibehalten!!!
            }
            return toCalcErgebnis(params);
        }

        /**
         * The variable is always the last argument, at index 1, 2 or 3 for two, three or four
         * arguments. Only that argument is inserted with an empty VarHash; every other argument
         * receives the real values.
         */
        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=new CalcErgebnis[arguments.size()];
            if (params.length<1 || params.length>4) throw new RuntimeException("Parameteranzahl von Polynom ist falsch!!");
            if (params.length==1) {
                params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
            } else if (params.length==2) {
                params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
                params[1]=((CalcCalcable) arguments.get(1)).insertVars(new VarHash(), cp);
            } else {
                // skalarer Parameter, oder zumindest ein Parameter ist skalar, also wird skalar eingesetzt
                params[0]=((CalcCalcable) arguments.get(0)).insertVars(vars, cp);
                params[1]=((CalcCalcable) arguments.get(1)).insertVars(vars, cp);
                if (params.length==3) {
                    params[2]=((CalcCalcable) arguments.get(2)).insertVars(new VarHash(), cp);
                } else {
                    params[2]=((CalcCalcable) arguments.get(2)).insertVars(vars, cp);
                    params[3]=((CalcCalcable) arguments.get(3)).insertVars(new VarHash(), cp);
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Reports a dimensionless result whenever at least one argument exists, whatever units the
         * arguments carry.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp)  throws RuntimeException {
            if (arguments.size()>0) {
                return RechenEinheit.EINS;
            }
            throw new RuntimeException("Einheit nicht definierbar bei polynom!");
        }
    }
        public static class FactFromPolynom extends Calculate.CalculateFunctionEins {
            /**
             * Splits a polynomial into the vector [Z, N, variable name, variable unit], the layout
             * PolynomFromFact reads from one vector argument. k is the ratio of the numerator and
             * denominator K factors and is multiplied into every numerator coefficient. For
             * example, K factors 6 and 2 give k=3, so a numerator coefficient of 0.5 becomes 1.5.
             * Denominator coefficients are copied unscaled.
             */
            @Override
            public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                if ((params.length == 1) && (params[0] instanceof CalcPolynom) && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                    CalcPolynom polynom = (CalcPolynom) params[0];
                    double[] za=polynom.getBruchRat().calcZa();
                    double[] na=polynom.getBruchRat().calcNa();
                    double k=polynom.getBruchRat().getZ().getK()/polynom.getBruchRat().getN().getK();
                    CalcErgebnis[] Z=new CalcErgebnis[za.length];
                    CalcErgebnis[] N=new CalcErgebnis[na.length];
                    for(int i=0;i<za.length;i++) {
                        // Element i of Z carries the polynomial's computation unit times the
                        // variable unit to the power -i. For example, with unit V and variable
                        // unit s, Z[2] has unit V·s^-2. Plain doubles are used only when both
                        // units are dimensionless.
                        if (polynom.getRechenEinheit().isEins() && polynom.getVarEinheit().isEins()) {
                            Z[i] = new CalcDouble(za[i]*k);
                        } else {
                            Z[i]= new CalcDoubleEinheit(za[i]*k,polynom.getRechenEinheit().mul(polynom.getVarEinheit().pot(-i)));
                        }
                    }
                    // Element i of N carries only the variable unit to the power -i.
                    for(int i=0;i<na.length;i++) {
                        if (polynom.getVarEinheit().isEins()) {
                            N[i] = new CalcDouble(na[i]);
                        } else {
                            N[i] = new CalcDoubleEinheit(na[i],polynom.getVarEinheit().pot(-i));
                        }
                    }
                    return new CalcVector(new CalcVector(Z),new CalcVector(N),new CalcString(polynom.calcVarName()),new CalcString(polynom.getVarEinheit().toString()));
                }
                return toCalcErgebnis(params);
            }
        }
        public static class NullFromPolynom extends Calculate.CalculateFunctionEins {
            /**
             * Returns [k, zeros, poles, variable name], the layout PolynomFromNull reads from one
             * vector argument. Each Nullstelle is repeated n.anzahl times. A complex Nullstelle
             * adds both n.getC() and its conjugate on every repetition, so a complex entry with
             * anzahl 1 yields two vector elements. A real one adds the negated calcWn value; for
             * example, calcWn 2 becomes -2.
             */
            @Override
            public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                if ((params.length == 1) && (params[0] instanceof CalcPolynom) && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                    CalcPolynom polynom = (CalcPolynom) params[0];
                    Vector<CalcErgebnis> zZ = new Vector<>();
                    Vector<CalcErgebnis> zN = new Vector<>();
                    for (Nullstelle n:polynom.getBruchRat().calcNullstellen()) {
                        for (int i=0;i<n.anzahl;i++) {
                            if (n.isComplex()) {
                                if (polynom.getVarEinheit().isEins()) {
                                    zZ.add(new CalcComplex(n.getC()));
                                    zZ.add(new CalcComplex(n.getC().conj()));
                                } else {
                                    zZ.add(new CalcComplexEinheit(n.getC(),polynom.getVarEinheit()));
                                    zZ.add(new CalcComplexEinheit(n.getC().conj(),polynom.getVarEinheit()));
                                }
                            } else {
                                if (polynom.getVarEinheit().isEins()) {
                                    zZ.add(new CalcDouble(-n.calcWn()));
                                } else {
                                    zZ.add(new CalcDoubleEinheit(-n.calcWn(), polynom.getVarEinheit()));
                                }
                            }
                        }
                    }
                    // Poles are collected the same way as the zeros above, attaching the variable
                    // unit unless it is dimensionless.
                    for (Nullstelle n:polynom.getBruchRat().calcPolstellen()) {
                        for (int i=0;i<n.anzahl;i++) {
                            if (n.isComplex()) {
                                if (polynom.getVarEinheit().isEins()) {
                                    zN.add(new CalcComplex(n.getC()));
                                    zN.add(new CalcComplex(n.getC().conj()));
                                } else {
                                    zN.add(new CalcComplexEinheit(n.getC(),polynom.getVarEinheit()));
                                    zN.add(new CalcComplexEinheit(n.getC().conj(),polynom.getVarEinheit()));
                                }
                            } else {
                                if (polynom.getVarEinheit().isEins()) {
                                    zN.add(new CalcDouble(-n.calcWn()));
                                } else {
                                    zN.add(new CalcDoubleEinheit(-n.calcWn(), polynom.getVarEinheit()));
                                }
                            }
                        }
                    }
                    CalcErgebnis Z=new CalcVector(zZ);
                    CalcErgebnis N=new CalcVector(zN);
                    // k is the ratio of the numerator and denominator K factors. It carries the
                    // polynomial's unit unless that unit is dimensionless.
                    double k=polynom.getBruchRat().getZ().getK()/polynom.getBruchRat().getN().getK();
                    CalcErgebnis ek=null;
                    if (polynom.getRechenEinheit().isEins()) {
                        ek=new CalcDouble(k);
                    } else {
                        ek=new CalcDoubleEinheit(k,polynom.rechenEinheit());
                    }
                    return new CalcVector(ek,Z,N,new CalcString(polynom.calcVarName()));
                }
                return toCalcErgebnis(params);
            }
        }
    public static class IsPolynom extends CalculateFunctionBoolsch {
        /**
         * Answers true for a CalcPolynom argument and false for any other single argument, but
         * only in NUMERIC mode or higher. With a different argument count or a lower mode, the
         * call stays unevaluated.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if ((params.length == 1) && (params[0] instanceof CalcPolynom) && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                return new CalcBoolean(true);
            } else if ((params.length == 1) && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)){
                return new CalcBoolean(false);
            } else return toCalcErgebnis(params);
        }
    }
    public static class GetVars extends Calculate.CalculateFunctionEins {
        /**
         * Returns the names reported by varsVector of the optimized argument as a vector of
         * strings, in the same order. If the argument has no variables, the result is an empty
         * vector.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (params.length==1 && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                Vector<String> v=params[0].varsVector();
                CalcErgebnis[] ret=new CalcErgebnis[v.size()];
                for (int i=0;i<v.size();i++) {
                    ret[i]=new CalcString(v.get(i));
                }
                return new CalcVector(ret);
            } else {
                return toCalcErgebnis(params);
            }
        }
    }
  public static class PolynomK extends CalculateFunction {
      /**
       * Returns the factor k of the polynomial, the numerator K factor divided by the denominator
       * K factor. For example, 6 and 2 give 3. k carries the polynomial's unit unless that unit is
       * dimensionless. Non-polynomial arguments or a lower optimize mode keep the call
       * unevaluated.
       */
      @Override
      public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
          CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
          if (
                     (params.length == 1) 
                  && (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) 
                  && (params[0] instanceof CalcPolynom)
              ) {
              CalcPolynom polynom = (CalcPolynom) params[0];
              double k=polynom.getBruchRat().getZ().getK()/polynom.getBruchRat().getN().getK();
            if (polynom.getRechenEinheit().isEins()) {
                return new CalcDouble(k);
            } else {
                return new CalcDoubleEinheit(k,polynom.rechenEinheit());
            }
          } else {
              return toCalcErgebnis(params);
          }
      }
    
      /**
       * The unit of the call is taken from the first argument.
       */
      @Override
      public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp)  throws RuntimeException {
          if (arguments.size() > 0) {
              return ((CalcCalcable) arguments.get(0)).toEinheit(vars, cp);
          }
          throw new RuntimeException("Einheit nicht definierbar bei polynom!");
      }
  }

}
