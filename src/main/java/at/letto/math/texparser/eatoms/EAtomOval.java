/*
 * Treats an OvalAtom exactly like the EAtomFBox conversion: both construction and parser output
 * come from EAtomFBox.
 */
package at.letto.math.texparser.eatoms;

import org.scilab.forge.jlatexmath.OvalAtom;

public class EAtomOval extends EAtomFBox {

    public EAtomOval(OvalAtom atom) {
        super(atom);
    }

    @Override
    public void toParserString(StringBuilder sb) {
        super.toParserString(sb);
    }

}
