/*
 * Represents a jlatexmath IddotsAtom and adds nothing to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.IddotsAtom;

public class EAtomIddots extends EAtom {
    public EAtomIddots(IddotsAtom atom) {
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
