/*
 * Represents a root as a base and a root index, built either directly from two EAtoms or from a
 * NthRoot atom, and writes it as a sqrt call.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import lombok.Getter;

import org.scilab.forge.jlatexmath.NthRoot;

@Getter
public class EAtomNthRoot extends EAtom {

    public final EAtom base;

    public final EAtom root;

    public EAtomNthRoot(EAtom base, EAtom root) {
        this.base = base;
        this.root = root;
    }

    public EAtomNthRoot(NthRoot atom) {
        this.base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
        this.root = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"root"));
    }


    @Override
    public void toParserString(StringBuilder sb) {
        String baseStr = base.toParserString();
        String rootStr = root.toParserString();
        sb.append("sqrt(");
        sb.append(baseStr);
        // The index is added only when it is non-null and, after trimming, is neither blank nor 2.
        // For example, base x with root 3 gives sqrt(x,3), while root 2 or an empty root gives
        // sqrt(x).
        if ( rootStr!=null && !rootStr.trim().equals("2") && !rootStr.trim().equals("") )
            sb.append(",").append(rootStr);
        sb.append(")");
    }
}
