/*
 * Converts a LaTeXAtom into a single space in the parser string. Nothing from the source atom is
 * kept.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.LaTeXAtom;

public class EAtomLaTeX extends EAtom {

	public EAtomLaTeX(LaTeXAtom arg) {
	}

	@Override
	public void toParserString(StringBuilder sb) {
		sb.append(" ");
	}

}
