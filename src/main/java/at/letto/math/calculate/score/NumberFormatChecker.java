package at.letto.math.calculate.score;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.score.parseResult.CalcErgebnisParseResult;
import at.letto.math.einheiten.ZielEinheit;

public class NumberFormatChecker {
	/**
	 * Parsing numerischer Eingaben (Zahlen bzw. Einheiten) - derzeit nicht umgesetzt.
	 * 
	 * @param s  Eingabestring
	 * @param schuelereingabe  true wenn es sich um eine Schülereingabe handelt
	 * 
	 * @return derzeit immer null
	 */
	public static CalcErgebnis parseNumerical(String s,boolean schuelereingabe) {
		// Always returns null, so callers must handle a null result.
		return null; // stub
	}
	
	/**
	 * Only s is parsed and checked against ze. The argument e is not used.
	 */
	public static boolean cooresponds(String s,CalcErgebnis e,ZielEinheit ze) {
		
		
		// Eingabestring parsen
		CalcErgebnisParseResult result=CalcErgebnisParser.parseCalcErgebnis(s);
		
		// prüfe result gegen Zieleinheit
		return result.checkZieleinheit(ze);
	}

}
