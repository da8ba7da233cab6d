package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.globalinterfaces.LettoSubQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

/**
 * Knoten fuer ein HTML-Tag &lt;tag attribute&gt;...&lt;/tag&gt; und fuer die Macros
 * [listing ...]...[/listing], [newpage ...] und die Plugin-Aufrufe [PIA ...], [PIG ...], [PIT ...].<br>
 * Die Knoten zwischen Start- und Ende-Tag bzw. [listing] und [/listing] sind die Subnodes.
 */
@Getter
public class HTMLtag extends HTMLparent {

    /** Name des Tags, z.B. "p", "br", "listing", "newpage", "PIG" */
    protected String tag;
    /** Attribute bzw. Parameter nach dem Namen des Tags */
    protected String inhalt;

    /** Ziel eines Verweises im Attribut href */
    private static final Pattern P_HREF = Pattern.compile("(?i)\\bhref\\s*=\\s*[\"']?([^\"'\\s>]*)");

    /** HTML-Tags ohne Ende-Tag */
    private static final String[] LEERE_TAGS = {"br","hr","img","input","meta","link","col","area","base","wbr"};

    /**
     * Spalten: Tag, TeX vor dem Inhalt, TeX nach dem Inhalt (TeX-Modi). Nicht gelistete Tags geben
     * nur ihren Inhalt aus.
     */
    public static String[][] HTML_TEX={
            {"b",      "\\textbf{",               "}"},
            {"strong", "\\textbf{",               "}"},
            {"i",      "\\textit{",               "}"},
            {"em",     "\\textit{",               "}"},
            {"u",      "\\underline{",            "}"},
            {"sup",    "\\textsuperscript{",      "}"},
            {"sub",    "\\textsubscript{",        "}"},
            {"h1",     "\n\n\\textbf{",           "}\n\n"},
            {"h2",     "\n\n\\textbf{",           "}\n\n"},
            {"h3",     "\n\n\\textbf{",           "}\n\n"},
            {"h4",     "\n\n\\textbf{",           "}\n\n"},
            {"h5",     "\n\n\\textbf{",           "}\n\n"},
            {"h6",     "\n\n\\textbf{",           "}\n\n"},
            {"p",      "\n\n",                    "\n\n"},
            {"div",    "\n\n",                    "\n\n"},
            {"br",     "\n\n",                    ""},
            {"hr",     "\n\n\\hrule\n\n",         ""},
            {"center", "\n\\begin{center}\n",     "\n\\end{center}\n"},
            {"ul",     "\n\\begin{itemize}\n",    "\n\\end{itemize}\n"},
            {"ol",     "\n\\begin{enumerate}\n",  "\n\\end{enumerate}\n"},
            {"li",     "\\item ",                 "\n"},
            {"tr",     "",                        "\n\n"},
            {"td",     "",                        " "},
            {"th",     "",                        " "},
    };

    /**
     * @param parent  uebergeordneter Knoten
     * @param tag     Name des Tags
     * @param inhalt  Attribute bzw. Parameter nach dem Namen
     */
    public HTMLtag(HTMLparent parent, String tag, String inhalt) {
        super(parent);
        this.tag=tag;
        this.inhalt=inhalt;
    }

    @Override
    protected HTMLtag clone(HTMLparent parent) {
        // Subnodes are cloned with the new tag as their parent, so the copy shares no node with
        // this tree.
        HTMLtag ret=new HTMLtag(parent,tag,inhalt);
        for (HTMLnode n:nodes)
            ret.nodes.add(n.clone(ret));
        return ret;
    }

    @Override
    public void getImages(Vector<LettoFile> images,Vector<LettoFile> files) {
        for (HTMLnode n:nodes)
            n.getImages(images,files);
    }

    @Override
    public Vector<String> getLinks() {
        Vector<String> ret=new Vector<String>();
        // ein Verweis <a href="ziel"> liefert sein Ziel
        Matcher m;
        // Only the first href of an a tag counts. The pattern stops at a quote, whitespace or >,
        // so href=x.html> gives x.html. Links of subnodes are collected for every tag.
        if (tag.equalsIgnoreCase("a") && inhalt!=null && (m=P_HREF.matcher(inhalt)).find()) ret.add(m.group(1));
        for (HTMLnode n:nodes)
            ret.addAll(n.getLinks());
        return ret;
    }

    @Override
    public String CheckQuestion(List<LettoSubQuestion> questions) {
        String ret="";
        for (HTMLnode n:nodes) {
            String f = n.CheckQuestion(questions);
            // Subnodes returning null add nothing, so the result is "" when no node reports
            // anything.
            if (f!=null) ret+=f;
        }
        return ret;
    }

    /** true fuer ein HTML-Tag ohne Ende-Tag wie br oder hr */
    private boolean isLeer() {
        // The match ignores case, so BR also counts as empty.
        for (String t:LEERE_TAGS) if (t.equalsIgnoreCase(tag)) return true;
        return false;
    }

