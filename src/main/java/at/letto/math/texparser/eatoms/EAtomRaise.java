/*
 * Converts a RaiseAtom by copying three int unit codes and three float amounts, then converting
 * its base atom. The parser string is just the base's output, and none of the stored amounts or
 * units change it, so the raised content is written like plain content.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.RaiseAtom;

public class EAtomRaise extends EAtom {

	private EAtom base;
	private int runit;
	private int hunit;
	private int dunit;
	private float r;
	private float h;
	private float d;

	public EAtomRaise(RaiseAtom arg) {
		runit = ObjectFieldParser.getIntField(arg,"runit");
		hunit = ObjectFieldParser.getIntField(arg,"hunit");
		dunit = ObjectFieldParser.getIntField(arg,"dunit");
		r = ObjectFieldParser.getFloatField(arg,"r");
		h = ObjectFieldParser.getFloatField(arg,"h");
		d = ObjectFieldParser.getFloatField(arg,"d");
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
