/*
 * Converts the base atom recursively and forwards its parser string unchanged, so the TtAtom
 * wrapper adds no characters of its own.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.TtAtom;

public class EAtomTt extends EAtom {

    private EAtom base;

    public EAtomTt(TtAtom atom)  {
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
