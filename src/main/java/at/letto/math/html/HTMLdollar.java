/*
 * A node for a literal dollar sign: it prints "$" in every output mode and ignores files,
 * question, variables and newline. clone makes a new node under the given parent.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.List;

public class HTMLdollar extends HTMLnode {
    protected HTMLdollar(HTMLparent parent) {
        super(parent);
    }

    @Override
    protected HTMLnode clone(HTMLparent parent) {
        return new HTMLdollar(parent);
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        return "$";
    }
}
