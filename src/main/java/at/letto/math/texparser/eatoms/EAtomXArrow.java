/*
 * Reads the left flag and converts the over and under parts recursively, but the output method
 * uses none of it. The arrow and any text attached to it therefore vanish from the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.XArrowAtom;

public class EAtomXArrow extends EAtom {

    private EAtom over;
    private EAtom under;
    private boolean left;

    public EAtomXArrow(XArrowAtom atom)  {
        left = ObjectFieldParser.getBooleanField(atom,"left");
        over = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"over"));
        under = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"under"));
    }

    // wird ignoriert, es wird nichts ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
    }
}
