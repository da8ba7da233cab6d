/*
 * Ignores the source atom entirely and always writes a single underscore character for it.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.UnderscoreAtom;

public class EAtomUnderscore extends EAtom {

    public EAtomUnderscore(UnderscoreAtom atom)  {
    }

    @Override
    public void toParserString(StringBuilder sb) {
        sb.append('_');
    }
}
