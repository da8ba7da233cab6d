package at.letto.math.analysis;

import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.parse.ParserVariable;

import java.util.HashMap;

/**
 * Variable im Ausdruck, deren Wert aus der übergebenen Variablenliste gelesen wird.
 */

public class AnalysisVariable extends ParserVariable implements Calcable
{
	
	/**
	 * gibt den Wert der Variablen aus vars zurück
	 */
	public double getWert(HashMap<String,Double> vars)
	{
		// A missing name, an explicit null entry and a null map are all treated as an unknown
		// variable.
		Double wert = vars != null ? vars.get(parserElement.getName()) : null;
		if (wert!=null) return wert;
		throw new FormelParserException(this,"Variable "+parserElement.getText()+" ist nicht bekannt!");
	}
	
	public String getParserString() 
	{return null;}

}
