/*
 * Wraps an ItAtom. The constructor converts its base field into an EAtom through
 * TexFormularToEAtom.parse, and toParserString writes only that base's output, adding no text of
 * its own.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.ItAtom;

public class EAtomIt extends EAtom {

    private EAtom base;

    public EAtomIt(ItAtom itAtom) {
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(itAtom,"base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }

}
