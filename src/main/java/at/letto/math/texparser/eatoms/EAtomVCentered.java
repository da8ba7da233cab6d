/*
 * Converts the centred inner atom recursively and writes only its parser string, so the vertical
 * centring has no effect on the output.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.VCenteredAtom;

public class EAtomVCentered extends EAtom {

    private EAtom atom;

    public EAtomVCentered(VCenteredAtom atom)  {
        this.atom = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"atom"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
       atom.toParserString(sb);
    }
}
