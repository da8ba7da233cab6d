/*
 * Holds no state: the constructor discards its VdotsAtom argument, so every instance behaves the
 * same.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.VdotsAtom;

public class EAtomVdots extends EAtom {

    public EAtomVdots(VdotsAtom atom)  {
    }

    // wird ignoriert, es wird nichts ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
    }
}
