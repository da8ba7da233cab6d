/*
 * Binds an object-variable element and exposes its value, which must be a Variable or a Wert, as a
 * single Parseable argument.
 */
package at.letto.math.parser.parse;

import at.letto.math.parser.Element;
import at.letto.math.parser.ObjektVariable;
import at.letto.math.parser.Variable;
import at.letto.math.parser.Wert;

public abstract class ParserObjektVariable extends ParseableClass {
    protected ObjektVariable parserElement=null;
    protected Parseable argument;

    public Element getParserElement() { return parserElement;            }
    public void setParserElement(Element e) {
        if (!(e instanceof ObjektVariable)) throw new RuntimeException("Klasse der Objektvariablen passt nicht");
        parserElement=(ObjektVariable)e;
        // The element is already stored when this check throws, so a rejected value still leaves
        // parserElement pointing at the new ObjektVariable while argument keeps its old value.
        if ((!((parserElement.getWert() instanceof Variable) || (parserElement.getWert() instanceof Wert)))) throw new RuntimeException("Falscher Parameter bei Objektvariable!");
        argument=parserElement.getWert().getParseableObject();
    }
    public void checkElement(Element e) {
        if (e instanceof ObjektVariable) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserObjektVariable!");
    }
}
