/*
 * Number literal node. getWert ignores the variable map and returns the parsed number converted to
 * double.
 */
package at.letto.math.analysis;

import at.letto.math.parser.parse.ParserWert;

import java.util.HashMap;

/**
 * Stellt einen Zahlenwert im Ausdruck dar.
 */
public class AnalysisWert extends ParserWert implements Calcable
{
	public double getWert(HashMap<String,Double> vars)
	{
		return parserElement.getWert().toDouble();
	}
	public String getParserString() {return null;}
}
