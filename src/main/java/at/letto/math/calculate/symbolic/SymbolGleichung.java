package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.functions.gleichungen.GleichungsTools;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.toolbox.Nullstellensuche;
import at.letto.math.complex.Nullstelle;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;
import at.letto.math.parser.Operator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Symbolische Gleichung L = R
 */
@Getter
@Setter
@NoArgsConstructor
public class SymbolGleichung extends SymbolOperator {

	/** linke und rechte Seite der Gleichung */
	protected CalcErgebnis L, R;

	/**
	 * Deep copy: both sides are cloned, and cs is not carried over to the copy.
	 */
	@Override
	public SymbolGleichung clone() throws CloneNotSupportedException {
		SymbolGleichung ret = (SymbolGleichung) super.clone();
		ret.L = this.L.clone();
		ret.R = this.R.clone();
		ret.cs = null;
		return ret;
	}

	public SymbolGleichung(CalcParams cp, CalcErgebnis L, CalcErgebnis R) {
		// The priority and associativity come from the parser's "=" entry. That entry must be an
		// Operator, or the cast throws.
		super("=", ((Operator) cp.parser.getElement("=")).getInfixPriority(), ((Operator) cp.parser.getElement("=")).getAssoziativ());
		this.L = L;
		this.R = R;
	}

	/** @return linke Seite der Gleichung */
	public CalcErgebnis getLinks() {
		return L;
	}

	/** @return rechte Seite der Gleichung */
	public CalcErgebnis getRechts() {
		return R;
	}

