/*
 * Copies the image, label, size, interpolation and first-use fields of a jlatexmath GraphicsAtom
 * through ObjectFieldParser, along with its converted base atom. Only the base is written to the
 * parser string, so the image itself contributes no text.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import java.awt.Image;
import java.awt.Label;
import java.awt.image.BufferedImage;

import org.scilab.forge.jlatexmath.GraphicsAtom;

public class EAtomGraphics extends EAtom {
    private Image image=null;

    private BufferedImage bimage;

    private Label c;
    private int w;
    private int h;
    private EAtom base;
    private boolean first=true;
    /**
     * The initial values here, -1 for interp and true for first, are overwritten from the source
     * atom in the constructor.
     */
    private int interp=-1;

    public EAtomGraphics(GraphicsAtom atom) {
        w           = ObjectFieldParser.getIntField     (atom, "w");
        h           = ObjectFieldParser.getIntField     (atom, "h");
        interp      = ObjectFieldParser.getIntField     (atom, "interp");
        first       = ObjectFieldParser.getBooleanField (atom, "first");

        c           = (Label)          ObjectFieldParser.getField(atom, "c");
        bimage      = (BufferedImage)  ObjectFieldParser.getField(atom, "bimage");
        image       = (Image)          ObjectFieldParser.getField(atom, "image");
        h           = ObjectFieldParser.getIntField     (atom, "h");
        h           = ObjectFieldParser.getIntField     (atom, "h");
        base        =                  TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
