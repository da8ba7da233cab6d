/*
 * Converts the base of a jlatexmath CedillaAtom and writes only that base, so the cedilla mark
 * itself is dropped from the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.CedillaAtom;

public class EAtomCedilla extends EAtom {
    private EAtom base;

    public EAtomCedilla(CedillaAtom atom) {
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
