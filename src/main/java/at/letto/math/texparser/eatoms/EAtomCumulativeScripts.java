/*
 * Converts a jlatexmath CumulativeScriptsAtom into a base with superscript and subscript rows.
 * Only the superscript is turned into parser syntax, in the form base^(sup).
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.CumulativeScriptsAtom;

public class EAtomCumulativeScripts extends EAtom {
    private EAtom base;
    private EAtomRow sup;
    private EAtomRow sub;

    public EAtomCumulativeScripts(CumulativeScriptsAtom atom) {
        this.base =                          TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "base"));
        // Both script fields must convert to EAtomRow, otherwise these casts fail.
        this.sup  = (EAtomRow)               TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "sup"));
        this.sub  = (EAtomRow)               TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "sub"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        if (sub==null) {
            if (sup==null) {
                base.toParserString(sb);
            } else {
                base.toParserString(sb);
                // The parentheses keep a compound exponent together. For example, with base x and
                // a superscript row that writes "2+n", the output is "x^(2+n)" rather than
                // "x^2+n".
                sb.append("^(");
                sup.toParserString(sb);
                sb.append(")");
            }
        } else {
            if (sup==null) {
                // Fall wird in diesem Zusammenhang nicht benötigt
            } else {
                // Fall wird in diesem Zusammenhang nicht benötigt
            }
        }

    }
}
