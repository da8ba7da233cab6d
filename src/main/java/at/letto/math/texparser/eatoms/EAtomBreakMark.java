/*
 * Stands for a jlatexmath break mark, which adds nothing to the parser string.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.BreakMarkAtom;

public class EAtomBreakMark extends EAtom {
    public EAtomBreakMark(BreakMarkAtom atom) {
    }

    @Override
    public void toParserString(StringBuilder sb) {

    }
}
