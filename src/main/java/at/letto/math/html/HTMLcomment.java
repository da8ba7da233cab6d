/*
 * Holds the text of a comment node and outputs it wrapped as <!-- text --> in the TEXT, GUI, HTML,
 * XHTML, XHTMLLIST, XML, XMLLIST, CALC and FORMELXML modes. Every other mode, such as the TeX and
 * PLAINTEXT modes, gets an empty string.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.List;

import lombok.Getter;

@Getter
public class HTMLcomment extends HTMLnode {
    protected String comment;

    public HTMLcomment(HTMLparent parent, String comment) {
        super(parent);
        this.comment=comment;
    }

    @Override
    protected HTMLcomment clone(HTMLparent parent) {
        return new HTMLcomment(parent,comment);
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret = "";
        switch (modus) {
            case TEXT:
            case GUI:
            case HTML:
            case XHTML:
            case XHTMLLIST:
            case XML:
            case XMLLIST:
            case CALC:
            case FORMELXML:
                // The comment text is inserted unchanged, without escaping.
                ret = "<!-- "+comment+" -->";
                break;
        }
        return ret;
    }

}
