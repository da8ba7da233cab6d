/*
 * Represents a named physical constant inside symbolic expressions. The constructor looks the name
 * up in the physics constants table and keeps its numeric value. It is printed as "%name", while
 * unit, Maxima and comparison work is handed to that stored value. Optimizing swaps in the value
 * only in numeric mode outside symbolic mode; otherwise the symbol stays.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashSet;
import java.util.HashMap;

public class SymbolKonstante extends SymbolVariable {
	public CalcNumerical wert;
	
	public SymbolKonstante(String name) {
		super(name);
		VarHash c = Calculate.getConstants(Calculate.CONST.PHYSIC);
		// An unknown name fails at once, so a constant built this way always holds a value.
		if (c.containsKey(name)) {
			wert = (CalcNumerical) c.getErgebnis(name);
		} else throw new RuntimeException("Die Konstante %"+name+" ist nicht definiert!");
	}
	
	@Override
	public String toString() {
		return "%"+name;
	}
	@Override
	public String toString(PrintPrecision printPrec) {
		return "%"+name;
	}
	@Override
	public String toString(ZielEinheit ze) {
		// Side effect on the caller's target unit: its onlyNumber flag is cleared whenever a
		// constant is printed.
		ze.onlyNumber=false;
		return "%"+name;
	}
	@Override
	public void usedVars(HashSet<String> vars) {
	}
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && !cp.symbolicMode)
			return wert;
		else
			return this;
	}
	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		// Variable tables never replace a constant; only optimize can turn it into its value.
		return this;
	}
	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		return wert.rechenEinheit();
	}
	@Override
	public CalcErgebnis entferneEinheit(CalcParams cp) {
		return wert.entferneEinheit(cp);
	}
	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		return wert.replaceEinheitMitVar(vars, cp);
	}
	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		return wert.replaceMaximaVars(vars);
	}
	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
		if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		// Against any other result the stored value is compared, so %c and its numeric value can
		// match.
		if (s instanceof SymbolKonstante == false) return wert.equals(s,toleranz);
		SymbolKonstante x = (SymbolKonstante)s;
		// Two constants match by name alone; the tolerance is not used here.
		if (name.equals(x.name)==false) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		return CalcBewertung.EQUAL_WITH_EH.Equal;
	}

	@Override
	public boolean isBruchRat() {
		// Reports true even for complex values, in which case toBruchrat throws.
		return true;
	}
	
	@Override
	public BruchRat toBruchrat(String var) throws FormelParserException {
		if (wert.isDouble()) {
			return new BruchRat(var, wert.toDouble());
		} else
		throw new RuntimeException("Die Konstante %"+name+" ist komplex und kann deshalb nicht in einen rationalen Bruch gewandelt werden!");
	}

	@Override
	public int priority() {
		return 10000;
	}
	@Override
	public boolean isFloatingPoint(VarHash vars) { return false; }

	public CalcNumerical getWert() {
		return wert;
	}
	public void setWert(CalcNumerical wert) {
		this.wert = wert;
	}

	/**
	 * Leaves wert null until setWert is called.
	 */
	public SymbolKonstante() {
		super();
	}
}
