/*
 * Binds a Separator element and converts each of its arguments into a Parseable, keeping their
 * order.
 */
package at.letto.math.parser.parse;

import at.letto.math.parser.Element;
import at.letto.math.parser.Separator;

import java.util.Vector;

public abstract class ParserSeparator extends ParseableClass {
    protected Separator parserElement=null;
    protected Vector<Parseable> arguments;

    public Element getParserElement() {  return parserElement; }
    public void setParserElement(Element e) {
        if (!(e instanceof Separator)) throw new RuntimeException("Klasse des Werts passt nicht");
        parserElement=(Separator)e;
        // The vector is recreated on each call; for "a;b" it holds two entries, and an empty
        // separator list gives an empty vector.
        arguments=new Vector<Parseable>();
        for (Element pe:parserElement.getArguments()) arguments.add(pe.getParseableObject());
    }
    public void checkElement(Element e) {
        if (e instanceof Separator) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserSeparator!");
    }
}
