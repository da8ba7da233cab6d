package at.letto.math.enums;

/**
 * Zweck einer Berechnung, steht in CalcParams.calcmode
 */
public enum CALCMODE {
	/**
	 * Ordinals follow declaration order, EQUALS 0 to VIEW 3, so reordering the constants changes
	 * them.
	 */
	EQUALS,		// Vergleich einer Eingabe mit der Lösung (Bewertung)
	LOESUNG,	// Berechnung der Lösung einer Teilfrage, Q1, Q2.. sind Schülerergebnisse
	MAXIMA,		// Berechnung im Maxima-Feld bzw. mit dem Parser anstelle von Maxima
	VIEW		// Berechnung für die Anzeige im Fragetext
}
