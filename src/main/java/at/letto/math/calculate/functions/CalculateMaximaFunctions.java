/*
 * Provides the formula functions tomaxima, Integral, diff, sum, Product, laplace and ilt as nested
 * CalculateFunction subclasses that hand their work to Maxima through CalcMaxima. The calculus
 * functions' optimize methods first optimize their arguments, check the argument count and that
 * the variable argument is still a SymbolVariable, and rebuild the call node with toCalcErgebnis.
 * Only when the optimization mode is at least SYMBOLIC is that node sent to CalcMaxima; below that
 * mode the unevaluated call is returned. Where present, toEinheit derives the physical unit of the
 * result from the argument units without calling Maxima, and the toTex methods render LaTeX from
 * arguments with no variable values inserted. Integrate and Diff override insertVars so that the
 * bound variable is kept out of substitution.
 */
package at.letto.math.calculate.functions;

import at.letto.math.CalcMaxima;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.calculate.symbolic.TexFormel;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.tex.Tex;

import java.util.HashMap;

/*-----------------------------------------------------------------------------------------------*/
/** Symbolische Funktionen, die mit Maxima berechnet werden*/
/*-----------------------------------------------------------------------------------------------*/

public class CalculateMaximaFunctions {

    /*-----------------------------------------------------------------------------------------------*/
    /** CalculateFunction tomaxima ==> an Maxima senden*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class ToMaxima extends Calculate.CalculateFunctionGE {
        /**
         * Arguments are fetched with getArguments rather than the optimized variant used by the
         * other functions here, and at least one is required. In SYMBOLIC mode or above, the whole
         * argument array goes to CalcMaxima.sendToMaxima and its answer is the result. In any
         * lower mode the call is rebuilt from the fetched arguments and returned unevaluated, so
         * Maxima is contacted only when symbolic optimization is requested.
         */
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArguments(vars,cp);
            if (params.length<1) throw new RuntimeException("tomaxima muss mindestens einen Parameter haben !");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
                CalcErgebnis erg=CalcMaxima.sendToMaxima(cp,params);
                return erg;
            } else return this.toCalcErgebnis(params);
        }
    }

    /*#############################################################################################*/
    /*                                                                                             */
    /*                                   Differentialrechnung                                      */
    /*                                                                                             */
    /*#############################################################################################*/

    /*-----------------------------------------------------------------------------------------------*/
    /** Algebraische Berechnung von Integral(Fkt,Variable)*/
    /** bzw. 			  Integral(Fkt,Variable, Unteregrenze, Obergrenze) für bestimmte Integrale*/
    /** Beispiel: z = Integral(x^2,x,1,2);		// z=2.333*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class Integrate extends CalculateFunction implements TexFormel {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Arguments are optimized with the current vars before any check, so the integration
            // variable must still be a SymbolVariable after this step or the check below throws.
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            // The count is checked on the raw argument list before params[1] is read, so a call
            // with a single argument fails with this message rather than with an index error.
            if (arguments.size()!=2 && arguments.size()!=4) throw new RuntimeException("Integrate muss 2 oder 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Integrate muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            if (params.length==4) { // Integral mit Grenzen:
                CalcErgebnis UG = params[2];
                CalcErgebnis OG = params[3];
            }
            // The call node is rebuilt from the optimized arguments, and below SYMBOLIC mode this
            // node is the result. For example, Integral(x^2,x,1,2) stays an integral call with
            // simplified arguments instead of becoming a number.
            CalcErgebnis erg = toCalcErgebnis(params);
            // sendToMaximaNew receives the whole rebuilt call node and its answer replaces erg;
            // Sum, Product and the Laplace functions use sendToMaxima instead.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) erg = CalcMaxima.sendToMaximaNew(cp, erg);
            return erg;
        }

        /**
         * Returns unit(F) times unit(variable), since an integral multiplies the integrand by the
         * differential. For example, a velocity in m/s integrated over t in s gives m/s·s = m. Any
         * argument count other than 2 or 4 throws.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            RechenEinheit e=null;
            if (arguments.size()==2) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                RechenEinheit fp=((CalcCalcable)arguments.get(1)).toEinheit(vars,cp);
                return fe.mul(fp);
            } else if (arguments.size()==4) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                // The units of the bounds are still computed, so an exception raised there still
                // propagates, but they do not enter the product.
                RechenEinheit fp1=((CalcCalcable)arguments.get(2)).toEinheit(vars,cp);
                RechenEinheit fp2=((CalcCalcable)arguments.get(3)).toEinheit(vars,cp);
                // Integrate drop die letzte Einheit
                return fe.mul(((CalcCalcable)arguments.get(1)).toEinheit(vars,cp));
            } else throw new RuntimeException("Integrate muss 2 oder 4 Parameter haben !");
        }

        @Override
        public String toTex(PrintPrecision printPrec) {
            // Arguments pass through insertVars with an empty VarHash and OPTMODE.NONE, so no
            // variable receives a value and nothing is evaluated; the TeX shows the formula as
            // written, not its result.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=2 && arguments.size()!=4) throw new RuntimeException("Integrate muss 2 oder 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Integrate muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];

            // The indefinite form writes the variable with getName, while the definite form below
            // uses its toTex. Integral(x^2,x) yields \int{…}\,\mathrm dx with F's TeX inside the
            // braces.
            if (params.length==2) { // Integral ohne Grenzen:
                return "\\int{"+F.toTex(printPrec)+"}\\,\\mathrm d"+v.getName();
            } else if (params.length==4) { // Integral mit Grenzen:
                CalcErgebnis UG = params[2];
                CalcErgebnis OG = params[3];
                // The lower bound becomes the subscript and the upper bound the superscript of
                // \limits. Integral(x^2,x,1,2) renders as \int\limits_{1}^{2}{F}\,\mathrm d
                // followed by the variable's TeX.
                return "\\int\\limits_{"+UG.toTex(printPrec)+"}^{"+OG.toTex(printPrec)+"}{"+F.toTex(printPrec)+"}\\,\\mathrm d"+v.toTex(printPrec);
            }
            return "Fehler in Integraldarstellung!";
        }

        @Override
        public String toTex(ZielEinheit ze) {
            // Same construction as the PrintPrecision variant, except that the bounds, integrand
            // and variable are formatted for the target unit ze.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=2 && arguments.size()!=4) throw new RuntimeException("Integrate muss 2 oder 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Integrate muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];

            if (params.length==2) { // Integral ohne Grenzen:
                return "\\int{"+F.toTex(ze)+"}\\,\\mathrm d"+v.getName();
            } else if (params.length==4) { // Integral mit Grenzen:
                CalcErgebnis UG = params[2];
                CalcErgebnis OG = params[3];
                return "\\int\\limits_{"+UG.toTex(ze)+"}^{"+OG.toTex(ze)+"}{"+F.toTex(ze)+"}\\,\\mathrm d"+v.toTex(ze);
            }
            return "Fehler in Integraldarstellung!";
        }

        /**
         * Substitutes variable values into the arguments while keeping the integration variable
         * symbolic. A new VarHash is filled from vars with putGet. The second argument is resolved
         * against an empty map to learn the variable's name, and that name is removed from the new
         * map before every argument, including integrand and bounds, is substituted. With x=3 in
         * vars, Integral(x^2,x) therefore keeps x instead of turning into an integral of 9 over 3.
         */
        @Override
        public CalcErgebnis insertVars(VarHash vars,CalcParams cp) {
            CalcErgebnis[] params=new CalcErgebnis[arguments.size()];
            SymbolVariable v=null;
            VarHash vvars=new VarHash();
            vvars.putGet(vars);
            if (arguments.size()>1) { // Erst den 2. Parameter feststellen und dann Vars vorher selektieren
                // Resolving against an empty VarHash means no value from vars can replace the
                // variable before its name is read.
                params[1]=((CalcCalcable)arguments.get(1)).insertVars(new VarHash(),cp);
                if (params[1] instanceof SymbolVariable) {
                    v=(SymbolVariable) params[1];
                    // Only the new VarHash loses the entry, not the caller's vars object. If the
                    // second argument is not a SymbolVariable, nothing is removed and every
                    // variable in vars is substituted.
                    if (vvars.containsKey(v.getName())) vvars.remove(v.getName());
                }
            }
            // Index 1 is processed again here with the reduced map and overwrites the value stored
            // above; because its name was removed, it stays a SymbolVariable.
            for(int i=0;i<arguments.size();i++) {
                CalcCalcable cc=(CalcCalcable)arguments.get(i);
                params[i]=cc.insertVars(vvars,cp);
            }
            CalcErgebnis erg=toCalcErgebnis(params);
            return erg;
        }
    }

    /*-----------------------------------------------------------------------------------------------*/
    /** Algebraische Berechnung der Ableitung	diff(Fkt,Variable)*/
    /** bzw. 									diff(Fkt,Variable, n)		mit Ordnung n*/
    /** Beispiel: z = diff(x^3,x);	// z=3*x^2*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class Diff extends CalculateFunction implements TexFormel {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // As in Integrate, the differentiation variable must remain a SymbolVariable after
            // optimization with vars, and the count is checked before params[1] is read.
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (arguments.size()!=2 && arguments.size()!=3) throw new RuntimeException("Diff muss 2 oder 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Diff muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            // The order defaults to 1 and is replaced by the third argument when one is present:
            // diff(x^3,x) gives order 1, and diff(x^3,x,2) takes order 2 from params[2].
            CalcErgebnis ordnung=new CalcLong(1L); // Bedeutet erste Ableitung
            if (params.length==3) { // Ableitung mit Ordnungszahl n
                ordnung = params[2];
            }
            CalcErgebnis erg = toCalcErgebnis(params);
            // In SYMBOLIC mode the rebuilt node, including any order argument, goes to
            // sendToMaximaNew and the answer replaces it; otherwise the derivative call is
            // returned unevaluated.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) erg = CalcMaxima.sendToMaximaNew(cp, erg);
            return erg;
        }

        /**
         * Uses the same substitution scheme as Integrate.insertVars. The variable is identified
         * against an empty map and removed from a new VarHash built from vars, and then all
         * arguments, including the order, are substituted with that reduced map. With x=2 in vars,
         * diff(x^3,x) therefore does not become diff(8,2).
         */
        public CalcErgebnis insertVars(VarHash vars,CalcParams cp) {
            CalcErgebnis[] params=new CalcErgebnis[arguments.size()];
            SymbolVariable v=null;
            VarHash vvars=new VarHash();
            vvars.putGet(vars);
            if (arguments.size()>1) { // Erst den 2. Parameter feststellen und dann Vars vorher selektieren
                params[1]=((CalcCalcable)arguments.get(1)).insertVars(new VarHash(),cp);
                if (params[1] instanceof SymbolVariable) {
                    v=(SymbolVariable) params[1];
                    if (vvars.containsKey(v.getName())) vvars.remove(v.getName());
                }
            }
            for(int i=0;i<arguments.size();i++) {
                CalcCalcable cc=(CalcCalcable)arguments.get(i);
                params[i]=cc.insertVars(vvars,cp);
            }
            CalcErgebnis erg=toCalcErgebnis(params);
            return erg;
        }

        /**
         * The returned unit is the unit of F divided by the unit of the variable to the power of
         * the order, e.g. diff(s,t,2) with s in m and t in s gives m/s^2.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            RechenEinheit e=null;
            if (arguments.size()==2) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                RechenEinheit fp=((CalcCalcable)arguments.get(1)).toEinheit(vars,cp);
                // First derivative: unit(F) divided by unit(v); a position in m over a time in s
                // gives m/s.
                return fe.div(fp);
            } else if (arguments.size()==3) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                RechenEinheit fp=((CalcCalcable)arguments.get(1)).toEinheit(vars,cp);
                // The order is optimized with an empty VarHash, converted with toLong and cast to
                // int for pot, so it has to reduce to a number without any variable values from
                // vars.
                return fe.div(fp.pot((int)((CalcCalcable)arguments.get(2)).optimize(new VarHash(),cp).toLong()));
            } else throw new RuntimeException("Diff muss 2 oder 3 Parameter haben !");
        }

        @Override
        public String toTex(PrintPrecision printPrec) {
            // Arguments are rendered with no values inserted and OPTMODE.NONE, as in
            // Integrate.toTex, so the derivative appears symbolically.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=2 && arguments.size()!=3) throw new RuntimeException("Diff muss 2 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Diff muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            CalcErgebnis ordnung=new CalcLong(1L); // Bedeutet erste Ableitung
            if (params.length==3) { // Ableitung mit Ordnungszahl n
                ordnung = params[2];
            }
            // For order 1 the exponent is left out: diff(x^3,x) gives Tex.bruch with \mathrm d\,F
            // and \mathrm dx. Any other order puts it on d in the first part and on the variable
            // in the second, so order 2 gives \mathrm d^{2}\,F and \mathrm dx^{2}. The order is
            // compared through toLong.
            if (ordnung.toLong()==1) return Tex.bruch("\\mathrm d\\," + F.toTex(printPrec), "\\mathrm d" + v.toTex(printPrec));
            else return Tex.bruch("\\mathrm d^{" + ordnung.toTex(printPrec) + "}\\," + F.toTex(printPrec), "\\mathrm d" + v.toTex(printPrec) + "^{" + ordnung.toTex(printPrec) + "}");
        }

        @Override
        public String toTex(ZielEinheit ze) {
            // Produces the same layout as the PrintPrecision variant, with F, the variable and the
            // order formatted for ze.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=2 && arguments.size()!=3) throw new RuntimeException("Diff muss 2 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Diff muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            CalcErgebnis ordnung=new CalcLong(1L); // Bedeutet erste Ableitung
            if (params.length==3) { // Ableitung mit Ordnungszahl n
                ordnung = params[2];
            }
            if (ordnung.toLong()==1) return Tex.bruch("\\mathrm d\\," + F.toTex(ze), "\\mathrm d" + v.toTex(ze));
            else return Tex.bruch("\\mathrm d^{" + ordnung.toTex(ze) + "}\\," + F.toTex(ze), "\\mathrm d" + v.toTex(ze) + "^{" + ordnung.toTex(ze) + "}");
        }

    }

    /*#############################################################################################*/
    /*                                                                                             */
    /*                                      Reihenrechnung                                         */
    /*                                                                                             */
    /*#############################################################################################*/

    /*-----------------------------------------------------------------------------------------------*/
    /** Algebraische Berechnung der Reihe 	sum(Summationsterm, Index, start, ende) bzw. für unendliche Reihen sum(Summationsterm, Index, start, inf)*/
    /** Beispiel: s = sum(i^2, i, 1, 3);	// S=14*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class Sum extends CalculateFunction implements TexFormel {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Exactly four arguments are required (summand, index variable, start and end), and
            // the index must still be a SymbolVariable after optimization.
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (arguments.size()!=4) throw new RuntimeException("Sum muss 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Sum muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            CalcErgebnis von = params[2];
            CalcErgebnis bis = params[3];
            // Below SYMBOLIC mode the unevaluated sum node is returned, so sum(i^2,i,1,3) stays a
            // sum. In SYMBOLIC mode a freshly rebuilt node from the same params is handed to
            // CalcMaxima.sendToMaxima, and its answer replaces erg.
            CalcErgebnis erg = toCalcErgebnis(params);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) erg=CalcMaxima.sendToMaxima(cp,toCalcErgebnis(params));
            return erg;
        }

        /**
         * The result carries the summand's unit; the index and limits are not evaluated for units.
         * Summing terms in m gives m.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            RechenEinheit e=null;
            if (arguments.size()==4) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                // Einheit des Summationsterms
                return fe;
            } else throw new RuntimeException("Sum muss 4 Parameter haben !");
        }

        @Override
        public String toTex(PrintPrecision printPrec) {
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=4) throw new RuntimeException("Sum muss 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Sum muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable) params[1];
            CalcErgebnis von = params[2];
            CalcErgebnis bis = params[3];
            // For sum(i^2,i,1,3) this renders \sum\limits_{i=1}^{3}{…}: index and start go below,
            // the end goes above and the summand sits in braces. An upper limit of inf appears as
            // whatever its toTex yields.
            return "\\sum\\limits_{"+v.toTex(printPrec)+"="+von.toTex(printPrec)+"}^{"+bis.toTex(printPrec)+"}{"+F.toTex(printPrec)+"}";
        }

        @Override
        public String toTex(ZielEinheit ze) {
            // Same layout as the PrintPrecision variant, with index, limits and summand formatted
            // for ze.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=4) throw new RuntimeException("Sum muss 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Sum muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable) params[1];
            CalcErgebnis von = params[2];
            CalcErgebnis bis = params[3];
            return "\\sum\\limits_{"+v.toTex(ze)+"="+von.toTex(ze)+"}^{"+bis.toTex(ze)+"}{"+F.toTex(ze)+"}";
        }

    }

    /*-----------------------------------------------------------------------------------------------*/
    /** Algebraische Berechnung des Produktes	Product(Ausdruck,Index,Start,Ende)*/
    /** Beispiel: p = Product(i^2,i,1,3);	// p=36*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class Product extends CalculateFunction implements TexFormel {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Uses the same argument rules as Sum: four arguments, with a SymbolVariable as the
            // index after optimization.
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (arguments.size()!=4) throw new RuntimeException("Product muss 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Product muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            CalcErgebnis von = params[2];
            CalcErgebnis bis = params[3];
            // Below SYMBOLIC mode Product(i^2,i,1,3) stays an unevaluated product node. In
            // SYMBOLIC mode a rebuilt node goes to CalcMaxima.sendToMaxima, and its answer becomes
            // the result.
            CalcErgebnis erg = toCalcErgebnis(params);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) erg=CalcMaxima.sendToMaxima(cp,toCalcErgebnis(params));
            return erg;
        }

        /**
         * The result is given the unit of the factor expression alone; only argument 0 is
         * evaluated for units, and index and limits are not looked at.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            RechenEinheit e=null;
            if (arguments.size()==4) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                // Einheit des Ausdrucks
                return fe;
            } else throw new RuntimeException("Product muss 4 Parameter haben !");
        }

        @Override
        public String toTex(PrintPrecision printPrec) {
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=4) throw new RuntimeException("Product muss 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Product muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            CalcErgebnis von = params[2];
            CalcErgebnis bis = params[3];
            // Same layout as Sum, with \prod in place of \sum: index=start below, end above and
            // the factor in braces.
            return "\\prod\\limits_{"+v.toTex(printPrec)+"="+von.toTex(printPrec)+"}^{"+bis.toTex(printPrec)+"}{"+F.toTex(printPrec)+"}";
        }

        @Override
        public String toTex(ZielEinheit ze) {
            // Same as the PrintPrecision variant, with every part formatted for ze.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=4) throw new RuntimeException("Product muss 4 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("Product muss als 2. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            CalcErgebnis von = params[2];
            CalcErgebnis bis = params[3];
            return "\\prod\\limits_{"+v.toTex(ze)+"="+von.toTex(ze)+"}^{"+bis.toTex(ze)+"}{"+F.toTex(ze)+"}";
        }

    }

    /*#############################################################################################*/
    /*                                                                                             */
    /*                                  Spezielle Berechnungen                                     */
    /*                                                                                             */
    /*#############################################################################################*/

    /*-----------------------------------------------------------------------------------------------*/
    /** Algebraische Berechnung der Laplacetransformierten von F	laplace(F,t,s)*/
    /** Beispiel: z = laplace(exp(-a*t),t,s);	// z = 1/(s+a)*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class Laplace extends CalculateFunction implements TexFormel {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Both the time variable (argument 2) and the transform variable (argument 3) must
            // remain SymbolVariables after optimization, as in laplace(exp(-a*t),t,s).
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (arguments.size()!=3) throw new RuntimeException("laplace muss 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 2. Parameter eine Variable haben!!");
            if ((params[2] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 3. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            SymbolVariable lv = (SymbolVariable)params[2];
            CalcErgebnis erg = toCalcErgebnis(params);
            // In SYMBOLIC mode Maxima's transform replaces the node; below that mode the laplace
            // call is returned with optimized arguments.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) erg=CalcMaxima.sendToMaxima(cp,toCalcErgebnis(params));
            return erg;
        }

        /**
         * Returns unit(F) times the unit of the time variable, matching the integral over t that
         * defines the transform. For F in V and t in s this gives V·s. The unit of the transform
         * variable is not evaluated.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            RechenEinheit e=null;
            if (arguments.size()==3) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                RechenEinheit fp=((CalcCalcable)arguments.get(1)).toEinheit(vars,cp);
                return fe.mul(fp);
            } else throw new RuntimeException("laplace muss 3 Parameter haben !");
        }

        @Override
        public String toTex(PrintPrecision printPrec) {
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=3) throw new RuntimeException("laplace muss 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 2. Parameter eine Variable haben!!");
            if ((params[2] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 3. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            SymbolVariable lv = (SymbolVariable)params[2];
            // Only F appears in the output, as \mathcal{L}\{F\}. Neither variable is written,
            // although both are still type-checked above.
            return "\\mathcal{L}\\{"+F.toTex(printPrec)+"\\}";
        }

        @Override
        public String toTex(ZielEinheit ze) {
            // Same as the PrintPrecision variant, with F formatted for ze.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=3) throw new RuntimeException("laplace muss 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 2. Parameter eine Variable haben!!");
            if ((params[2] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 3. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable v = (SymbolVariable)params[1];
            SymbolVariable lv = (SymbolVariable)params[2];
            return "\\mathcal{L}\\{"+F.toTex(ze)+"\\}";
        }

    }

    /*-----------------------------------------------------------------------------------------------*/
    /** Algebraische Berechnung der inversen Laplacetransformierten von F	ilt(F,s,t)*/
    /** Beispiel: z = ilt(1/s, s, t);			// z=1*/
    /*-----------------------------------------------------------------------------------------------*/
    public static class InverseLaplace extends CalculateFunction implements TexFormel {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The argument order is reversed relative to laplace: the transform variable comes
            // second and the time variable third, as in ilt(1/s,s,t).
            CalcErgebnis[] params=getArgumentsOptimized(vars,cp);
            if (arguments.size()!=3) throw new RuntimeException("ilt muss 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("ilt muss als 2. Parameter eine Variable haben!!");
            if ((params[2] instanceof SymbolVariable)==false) throw new RuntimeException("ilt muss als 3. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable lv = (SymbolVariable)params[1];
            SymbolVariable v = (SymbolVariable)params[2];
            CalcErgebnis erg = toCalcErgebnis(params);
            // In SYMBOLIC mode Maxima computes the inverse transform; otherwise the ilt call is
            // returned unevaluated with optimized arguments.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) erg=CalcMaxima.sendToMaxima(cp,toCalcErgebnis(params));
            return erg;
        }

        /**
         * Multiplies by the unit of argument 1, which is the transform variable, not the time
         * variable. For F in V·s and s in 1/s this yields V.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            RechenEinheit e=null;
            if (arguments.size()==3) {
                RechenEinheit fe=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
                RechenEinheit fp=((CalcCalcable)arguments.get(1)).toEinheit(vars,cp);
                return fe.mul(fp);
            } else throw new RuntimeException("ilt muss 3 Parameter haben !");
        }

        @Override
        public String toTex(PrintPrecision printPrec) {
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=3) throw new RuntimeException("ilt muss 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("ilt muss als 2. Parameter eine Variable haben!!");
            if ((params[2] instanceof SymbolVariable)==false) throw new RuntimeException("ilt muss als 3. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable lv = (SymbolVariable)params[1];
            SymbolVariable v = (SymbolVariable)params[2];
            // Rendered as \mathcal{L}^{-1}\{F\}, without either variable appearing.
            return "\\mathcal{L}^{-1}\\{"+F.toTex(printPrec)+"\\}";
        }

        @Override
        public String toTex(ZielEinheit ze) {
            // Produces the same output as the PrintPrecision variant, with F formatted for ze
            // after the same argument checks.
            CalcErgebnis[] params=getArgumentsInsertVars(new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
            if (arguments.size()!=3) throw new RuntimeException("laplace muss 3 Parameter haben !");
            if ((params[1] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 2. Parameter eine Variable haben!!");
            if ((params[2] instanceof SymbolVariable)==false) throw new RuntimeException("laplace muss als 3. Parameter eine Variable haben!!");
            CalcErgebnis F=params[0];
            SymbolVariable lv = (SymbolVariable)params[1];
            SymbolVariable v = (SymbolVariable)params[2];
            return "\\mathcal{L}^{-1}\\{"+F.toTex(ze)+"\\}";
        }
    }
}
