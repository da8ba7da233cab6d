package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Operator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.function.UnaryOperator;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Symbolisches Produkt beliebig vieler Faktoren, jedes * im symbolischen Rechnen geht über diese Klasse.
 * Ein numerischer Koeffizient steht immer in factors[0].
 */
@Getter
@Setter
@NoArgsConstructor
public class SymbolProdukt extends SymbolOperator {

	/** Faktoren des Produkts, factors[0] ist der Zahlenfaktor, wenn einer vorhanden ist */
	public CalcErgebnis[] factors;

	@Override
	public SymbolProdukt clone() throws CloneNotSupportedException {
		// Deep copy: each factor is cloned, and cs is not carried over to the copy.
		SymbolProdukt ret = (SymbolProdukt) super.clone();
		ret.factors = new CalcErgebnis[factors.length];
		for (int i=0; i<factors.length; i++) ret.factors[i] = factors[i].clone();
		ret.cs = null;
		return ret;
	}

	public SymbolProdukt(CalcParams cp, CalcErgebnis... factors) {
		super("*", ((Operator) cp.parser.getElement("*")).getInfixPriority(), ((Operator) cp.parser.getElement("*")).getAssoziativ());
		this.factors = new CalcErgebnis[factors.length];
		// The array is copied, so later changes to the caller's array do not reach this product.
		// The factor objects themselves are shared.
		for (int i=0; i<factors.length; i++) this.factors[i] = factors[i];
	}

	/**
	 * @return der Zahlenfaktor des Produkts, 1 wenn keiner vorhanden ist
	 */
	public CalcNumerical getNumericalFactor(CalcParams cp) {
		// Only factors[0] is checked, and the stored object itself is returned. A number at any
		// other position is not found.
		if (factors.length>0 && factors[0] instanceof CalcNumerical) return (CalcNumerical) factors[0];
		return new CalcLong(1);
	}

	/** Kopie, in der op auf jeden Eintrag von factors angewendet wurde */
	private SymbolProdukt elementweise(UnaryOperator<CalcErgebnis> op) {
		try {
			SymbolProdukt ret = clone();
			// op is applied to the original factors. The cloned factors are overwritten.
			for (int i=0; i<factors.length; i++) ret.factors[i] = op.apply(factors[i]);
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Produkt kann nicht geklont werden!");
		}
	}

