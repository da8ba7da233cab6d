/*
 * Copies the colours, interspace and base of a jlatexmath FBoxAtom. The frame attributes are only
 * stored, and toParserString writes the boxed base alone, which EAtomDoubleFramed reuses.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import java.awt.Color;

import org.scilab.forge.jlatexmath.FBoxAtom;

public class EAtomFBox extends EAtom {
    public float INTERSPACE = 0.65f;
    protected EAtom base;
    protected Color bg = null, line = null;

    public EAtomFBox(FBoxAtom atom) {
        this.bg         = (Color) ObjectFieldParser.getField       (atom, "bg");
        this.line       = (Color) ObjectFieldParser.getField       (atom, "line");
        // The default of 0.65f is replaced here by the value read from the source atom.
        this.INTERSPACE =         ObjectFieldParser.getFloatField  (atom, "INTERSPACE");
        this.base       =         TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
