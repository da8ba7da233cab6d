/*
 * Converts a jlatexmath space atom by copying its blank type, its width, height and depth, and
 * their unit codes through ObjectFieldParser, then writes it out as a blank.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.SpaceAtom;

public class EAtomSpace extends EAtom {

    private boolean blankSpace = true;
    private int     blankType;
    private float   width, height, depth;
    private int wUnit, hUnit, dUnit;

    public EAtomSpace(SpaceAtom atom) {
        blankSpace = ObjectFieldParser.getBooleanField(atom,"blankSpace");
        blankType  = ObjectFieldParser.getIntField(atom,"blankType");
        width      = ObjectFieldParser.getFloatField(atom,"width");
        height     = ObjectFieldParser.getFloatField(atom,"height");
        depth      = ObjectFieldParser.getFloatField(atom,"depth");
        wUnit      = ObjectFieldParser.getIntField(atom,"wUnit");
        hUnit      = ObjectFieldParser.getIntField(atom,"hUnit");
        dUnit      = ObjectFieldParser.getIntField(atom,"dUnit");
    }


    // jeder Abstand wird als eine Leerstelle ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
        // Width and units play no part here, so a thin space and a wide space each give exactly
        // one character.
        sb.append(" ");
    }
}
