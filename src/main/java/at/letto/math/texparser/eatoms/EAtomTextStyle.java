/*
 * Stores a text style code and one converted child, taken either from a jlatexmath TextStyleAtom
 * or passed in directly. The style never reaches the output, which is exactly the child's parser
 * string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.TextStyleAtom;

public class EAtomTextStyle extends EAtom {

    private int   style;
    private EAtom at;

    public EAtomTextStyle(int style,EAtom at) {
       this.style = style;
       this.at = at;
    }

    public EAtomTextStyle(TextStyleAtom atom)  {
        style = ObjectFieldParser.getIntField (atom,"style");
        at = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"at"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        at.toParserString(sb);
    }
}
