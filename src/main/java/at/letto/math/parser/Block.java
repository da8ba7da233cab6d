/*
 * Parse element whose argument string is wrapped on both sides by the same token text, keeping the
 * whitespace found around it.
 */
package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

public class Block extends Element {

    private String argument;

    public Block(String token, Parseable operatorClass, String help) {
        super(token, operatorClass, help);
    }

    @Override
    public String getString() {
        // With token "$", argument "a" and no whitespace, this yields "$a$".
        return whitespacesPrefix+getText()+argument+getText()+whitespacesSuffix;
    }

    public void setArgument(String arg) { argument = arg; }
    public String getArgument() { return argument; }

    @Override
    public Element copy() {
        // The super constructor runs the operator class check again; the argument is a String, so
        // sharing the reference is enough for the copy.
        Block ret = new Block(getText(), getOperatorClass(), help);
        ret.argument = argument;
        ret.whitespacesPrefix = whitespacesPrefix;
        ret.whitespacesSuffix = whitespacesSuffix;
        return ret;
    }

    @Override
    public String getTree() {
        return "[B"+getText()+","+argument+"]";
    }



}
