/*
 * Carries a bracketed subexpression through calculation by delegating every operation to the
 * single inner argument. Symbolic results are wrapped back in a SymbolKlammer so the brackets stay
 * in the output.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolKlammer;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.parse.ParserKlammer;

import java.util.HashMap;
import java.util.HashSet;

/** Klasse für die Übersetzung der Parser-Klammer in CalcErgebnis
 *
 */
public class CalculateKlammer extends ParserKlammer implements CalcCalcable {
	@Override
	public String getParserString() {
		return null;
	}
	
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		CalcErgebnis ret = ((CalcCalcable)argument).optimize(vars, cp);
		// Brackets are kept only when optmode is NONE and the inner result is a CalcSymbol.
		// Numbers and optimized results lose them.
		if(cp.optmode==ZielEinheit.OPTMODE.NONE && (ret instanceof CalcSymbol))  return new SymbolKlammer(ret);
		return ret;
	}
	
	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		CalcErgebnis ret = ((CalcCalcable)argument).insertVars(vars, cp);
		// insertVars always keeps the brackets, whatever type the inner result has.
		return new SymbolKlammer(ret);
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		((CalcCalcable)argument).usedVars(vars);
	}

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		return ((CalcCalcable)argument).toEinheit(vars, cp);
	}

	@Override
	public String toString() {
	    return getParserElement().getString();
	}

}
