/*
 * Converts a MulticolumnAtom. The constructor copies its integer fields and the float w, then
 * converts its cols atom. Only cols contributes to the parser string; the other values are simply
 * held in protected fields.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.MulticolumnAtom;

public class EAtomMulticolumn extends EAtom {

	protected int n;
	protected int align; 
	/**
	 * The initializer 0 is always overwritten by the constructor's read of w.
	 */
	protected float w = 0;
	protected EAtom cols;
	protected int beforeVlines;
	protected int afterVlines;
	protected int row;
	protected int col;

	public EAtomMulticolumn(MulticolumnAtom atom) {
		n             = ObjectFieldParser.getIntField(atom,"n");
		align         = ObjectFieldParser.getIntField(atom,"align"); 
		w             = ObjectFieldParser.getFloatField(atom,"w");
		beforeVlines  = ObjectFieldParser.getIntField(atom,"beforeVlines");
		afterVlines   = ObjectFieldParser.getIntField(atom,"afterVlines");
		row           = ObjectFieldParser.getIntField(atom,"row");
		col           = ObjectFieldParser.getIntField(atom,"col");
		// cols is converted after all scalar fields are read, and toParserString depends on it
		// being set.
		cols          = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"cols"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		cols.toParserString(sb);
	}

}
