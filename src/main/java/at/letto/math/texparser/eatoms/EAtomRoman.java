/*
 * Converts a RomanAtom by converting its base atom and writes that base wrapped in single quotes.
 * For example, a base producing abc gives 'abc' in the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.RomanAtom;

public class EAtomRoman extends EAtom {

    protected EAtom base;

    public EAtomRoman(RomanAtom arg) {
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        sb.append("'");
        base.toParserString(sb);
        sb.append("'");
    }

}
