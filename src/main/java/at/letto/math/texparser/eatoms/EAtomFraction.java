/*
 * Represents a fraction as numerator z and denominator n. It is built either directly or from a
 * jlatexmath FractionAtom and is written as z/n.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import lombok.Getter;

import org.scilab.forge.jlatexmath.FractionAtom;

@Getter
/**
 * Ein Bruch
 * z = Zaehler = numerator
 * n = Nenner  = denominator
 */
public class EAtomFraction extends EAtom {
    public final EAtom z;
    public final EAtom n;

    public EAtomFraction(EAtom z, EAtom n) {
        this.z = z;
        this.n = n;
    }

    public EAtomFraction(FractionAtom atom) {
        z = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "numerator"));
        n = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom, "denominator"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        String zStr = z.toParserString();
        String nStr = n.toParserString();
        // A part that is empty or made only of letters, digits and underscores stays bare, and
        // anything else is put in parentheses. For example, numerator "a+1" over denominator "2"
        // writes " (a+1)/2", including the leading blank.
        if (!zStr.matches("^[a-zA-Z0-9_]*$"))
            zStr="("+zStr+")";
        if (!nStr.matches("^[a-zA-Z0-9_]*$"))
            nStr="("+nStr+")";
        sb.append(" ");
        sb.append(zStr);
        sb.append("/");
        sb.append(nStr);

    }
}
