package at.letto.math.enums;

/**
 * Darstellung von Potenzen und Wurzeln, steht in CalcParams.showpotenz
 */
public enum SHOWPOTENZ {
	/**
	 * AUTO and SQRT both write rational exponents as roots.
	 */
	AUTO,	// Standard: rationale Exponenten als Wurzel
	POW,	// Potenzschreibweise, Nennerfaktoren mit negativem Exponenten (x^-2 statt 1/x^2)
	SQRT	// rationale Exponenten als Wurzel, z.B. sqrt(x) statt x^(1/2)
}
