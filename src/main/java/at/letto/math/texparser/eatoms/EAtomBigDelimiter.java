/*
 * Wraps a jlatexmath BigDelimiterAtom and keeps its size and delimiter symbol. Only the delimiter
 * is written to the parser string, so the size has no effect on the output.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.BigDelimiterAtom;

public class EAtomBigDelimiter extends EAtom {
    public EAtomSymbol delim;
    private int size;

    public EAtomBigDelimiter(BigDelimiterAtom atom) {
        size  =                            ObjectFieldParser.getIntField(atom, "size");
        delim = (EAtomSymbol) TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "delim"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        delim.toParserString(sb);
    }
}
