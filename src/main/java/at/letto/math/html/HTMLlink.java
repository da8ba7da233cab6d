/*
 * Represents a link to a file of the question as a leaf node, holding the tag that selects the
 * file by index plus extra attribute text. toString derives the index by removing "IMG" and "LINK"
 * from the tag, so "LINK3" gives 3. getImages instead parses everything after the fourth
 * character. HTML and plain-text output use the file's web link. The other modes write a bracketed
 * or "link(...)" marker built from tag and attribs.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import lombok.Getter;

@Getter
public class HTMLlink extends HTMLnode {
    /**
     * attribs is appended after a space in the markers, so it must not be null.
     */
    protected String tag=null, attribs="";
    public HTMLlink(HTMLparent parent, String tag, String attribs) {
        super(parent);
        this.tag=tag;
        this.attribs=attribs;
    }

    protected HTMLlink clone(HTMLparent parent) {
        return new HTMLlink(parent,tag,attribs);
    }

    @Override
    public void getImages(Vector<LettoFile> images,Vector<LettoFile> files) {
        // Unlike toString, a non-integer suffix throws here. Files are added only once, by
        // reference identity.
        int nr=Integer.parseInt(tag.substring(4));
        LettoFile f=null;
        if (files!=null) {
            if (nr<files.size()) f=files.get(nr);
            for (LettoFile im:images)
                if (im==f)
                    f=null;
            if (f!=null) images.add(f);
        }
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret="";
		int nr=0;
		// If parsing fails, nr stays 0, so the first file is used when a list is present.
		try {
			nr = Integer.parseInt(tag.replaceAll("IMG", "").replaceAll("LINK", "").trim());
		} catch (Exception ignore) { }
		LettoFile f=null;
        if (files!=null && nr<files.size()) f=files.get(nr);
        switch (modus) {
			case PLAINTEXT:
            case HTML:
            	// Without a file this case falls through to the TEXT placeholder. For example, tag
            	// "LINK1" with attribs "x" gives "[LINK1 x]".
            	if (f!=null) {
					ret=f.getLinkWeb(nr,attribs);
					break;
				}
            case TEXT:
            case GUI:
                ret="["+tag+(attribs.length()>0?" ":"")+attribs+"]";
                break;
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:{
               // The TeX modes write a "link(...)" text marker after a blank line instead of a
               // real hyperlink.
               ret="\n\nlink("+tag+(attribs.length()>0?" ":"")+attribs+")";
            }
                break;
            case XHTMLLIST:
            case XHTML:
            case XMLLIST:
            case XML:{
                ret="["+tag+(attribs.length()>0?" ":"")+attribs+"]";
			}
                break;
            case TEXLIST:
            {
                // Closes the listing around the marker and reopens it.
                ret="\\end{lstlisting}\n";
				ret+="\n\nlink("+tag+(attribs.length()>0?" ":"")+attribs+")";
                ret+="\\begin{lstlisting}";
            }
            break;
            case CALC:
            case FORMELXML:
            case FORMEL:
                ret="["+tag+(attribs.length()>0?" ":"")+attribs+"] ";
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void calculateUsedVars(HashSet<String> vars) { }
}
