/*
 * Binds a Block element to a parser class. setParserElement rejects any other element type, and
 * checkElement only tests the type without binding it.
 */
package at.letto.math.parser.parse;

import at.letto.math.parser.Block;
import at.letto.math.parser.Element;
import at.letto.math.parser.FormelParserException;

/**
 * Parseable-Klasse für Blöcke
 */
public abstract class ParserBlock extends ParseableClass {
    protected Block parserElement=null;
    /**
     * The clone from ParseableClass is shallow, so the clone and the original refer to the same
     * Block.
     */
    public ParserBlock clone() throws CloneNotSupportedException {
        ParserBlock ret=(ParserBlock)super.clone();
        return ret;
    }
    public Element getParserElement() {
        return parserElement;
    }
    public void setParserElement(Element e) throws FormelParserException {
        // The type check comes before the assignment, so a rejected element leaves the previous
        // binding in place.
        if (!(e instanceof Block)) throw new RuntimeException("Klasse des Blocks passt nicht");
        parserElement=(Block)e;
    }
    public void checkElement(Element e) {
        if (e instanceof Block) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserBlock!");
    }
}
