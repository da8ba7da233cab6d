package at.letto.math.enums;

/**
 * Art einer Toleranz (CalcToleranz)
 */
public enum TOLERANZMODE {
	/**
	 * Example: for a target of 200, RELATIV 0.01 accepts 198 to 202, and ABSOLUT 2 accepts the
	 * same range.
	 */
	ABSOLUT,	// Toleranz ist eine Differenz in der Einheit des Wertes
	RELATIV		// Toleranz ist ein Anteil des Sollwertes, z.B. 0.01 für 1%
}
