/*
 * Converts a ScaleAtom by reading its xscl and yscl fields through getIntField and converting its
 * base atom. The parser string is only the base's output. EAtomMonoScale builds on this class.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.ScaleAtom;

public class EAtomScale extends EAtom {

	protected EAtom base;
	private double xscl;
	private double yscl;

	public EAtomScale(ScaleAtom arg) {
		xscl = ObjectFieldParser.getIntField(arg,"xscl");
		yscl = ObjectFieldParser.getIntField(arg,"yscl");
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
