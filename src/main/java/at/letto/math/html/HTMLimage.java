/*
 * Represents an image reference as a leaf node whose tag names a position in the question's file
 * list. The characters after the first three are parsed as the index, so "IMG2" selects file 2.
 * getImages adds the selected file to a collection only once. toString writes a "[tag]"
 * placeholder in the text and formula modes, an "\includegraphics" command in the TeX modes, and
 * an "<img>" element in the XHTML and XML modes. A missing file list or an index past its end
 * leaves no file, and then the TeX, XHTML and XML modes produce an empty string.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import lombok.Getter;

@Getter
public class HTMLimage extends HTMLnode {
    protected String tag=null;
    public HTMLimage(HTMLparent parent,String tag) {
        super(parent);
        this.tag=tag;
    }

    protected HTMLimage clone(HTMLparent parent) {
        return new HTMLimage(parent,tag);
    }

    @Override
    public void getImages(Vector<LettoFile> images,Vector<LettoFile> files) {
        // Nothing is caught here: a tag whose suffix is not an integer makes the call throw.
        int nr=Integer.parseInt(tag.substring(3));
        LettoFile f=null;
        if (files != null) {
            if (nr < files.size()) f=files.get(nr);
            // The duplicate check compares references with ==, so two distinct but equal file
            // objects are both added.
            for (LettoFile im:images)
                if (im == f)
                    f = null;
            if (f != null) images.add(f);
        }
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret="";
        int nr=Integer.parseInt(tag.substring(3));
        LettoFile f=null;
        // f stays null when files is null or the index is past its end.
        if (files!=null && nr<files.size()) f=files.get(nr);
        switch (modus) {
            case TEXT:
            case HTML:
            case PLAINTEXT:
            case GUI:
                // The text and HTML modes only show a placeholder such as "[IMG2]". They do not
                // look at f.
                ret="["+tag+"]";
                break;
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
                if (f!=null)
                    ret=fileTex(modus,f);
                break;
            case XHTMLLIST:
            case XHTML:
                if (f!=null)
                    ret="<img src=\""+f.getFilename()+"\""+f.getImgTag()+" />";
                break;
            case XMLLIST:
            case XML:
                if (f!=null)
                    ret="<img src=\"@@PLUGINFILE@@/"+f.getFilename()+"\""+f.getImgTag()+" />";
                break;
            case TEXLIST:
            {
                // Ends the listing, writes the image outside it, and reopens the listing. Without
                // a file only the close and reopen are written.
                ret="\\end{lstlisting}\n";
                if (f!=null)
                    ret+=fileTex(modus,f)+"\n\n";
                ret+="\\begin{lstlisting}";
            }
            break;
            case CALC:
            case FORMELXML:
            case FORMEL:
                // The formula modes add a trailing space after the placeholder.
                ret="["+tag+"] ";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Builds "\includegraphics" with the file's size option and its temp path. Backslashes become
     * slashes and "/./" is removed, e.g. "C:\t\.\a.png" becomes "C:/t/a.png". Without a context,
     * and with a context that is not the question service, the file must exist and be non-empty.
     * Otherwise a red "Bild ... fehlt!" line with the path is returned.
     */
    public String fileTex(HTMLMODE modus,LettoFile f) {
        if (modus.context==null)
        {
            String filename = f.getTmpFile().replace("\\", "/").replace("/./", "/");
            if ((!new File(filename).exists()) || new File(filename).length()<=0)
                return "\n\n{\\color{red} Bild " + filename + " fehlt!}";
            return "\n\n\\includegraphics"+ f.getImgSizeTex()+"{" + filename + "} ";
        }
        String filename = f.getTmpFile().replace("\\", "/").replace("/./", "/");
        // in the question service the file is not checked on the local disk
        if (modus.context!=null&&modus.context.isQuestionService())
        {
            // In the question service only a non-empty path is required. The missing-image message
            // then shows getFilename instead of the path.
            if (filename.length() > 0)
            {
				return "\n\n\\includegraphics"+f.getImgSizeTex()+"{" + filename + "} ";
            }
            return "\n\n{\\color{red} Bild " + f.getFilename() + " fehlt!}";
        }
        if ((!new File(filename).exists()) || new File(filename).length()<=0)
            return "\n\n{\\color{red} Bild " + filename + " fehlt!}";
        return "\n\n\\includegraphics"+f.getImgSizeTex()+"{" + filename + "} ";
    }

    @Override
    public void calculateUsedVars(HashSet<String> vars) { }
}
