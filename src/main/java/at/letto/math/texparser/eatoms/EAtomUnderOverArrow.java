package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.UnderOverArrowAtom;

/**
 * The over, left and dble flags of the arrow are read, but only the base reaches the output.
 */
public class EAtomUnderOverArrow extends EAtom {

    private EAtom base;
    private boolean over,left=false,dble=false;

    public EAtomUnderOverArrow(UnderOverArrowAtom atom)  {
        over  = ObjectFieldParser.getBooleanField(atom,"over");
        left  = ObjectFieldParser.getBooleanField(atom,"left");
        dble  = ObjectFieldParser.getBooleanField(atom,"dble");
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        // The arrow is dropped; only the base is written.
        base.toParserString(sb);
    }
}
