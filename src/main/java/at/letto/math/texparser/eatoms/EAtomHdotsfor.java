/*
 * Extends the multicolumn atom with the coefficient read from a jlatexmath HdotsforAtom. Output is
 * left entirely to EAtomMulticolumn.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.HdotsforAtom;

public class EAtomHdotsfor extends EAtomMulticolumn {

    private float coeff;

    public EAtomHdotsfor(HdotsforAtom atom) {
        super(atom);
        coeff=ObjectFieldParser.getFloatField(atom,"coeff");
    }

    @Override
    public void toParserString(StringBuilder sb) {
        super.toParserString(sb);
    }
}
