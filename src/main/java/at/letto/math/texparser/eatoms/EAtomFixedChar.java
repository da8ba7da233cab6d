/*
 * Keeps the font character of a jlatexmath FixedCharAtom along with the inherited textSymbol flag,
 * but writes nothing to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.CharFont;
import org.scilab.forge.jlatexmath.FixedCharAtom;

public class EAtomFixedChar extends EAtomCharSymbol {

    private CharFont cf;

    public EAtomFixedChar(FixedCharAtom atom) {
        super(atom);
        cf = (CharFont) ObjectFieldParser.getField(atom,"cf");
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
