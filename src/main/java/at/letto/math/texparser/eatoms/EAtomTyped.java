/*
 * Reads the left and right type codes and converts the inner atom, then writes the inner atom's
 * parser string with one pair of enclosing single quotes removed.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.TypedAtom;

public class EAtomTyped extends EAtom {

    private int leftType, rightType;
    private EAtom atom;

    public EAtomTyped(TypedAtom atom)  {
        leftType  = ObjectFieldParser.getIntField(atom,"leftType");
        rightType = ObjectFieldParser.getIntField(atom,"rightType");
        this.atom  = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"atom"));
    }

    // umschließende ' werden entfernt
    @Override
    public void toParserString(StringBuilder sb) {
        // A separate buffer limits the quote check to this atom's own text. For example, 'x'
        // becomes x, while 'x stays unchanged.
        StringBuilder sb2 = new StringBuilder();
        atom.toParserString(sb2);
        String s = sb2.toString();
        if (s.startsWith("'")&&s.endsWith("'")) s=s.substring(1,s.length()-1);
        sb.append(s);
    }
}