	@Override
	public SymbolProdukt entferneEinheit(CalcParams cp) {
		return elementweise(f -> f.entferneEinheit(cp));
	}

	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		return elementweise(f -> f.replaceEinheitMitVar(vars,cp));
	}

	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		return elementweise(f -> f.replaceMaximaVars(vars));
	}

	@Override
	public SymbolProdukt removeVarnameUnderscore() {
		return elementweise(CalcErgebnis::removeVarnameUnderscore);
	}

	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		return elementweise(f -> f.insertVars(vars, cp));
	}

	@Override
	public boolean hasEinheit() {
		for (CalcErgebnis f:factors) if (f.hasEinheit()) return true;
		return false;
	}

	@Override
	public boolean hasAlgebra() {
		for (CalcErgebnis f:factors) if (f.hasAlgebra()) return true;
		return false;
	}

	/** ein Koeffizient -1 vor weiteren Faktoren wird nur als Vorzeichen ausgegeben */
	private boolean minusEins() {
		// The product must have more than one factor, so a lone -1 is still printed as the number
		// -1.
		return factors.length>1 && factors[0] instanceof CalcNumerical && factors[0].isMinusEins();
	}

	/** The minus of a -1 coefficient goes in front; brackets are set when the rest starts with a minus. */
	private static String minus(String s, boolean tex) {
		// Example: "x" gives "-x", while "-2*x" gives "-(-2*x)" to avoid a double minus.
		if (!s.startsWith("-")) return "-"+s;
		if (tex) return "-\\left( "+s+"\\right) ";
		return "-("+s+")";
	}

	@Override
	public String toString(PrintPrecision printPrec) {
		if (factors.length==0) return "1";
		int start = minusEins() ? 1 : 0;
		String ret = "";
		for (int i=start; i<factors.length; i++) {
			if (i>start) ret += "*";
			// Positions are counted without the skipped -1, so (-1)*a*b is bracketed like a*b and
			// printed as -a*b.
			ret += Klammer(factors[i], i-start+1, factors.length-start, printPrec);
		}
		if (start==1) ret = minus(ret,false);
		return ret;
	}

	@Override
	public String toString(ZielEinheit ze) {
		ze.onlyNumber=false;
		if (factors.length==0) return "1";
		int start = minusEins() ? 1 : 0;
		String ret = "";
		for (int i=start; i<factors.length; i++) {
			if (i>start) ret += "*";
			ret += Klammer(factors[i], i-start+1, factors.length-start, ze);
		}
		if (start==1) ret = minus(ret,false);
		return ret;
	}

	@Override
	public String toTex(PrintPrecision printPrec) {
		if (factors.length==0) return "1";
		int start = minusEins() ? 1 : 0;
		String ret = "";
		for (int i=start; i<factors.length; i++) {
			if (i>start) ret += "\\cdot ";
			ret += KlammerTex(factors[i], i-start+1, factors.length-start, printPrec);
		}
		if (start==1) ret = minus(ret,true);
		return ret;
	}

	@Override
	public String toTex(ZielEinheit ze) {
		ze.onlyNumber=false;
		if (factors.length==0) return "1";
		int start = minusEins() ? 1 : 0;
		String ret = "";
		for (int i=start; i<factors.length; i++) {
			String ps = KlammerTex(factors[i], i-start+1, factors.length-start, ze);
			if (i==start) {
				ret = ps;
			} else if (ze.isSimpleterm()) {
				// as in SymbolInfix: a factor starting with a letter is written without \cdot, e.g. 2x
				if (!ps.matches(".*\\)") && ps.matches("^[a-zA-Z].*")) ret += ps;
				else if (ps.matches(".*\\)")) ret += "\\cdot {" + ps + "}";
				else ret += "\\cdot " + ps;
			} else {
				ret += "\\cdot " + ps;
			}
		}
		if (start==1) ret = minus(ret,true);
		return ret;
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		for (CalcErgebnis f:factors) f.usedVars(vars);
	}

	/**
	 * Optimierung über STerm wie bei SymbolBruch: Zahlenwerte werden multipliziert,
	 * gleichnamige Faktoren zu Potenzen zusammengefasst (x*x = x^2) und die Faktoren sortiert.
	 */
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		// Below ORDER only the optimized factors are kept, as in SymbolInfix.
		if (!cp.optmode.ge(OPTMODE.ORDER)) {
			CalcErgebnis[] f = new CalcErgebnis[factors.length];
			// No merging or sorting happens below ORDER, so 2*x*3 stays as it is.
			for (int i=0; i<factors.length; i++) f[i] = cp.rekursiv ? factors[i].optimize(vars,cp) : factors[i];
			return new SymbolProdukt(cp, f);
		}
		STerm term = new STerm(vars,cp,this);
		CalcParams cpx = term.checkMathe(vars, cp);
		// If checkMathe switched symbolicMode off, the term is rebuilt with recursion so the
		// factors are optimized numerically.
		if (cp.symbolicMode && !cpx.symbolicMode) term = new STerm(vars,cpx.setRekursiv(true),this);
		term.optimize(cpx);
		CalcErgebnis ret = term.toCalcErgebnis(cpx);
		if (ret instanceof SymbolProdukt p && p.factors.length>1 && p.factors[0] instanceof CalcNumerical n) {
			// STerm puts the number in front even when it is an integer 1; it is left out here.
			if (n instanceof CalcLong && n.isEins()) {
				if (p.factors.length==2) return p.factors[1];
				CalcErgebnis[] f = new CalcErgebnis[p.factors.length-1];
				for (int i=1; i<p.factors.length; i++) f[i-1] = p.factors[i];
				return new SymbolProdukt(cpx, f);
			}
			// a unitless zero makes the whole product zero, as in STerm.toCalcErgebnis
			if (cpx.optmode.ge(OPTMODE.NUMERIC) && n.isNull() && n.isEinheitenlos() && !(n instanceof CalcNumericAlgebra)) {
				// A CalcBoolean zero is returned itself instead of CalcLong 0.
				if (n instanceof CalcBoolean) return n;
				return new CalcLong(0);
			}
		}
		return ret;
	}

	/** -(a*b) wird als (-1)*a*b optimiert, dabei ändert sich nur der Zahlenfaktor */
	@Override
	public CalcErgebnis neg(CalcParams cp) {
		CalcErgebnis[] f = new CalcErgebnis[factors.length+1];
		f[0] = new CalcLong(-1);
		for (int i=0; i<factors.length; i++) f[i+1] = factors[i];
		// Example at NUMERIC or above: 3*x becomes (-1)*3*x, which is optimized to -3*x. Below
		// ORDER it stays (-1)*3*x.
		return new SymbolProdukt(cp, f).optimize(cp.setRekursiv(false));
	}

	@Override
	public CalcErgebnis inv(CalcParams cp) {
		return new SymbolBruch(cp, new CalcLong(1), this).optimize(cp.setRekursiv(false));
	}

	@Override
	public Complex.SIGNUM sig() {
		// The sign is taken from the numerical factor alone.
		if (factors.length>0 && factors[0] instanceof CalcNumerical) return factors[0].sig();
		// Without a leading number the sign is POS, whatever the signs of the symbolic factors.
		return Complex.SIGNUM.POS;
	}

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		// At least one factor is needed, or factors[0] throws.
		RechenEinheit e = factors[0].toEinheit(vars,cp);
		for (int i=1; i<factors.length; i++) e = e.mul(factors[i].toEinheit(vars,cp));
		return e;
	}

	/**
	 * Die Einheit des Produkts ist das Produkt der Einheiten der Faktoren. Ist genau ein Faktor
	 * unbekannt und die Zieleinheit gegeben, so wird seine Einheit daraus berechnet.
	 */
	@Override
	public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
		RechenEinheit re = RechenEinheit.EINS;
		int unbekannt = -1;
		for (int i=0; i<factors.length; i++) {
			// Every factor is asked without a target first, to find the known units and at most
			// one unknown.
			RechenEinheit x = factors[i].approximateUnits(units, null);
			if (x==null) {
				// two unknown factors cannot be solved from the target unit
				if (unbekannt>=0) return null;
				unbekannt = i;
			} else {
				re = re.mul(x);
			}
		}
		if (unbekannt<0) {
			// With every unit known, a given target unit must match the product exactly.
			if (targetUnit==null || re.equals(targetUnit)) return re;
			throw new RuntimeException("Einheiten des Produkts passen nicht zusammen!!");
		}
		if (targetUnit==null) return null;
		// Example: a target of m^2 and known factors in m give the unknown factor the unit m.
		factors[unbekannt].approximateUnits(units, targetUnit.div(re));
		return targetUnit;
	}

	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
		if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		// The comparison is delegated so that a polynomial and a product can match.
		if (s instanceof CalcPolynom) return s.equals(this,toleranz);
		if (!(s instanceof SymbolProdukt x)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		if (factors.length != x.factors.length) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;
		// Factors are compared by position, so a*b and b*a only match after both are sorted by
		// optimize.
		for (int i=0; i<factors.length; i++) ret = ret.and(factors[i].equals(x.factors[i],toleranz));
		return ret;
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		for (CalcErgebnis f:factors) if (f.isFloatingPoint(vars)) return true;
		return false;
	}

	@Override
	public boolean containsVar(String name) {
		for (CalcErgebnis f:factors) if (f.containsVar(name)) return true;
		return false;
	}

	@Override
	public boolean isBruchRat() {
		// More than one variable in the product never gives a BruchRat.
		if (varsVector().size()>1) return false;
		for (CalcErgebnis f:factors) if (!f.isBruchRat()) return false;
		return true;
	}

	@Override
	public BruchRat toBruchrat(String var) throws FormelParserException {
		// At least one factor is needed, or factors[0] throws.
		BruchRat ret = factors[0].toBruchrat(var);
		for (int i=1; i<factors.length; i++) ret = ret.mul(factors[i].toBruchrat(var));
		return ret;
	}

	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		CalcPolynom ret = factors[0].toCalcPolynom(varName,varEinheit);
		for (int i=1; i<factors.length; i++) ret = ret.mul(factors[i].toCalcPolynom(varName,varEinheit));
		return ret;
	}

	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		for (CalcErgebnis f:factors) {
			RechenEinheitNumeric re = f.calcPolynomEinheit(varName);
			if (re!=null) return re;
		}
		return null;
	}

}
