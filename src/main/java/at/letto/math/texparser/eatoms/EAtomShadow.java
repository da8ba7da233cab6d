/*
 * Treats a ShadowAtom like the EAtomFBox conversion, inheriting both construction and parser
 * output.
 */
package at.letto.math.texparser.eatoms;

import org.scilab.forge.jlatexmath.ShadowAtom;

public class EAtomShadow extends EAtomFBox {

	public EAtomShadow(ShadowAtom atom) {
		super(atom);
	}

	@Override
	public void toParserString(StringBuilder sb) {
		super.toParserString(sb);
	}

}
