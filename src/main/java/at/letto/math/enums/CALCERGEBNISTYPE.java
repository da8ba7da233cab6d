package at.letto.math.enums;

/**
 * Art des Inhalts eines CalcErgebnisDto
 */
public enum CALCERGEBNISTYPE {
	/**
	 * This is the only constant, so every value of this type is CALCULATE.
	 */
	CALCULATE	// Ergebnis wird aus dem String bzw. JSON mit dem Parser (Calculate) wiederhergestellt
}
