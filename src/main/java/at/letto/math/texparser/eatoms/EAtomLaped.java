/*
 * Converts a LapedAtom by reading its type character and converting its inner atom. The output is
 * only the inner atom's parser string, so type has no effect on it.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.LapedAtom;

public class EAtomLaped extends EAtom {

	private EAtom at;
	private char type;

	public EAtomLaped(LapedAtom atom) {
		type = ObjectFieldParser.getCharField(atom, "type");
		at = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "at"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		at.toParserString(sb);
	}

}
