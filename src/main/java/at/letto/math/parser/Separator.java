/*
 * Stores a list of argument elements that are joined by the separator text. It rebuilds the
 * formula string with the separator between the arguments, prints a bracketed tree and copies
 * itself deeply. It also passes variable collection on to every argument.
 */
package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;
import java.util.Vector;

public class Separator extends Element {
    private Vector<Element> arguments= new Vector<Element>();
    public Separator(String text, Parseable operatorClass, String help) {
        super(text, operatorClass, help);
    }
    public Separator(String text, String help) {
        super(text, help);
    }
    /**
     * tz is empty on the first pass and holds the separator text afterwards, so text ";" with
     * arguments a, b, c gives "a;b;c" and no leading separator, while an empty list gives "".
     */
    public String getString() { String tz="",ret="";
        for (Element a:arguments) {
            ret=ret+tz+a.getString();
            tz=this.getText();
        }
        return ret;
    }

    public Vector<Element> getArguments() {
        return arguments;
    }
    public void setArguments(Vector<Element> arguments) {
        this.arguments = arguments;
    }
    /**
     * Each argument is copied through its own copy(), so the new Separator shares no argument
     * elements with this one; the help text and both whitespace strings are carried over.
     */
    public Element copy() { Separator ret=new Separator(this.getText(),this.getOperatorClass(),this.help);
        for (Element e:this.arguments) ret.arguments.add(e.copy());
        ret.whitespacesPrefix=this.whitespacesPrefix; ret.whitespacesSuffix=this.whitespacesSuffix;
        return ret;
    }
    @Override public String getTree() { String ret="[S"+this.getText(); // S = Separator
        for (Element a:this.arguments) ret=ret+","+a.getTree();
        ret=ret+"]";
        return ret;
    }
    /**
     * Variable collection goes into every argument in list order, so later arguments can overwrite
     * map entries with the same key.
     */
    protected void getVars(HashMap<String,Boolean> set) {
        for (Element e:arguments) e.getVars(set);
    }
}
