/*
 * Keeps no data from its tcaronAtom argument, so every instance is interchangeable and contributes
 * no characters.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.tcaronAtom;

public class EAtomtcaron extends EAtom {

    public EAtomtcaron(tcaronAtom atom)  {
    }

    // wird ignoriert, es wird nichts ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
    }
}
