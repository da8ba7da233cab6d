package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.ArrayOfAtoms;
import org.scilab.forge.jlatexmath.MultlineAtom;

public class EAtomMultline extends EAtom {

	private ArrayOfEAtoms column;
	private int type;
	private boolean isPartial;

	public EAtomMultline(MultlineAtom atom) {
		type        = ObjectFieldParser.getIntField(atom,"type");
		isPartial   = ObjectFieldParser.getBooleanField(atom,"isPartial");
		// This reads the field named "column", which must match a field of the source atom.
		ArrayOfAtoms m  = (ArrayOfAtoms)ObjectFieldParser.getField(atom,"column");
		column = new ArrayOfEAtoms(m);
	}

	/**
	 * Writes nothing; the stored column does not appear in the parser string.
	 */
	@Override
	public void toParserString(StringBuilder sb) {
	}

}
