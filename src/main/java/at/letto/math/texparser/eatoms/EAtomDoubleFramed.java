/*
 * Handled exactly like an EAtomFBox: only the boxed content is written.
 */
package at.letto.math.texparser.eatoms;

import org.scilab.forge.jlatexmath.DoubleFramedAtom;

public class EAtomDoubleFramed extends EAtomFBox {

    public EAtomDoubleFramed(DoubleFramedAtom atom) {
        super(atom);
    }

    @Override
    public void toParserString(StringBuilder sb) {
        super.toParserString(sb);
    }
}
