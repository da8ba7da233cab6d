/*
 * Converts a SmallCapAtom by converting its base atom. The parser string is the base's output
 * unchanged, and this atom adds no text of its own.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.SmallCapAtom;

public class EAtomSmallCap extends EAtom {

	protected EAtom base;

	public EAtomSmallCap(SmallCapAtom arg) {
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
