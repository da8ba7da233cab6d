/*
 * Represents a formula as a parent node whose children are rendered and then wrapped in "$...$" or
 * "$$...$$" according to the output mode. In several modes the children are rendered in FORMEL or
 * FORMELXML mode instead of the caller's mode, so entities and text inside produce formula syntax.
 * In the HTML, XHTML, XML and list modes an empty formula becomes the marker "&dollar;" instead of
 * empty delimiters. The TeX modes use a converted single dollar for an empty formula.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;
import at.letto.tools.tex.Tex;

import java.util.List;
import java.util.Vector;

public class HTMLformel extends HTMLparent {
    /**
     * Set by the constructors and carried over by clone. toString chooses between "$" and "$$"
     * from the mode alone and does not read this flag.
     */
    boolean doppeldollar=false;
	public HTMLformel(HTMLparent parent) { this(parent, false); }

    public HTMLformel(HTMLparent parent, boolean doppeldollar) {
        super(parent);
        nodes = new Vector<HTMLnode>();
        this.doppeldollar=doppeldollar;
    }

    /**
     * Wraps the given formula string in a single HTMLtext child.
     */
    public HTMLformel(HTMLparent parent,boolean doppeldollar, String formel) {
        super(parent);
        nodes = new Vector<HTMLnode>();
        this.doppeldollar=doppeldollar;
        nodes.add(new HTMLtext(this,formel));
    }

    protected HTMLformel clone(HTMLparent parent) {
        // Makes a deep copy: each child is cloned with the new formula as its parent.
        HTMLformel ret=new HTMLformel(parent,doppeldollar);
        for (HTMLnode n:nodes)
            ret.nodes.add(n.clone(ret));
        return ret;
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret="";
        switch (modus) {
            // These modes render the children in the caller's mode and always wrap them in single
            // dollars. An empty formula therefore gives "$$".
            case CALC:
            case FORMELXML:
            case FORMEL:
            case TEXT:
            case GUI:
                ret="$"+nodesToString(modus, files, q, vars, newline)+"$";
                break;
            case HTML:
            {
				String s=nodesToString(HTMLMODE.FORMEL, files, q, vars, newline);
				s = s.replaceAll("([a-zA-Z][a-zA-Z0-9]*)_([a-zA-Z0-9])_([a-zA-Z0-9]+)", "{$1_$2}_$3");		// gamma_n_9.58 => {gamma_n}_9.58
				// An empty formula becomes a literal "&dollar;" instead of the text "$$".
				if (s.trim().length()==0) ret="&dollar;"; else
					ret="$"+s+"$";
			}
            break;
            case PLAINTEXT:
                ret = nodesToString(HTMLMODE.PLAINTEXT, files, q, vars, newline);
                break;
            case XHTMLLIST:
            case XMLLIST:
            case TEXLIST:
            {
                String s=nodesToString(modus, files, q, vars, newline);
				if (s.trim().length()==0) ret="&dollar;"; else
					ret="$"+s+"$";
			}
            break;
            case XML:
            case XHTML:
            {
                // XML targets take "$$" delimiters and FORMELXML children, so "&" is escaped as
                // "\&amp;".
                String s=nodesToString(HTMLMODE.FORMELXML, files, q, vars, newline);
				if (s.trim().length()==0) ret="&dollar;"; else
					ret="$$"+s+"$$";
			}
            break;
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
            {
                // Emptiness is tested on the FORMELXML rendering. A non-empty formula is then
                // rendered a second time in FORMEL mode for the output.
                String s=nodesToString(HTMLMODE.FORMELXML, files, q, vars, newline);
                if (s.trim().length()==0) ret=Tex.stringToTex("$"); else
					ret="$"+nodesToString(HTMLMODE.FORMEL, files, q, vars, newline)+"$";
			}
            break;
            // Any other mode gives "".
            default:
                break;
        }
        return ret;
    }
}
