/*
 * Handles a LongdivAtom entirely through EAtomVRow, both for construction and for producing the
 * parser string.
 */
package at.letto.math.texparser.eatoms;

import org.scilab.forge.jlatexmath.LongdivAtom;

public class EAtomLongdiv extends EAtomVRow {
	
	public EAtomLongdiv(LongdivAtom arg) {
		super(arg);
	}

	@Override
	public void toParserString(StringBuilder sb) {
		super.toParserString(sb);
	}

}
