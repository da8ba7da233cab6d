/*
 * Copies the h and d flags from the jlatexmath SmashedAtom and converts its inner atom
 * recursively. Only the inner atom's parser string is written, so the flags never change the
 * output.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.SmashedAtom;

public class EAtomSmashed extends EAtom {

    private boolean h=true;
    private boolean d=true;
    private EAtom   at;

    public EAtomSmashed (SmashedAtom atom)  {
       h  = ObjectFieldParser.getBooleanField(atom,"h");
       d  = ObjectFieldParser.getBooleanField(atom,"d");
       at = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"at"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
       at.toParserString(sb);
    }
}
