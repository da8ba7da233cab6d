/*
 * Converts a RowAtom by converting each atom of its elements list in order. It writes the parser
 * strings of all elements back to back.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import java.util.LinkedList;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.RowAtom;

public class EAtomRow extends EAtom {

    protected LinkedList<EAtom> elements = new LinkedList<>();

    public EAtomRow(RowAtom arg) {
        LinkedList<Atom> al = (LinkedList<Atom>) ObjectFieldParser.getField(arg,"elements");
        for(Atom atom : al) {
            elements.add(TexFormularToEAtom.parse(atom));
        }
    }

    @Override
    public void toParserString(StringBuilder sb) {
        // No separators are inserted, so elements producing a, + and b give a+b. An empty row
        // appends nothing.
        for(EAtom e : elements) {
            e.toParserString(sb);
        }
    }

}
