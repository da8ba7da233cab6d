package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Operator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.function.UnaryOperator;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Symbolische Summe beliebig vieler Terme, jedes + und - im symbolischen Rechnen geht über diese Klasse
 */
@Getter
@Setter
@NoArgsConstructor
public class SymbolSumme extends SymbolOperator {

	/** Terme der Summe, ein Term mit negativem Vorzeichen wird als eigener negativer Term gespeichert */
	public CalcErgebnis[] terms;

	@Override
	public SymbolSumme clone() throws CloneNotSupportedException {
		SymbolSumme ret = (SymbolSumme) super.clone();
		ret.terms = new CalcErgebnis[terms.length];
		// Deep copy: each term is cloned, and cs is not carried over to the copy.
		for (int i=0; i<terms.length; i++) ret.terms[i] = terms[i].clone();
		ret.cs = null;
		return ret;
	}

	public SymbolSumme(CalcParams cp, CalcErgebnis... terms) {
		super("+", ((Operator) cp.parser.getElement("+")).getInfixPriority(), ((Operator) cp.parser.getElement("+")).getAssoziativ());
		this.terms = new CalcErgebnis[terms.length];
		// The array is copied; the term objects themselves are shared.
		for (int i=0; i<terms.length; i++) this.terms[i] = terms[i];
	}

	/** liefert eine Kopie der Terme */
	public CalcErgebnis[] termsArray() {
		CalcErgebnis[] ret = new CalcErgebnis[terms.length];
		// This is a new array holding the same term objects.
		for (int i=0; i<terms.length; i++) ret[i] = terms[i];
		return ret;
	}

	/** Kopie, in der op auf jeden Eintrag von terms angewendet wurde */
	private SymbolSumme elementweise(UnaryOperator<CalcErgebnis> op) {
		try {
			SymbolSumme ret = clone();
			// op is applied to the original terms. The cloned terms are overwritten.
			for (int i=0; i<terms.length; i++) ret.terms[i] = op.apply(terms[i]);
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Summe kann nicht geklont werden!");
		}
	}

