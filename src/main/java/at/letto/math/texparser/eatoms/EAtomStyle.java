/*
 * Holds a style code and one converted child atom, built either from a jlatexmath StyleAtom or
 * from values passed in directly. Lombok generates getters for both fields, and the output is just
 * the child's parser string with the style ignored.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import lombok.Getter;

import org.scilab.forge.jlatexmath.StyleAtom;

@Getter
public class EAtomStyle extends EAtom {

    private int style;
    private EAtom at;

    public EAtomStyle(int style,EAtom at) {
       this.style = style;
       this.at = at;
    }

    public EAtomStyle(StyleAtom atom) {
        style = ObjectFieldParser.getIntField(atom, "style");
        at    = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"at"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        at.toParserString(sb);
    }
}
