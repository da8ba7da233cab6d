/*
 * Abstract base for value elements, which always pass an empty help text up to Element.
 */
package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

/**
 * Basisklasse für Elemente, die einen Wert darstellen
 */
public abstract class WerteElement extends Element {
    /**
     * This constructor declares Exception, so callers must handle it.
     */
    public WerteElement(String text) throws Exception {
        super(text,"");
    }

    public WerteElement(String text, Parseable operatorClass) {
        super(text,operatorClass,"");
    }
}
