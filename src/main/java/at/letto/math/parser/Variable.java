/*
 * Represents a named variable whose text may end in "?". It prints with its surrounding
 * whitespace, and it reports its name and that question-mark flag into a variable map.
 */
package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;

/**
 * Variablen enthalten Text, Parameter nicht, MathParser-Info kann vorliegen (bleibt notfalls NULL)
 */
public class Variable extends Element {

    public Variable(String text, Parseable parserClass) {
        super(text,parserClass,"");
    }

    public String getString() {
        return whitespacesPrefix+this.getText()+whitespacesSuffix;
    }

    @Override
    public Element copy() {
        Variable ret = new Variable(this.getText(),this.getOperatorClass());
        ret.whitespacesPrefix=this.whitespacesPrefix; ret.whitespacesSuffix=this.whitespacesSuffix;
        return ret;
    }

    @Override
    public String getTree() { return "[V,"+this.getText()+"]"; } // V = Variable

    /**
     * Liefert den Namen der Variablen ohne abschließendes "?"
     */
    public String getName() {
        // For text "x?" this gives "x"; text without a trailing "?" is returned unchanged.
        if (getText().endsWith("?")) return getText().substring(0,getText().length()-1);
        return getText();
    }

    @Override
    protected void getVars(HashMap<String,Boolean> set) {
        // The map key is the name without "?" and the value tells whether the "?" was present:
        // "x?" puts x=true, "x" puts x=false, and a later put for the same name replaces the
        // earlier one.
        set.put(getName(),getText().endsWith("?"));
    }
}
