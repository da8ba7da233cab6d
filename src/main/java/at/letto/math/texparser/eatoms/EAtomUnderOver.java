package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.UnderOverAtom;

/**
 * The over, left and dble flags are read, but the scripts above or below are never converted, so
 * only the base reaches the output.
 */
public class EAtomUnderOver extends EAtom {

    private EAtom base;
    private boolean over,left=false,dble=false;

    public EAtomUnderOver(UnderOverAtom atom)  {
        over  = ObjectFieldParser.getBooleanField(atom,"over");
        left  = ObjectFieldParser.getBooleanField(atom,"left");
        dble  = ObjectFieldParser.getBooleanField(atom,"dble");
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        // Anything placed over or under the base is dropped from the parser string.
        base.toParserString(sb);
    }
}