	/**
	 * entfernt die Einheiten auf beiden Seiten, sind danach beide Seiten Zahlen, so liefert
	 * die Optimierung (ab NUMERIC) einen CalcBoolean
	 */
	@Override
	public CalcErgebnis entferneEinheit(CalcParams cp) {
		// Both sides lose their units first. The non-recursive optimize then only compares the two
		// results, and only from NUMERIC upwards.
		SymbolGleichung ret = new SymbolGleichung(cp, L.entferneEinheit(cp), R.entferneEinheit(cp));
		return ret.optimize(cp.setRekursiv(false));
	}

	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		return new SymbolGleichung(cp, L.replaceEinheitMitVar(vars,cp), R.replaceEinheitMitVar(vars,cp));
	}

	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		SymbolGleichung ret;
		try {
			// clone deep-copies both sides, but those copies are replaced below. The clone only
			// carries over the other fields.
			ret = clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("SymbolGleichung: Maxima-Variable kann nicht ersetzt werden, da clone nicht möglich ist!");
		}
		ret.L = L.replaceMaximaVars(vars);
		ret.R = R.replaceMaximaVars(vars);
		return ret;
	}

	@Override
	public SymbolGleichung removeVarnameUnderscore() {
		try {
			SymbolGleichung ret = clone();
			ret.L = L.removeVarnameUnderscore();
			ret.R = R.removeVarnameUnderscore();
			return ret;
		} catch (CloneNotSupportedException e) {}
		return this;
	}

	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		try {
			SymbolGleichung ret = clone();
			ret.L = L.insertVars(vars, cp);
			ret.R = R.insertVars(vars, cp);
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Gleichung kann nicht geklont werden!");
		}
	}

	@Override
	public boolean hasEinheit() {
		if (L.hasEinheit()) return true;
		if (R.hasEinheit()) return true;
		return false;
	}

	@Override
	public boolean hasAlgebra() {
		if (L.hasAlgebra()) return true;
		if (R.hasAlgebra()) return true;
		return false;
	}

	/** Ausgabe in der Form "L=R", wie sie auch Maxima versteht */
	@Override
	public String toString(PrintPrecision printPrec) {
		return Klammer(L, 1, 2, printPrec) + "=" + Klammer(R, 2, 2, printPrec);
	}

	@Override
	public String toString(ZielEinheit ze) {
		// This changes the caller's ZielEinheit as well, so later output with the same object is
		// not number-only.
		ze.onlyNumber=false;
		return Klammer(L, 1, 2, ze) + "=" + Klammer(R, 2, 2, ze);
	}

	@Override
	public String toTex(PrintPrecision printPrec) {
		return KlammerTex(L, 1, 2, printPrec) + "=" + KlammerTex(R, 2, 2, printPrec);
	}

	@Override
	public String toTex(ZielEinheit ze) {
		ze.onlyNumber=false;
		return KlammerTex(L, 1, 2, ze) + "=" + KlammerTex(R, 2, 2, ze);
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		L.usedVars(vars);
		R.usedVars(vars);
	}

	/**
	 * Optimiert beide Seiten. Sind ab NUMERIC beide Seiten Zahlen, so ist das Ergebnis der Vergleich
	 * als CalcBoolean, sonst die Gleichung mit den optimierten Seiten.
	 */
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		CalcErgebnis l = L;
		CalcErgebnis r = R;
		// Without rekursiv the sides are used as they are. A side that is not yet a plain number
		// then keeps the equation symbolic.
		if (cp.rekursiv) {
			l = l.optimize(vars, cp);
			r = r.optimize(vars, cp);
		}
		if (cp.optmode.ge(OPTMODE.NUMERIC) && l instanceof CalcNumerical nl && r instanceof CalcNumerical nr) {
			// The comparison uses cp.toleranz, so two nearly equal numbers can compare as equal.
			return CalcNumerical.EQ(nl, nr, cp.toleranz);
		}
		return new SymbolGleichung(cp, l, r);
	}

	/** @return die Gleichung in der Form L-R = 0 */
	public SymbolGleichung toLeftSideEquation(CalcParams cp) {
		// The right side is always the integer 0.
		return new SymbolGleichung(cp, getNullGleichung(cp), new CalcLong(0));
	}

	/** @return der Ausdruck L-R, dessen Nullstellen die Lösungen der Gleichung sind */
	public CalcErgebnis getNullGleichung(CalcParams cp) {
		// Example: x+1=3 becomes x+1+(-3), which is optimized to x-2.
		SymbolSumme s = new SymbolSumme(cp, L, R.neg(cp));
		return s.optimize(new VarHash(), cp);
	}

	/**
	 * Löst die Gleichung nach der Variablen var.
	 * Eine lineare Gleichung a*var+b=0 wird symbolisch gelöst (var=-b/a), eine Gleichung in der
	 * einzigen Variablen var über die Nullstellen des Polynoms und sonst mit dem Newton-Verfahren
	 * vom Startwert in startvars aus.
	 * @param var gesuchte Variable
	 * @param cp  Rechenparameter
	 * @param startvars Startwerte, die Einheit des Startwertes von var ist die Einheit der Lösung
	 * @return alle gefundenen Lösungen, leer wenn keine gefunden wurde
	 */
	public Vector<CalcErgebnis> solve(String var, CalcParams cp, VarHash startvars) {
		Vector<CalcErgebnis> ret = new Vector<>();
		SymbolGleichung g = toLeftSideEquation(cp);
		CalcErgebnis f = g.L;
		// If var vanishes from L-R, the result is empty, e.g. when both sides contain the same var
		// term.
		if (!f.containsVar(var)) return ret;

		// lineare Gleichung
		Vector<String> v = new Vector<>();
		v.add(var);
		CalcErgebnis[][] M = new CalcErgebnis[1][1];
		CalcErgebnis[] E = new CalcErgebnis[1];
		try {
			// isLinear fills the coefficient M[0][0] and the value E[0]. A zero coefficient, or
			// any exception here, falls through to the polynomial step.
			if (GleichungsTools.isLinear(cp, g, v, M, E, 0) && !M[0][0].isNull()) {
				ret.add(E[0].div(cp, M[0][0]).optimize(cp));
				return ret;
			}
		} catch (Exception e) { }

		// Only an equation in exactly one variable goes on to polynomial roots or Newton. Anything
		// else returns empty here.
		if (f.varsVector().size()!=1) return ret;
		// Without a start value in startvars, Newton starts at 1.0 and the results have no unit.
		RechenEinheitNumeric eh = RechenEinheit.EINS;
		CalcErgebnis start = new CalcDouble(1.0);
		if (startvars!=null && startvars.containsKey(var)) {
			start = startvars.getErgebnis(var);
			if (start.rechenEinheit()!=null) eh = start.rechenEinheit();
		}

		// Polynom: Nullstellen des Zählers, ein komplexes Paar liefert beide Lösungen
		try {
			// Once the polynomial is built, the method returns even when no roots are found.
			// Newton runs only if this block throws.
			CalcPolynom p = f.toCalcPolynom(var, eh);
			for (Nullstelle n : p.getBruchRat().calcNullstellen()) {
				// Only one root of each complex pair is listed, so the conjugate is added as the
				// second solution.
				if (n.isComplex()) {
					if (eh.isEins()) {
						ret.add(new CalcComplex(n.getC()));
						ret.add(new CalcComplex(n.getC().conj()));
					} else {
						ret.add(new CalcComplexEinheit(n.getC(), eh));
						ret.add(new CalcComplexEinheit(n.getC().conj(), eh));
					}
				} else {
					if (eh.isEins()) ret.add(new CalcDouble(n.getC().getReal()));
					else ret.add(new CalcDoubleEinheit(n.getC().getReal(), eh));
				}
			}
			return ret;
		} catch (Exception e) { }

		// Newton-Verfahren
		try {
			CalcNumerical x = Nullstellensuche.newton(f, start);
			// A NaN result counts as no solution.
			if (!Double.isNaN(x.toDouble())) ret.add(x);
		} catch (Exception e) { }
		return ret;
	}

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		// Both sides must have the same unit; the equation itself has the boolean unit.
		if (!L.toEinheit(vars,cp).equals(R.toEinheit(vars,cp)))
			throw new RuntimeException("Die Seiten einer Gleichung müssen die gleiche Einheit haben!!");
		return RechenEinheit.BOOLSCH;
	}

	/**
	 * Beide Seiten haben die gleiche Einheit: ist die Einheit einer Seite bekannt, wird sie an die andere weitergegeben.
	 * @return die Einheit der Seiten oder null, wenn sie nicht ermittelt werden kann
	 */
	@Override
	public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
		// targetUnit is ignored. The left side's unit is preferred, and the right side is asked
		// only when the left is unknown.
		RechenEinheit re = L.approximateUnits(units, null);
		if (re==null) re = R.approximateUnits(units, null);
		if (re==null) return null;
		L.approximateUnits(units, re);
		R.approximateUnits(units, re);
		return re;
	}

	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
		if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		if (!(s instanceof SymbolGleichung x)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;
		// L is compared with L and R with R, so a=b and b=a are only matched when a and b are
		// equal.
		ret = ret.and(L.equals(x.L,toleranz));
		ret = ret.and(R.equals(x.R,toleranz));
		return ret;
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		if (L.isFloatingPoint(vars)) return true;
		if (R.isFloatingPoint(vars)) return true;
		return false;
	}

	@Override
	public boolean containsVar(String name) {
		if (L.containsVar(name)) return true;
		if (R.containsVar(name)) return true;
		return false;
	}

	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		throw new RuntimeException("Aus einer Gleichung kann kein Polynom erzeugt werden!");
	}

	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		// The left side wins when both sides report a unit.
		RechenEinheitNumeric re = L.calcPolynomEinheit(varName);
		if (re!=null) return re;
		return R.calcPolynomEinheit(varName);
	}

}
