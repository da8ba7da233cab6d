/*
 * Converts a jlatexmath FencedAtom, a group between left and right delimiters, into EAtoms. It
 * writes the left delimiter, the content and the right delimiter in that order. Each delimiter and
 * each middle element is read in its own try block. A part that is missing or of another type is
 * therefore left null or skipped instead of aborting the conversion.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import java.util.ArrayList;
import java.util.List;

import org.scilab.forge.jlatexmath.FencedAtom;
import org.scilab.forge.jlatexmath.MiddleAtom;

/**
 * Die Klammerengruppe
 */
public class EAtomFenced extends EAtom {

    private EAtom base;
    private EAtomSymbol left=null;
    private EAtomSymbol right=null;
    private List<EAtomMiddle> middle=new ArrayList<>();

    public EAtomFenced(FencedAtom atom) {
        base=TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
        try {
            left=(EAtomSymbol) TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "left"));
        } catch (Exception e) {
        }
        try {
            right=(EAtomSymbol) TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "right"));
        } catch (Exception e) {
        }
        try {
            // This is an unchecked cast of the middle list to MiddleAtom elements. Any element
            // whose EAtomMiddle conversion fails is left out of the list.
            List<MiddleAtom> ml=(List<MiddleAtom>) ObjectFieldParser.getField    (atom, "middle");
            if (ml!=null) {
                for (MiddleAtom m : ml) {
                    try {
                        EAtomMiddle mi = new EAtomMiddle(m);
                        middle.add(mi);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void toParserString(StringBuilder sb) {
        if (left!=null) {
            left.toParserString(sb);
        }
        base.toParserString(sb);
        if (right!=null) {
            final StringBuilder sb1 = new StringBuilder();
            right.toParserString(sb1);
            final String r = sb1.toString();
            // A right delimiter that writes an opening bracket is replaced by its closing partner,
            // so "(" gives ")". Any other text, such as ")" or "|", is copied unchanged.
            switch (r) {
                case "[":
                    sb.append("]");
                    break;
                case "{":
                    sb.append("}");
                    break;
                case "(":
                    sb.append(")");
                    break;
                default:
                    sb.append(r);
                    break;
            }
        }
    }
}
