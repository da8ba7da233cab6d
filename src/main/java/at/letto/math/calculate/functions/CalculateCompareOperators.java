/*
 * Comparison and equation functions for the formula calculator, each a nested function class that
 * overrides optimize. Every optimize first optimizes its arguments and checks their count. When
 * cp.optmode is at least NUMERIC and isNumeric holds for the arguments, most of them compute the
 * answer directly. Otherwise they hand off to symbolic handling, to toCalcErgebnis or to the
 * superclass. The tolerance for the numeric comparisons starts as cp.toleranz and can be replaced
 * by trailing arguments through the two static toleranz helpers. Lhs and Rhs pick one side out of
 * an already built expression.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.CalculateFunctionBoolsch;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.calculate.symbolic.SymbolInfix;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.enums.TOLERANZMODE;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;

public class CalculateCompareOperators {

	/**
	 * Equation with two to four arguments: the left side, the right side, then optionally a
	 * tolerance and optionally a boolean that chooses absolute (true) or relative (false)
	 * tolerance. Unlike EQ, the non-numeric path returns the SymbolGleichung result as it stands
	 * and never falls back to the superclass optimize.
	 */
	public static class Gleichung extends CalculateFunctionBoolsch {
	
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			// The count is checked after the arguments are optimized, so a call with one or five
			// arguments fails here before any cast.
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich:
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				// default Toleranz
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				// With exactly two arguments tol stays cp.toleranz. With (a, b, 0.5, true) it
				// becomes an absolute tolerance of 0.5, and with (a, b, 0.5, false) a relative
				// one.
				return CalcNumerical.EQ(x1, x2, tol);
			} else {
				// Non-numeric sides, or a mode below NUMERIC, are wrapped in a SymbolGleichung
				// built with the same CalcParams and optimized there.
				SymbolGleichung g = new SymbolGleichung(cp,params[0],params[1]);
				CalcErgebnis ret = g.optimize(cp);
				return ret;
			}	
		}
		
	}
	
	/**
	 * Same argument rules and numeric comparison as Gleichung. Only the fallback differs: it goes
	 * to the generic boolean-function optimize instead of a SymbolGleichung.
	 */
	public static class EQ extends CalculateFunctionBoolsch {
		
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl bei eq");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich:
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				// default Toleranz
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				return CalcNumerical.EQ(x1, x2, tol);
			} else 
				return super.optimize(vars,cp);
		}
		
	}
	
	/**
	 * Turns a numeric tolerance argument into a CalcToleranz via CalcToleranz.parseCalcErgebnis.
	 * If parsing yields null, the passed default toleranz is returned unchanged.
	 */
	public static CalcToleranz toleranz(CalcNumerical tol, CalcToleranz toleranz) {
		CalcToleranz t = null;
		// Any exception from parsing is swallowed, so a bad tolerance argument leaves the default
		// in place instead of failing the comparison.
		try {t = CalcToleranz.parseCalcErgebnis(tol);} catch(Exception e) {}
		if (t!=null) toleranz = t;
		return toleranz;
	}

	public static CalcToleranz toleranz(CalcNumerical tol, CalcBoolean b, CalcToleranz toleranz) {
		CalcToleranz t = null;
		boolean abs = b.toBoolean();
		// A relative tolerance must be unitless, while an absolute one may carry a unit. This
		// check sits outside the try, so its RuntimeException reaches the caller instead of
		// falling back to the default.
		if (!tol.isEinheitenlos() && !abs) throw new RuntimeException("Fehler bei Toleranz!");
		try {
			double d = tol.toDouble();
			if (abs)
				t = new CalcToleranz(d, TOLERANZMODE.ABSOLUT);
			else
				t = new CalcToleranz(d, TOLERANZMODE.RELATIV);
		} catch(Exception e) {}
		if (t!=null) toleranz = t;
		return toleranz;
	}

	/**
	 * Runtime equality with exactly two arguments, always using cp.toleranz in the numeric case.
	 * In CALCMODE.LOESUNG it can also decide operands that are not both numeric.
	 */
	public static class EqRuntime extends CalculateFunctionBoolsch {
		
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length!=2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
				if(isNumeric(params)) {
					// numerischer Vergleich
					CalcNumerical x1 = (CalcNumerical) params[0];
					CalcNumerical x2 = (CalcNumerical) params[1];
					return CalcNumerical.EQ(x1, x2, cp.toleranz);
				} else if (cp.calcmode==CALCMODE.LOESUNG) {
					// Reached only in LOESUNG mode when the operands are not both numeric.
					CalcErgebnis x1 = params[0];
					CalcErgebnis x2 = params[1];
					CalcBewertung bw = null;
					ZielEinheit ze = new ZielEinheit("symbolic");
					// The left operand is tried first as the comparing symbol, under the target
					// unit "symbolic". If neither side is a CalcSymbol, the result is a plain
					// equality of the two toString forms.
					if (x1 instanceof CalcSymbol sym1) bw = sym1.equalsCalcErgebnis(x2, ze, cp);
					else if (x2 instanceof CalcSymbol sym2) bw = sym2.equalsCalcErgebnis(x1, ze, cp);
					else
						return new CalcBoolean(x1.toString().equals(x2.toString()));
					// A null rating means the symbol comparison gave no answer, and control falls
					// through to super.optimize below.
					if (bw!=null) {
						// Only the grade EQUAL_WITH_EH.Equal yields true; every other grade of the
						// rating gives false.
						boolean ret = (bw.getEqual() == CalcBewertung.EQUAL_WITH_EH.Equal);
						return new CalcBoolean(ret);
					}
				}
			} 
			// Shared fallback for three cases: a mode below NUMERIC, operands that are not both
			// numeric outside LOESUNG, and a null rating from the symbol comparison.
			return super.optimize(vars,cp);
		}
		
	}
	
	/**
	 * Greater-than with two to four arguments; the numeric result is CalcNumerical.GT of the first
	 * two values.
	 */
	public static class GT extends CalculateFunctionBoolsch {
		
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				return CalcNumerical.GT(x1, x2);
			} else 
				return super.optimize(vars,cp);
		}
		
	}
	
    /**
     * Less-than with two to four arguments; the numeric result is CalcNumerical.LT of the first
     * two values.
     */
    public static class LT extends CalculateFunctionBoolsch {
	
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				return CalcNumerical.LT(x1, x2);
			} else 
				return super.optimize(vars, cp);
		}
		
	}
	
    /**
     * Greater-or-equal, decided numerically by CalcNumerical.GE with the chosen tolerance.
     */
    public static class GE extends CalculateFunctionBoolsch {
	
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				return CalcNumerical.GE(x1, x2, tol);
			} else {
				// The symbolic attempt is used only if it settles to true (the values are equal).
				// Any other result goes to the generic optimization.
				SymbolGleichung g = new SymbolGleichung(cp,params[0],params[1]);
				CalcErgebnis ret = g.optimize(cp);
				// A false from the equation says nothing about the order of the two sides, which
				// is why only a true is returned directly.
				if (ret instanceof CalcBoolean && ((CalcBoolean) ret).toBoolean())
					return ret;
				return super.optimize(vars, cp);
			}
		}
		
	}
	
    public static class LE extends CalculateFunctionBoolsch {
	
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				return CalcNumerical.LE(x1, x2, tol);
			} else {
				// The symbolic attempt is used only if it settles to true (the values are equal).
				// Any other result goes to the generic optimization.
				SymbolGleichung g = new SymbolGleichung(cp,params[0],params[1]);
				CalcErgebnis ret = g.optimize(cp);
				// For <= as well, equality alone settles the answer, while inequality leaves the
				// order open.
				if (ret instanceof CalcBoolean && ((CalcBoolean) ret).toBoolean())
					return ret;
				return super.optimize(vars, cp);
			}
		}
		
	}
		
    /**
     * Not-equal with the same argument and tolerance rules as EQ, decided numerically by
     * CalcNumerical.NE.
     */
    public static class NE extends CalculateFunctionBoolsch {
			
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<2 || params.length>4) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				CalcNumerical x1 = (CalcNumerical) params[0];
				CalcNumerical x2 = (CalcNumerical) params[1];
				CalcToleranz tol = cp.toleranz;
				// Toleranz als dritter Parameter
				if (params.length==3)
					tol = toleranz((CalcNumerical) params[2], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[2],(CalcBoolean) params[3], cp.toleranz);
				return CalcNumerical.NE(x1, x2, tol);
			} else 
				return super.optimize(vars,cp);
		}
			
	}
	
    /**
     * Tests whether the second argument lies between the first and the third, with the bounds in
     * either order. A fourth argument sets the tolerance and a fifth the absolute/relative flag.
     * Non-numeric input returns toCalcErgebnis of the optimized arguments.
     */
    public static class BETWEEN extends CalculateFunction {
	
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<3 || params.length>5) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				CalcNumerical e1 = (CalcNumerical) params[0];
				CalcNumerical e2 = (CalcNumerical) params[1];
				CalcNumerical e3 = (CalcNumerical) params[2];
				CalcToleranz tol = cp.toleranz;
				// Toleranz als vierter Parameter
				if (params.length==4)
					tol = toleranz((CalcNumerical) params[3], cp.toleranz);
				// Toleranz mit boolschem Parameter 
				if (params.length==5)
					tol = toleranz((CalcNumerical) params[3],(CalcBoolean) params[4], cp.toleranz);
				// The order of the bounds is found first. between(1, 3, 5) checks 1<=3 and 3<=5.
				// between(5, 3, 1) fails LE(5, 1) and checks 1<=3 and 3<=5 the other way round.
				// Both give true, and the tolerance applies to every LE.
				if (CalcNumerical.LE(e1, e3, tol).toBoolean())
					return new CalcBoolean(CalcNumerical.LE(e1, e2, tol).toBoolean() && CalcNumerical.LE(e2, e3, tol).toBoolean());
				else 
					return new CalcBoolean(CalcNumerical.LE(e3, e2, tol).toBoolean() && CalcNumerical.LE(e2, e1, tol).toBoolean());
			} else 
				return toCalcErgebnis(params);
		}
		
		/**
		 * The first three arguments must all have the same unit, and the result unit is then
		 * BOOLSCH; any mismatch throws. Arguments four and five are not unit-checked.
		 */
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			if (arguments.size()<3 || arguments.size()>5) throw new RuntimeException("Die Funktione between muss 3 Parameter haben!!"); 
			if (((CalcCalcable) arguments.get(0)).toEinheit(vars, cp).equals(((CalcCalcable) arguments.get(1)).toEinheit(vars, cp)) && ((CalcCalcable) arguments.get(1)).toEinheit(vars, cp).equals(((CalcCalcable) arguments.get(2)).toEinheit(vars, cp))) {
				return RechenEinheit.BOOLSCH;
			} else throw new RuntimeException("Eine Boolsche Funktion muss als Parameter gleich Einheiten haben!!");
	  	}
		
	}
	
    /**
     * Tests whether the absolute value of the first argument lies within a tolerance of the
     * nearest integer. The tolerance is |cp.toleranz.getToleranz()| unless a second argument gives
     * it directly as a plain double.
     */
    public static class IsNearInteger extends CalculateFunctionBoolsch {
	
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length<1 || params.length>2) throw new FormelParserException(this, "falsche Parameter-Anzahl bei isNearInteger");
			// wenn im schnellen Modus und numerisch, dann selbst machen
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
				// numerischer Vergleich
				double x = Math.abs(params[0].toDouble());
				double tol = Math.abs(cp.toleranz.getToleranz());
				// Toleranz als zweiter Parameter
				if (params.length==2)
					tol = params[1].toDouble();
				// Beyond Long.MAX_VALUE the cast below would saturate, so such large values are
				// reported as not near an integer.
				if (x > (double) Long.MAX_VALUE) {
					return new CalcBoolean(false);
				}
				// Adding 0.5 and truncating rounds correctly because x is non-negative. For
				// example, x = 2.9 gives (long) 3.4 = 3 and dx about 0.1, which is true for tol
				// 0.2 and false for 0.05. An input of -2.9 is handled as 2.9.
				double dx = Math.abs(x - (long)(x + 0.5));
				return new CalcBoolean(dx <= tol);
			} else 
				return super.optimize(vars,cp);
		}
		
	}
	
    /**
     * Returns the right side of an equation-like value: parameter 1 of a SymbolInfix, getR of a
     * SymbolGleichung, or the second parameter of a SymbolFunction with exactly two parameters.
     * Anything else, or a mode below NUMERIC, goes to toCalcErgebnis.
     */
    public static class Rhs extends CalculateFunction {
			
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length!=1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
				CalcErgebnis p = params[0];
				if (p instanceof SymbolInfix)
					return ((SymbolInfix)p).getParam(1);
				if (p instanceof SymbolGleichung)
					return ((SymbolGleichung)p).getR();
				if ((p instanceof SymbolFunction sf) && sf.getParams().size()==2)
					return sf.getParam(1);
			}
			return toCalcErgebnis(params);		
		}
		
		/**
		 * Returns null instead of a unit, so no unit is derived for the result.
		 */
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			return null;
	  	}
		
	}

    /**
     * Left-side counterpart of Rhs: it returns parameter 0, getL, or the first of two function
     * parameters, with the same fallback.
     */
    public static class Lhs extends CalculateFunction {
			
		@Override
		public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
			CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
			if (params.length!=1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
			if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
				CalcErgebnis p = params[0];
				if (p instanceof SymbolInfix)
					return ((SymbolInfix)p).getParam(0);
				if (p instanceof SymbolGleichung)
					return ((SymbolGleichung)p).getL();
				if ((p instanceof SymbolFunction sf) && sf.getParams().size()==2)
					return sf.getParam(0);
			}
			return toCalcErgebnis(params);		
		}
		
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			return null;
	  	}	
		
	}
	
}
