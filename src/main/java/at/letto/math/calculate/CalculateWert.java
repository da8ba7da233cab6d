/*
 * Wraps a constant value from the parser, stored as a CalcWert element, and hands out its
 * CalcErgebnis. Only symbols, vectors and matrices are optimized or have variables inserted; all
 * other values are returned as stored. The element setter and checkElement reject anything that is
 * not a CalcWert.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Element;
import at.letto.math.parser.parse.ParserWert;

import java.util.HashMap;
import java.util.HashSet;

/** Klasse für die Übersetzung der Parser-Wert in CalcErgebnis
 *
 */
public class CalculateWert extends ParserWert implements CalcCalcable {
	@Override
	public String getParserString() {
		return null;
	}
	
	@Override
	public void setParserElement(Element e) {
		if(!(e instanceof CalcWert)) throw new RuntimeException("Klasse des Werts passt nicht");
		parserElement=(CalcWert) e;
	}
	
	@Override
	public void checkElement(Element e) {
		if(e instanceof CalcWert) return;
		throw new RuntimeException("Element-Typ passt nicht zu ParserWert!");
	}
	
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		CalcErgebnis erg = parserElement.getWert();
		// With optmode NONE the stored value is returned unchanged. Any exception while optimizing
		// is caught and the unoptimized value is returned instead, so the failure does not reach
		// the caller.
		if(erg instanceof CalcSymbol || erg instanceof CalcVector || erg instanceof CalcMatrix)	{
			try {
				if(cp.optmode==ZielEinheit.OPTMODE.NONE) return erg;
				return erg.optimize(vars, cp);
			} catch (Exception e) {
				return erg;
			}
		}
		return erg;
	}
	
	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		CalcErgebnis erg = parserElement.getWert();
		if(erg instanceof CalcSymbol || erg instanceof CalcVector || erg instanceof CalcMatrix)	{
			try {
				// A failing substitution likewise falls back to the stored value.
				CalcErgebnis ret = erg.insertVars(vars, cp);
				return ret;
			} catch (Exception e) {
				return erg;
			}
		}
		return erg;
	}

	/**
	 * A constant contributes no variable names, so the set is left as it is.
	 */
	@Override
	public void usedVars(HashSet<String> vars) {
	}

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		return parserElement.getWert().toEinheit(vars, cp);
	}

	@Override
	public String toString() {
		// Without an element the inherited string form is used.
		if(parserElement!=null) return parserElement.toString();
		return super.toString();
	}
}
