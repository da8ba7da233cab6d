/*
 * Converts the struck-through content recursively and writes only that content, so the strike line
 * itself never appears in the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.StrikeThroughAtom;

public class EAtomStrikeThrough extends EAtom {

    private EAtom at;

    public EAtomStrikeThrough (StrikeThroughAtom atom)  {
       at = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"at"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
       at.toParserString(sb);
    }
}
