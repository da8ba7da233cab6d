/*
 * Holds the root of a parsed HTML tree. The public constructor cleans the input text and hands it
 * to HTMLParser.parse, which fills nodes. The node and its children then render, clone or inspect
 * that tree. Output is the concatenation of every child's toString in order. getImages, getLinks
 * and CheckQuestion likewise visit the children in order and merge their results.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.globalinterfaces.LettoSubQuestion;
import at.letto.math.VarHash;
import at.letto.math.calculate.Calculate;
import at.letto.tools.html.HTMLMODE;

import java.util.List;
import java.util.Vector;

public class HTMLmain extends HTMLparent {
    protected String text;

    /**
     * Stores the text without parsing. clone uses this constructor and then copies the children
     * itself.
     */
    protected HTMLmain(HTMLparent parent, String text) {
        super(parent);
        nodes=new Vector<HTMLnode>();
        this.text=text;
    }

    @Override
    public HTMLmain clone() { return clone(null); }

    protected HTMLmain clone(HTMLparent parent) {
        HTMLmain ret=new HTMLmain(parent,text);
        for (HTMLnode n:nodes)
            ret.nodes.add(n.clone(ret));
        return ret;
    }

    /**
     * Keeps only characters with code above 0x08. Codes 0x00 through 0x08 are dropped, while tab
     * and newline are kept.
     */
    private String removeForbiddenChars(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
            if (c>0x08) sb.append(c);
        return sb.toString();
    }

    //HTML mit Formelumgebungen $ $ oder $$ $$
    public HTMLmain(String htmltext, HTMLParser.HTMLPARSEMODE modus) {
        // A null input is treated as "". text keeps the unfiltered input. In TEXT parse mode
        // newlines become "<br>" before parsing. A single space between tags is removed, e.g. "<b>
        // <i>" becomes "<b><i>".
        super(null);
        if (htmltext==null) htmltext="";
        text=htmltext;
        String h=removeForbiddenChars(htmltext);
        nodes=new Vector<HTMLnode>();
        if (modus==HTMLParser.HTMLPARSEMODE.TEXT)
            h=h.replaceAll("\\n","<br>");
        h=h.replaceAll("\\> \\<","\\>\\<");
        HTMLParser.parse(this,h,modus);
    }

    /**
     * Renders in GUI mode with no files and no question, which gives an empty VarHash.
     */
    @Override
    public String toString() { return toString(HTMLMODE.GUI,null,null,0); }

    //HTML mit Formelumgebungen $ $ oder $$ $$ ersetzen
    public String toString(HTMLMODE modus,List<LettoFile> files,LettoQuestion q,int datasetNr) {
        // Loading the dataset first makes q.getVars() return that dataset's values.
        if (q!=null)  q.loadDataset(datasetNr,"");
        return toString(modus,files,q,q==null?new VarHash():q.getVars(),true);
    }

    @Override
    public void getImages(Vector<LettoFile> images,Vector<LettoFile> files) {
        for (HTMLnode n:nodes)
            n.getImages(images,files);
    }

    @Override
    public Vector<String> getLinks() {
        Vector<String> ret=new Vector<String>();
        for (HTMLnode n:nodes) {
            Vector<String> a = n.getLinks();
            for (String s : a)
                ret.add(s);
        }
        return ret;
    }

    @Override
    public String CheckQuestion(List<LettoSubQuestion> questions) {
        String ret="";
        for (HTMLnode n:nodes) {
            String f = n.CheckQuestion(questions);
            if (f!=null) ret+=f;
        }
        return ret;
    }

    @Override
    public String toString(HTMLMODE modus,List<LettoFile> files,LettoQuestion q,VarHash vars,boolean newline) {
        String ret="";
        // Without variables, the physics constants from Calculate are used for rendering.
        if (vars==null) vars= Calculate.getConstants(Calculate.CONST.PHYSIC);
        for (HTMLnode n:nodes)
            ret+=n.toString(modus,files,q,vars,newline);
        return ret;
    }
}
