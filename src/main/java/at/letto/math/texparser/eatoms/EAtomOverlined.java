/*
 * Converts an OverlinedAtom by converting its base atom. The parser string is the base's output
 * unchanged, and this atom adds no text of its own.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.OverlinedAtom;

public class EAtomOverlined extends EAtom {

	private EAtom base;

	public EAtomOverlined(OverlinedAtom atom) {
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
