/*
 * Converts a MathAtom by reading its int style and converting its base atom. Only the base reaches
 * the parser string, so the style is stored but not written.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.MathAtom;

public class EAtomMath extends EAtom {
	
	private int style = 0;
	protected EAtom base;

	public EAtomMath(MathAtom atom) {
		style = ObjectFieldParser.getIntField(atom,"style");
		base  = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
