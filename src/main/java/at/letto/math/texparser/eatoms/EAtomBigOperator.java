/*
 * Wraps a jlatexmath BigOperatorAtom by converting its base, under and over atoms and copying its
 * two limit flags. toParserString writes only the base, so anything placed below or above the
 * operator is dropped from the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.BigOperatorAtom;

public class EAtomBigOperator extends EAtom {
    private EAtom under=null;
    private EAtom over=null;
    protected EAtom base = null;
    private boolean limitsSet=false;
    private boolean limits=false;
    public EAtomBigOperator(BigOperatorAtom atom) {
        limitsSet = ObjectFieldParser.getBooleanField(atom, "limitsSet");
        limits    = ObjectFieldParser.getBooleanField(atom, "limits");
        base  =    TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
        under =    TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "under"));
        over  =    TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "over"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
