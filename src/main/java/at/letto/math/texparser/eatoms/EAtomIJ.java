/*
 * Keeps the upper flag of a jlatexmath IJAtom but writes nothing, so this atom is left out of the
 * parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.IJAtom;

public class EAtomIJ extends EAtom {
    private boolean upper;
    public EAtomIJ(IJAtom atom) {
        upper=ObjectFieldParser.getBooleanField(atom,"upper");
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
