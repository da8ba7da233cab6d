/*
 * Reads three int unit fields and three float fields from a RuleAtom by field name through
 * ObjectFieldParser. toParserString adds nothing to the builder, so none of these values appear in
 * the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.RuleAtom;

public class EAtomRule extends EAtom {

	private int wunit;
	private int hunit;
	private int runit;
	private float w;
	private float h;
	private float r;

	public EAtomRule(RuleAtom atom) {
		wunit = ObjectFieldParser.getIntField(atom,"wunit");
		hunit = ObjectFieldParser.getIntField(atom,"hunit");
		runit = ObjectFieldParser.getIntField(atom,"runit");
		w = ObjectFieldParser.getFloatField(atom,"w");
		h = ObjectFieldParser.getFloatField(atom,"h");
		r = ObjectFieldParser.getFloatField(atom,"r");
	}

	@Override
	public void toParserString(StringBuilder sb) {
	}

}
