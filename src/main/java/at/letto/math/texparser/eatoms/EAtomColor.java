/*
 * Unwraps a jlatexmath ColorAtom. The foreground and background colours are copied but not used,
 * and only the coloured content is written to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import java.awt.Color;

import org.scilab.forge.jlatexmath.ColorAtom;

public class EAtomColor extends EAtom {
    private Color background;
    private Color color;
    private EAtomRow elements;

    public EAtomColor(ColorAtom atom) {
        this.background       = (Color)           ObjectFieldParser.getField    (atom, "background");
        this.color            = (Color)           ObjectFieldParser.getField    (atom, "color");
        // The converted elements must be an EAtomRow, otherwise this cast fails.
        this.elements         = (EAtomRow)        TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "elements"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        elements.toParserString(sb);
    }
}
