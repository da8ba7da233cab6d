/*
 * Base for character atoms such as EAtomChar and EAtomFixedChar. It copies the textSymbol flag
 * from the jlatexmath CharSymbol.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.CharSymbol;

public abstract class EAtomCharSymbol extends EAtom {
    protected boolean textSymbol = false;

    public EAtomCharSymbol(CharSymbol atom) {
        this.textSymbol = ObjectFieldParser.getBooleanField(atom, "textSymbol");
    }

}
