/*
 * Binds a bracket element and exposes its single inner expression as a Parseable argument, or null
 * when the bracket is empty.
 */
package at.letto.math.parser.parse;

import at.letto.math.parser.Element;
import at.letto.math.parser.Klammer;

public abstract class ParserKlammer extends ParseableClass {
    /**
     * The field is private, so subclasses reach the bracket only through getParserElement.
     */
    private Klammer parserElement=null;
    protected Parseable argument=null;

    public Element getParserElement() {  return parserElement; }
    public void setParserElement(Element e) {
        if (!(e instanceof Klammer)) throw new RuntimeException("Klasse der Klammer passt nicht");
        parserElement=(Klammer)e;
        // A bracket without content leaves argument null, so subclasses must check it before use.
        if (parserElement.getArgument()==null) argument=null; else argument=parserElement.getArgument().getParseableObject();
    }
    public void checkElement(Element e) {
        if (e instanceof Klammer) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserKlammer!");
    }

    /**
     * Delegates to the bound Klammer, so setParserElement must be called first.
     */
    public String toString() { return parserElement.toString(); }
}
