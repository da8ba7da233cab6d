package at.letto.math.analysis;

import java.util.HashMap;

/**
 * Interface zur Berechnung eines Elements mit den Werten der Variablen.
 */
public interface Calcable
{
	/**
	 * vars maps names to values and may be null when the expression has no variables.
	 */
	public double getWert(HashMap<String,Double> vars);
}
