/*
 * Maps a parsed variable name to a calculation value. optimize keeps it as a SymbolVariable, while
 * insertVars looks it up in the VarHash first. Failing that, the names true and false become
 * CalcBoolean.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.parser.parse.ParserVariable;

import java.util.HashMap;
import java.util.HashSet;

/** Klasse für die Übersetzung der Parser-Variable in CalcErgebnis
 *
 */
public class CalculateVariable extends ParserVariable implements CalcCalcable {
	@Override
	public String getParserString() {
		return null;
	}

	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		// Die globalen Konstanten true,false werden sofort in CalcBoolean umgewandelt
		if(parserElement.getName().equals("true"))  return new CalcBoolean(true);
		if(parserElement.getName().equals("false")) return new CalcBoolean(false);
		return new SymbolVariable(parserElement.getName());
	}

	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		CalcErgebnis wert;
		// A null vars map is accepted and behaves like a map that lacks the name.
		if(vars==null) wert=null;
		else           wert=vars.getErgebnis(parserElement.getName());
		// A value found in vars takes precedence, even over the names true and false.
		if(wert!=null) return wert;
		// Die globalen Konstanten true,false werden sofort in CalcBoolean umgewandelt
		if(parserElement.getName().equals("true"))  return new CalcBoolean(true);
		if(parserElement.getName().equals("false")) return new CalcBoolean(false);
		wert = new SymbolVariable(parserElement.getName());
		return wert;
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		vars.add(parserElement.getText());
	}

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		// Every variable needs a known unit. A name missing from vars throws a RuntimeException
		// rather than returning null.
		RechenEinheit e = vars.get(parserElement.getName());
		if(e==null) throw new RuntimeException("Variable "+parserElement.getName()+" ist nicht definiert und hat somit auch noch keine Einheit!!");
		return e;
	}

}
