/*
 * Element that stands only for a piece of whitespace and has no parser class.
 */
package at.letto.math.parser;

/**
 * Element, das nur einen Whitespace darstellt
 */
public class Whitespace extends Element {
    public Whitespace() {
        super("",null);
    }

    public Whitespace(String s) {
        super(s,null);
    }

    @Override public String getString() { return whitespacesPrefix+this.getText()+whitespacesSuffix; }
    /**
     * copy returns this same instance, so whitespace changes on a "copy" also show on the
     * original.
     */
    @Override public Element copy()     { return this; }
    @Override public String getTree()   { return "[Whitespace]"; }
}
