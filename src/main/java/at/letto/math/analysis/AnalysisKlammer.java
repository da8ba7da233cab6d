/*
 * Bracket node for the Analysis parser. Evaluating it returns the value of the enclosed
 * expression, computed with the same variable map.
 */
package at.letto.math.analysis;

import at.letto.math.parser.parse.ParserKlammer;

import java.util.HashMap;

/**
 * Analysis Klammer: liefert den Wert ihres Inhalts
 */
public class AnalysisKlammer extends ParserKlammer implements Calcable
{
	public double getWert(HashMap<String,Double> vars)
	{
		return ((Calcable)argument).getWert(vars);
	}
	public String getParserString() {return null;}
}
