/*
 * Converts a PhantomAtom by reading its three boolean flags and converting its elements. The
 * parser string is the elements' output, unaffected by the flags.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.PhantomAtom;

public class EAtomPhantom extends EAtom {

	private EAtomRow elements;
	private boolean w = true;
	private boolean h = true;
	private boolean d = true;

	public EAtomPhantom(PhantomAtom atom) {
		w = ObjectFieldParser.getBooleanField(atom,"w");
		h = ObjectFieldParser.getBooleanField(atom,"h");
		d = ObjectFieldParser.getBooleanField(atom,"d");
		// The cast requires parse to return an EAtomRow for the elements field; any other EAtom
		// type makes it throw ClassCastException.
		elements = (EAtomRow) TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"elements"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		elements.toParserString(sb);
	}

}
