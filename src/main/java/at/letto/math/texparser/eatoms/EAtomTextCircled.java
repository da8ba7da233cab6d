/*
 * Converts the circled content recursively and writes only that content, so the surrounding circle
 * leaves no trace in the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.TextCircledAtom;

public class EAtomTextCircled extends EAtom {

    private EAtom at;

    public EAtomTextCircled (TextCircledAtom atom)  {
       at = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"at"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
       at.toParserString(sb);
    }
}
