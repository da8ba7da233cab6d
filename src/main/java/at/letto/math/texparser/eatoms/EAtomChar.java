/*
 * Holds the single character read from a jlatexmath CharAtom and writes it verbatim. Lombok adds a
 * getter for it and a toString.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.ObjectFieldParser;

import lombok.Getter;
import lombok.ToString;

import org.scilab.forge.jlatexmath.CharAtom;

@Getter
@ToString
public class EAtomChar extends EAtomCharSymbol {

    private char c;

    public EAtomChar(CharAtom atom) {
        super(atom);
        c = ObjectFieldParser.getCharField(atom, "c");
    }

    @Override
    public void toParserString(StringBuilder sb) {
        sb.append(c);
    }
}
