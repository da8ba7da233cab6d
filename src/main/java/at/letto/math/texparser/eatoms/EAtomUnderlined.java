/*
 * Accepts the source as a plain Object, converts its base field recursively and writes only that
 * base, so the underline adds nothing to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

public class EAtomUnderlined extends EAtom {

    private EAtom base;

    public EAtomUnderlined(Object atom) {
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
