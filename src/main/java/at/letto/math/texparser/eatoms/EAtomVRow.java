/*
 * Converts each element of a jlatexmath VRowAtom in source order. It also keeps the raise spacing,
 * the interline and vtop flags and the alignment code, but only the elements reach the output.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import java.util.LinkedList;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.VRowAtom;

public class EAtomVRow extends EAtom {

    protected LinkedList<EAtom>  elements = new LinkedList<>();
    private EAtomSpace raise;
    protected boolean addInterline;
    protected boolean vtop;
    protected int halign;

    public EAtomVRow(VRowAtom atom)  {
        // The elements field is fetched as an untyped object and cast to a list of jlatexmath
        // atoms, so the list order fixes the output order.
        LinkedList<Atom> al = (LinkedList<Atom>)ObjectFieldParser.getField(atom,"elements");
        for (Atom a : al) elements.add(TexFormularToEAtom.parse(a));
        raise = (EAtomSpace)TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"raise"));
        addInterline = ObjectFieldParser.getBooleanField(atom,"addInterline");
        vtop         = ObjectFieldParser.getBooleanField(atom,"vtop");
        halign       = ObjectFieldParser.getIntField(atom,"halign");
    }

    // alle Elemente werden hintereinander ausgegeben
    @Override
    public void toParserString(StringBuilder sb) {
        // No separator goes between rows, so elements that write a, + and b produce a+b, with the
        // rows merged into one line.
        for (EAtom e : elements) e.toParserString(sb);
    }
}
