/*
 * Keeps the count N from a jlatexmath FcscoreAtom but writes nothing, so such atoms vanish from
 * the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.FcscoreAtom;

public class EAtomFcscore extends EAtom {
    private int N;

    public EAtomFcscore(FcscoreAtom atom) {
        this.N = ObjectFieldParser.getIntField(atom, "N");
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
