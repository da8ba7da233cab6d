package at.letto.math.parser.parse;

import at.letto.math.calculate.CalcWert;
import at.letto.math.parser.Element;

public abstract class ParserWert extends ParseableClass {
    protected CalcWert parserElement=null;

    /**
     * Clones the value element too (as ParserFunction does), so a copy from the parser cache
     * does not share its value with the cached tree.
     */
    public ParserWert clone() throws CloneNotSupportedException {
        ParserWert ret=(ParserWert)super.clone();
        if (parserElement!=null) ret.parserElement=parserElement.clone();
        return ret;
    }

    public Element getParserElement() {  return parserElement; }
    /**
     * Accepts only CalcWert elements; other value elements such as Wert are rejected.
     */
    public void setParserElement(Element e) { if (!(e instanceof CalcWert)) throw new RuntimeException("Klasse des Werts passt nicht"); parserElement=(CalcWert)e; }
    public void checkElement(Element e) {
        if (e instanceof CalcWert) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserWert!");
    }
}
