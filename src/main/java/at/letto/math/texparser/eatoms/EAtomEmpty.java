/*
 * Stands for a jlatexmath EmptyAtom and contributes nothing to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.EmptyAtom;

public class EAtomEmpty extends EAtom {
    public EAtomEmpty(EmptyAtom atom) {
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
