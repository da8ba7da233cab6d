/*
 * Holds the upper flag of a LCaronAtom, read by field name through ObjectFieldParser.
 * toParserString leaves the builder unchanged, so the flag does not affect the output.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.LCaronAtom;

public class EAtomLCaron  extends EAtom {

	private boolean upper;

	public EAtomLCaron(LCaronAtom arg) {
		upper = ObjectFieldParser.getBooleanField(arg,"upper");
	}

	@Override
	public void toParserString(StringBuilder sb) {
	}

}
