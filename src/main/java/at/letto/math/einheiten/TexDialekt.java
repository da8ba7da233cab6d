package at.letto.math.einheiten;

/**
 * TeX-Dialekt für die Ausgabe von Einheiten und Werten:
 * MATHJAX für die Anzeige, MATHQUILL für das Eingabefeld.
 */
public enum TexDialekt {
	/**
	 * Declaration order fixes ordinal(): MATHJAX is 0 and MATHQUILL is 1.
	 */
	MATHJAX, MATHQUILL;
}
