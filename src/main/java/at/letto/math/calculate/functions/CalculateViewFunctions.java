/*
 * Wrapper functions that adjust the CalcParams for their single argument, depending on the
 * calculation mode, and then optimize that argument with the adjusted parameters. ViewPow and
 * ViewSqrt change only the power display style. The other classes change the optimization mode and
 * the forced-optimization flag. Most of them return the first optimized argument outside MAXIMA
 * mode, so the wrapper disappears from the result. In MAXIMA mode they rebuild a SymbolFunction
 * with their own name around the arguments, so the wrapper is kept. QOpt and AOpt use their own
 * rules for keeping the wrapper.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.enums.SHOWPOTENZ;
import at.letto.math.parser.FormelParserException;

/**
 * Ansichtsfunktionen wie pow, sqrt, print, ...
 */
public class CalculateViewFunctions {	
    
    /**
     * z.B. pow(x,2): Darstellung als Potenz je nach Modus.
     */
    public static class ViewPow extends Calculate.CalculateViewFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The mode from getMode picks when POW display applies. With 0 it applies in every
            // mode except MAXIMA, with 1 only in LOESUNG, and with 2 only in VIEW. Any other value
            // leaves cp unchanged.
            int mode = getMode( vars, cp);
            switch (mode) {
              case 0: if (cp.calcmode!=CALCMODE.MAXIMA) {
                  cp = cp.setShowPotenz(SHOWPOTENZ.POW);
                }
                break; 
              case 1: if (cp.calcmode==CALCMODE.LOESUNG) {  
                  cp = cp.setShowPotenz(SHOWPOTENZ.POW);
               } 
               break;     
              case 2: if (cp.calcmode==CALCMODE.VIEW) {
                   cp = cp.setShowPotenz(SHOWPOTENZ.POW);
               } 
               break;  
            } 
            // The arguments are optimized with the possibly changed display setting, so the POW
            // style affects how they are shown.
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
			if (cp.calcmode!=CALCMODE.MAXIMA) {
				// Only the first optimized argument is returned; further arguments are dropped
				// outside MAXIMA mode.
				return params[0];
			} else return new SymbolFunction(getFunctionName(), params);
        }
    }

    /**
     * Darstellung als Wurzel je nach Modus.
     */
    public static class ViewSqrt extends Calculate.CalculateViewFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Uses the same mode table as ViewPow, but selects SQRT display instead of POW.
            int mode = getMode( vars, cp);
            switch (mode) {
              case 0: if (cp.calcmode!=CALCMODE.MAXIMA) {
                  cp = cp.setShowPotenz(SHOWPOTENZ.SQRT);
               }
               break; 
              case 1: if (cp.calcmode==CALCMODE.LOESUNG) {  
                   cp = cp.setShowPotenz(SHOWPOTENZ.SQRT);
               } 
               break;     
              case 2: if (cp.calcmode==CALCMODE.VIEW) {
                   cp = cp.setShowPotenz(SHOWPOTENZ.SQRT);
               } 
               break;
            }     
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
			if (cp.calcmode!=CALCMODE.MAXIMA) {
				return params[0];
			} else return new SymbolFunction(getFunctionName(), params);
        }
    }

    /**
     * Im Loesungsmodus wird das Argument ohne Optimierung berechnet.
     */
    public static class LNoOpt extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {

            // Exactly one argument is required; any other count throws a FormelParserException.
            if (arguments.size()==1) {
                if (cp.calcmode==CALCMODE.LOESUNG) {
                    // In LOESUNG mode optimization is switched off, so the argument keeps its
                    // unsimplified form in the solution.
                    cp =cp.setOptmode(ZielEinheit.OPTMODE.NONE);
                } else if (cp.calcmode==CALCMODE.VIEW) {
                    
                }
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                if (cp.calcmode!=CALCMODE.MAXIMA) {
                    return params[0];
                } else return new SymbolFunction(getFunctionName(), params);
            } else throw new FormelParserException(this,"lnoopt muss genau einen Parameter haben!!");
        }
    }

    /**
     * Im Loesungsmodus wird das Argument erzwungen voll optimiert.
     */
    public static class LOpt extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {

            if (arguments.size()==1) {
                if (cp.calcmode==CALCMODE.LOESUNG) {
                    // In LOESUNG mode full optimization is set and also forced. Other modes leave
                    // cp as it came in.
                    cp =cp.setOptmode(ZielEinheit.OPTMODE.FULL).setForceOpt(true);
                } else if (cp.calcmode==CALCMODE.VIEW) {

                }
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                if (cp.calcmode!=CALCMODE.MAXIMA) {
                    return params[0];
                } else return new SymbolFunction(getFunctionName(), params);
            } else throw new FormelParserException(this,"lopt muss genau einen Parameter haben!!");
        }
    }

    /**
     * Im Loesungs- und Ansichtsmodus wird das Argument erzwungen voll optimiert,
     * sonst bleibt es unoptimiert als Funktion erhalten.
     */
    public static class QOpt extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Exactly one argument is required, as in the other optimization wrappers.
            if (arguments.size()==1) {
                if (cp.calcmode==CALCMODE.LOESUNG) {
                    cp =cp.setOptmode(ZielEinheit.OPTMODE.FULL).setForceOpt(true);
                } else if (cp.calcmode==CALCMODE.VIEW) {
                    cp=cp.setOptmode(ZielEinheit.OPTMODE.FULL).setForceOpt(true);
                } else {
                    // Every mode other than LOESUNG and VIEW, MAXIMA included, optimizes the
                    // argument with optimization off and forcing cleared.
                    cp=cp.setOptmode(ZielEinheit.OPTMODE.NONE).setForceOpt(false);
                }
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                // In LOESUNG and VIEW the wrapper vanishes and the fully optimized argument is
                // returned. In every other mode qopt stays as a SymbolFunction around the
                // unoptimized argument.
                if (cp.calcmode==CALCMODE.LOESUNG) {
                    return params[0];
                } else if (cp.calcmode==CALCMODE.VIEW) {
                    return params[0];
                } else {
                    cp=cp.setOptmode(ZielEinheit.OPTMODE.NONE).setForceOpt(false);
                    return new SymbolFunction(getFunctionName(), params);
                }
            } else throw new FormelParserException(this,"qopt muss genau einen Parameter haben!!");
        }
    }

    /**
     * Im Loesungsmodus wird das Argument numerisch optimiert.
     */
    public static class LOptNumeric extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {

            if (arguments.size()==1) {
                if (cp.calcmode==CALCMODE.LOESUNG) {
                    // In LOESUNG mode only numeric optimization is set for the argument.
                    cp =cp.setOptmode(ZielEinheit.OPTMODE.NUMERIC);
                } else if (cp.calcmode==CALCMODE.VIEW) {

                }
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                if (cp.calcmode!=CALCMODE.MAXIMA) {
                    return params[0];
                } else return new SymbolFunction(getFunctionName(), params);
            } else throw new FormelParserException(this,"loptnumeric muss genau einen Parameter haben!!");
        }
    }

    /**
     * Im Ansichtsmodus wird das Argument voll optimiert.
     */
    public static class AOpt extends Calculate.CalculateFunctionGE{
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {

            if (arguments.size()==1) {
                if (cp.calcmode==CALCMODE.LOESUNG) {
                } else if (cp.calcmode==CALCMODE.VIEW) {
                    // Only VIEW mode changes the parameters; LOESUNG and all other modes optimize
                    // with cp as passed in.
                    cp =cp.setOptmode(ZielEinheit.OPTMODE.FULL);
                }
                CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
                // Unlike the other wrappers, the SymbolFunction is kept only in MAXIMA mode when
                // the incoming optmode is NONE. MAXIMA with any other optmode returns the bare
                // argument.
                if (cp.calcmode==CALCMODE.MAXIMA && cp.optmode==ZielEinheit.OPTMODE.NONE) {
                    return new SymbolFunction(getFunctionName(), params);
                } else return params[0];
            } else throw new FormelParserException(this,"lopt muss genau einen Parameter haben!!");
        }
    }

}
