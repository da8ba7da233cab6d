/*
 * Binds a single Variable element. It offers only type checks and a toString that delegates to the
 * variable.
 */
package at.letto.math.parser.parse;

import at.letto.math.parser.Element;
import at.letto.math.parser.Variable;

public abstract class ParserVariable extends ParseableClass {
    protected Variable parserElement=null;

    public Element getParserElement() {  return parserElement;  }
    public void setParserElement(Element e) { if (!(e instanceof Variable)) throw new RuntimeException("Klasse des Werts passt nicht"); parserElement=(Variable)e; }
    public void checkElement(Element e) {
        if (e instanceof Variable) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserVariable!");
    }
    /**
     * Delegates to the bound Variable, so it needs a prior setParserElement.
     */
    public String toString() { return parserElement.toString(); }
}
