/*
 * Wraps a jlatexmath AccentedAtom. The constructor copies its flags and converts its accent, base
 * and underbase through TexFormularToEAtom. Only the base reaches the parser string, so an accent
 * leaves no trace in the formula.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.AccentedAtom;

public class EAtomAccented extends EAtom {
    private EAtomSymbol accent;

    private boolean acc = false;
    private boolean changeSize = true;
    protected EAtom base = null;
    protected EAtom underbase = null;

    public EAtomAccented(AccentedAtom atom) {
        acc        = ObjectFieldParser.getBooleanField(atom, "acc");
        changeSize = ObjectFieldParser.getBooleanField(atom, "changeSize");
        // If the converted accent is not an EAtomSymbol, this cast throws a ClassCastException.
        accent     = (EAtomSymbol)        TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "accent"));
        base       =                          TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
        underbase  =                          TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "underbase"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
