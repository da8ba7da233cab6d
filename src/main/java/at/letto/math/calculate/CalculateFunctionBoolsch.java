/*
 * Gives boolean parser functions the unit BOOLSCH once their two operands agree in unit.
 */
package at.letto.math.calculate;

import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;

import java.util.HashMap;

/** Klasse für die Übersetzung der Parser-Funktions in CalcErgebnis
 *
 */
public abstract class CalculateFunctionBoolsch extends CalculateFunction{

	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		// Only arguments 0 and 1 are compared. Differing units throw a RuntimeException instead of
		// returning.
		if(!( ((CalcCalcable)arguments.get(0)).toEinheit(vars, cp).equals( ((CalcCalcable)arguments.get(1)).toEinheit(vars, cp) ) ) ) {
			throw new RuntimeException("Eine Boolsche Funktion muss als Parameter gleich Einheiten haben!!");
		}
		return RechenEinheit.BOOLSCH;
	}

}
