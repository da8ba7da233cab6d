/*
 * Writes a jlatexmath DdotsAtom as three periods "..." in the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.DdotsAtom;

public class EAtomDdots extends EAtom {
    public EAtomDdots(DdotsAtom atom) {
    }

    @Override
    public void toParserString(StringBuilder sb) {
        sb.append("...");
    }
}
