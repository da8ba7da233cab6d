/*
 * Copies height and shift as floats and the int field n from the source VlineAtom. These values
 * are only stored, and the atom's output stays empty.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.VlineAtom;

public class EAtomVline extends EAtom {

    private float height, shift;
    private int n;

    public EAtomVline (VlineAtom atom)  {
        height = ObjectFieldParser.getFloatField(atom,"height");
        shift = ObjectFieldParser.getFloatField(atom,"shift");
        n = ObjectFieldParser.getIntField(atom,"n");
    }

    // wird ignoriert, es wird nichts ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
    }
}
