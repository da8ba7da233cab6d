/*
 * Numeric constant element holding its value as a double, with empty element text.
 */
package at.letto.math.parser;

import at.letto.math.Werte;
import at.letto.math.parser.parse.Parseable;

public class Wert extends WerteElement {
    private double wert=0d;
    public Wert(String wert,Parseable operatorClass) {
        super("", operatorClass);
        // Turning the text into a number is left to Werte.parseWert.
        this.wert= Werte.parseWert(wert);
    }
    public Wert(double wert,Parseable operatorClass) {
        super("", operatorClass);
        this.wert= wert;
    }
    /**
     * The double is printed with Java's default conversion, so the value 2 appears as "2.0".
     */
    public String getString() { return whitespacesPrefix+wert+this.whitespacesSuffix; }

    @Override
    public Element copy() {
        Wert ret= new Wert(this.wert,this.getOperatorClass());
        ret.whitespacesPrefix=this.whitespacesPrefix; ret.whitespacesSuffix=this.whitespacesSuffix;
        return ret;
    }

    /**
     * Both constructors pass empty text, so this gives for example "[W,3.5]".
     */
    @Override
    public String getTree() { return "[W"+this.getText()+","+wert+"]"; } // W = Wert

    public double getWert() { return wert; }
}
