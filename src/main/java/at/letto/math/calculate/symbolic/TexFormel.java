package at.letto.math.calculate.symbolic;

import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;

/**
 * Terms that can render as TeX, either by print precision or by target unit.
 */
public interface TexFormel {

	/** Liefert die TeX-Darstellung **/
	String toTex(PrintPrecision printPrec);

	/** Liefert die TeX-Darstellung **/
	String toTex(ZielEinheit ze);


}
