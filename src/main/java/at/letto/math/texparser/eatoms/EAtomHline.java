/*
 * Reads the width and shift of a jlatexmath HlineAtom and writes nothing, so horizontal rules
 * never appear in the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.HlineAtom;

public class EAtomHline extends EAtom {
    private float width;
    private float shift;

    public EAtomHline(HlineAtom atom) {
        width = ObjectFieldParser.getFloatField(atom, "width");
        shift = ObjectFieldParser.getFloatField(atom, "shift");
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
