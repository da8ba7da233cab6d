/*
 * Renders a stored text fragment for the requested HTMLMODE output target. Depending on the mode,
 * the text is converted between XML-escaped and plain form, turned into TeX, or has variables
 * substituted.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;
import at.letto.tools.html.HTMLtool;
import at.letto.tools.tex.Tex;

import java.util.List;

import lombok.Getter;

/**
 * Reiner Text zwischen Formeln <text>Normaler Text für die Darstellung</text>
 */
@Getter
public class HTMLtext extends HTMLnode {

    /**
     * The text exactly as stored. clone hands the same string to the copy.
     */
    protected String          text;

    public HTMLtext(HTMLparent p, String n) {
        super(p);
        text = n;
    }

    /**
     * The copy is attached to the given parent and keeps the same text.
     */
    protected HTMLtext clone(HTMLparent p) {
        return new HTMLtext(p, text);
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash h, boolean finf) {
        // Any mode without a case below returns this empty string.
        String ret="";
        switch(modus) {
            case TEXLIST:
                // Only TEXLIST passes true as the second argument of stringToTex. All other TeX
                // modes below pass false.
                ret = Tex.stringToTex(HTMLtool.XMLToString(text),true);
                break;
            case TEXA:
            case TEXD:
            case TEXF:
            case TEXI:
            case TEXN:
            case TEXS:
            case TEXSE:
            case TEXEN:
                ret = Tex.stringToTex(HTMLtool.XMLToString(text),false);
                break;
            case XHTMLLIST:
                // XHTMLLIST substitutes variables into the text as stored, without escaping.
                ret = this.replaceVarsXHTML(text, h);
                break;
            case XHTML:
                // Escaping comes first, so values inserted by replaceVarsXHTML afterwards do not
                // pass through StringToXML.
                ret = HTMLtool.StringToXML(text);
                ret = this.replaceVarsXHTML(ret, h);
                break;
            case PLAINTEXT:
            case HTML:
                ret = text;
                break;
            case XML:
                ret = HTMLtool.StringToXML(text);
                break;
            case XMLLIST:
                ret = HTMLtool.StringToXML(text);
                break;
            case GUI:
            case TEXT:
            case CALC:
            case FORMELXML:
                ret = text;
                break;
            case FORMEL:
                // FORMEL is the only non-TeX mode that unescapes the stored text before returning
                // it.
                ret = HTMLtool.XMLToString(text);
                break;
        }
        return ret;
    }
}
