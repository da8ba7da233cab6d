/*
 * Converts the atom's base recursively and passes the base's parser string through unchanged, so
 * this wrapper adds no characters of its own.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.SsAtom;

public class EAtomSs extends EAtom {

    private EAtom base;

    public EAtomSs(SsAtom atom)  {
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