    /** Macro-Schreibweise [tag inhalt] */
    private String macro() {
        // Example: tag PIG with inhalt g1 "4" gives [PIG g1 "4"]. A null or empty inhalt gives
        // [PIG].
        return "["+tag+((inhalt!=null&&inhalt.length()>0)?" "+inhalt:"")+"]";
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        // The macros are checked before the mode switch, so listing, newpage and PI tags never
        // print as HTML tags. The PI pattern ignores case and matches any name starting with PIA,
        // PIG or PIT, e.g. PIGxyz.
        if (tag.equalsIgnoreCase("listing")) return listingToString(modus, files, q, vars, newline);
        if (tag.equalsIgnoreCase("newpage")) return newpageToString(modus);
        if (tag.matches("(?i)PI[AGT].*")) return pluginToString(modus);
        String ret="";
        switch (modus) {
            case GUI:
            case TEXT:
            case HTML:
            case CALC:
            case FORMELXML:
                // Attribute werden unveraendert ausgegeben
                ret="<"+tag+((inhalt!=null&&inhalt.length()>0)?" "+inhalt:"")+">";
                // An empty tag gets no end tag, and its subnodes are not written.
                if (!isLeer()) ret+=nodesToString(modus, files, q, vars, newline)+"</"+tag+">";
                break;
            case XHTML:
            case XHTMLLIST:
            case XML:
            case XMLLIST:
                // XML-Schreibweise: Attribute als NAME="VALUE", Tags ohne Ende-Tag werden mit /> geschlossen
                ret="<"+tag+XMLAttr(inhalt==null?"":inhalt);
                // As in the HTML modes, an empty tag drops its subnodes.
                if (isLeer()) ret+=" />";
                else ret+=">"+nodesToString(modus, files, q, vars, newline)+"</"+tag+">";
                break;
            case PLAINTEXT:
                // Zeilen- und Absatzende werden zu Zeilenumbruechen, alle anderen Tags fallen weg
                if (tag.equalsIgnoreCase("br")) ret="\n";
                else if (tag.matches("(?i)p|div|li|tr|h[1-6]")) ret=nodesToString(modus, files, q, vars, newline)+"\n";
                else ret=nodesToString(modus, files, q, vars, newline);
                break;
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
                ret=nodesToString(modus, files, q, vars, newline);
                // The first matching row wins. An unlisted tag such as span or a leaves only its
                // content.
                for (String[] t:HTML_TEX)
                    if (t[0].equalsIgnoreCase(tag)) {
                        ret=t[1]+ret+t[2];
                        break;
                    }
                break;
            // These modes drop the tag itself and keep only the content, with no TeX wrapping.
            case FORMEL:
            case TEXLIST:
                ret=nodesToString(modus, files, q, vars, newline);
                break;
            // Modes not listed return "", so the tag and all its subnodes vanish.
            default:
                break;
        }
        return ret;
    }

    /**
     * [listing ...]...[/listing]: in TeX als lstlisting-Umgebung, in HTML/XHTML als pre, der Inhalt
     * wird in den LIST-Modi ausgegeben. GUI, TEXT und XML behalten die Macro-Schreibweise.
     */
    private String listingToString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret="";
        switch (modus) {
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
            case TEXLIST:
                // Subnodes are written in TEXLIST whatever the outer TeX mode is. Inside a
                // listing, tags therefore give only their content and plugins give nothing.
                ret="\n\n\\begin{lstlisting}\n"+nodesToString(HTMLMODE.TEXLIST, files, q, vars, newline)+"\n\\end{lstlisting}\n\n";
                break;
            case XHTML:
            case XHTMLLIST:
                // XHTML and XHTMLLIST both switch to XHTMLLIST inside the pre.
                ret="<pre>"+nodesToString(HTMLMODE.XHTMLLIST, files, q, vars, newline)+"</pre>";
                break;
            case XMLLIST:
                ret="<pre>"+nodesToString(HTMLMODE.XMLLIST, files, q, vars, newline)+"</pre>";
                break;
            case HTML:
                ret="<pre>"+nodesToString(HTMLMODE.HTML, files, q, vars, newline)+"</pre>";
                break;
            case PLAINTEXT:
                ret=nodesToString(HTMLMODE.PLAINTEXT, files, q, vars, newline);
                break;
            case GUI:
            case TEXT:
            case XML:
            case CALC:
            case FORMEL:
            case FORMELXML:
                // The closing macro repeats the tag name as written, so [LISTING] ends with
                // [/LISTING].
                ret=macro()+nodesToString(modus, files, q, vars, newline)+"[/"+tag+"]";
                break;
            // Modes not listed return "", so the listing and its content vanish.
            default:
                break;
        }
        return ret;
    }

    /**
     * [newpage]: in TeX ein Seitenumbruch, GUI, TEXT und XML behalten die Macro-Schreibweise.
     */
    private String newpageToString(HTMLMODE modus) {
        String ret="";
        switch (modus) {
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
                ret="\n\n\\newpage\n\n";
                break;
            case TEXLIST:
                // Ein Listing ist verbatim, es wird fuer den Seitenumbruch geschlossen und wieder geoeffnet
                ret="\\end{lstlisting}\n\\newpage\n\\begin{lstlisting}";
                break;
            case GUI:
            case TEXT:
            case XML:
            case CALC:
            case FORMEL:
            case FORMELXML:
                ret=macro();
                break;
            // HTML, XHTML and PLAINTEXT are not listed, so newpage gives "" there.
            default:
                break;
        }
        return ret;
    }

    /**
     * [PIx name "parameter"]: die Plugins werden vom Aufrufer anhand des Macros ersetzt, daher bleibt
     * das Macro erhalten; in TeX gibt es keine Ausgabe.
     */
    private String pluginToString(HTMLMODE modus) {
        switch (modus) {
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
            case TEXLIST:
                return "";
            // Every non-TeX mode, including HTML and PLAINTEXT, keeps the macro text.
            default:
                return macro();
        }
    }
}
