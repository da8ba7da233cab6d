/*
 * Represents a JavaFontRenderingAtom in the EAtom tree, but keeps no data from it and adds no text
 * to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.JavaFontRenderingAtom;

public class EAtomJavaFontRendering extends EAtom {

	public EAtomJavaFontRendering(JavaFontRenderingAtom atom) {
	}

	@Override
	public void toParserString(StringBuilder sb) {
	}

}
