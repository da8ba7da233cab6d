/*
 * Reads the upper flag from the source TStrokeAtom and keeps it only as state; the atom
 * contributes no characters to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.TStrokeAtom;

public class EAtomTStroke extends EAtom {

    private boolean upper;

    public EAtomTStroke (TStrokeAtom atom)  {
       upper = ObjectFieldParser.getBooleanField(atom,"upper");
    }

    // wird ignoriert, es wird nichts ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
    }
}
