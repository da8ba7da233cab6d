/*
 * Parser leaf element that carries a finished calculation result. The value comes either from
 * parsing text in LOESUNG mode, which must use up the whole string, or from an existing
 * CalcErgebnis. Printing wraps the value's string form in the whitespace kept from the source.
 */
package at.letto.math.calculate;

import at.letto.math.parser.Element;
import at.letto.math.parser.WerteElement;
import at.letto.math.parser.parse.Parseable;

public class CalcWert extends WerteElement {

    private CalcErgebnis wert;

    @Override
    public CalcWert clone() throws CloneNotSupportedException {
        CalcWert ret = (CalcWert)super.clone();
        // The result is cloned as well, so the clone and the original do not share a value.
        ret.wert = wert.clone();
        return ret;
    }

    public CalcWert(String wert, Parseable operatorClass) {
        super("", operatorClass);
        CalcErgebnis.ParseResult res = CalcErgebnis.parse(wert, CalcErgebnis.ParseMode.LOESUNG);
        this.wert = res.ergebnis;
        // Leftover text after a valid prefix is rejected, so "3 x" fails rather than silently
        // dropping the x.
        if (!res.keinRest()) throw new RuntimeException(wert+" kann nicht geparst werden!");
    }

    public CalcWert(CalcErgebnis wert, Parseable operatorClass) {
        super("",operatorClass);
        this.wert = wert;
    }

    @Override
    public String getString() {
        return whitespacesPrefix+wert+whitespacesSuffix;
    }

    @Override
    public Element copy()
    {
        // Unlike clone, copy shares the same result object, copying only the surrounding
        // whitespace.
        CalcWert ret = new CalcWert(wert, getOperatorClass());
        ret.whitespacesPrefix = whitespacesPrefix;
        ret.whitespacesSuffix = whitespacesSuffix;
        return ret;
    }

    @Override
    public String getTree() { return "["+"W"+getText()+","+wert+"]"; }

    public CalcErgebnis getWert() { return wert; }

    @Override
    public String toString() { return wert.toString(); }

}