	@Override
	public SymbolSumme entferneEinheit(CalcParams cp) {
		return elementweise(t -> t.entferneEinheit(cp));
	}

	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		return elementweise(t -> t.replaceEinheitMitVar(vars,cp));
	}

	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		return elementweise(t -> t.replaceMaximaVars(vars));
	}

	@Override
	public SymbolSumme removeVarnameUnderscore() {
		return elementweise(CalcErgebnis::removeVarnameUnderscore);
	}

	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		return elementweise(t -> t.insertVars(vars, cp));
	}

	@Override
	public boolean hasEinheit() {
		for (CalcErgebnis t:terms) if (t.hasEinheit()) return true;
		return false;
	}

	@Override
	public boolean hasAlgebra() {
		for (CalcErgebnis t:terms) if (t.hasAlgebra()) return true;
		return false;
	}

	/**
	 * Die Terme werden mit + verbunden, ein Term der mit einem Minus beginnt wird ohne + angehängt: a-b
	 */
	@Override
	public String toString(PrintPrecision printPrec) {
		if (terms.length==0) return "0";
		String ret = "";
		for (int i=0; i<terms.length; i++) {
			String s = Klammer(terms[i], i+1, terms.length, printPrec);
			// Example: "a" and "-b" join to "a-b", without a plus before the minus.
			if (i>0 && !s.startsWith("-")) ret += "+";
			ret += s;
		}
		return ret;
	}

	@Override
	public String toString(ZielEinheit ze) {
		ze.onlyNumber=false;
		if (terms.length==0) return "0";
		String ret = "";
		for (int i=0; i<terms.length; i++) {
			String s = Klammer(terms[i], i+1, terms.length, ze);
			if (i>0 && !s.startsWith("-")) ret += "+";
			ret += s;
		}
		return ret;
	}

	@Override
	public String toTex(PrintPrecision printPrec) {
		if (terms.length==0) return "0";
		String ret = "";
		for (int i=0; i<terms.length; i++) {
			String s = KlammerTex(terms[i], i+1, terms.length, printPrec);
			if (i>0 && !s.startsWith("-")) ret += "+";
			ret += s;
		}
		return ret;
	}

	@Override
	public String toTex(ZielEinheit ze) {
		ze.onlyNumber=false;
		if (terms.length==0) return "0";
		String ret = "";
		for (int i=0; i<terms.length; i++) {
			String s = KlammerTex(terms[i], i+1, terms.length, ze);
			if (i>0 && !s.startsWith("-")) ret += "+";
			ret += s;
		}
		return ret;
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		for (CalcErgebnis t:terms) t.usedVars(vars);
	}

	/**
	 * Optimierung der Summe:
	 * ab ORDER werden verschachtelte Summen aufgelöst und die Terme sortiert,
	 * ab NUMERIC werden alle Zahlenwerte zu einer Zahl addiert, die am Ende der Summe steht,
	 * ab SYMBOLIC werden gleichnamige Terme mit SCTerm zusammengefasst (a+2*a = 3*a).
	 */
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		Vector<CalcErgebnis> t = new Vector<>();
		// Without rekursiv the terms are taken unchanged.
		for (CalcErgebnis e:terms) t.add(cp.rekursiv ? e.optimize(vars,cp) : e);

		// Below ORDER only the optimized terms are kept, as in SymbolInfix.
		if (!cp.optmode.ge(OPTMODE.ORDER)) return new SymbolSumme(cp, t.toArray(new CalcErgebnis[0]));

		// Like STerm.checkMathe: a floating-point term switches symbolicMode off, and the terms
		// are optimized again numerically.
		if (cp.symbolicMode) {
			for (CalcErgebnis e:t) {
				if (e.isFloatingPoint(vars)) {
					cp = cp.setSymbolicMode(false);
					t = new Vector<>();
					// The terms are optimized again from the originals with recursion on. The
					// symbolic first pass is discarded.
					for (CalcErgebnis x:terms) t.add(x.optimize(vars,cp.setRekursiv(true)));
					break;
				}
			}
		}

		// verschachtelte Summen auflösen
		for (int i=0; i<t.size(); i++) {
			// Only one level is flattened. Sums nested inside the inserted terms are skipped by
			// the index jump.
			if (t.get(i) instanceof SymbolSumme s) {
				t.remove(i);
				for (int j=0; j<s.terms.length; j++) t.insertElementAt(s.terms[j], i+j);
				// Example: [a, b+c, d] becomes [a, b, c, d], and i moves past c. With an empty
				// inner sum, i steps back one so the next term is not skipped.
				i += s.terms.length-1;
			}
		}

		// Zahlenwerte zusammenfassen
		CalcNumerical number = null;
		Vector<CalcErgebnis> symbole = new Vector<>();
		for (CalcErgebnis e:t) {
			// Below NUMERIC, numbers stay among the symbols and number remains null.
			if (e instanceof CalcNumerical n && cp.optmode.ge(OPTMODE.NUMERIC)) {
				number = number==null ? n : (CalcNumerical) number.plus(cp, n);
			} else {
				symbole.add(e);
			}
		}
		// as in STerm.toCalcErgebnis a fraction is optimized with the caller's parameters
		if (number instanceof CalcRational) number = (CalcNumerical) number.optimize(vars, cp);
		// Like STerm.addProdukt: a polynomial takes up the terms that use only its variable.
		if (number instanceof CalcPolynom polynom) {
			for (int i=0; i<symbole.size(); i++) {
				CalcErgebnis e = symbole.get(i);
				// Only terms in the polynomial's single variable are taken up.
				if (e.varsVector().size()==1 && e.containsVar(polynom.calcVarName())) {
					try {
						polynom = polynom.add(new CalcPolynom(e, polynom.calcVarName(), polynom.getVarEinheit()));
						// The step back keeps the term that moved into the freed index from being
						// skipped. A term that cannot be converted stays among the symbols.
						symbole.remove(i); i--;
					} catch (Exception ex) { }
				}
			}
			number = polynom;
		}

		if (cp.optmode.ge(OPTMODE.SYMBOLIC)) {
			// Gleichnamige Terme stehen nach dem Sortieren nebeneinander und werden addiert.
			Vector<SCTerm> sc = new Vector<>();
			for (CalcErgebnis e:symbole) sc.add(new SCTerm(e));
			Collections.sort(sc);
			for (int i=0; i+1<sc.size(); i++) {
				// Equal compareStrings are adjacent after sorting. Example: a and 2*a merge into
				// 3*a.
				if (sc.get(i).compareString.equals(sc.get(i+1).compareString)) {
					sc.set(i, sc.get(i).add(cp, sc.get(i+1)));
					sc.remove(i+1);
					// The step back compares the merged term with the following one again, so
					// three like terms also merge.
					i--;
				}
			}
			symbole = new Vector<>();
			for (SCTerm s:sc) {
				// a term whose coefficient became zero, as in a-a, is dropped
				if (s.number!=null && s.number.isNull() && s.number.isEinheitenlos()) continue;
				symbole.add(s.element);
			}
		} else {
			Collections.sort(symbole);
		}

		// The number is written last; a unitless zero is left out when other terms remain.
		if (number!=null) {
			// Example: x+0 gives x, while a lone 0, or a zero with a unit or of CalcNumericAlgebra
			// type, is kept.
			if (!(symbole.size()>0 && number.isNull() && number.isEinheitenlos() && !(number instanceof CalcNumericAlgebra)))
				symbole.add(number);
		}
		// An empty result is the integer 0, and a single term is returned without a surrounding
		// sum.
		if (symbole.size()==0) return new CalcLong(0);
		if (symbole.size()==1) return symbole.get(0);
		return new SymbolSumme(cp, symbole.toArray(new CalcErgebnis[0]));
	}

	/** -(a+b) = -a-b */
	@Override
	public CalcErgebnis neg(CalcParams cp) {
		CalcErgebnis[] t = new CalcErgebnis[terms.length];
		for (int i=0; i<terms.length; i++) t[i] = terms[i].neg(cp);
		// Example: a-b becomes -a+b before sorting. The negated terms themselves are not optimized
		// again.
		return new SymbolSumme(cp, t).optimize(cp.setRekursiv(false));
	}

	@Override
	public CalcErgebnis inv(CalcParams cp) {
		return new SymbolBruch(cp, new CalcLong(1), this);
	}

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		// RechenEinheit.add throws when the units of the terms differ.
		RechenEinheit e = terms[0].toEinheit(vars,cp);
		for (int i=1; i<terms.length; i++) e = e.add(terms[i].toEinheit(vars,cp));
		return e;
	}

	/**
	 * Alle Terme haben die Einheit der Summe: eine bekannte Einheit eines Terms wird an die anderen Terme weitergegeben.
	 */
	@Override
	public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
		// A given targetUnit takes precedence. Otherwise the first term with a known unit decides,
		// and the other terms are not checked against it.
		RechenEinheit re = targetUnit;
		if (re==null) {
			for (CalcErgebnis t:terms) {
				RechenEinheit x = t.approximateUnits(units, null);
				if (x!=null) { re = x; break; }
			}
		}
		if (re==null) return null;
		for (CalcErgebnis t:terms) t.approximateUnits(units, re);
		return re;
	}

	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
		if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		if (s instanceof CalcPolynom) return s.equals(this,toleranz);
		if (!(s instanceof SymbolSumme x)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		// Terms are compared in order, as the optimized sum keeps them sorted.
		if (terms.length != x.terms.length) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;
		for (int i=0; i<terms.length; i++) ret = ret.and(terms[i].equals(x.terms[i],toleranz));
		return ret;
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		for (CalcErgebnis t:terms) if (t.isFloatingPoint(vars)) return true;
		return false;
	}

	@Override
	public boolean containsVar(String name) {
		for (CalcErgebnis t:terms) if (t.containsVar(name)) return true;
		return false;
	}

	@Override
	public boolean isBruchRat() {
		if (varsVector().size()>1) return false;
		for (CalcErgebnis t:terms) if (!t.isBruchRat()) return false;
		return true;
	}

	@Override
	public BruchRat toBruchrat(String var) throws FormelParserException {
		// At least one term is needed, or terms[0] throws.
		BruchRat ret = terms[0].toBruchrat(var);
		for (int i=1; i<terms.length; i++) ret = ret.add(terms[i].toBruchrat(var));
		return ret;
	}

	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		CalcPolynom ret = terms[0].toCalcPolynom(varName,varEinheit);
		for (int i=1; i<terms.length; i++) ret = ret.add(terms[i].toCalcPolynom(varName,varEinheit));
		return ret;
	}

	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		for (CalcErgebnis t:terms) {
			RechenEinheitNumeric re = t.calcPolynomEinheit(varName);
			if (re!=null) return re;
		}
		return null;
	}

}
