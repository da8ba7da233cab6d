/*
 * Converts the base of a jlatexmath BoldAtom and writes it alone, so bold content yields the same
 * string as plain content.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.BoldAtom;

public class EAtomBold extends EAtom {
    private EAtom base;
    public EAtomBold(BoldAtom atom) {
        base=TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
