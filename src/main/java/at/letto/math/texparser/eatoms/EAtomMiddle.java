/*
 * Converts a MiddleAtom by converting its base atom, which is kept in a public field. It writes
 * only that base's parser string, with no added text.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.MiddleAtom;

public class EAtomMiddle extends EAtom {

	public EAtom base;

	public EAtomMiddle(MiddleAtom arg) {
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
