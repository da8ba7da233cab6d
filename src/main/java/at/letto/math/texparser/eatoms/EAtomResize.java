/*
 * Converts a ResizeAtom by copying its wunit, hunit, w and h fields and then converting its base
 * atom. Only the base is used by toParserString, so the stored sizes and units do not change the
 * parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.ResizeAtom;

public class EAtomResize extends EAtom {

	private EAtom base;
	private int wunit;
	private int hunit;
	private float w;
	private float h;
	private boolean keepaspectratio;

	public EAtomResize(ResizeAtom arg) {
		wunit = ObjectFieldParser.getIntField(arg,"wunit");
		hunit = ObjectFieldParser.getIntField(arg,"hunit");
		w = ObjectFieldParser.getFloatField(arg,"w");
		h = ObjectFieldParser.getFloatField(arg,"h");
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
