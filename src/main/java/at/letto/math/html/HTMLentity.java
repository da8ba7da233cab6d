/*
 * Represents one HTML character entity, such as "amp" from "&amp;" or "#9658" from "&#9658;", as a
 * leaf of the HTML node tree and writes it out in the syntax of the requested output mode. Markup
 * modes write the entity back as "&tag;". The other modes look the name up in HTML_TEX and take
 * one of its columns. FORMEL mode also turns a purely numeric entity into the character with that
 * code. A name that is not in the table gives an empty string in the TeX and plain-text modes.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.HashSet;
import java.util.List;

import lombok.Getter;

@Getter
public class HTMLentity extends HTMLnode {
    /**
     * The entity name without the leading "&" and trailing ";". It is set only by the constructor
     * and copied by clone, and toString calls tag.equals on it, so it must not be null.
     */
    protected String tag=null;
    /**
     * Each row holds four columns: the entity name, its form inside a formula (FORMEL), its form
     * in a LaTeX body (TEX modes), and the plain character (PLAINTEXT and TEXLIST). Lookups scan
     * the rows in order and stop at the first match, so a repeated name would be hidden by the
     * earlier row. An empty cell drops the entity in that mode.
     */
    public static String[][] HTML_TEX={
            {"gt",   ">",       "$>$",         ">"},
            {"lt",   "<",       "$<$",         "<"},
            {"amp",  "\\&",     "\\&",         "&"},
            {"ouml", "\"o",     "\"o",         "ö"},
            {"auml", "\"a",     "\"a",         "ä"},
            {"uuml", "\"u",     "\"u",         "ü"},
            {"szlig","\"s",     "\"s",         "ß"},
            {"Suml", "\"s",     "\"s",         "ß"},
            {"suml", "\"s",     "\"s",         "ß"},
            {"Ouml", "\"O",     "\"O",         "Ö"},
            {"Auml", "\"A",     "\"A",         "Ä"},
            {"Uuml", "\"U",     "\"U",         "Ü"},
            {"nbsp", "\\:",     "\\:",         " "},
            {"dollar","\\$",    "\\$",         "$"},	// so schreibt HTMLformel ein einzelnes $
            {"quot", "\\dq ",   "\\dq ",       "\""},
            {"lsquo","\\sq ",   "‘",           "'"},
            {"rsquo","\\sq ",   "’",           "'"},
            {"ldquo","\\dq ",   "“",           "\""},
            {"rdquo","\\dq ",   "”",           "\""},
			{"iexcl","" ,       "¡" ,          "¡"},
			{"cent", "" ,       "¢" ,          "¢"},
			{"pound","\\pounds ","\\pounds ",  "£"},
			{"hearts","\\blacktriangleright ", "$\\blacktriangleright$", "\u25ba"},
			{"#9658", "\\blacktriangleright ", "$\\blacktriangleright$", "\u25ba"},
			{"curren","" ,      "¤" ,          "¤"},
			{"yen",  "" ,       "¥" ,          "¥"},
			{"brvbar","" ,      "¦" ,          "¦"},
			{"sect", "\\S ",    "\\S ",        "§"},
			{"uml", "" ,        "" ,           "¨"},
			{"copy", "\\copyright ", "\\copyright ", "©"},
			{"ordf", "",         "ª", "ª"},
			{"laquo", "«",       "«", "«"},
			{"not", "",          "¬", "¬"},
			{"reg", "" ,       "\\textregistered ", "®"},
			{"macr", "" ,        "¯", "¯"},
			{"deg", " ^{\\circ}", "$ ^{\\circ}$", "°"},
			{"sup2", "^2",       "²", "²"},
			{"sup3", "^3",       "³", "³"},
			{"acute", "" ,       "´", "´"},
			{"micro", "\\mu",    "$\\mu$", "µ"},
			{"para", "" ,        "¶", "¶"},
			{"middot", "\\cdot", "$\\cdot$", "·"},
			{"cedil", "" ,         "¸", "¸"},
			{"sup1", "^1",       "¹", "¹"},
			{"ordm", "",         "º", "º"},
			{"raquo", "»",       "»", "»"},
			{"frac14", "\\tfrac{1}{4}",    "¼", "¼"},
			{"frac12", "\\tfrac{1}{2}",    "½", "½"},
			{"frac34",  "\\tfrac{3}{4}",   "¾", "¾"},
			{"iquest", "",       "¿", "¿"},
			{"Agrave", "À",      "À", "À"},
			{"Aacute", "Á",      "Á", "Á"},
			{"Acirc",  "Â",      "Â", "Â"},
			{"Atilde", "Ã",      "Ã", "Ã"},
			{"Aring",  "Å",      "Å", "Å"},
			{"AElig",  "Æ",      "Æ", "Æ"},
			{"Ccedil", "Ç",      "Ç", "Ç"},
			{"Egrave", "È",      "È", "È"},
			{"Eacute", "É",      "É", "É"},
			{"Ecirc",  "Ê",      "Ê", "Ê"},
			{"Euml",   "Ë",      "Ë", "Ë"},
			{"Igrave", "Ì",      "Ì", "Ì"},
			{"Iacute", "Í",      "Í", "Í"},
			{"Icirc",  "Î",      "Î", "Î"},
			{"Iuml",   "Ï",      "Ï", "Ï"},
			{"ETH",    "",       "", "Ð"},
			{"Ntilde", "Ñ",      "Ñ", "Ñ"},
			{"Ograve", "Ò",      "Ò", "Ò"},
			{"Oacute", "Ó",      "Ó", "Ó"},
			{"Ocirc",  "Ô",      "Ô", "Ô"},
			{"Otilde", "Õ",      "Õ", "Õ"},
			{"times",  "\\times","$\\times$", "×"},
			{"Oslash", "\\&#216", "\\&#216", "ø"},
			{"Ugrave", "Ù",      "Ù", "Ù"},
			{"Uacute", "Ú",      "Ú", "Ú"},
			{"Ucirc",  "Û",      "Û", "Û"},
			{"Yacute", "Ý",      "Ý", "Ý"},
			{"THORN",  "",       "", "Þ"},
			{"agrave", "à",      "à", "à"},
			{"aacute", "á",      "á", "á"},
			{"acirc",  "â",      "â", "â"},
			{"atilde", "ã",      "ã", "ã"},
			{"aring",  "å",      "å", "å"},
			{"aelig",  "æ",      "æ", "æ"},
			{"ccedil", "ç",      "ç", "ç"},
			{"egrave", "è",      "è", "è"},
			{"eacute", "é",      "é", "é"},
			{"ccaron", "c",      "c", "č"},
			{"gcirc", "g",       "g", "ǧ"},
			{"acaron", "s",      "a", "ǎ"},
			{"scaron", "s",      "s", "š"},
			{"zcaron", "z",      "z", "ž"},
			{"Scaron", "S",      "S", "Š"},
			{"ecirc",  "ê",      "ê", "ê"},
			{"euml",   "ë",      "ë", "ë"},
			{"igrave", "ì",      "ì", "ì"},
			{"iacute", "í",      "í", "í"},
			{"icirc",  "î",      "î", "î"},
			{"iuml",   "ï",      "ï", "ï"},
			{"eth",    "",       "", "ð"},
			{"ntilde", "ñ",      "ñ", "ñ"},
			{"ograve", "ò",      "ò", "ò"},
			{"oacute", "ó",      "ó", "ó"},
			{"ocirc",  "ô",      "ô", "ô"},
			{"otilde", "õ",      "õ", "õ"},
			{"divide", "\\div ", "÷", "÷"},
			{"oslash", "\\&#248", "\\&#248", "ø"},
			{"ugrave", "ù",      "ù", "ù"},
			{"uacute", "ú",      "ú", "ú"},
			{"ucirc",  "û",      "û", "û"},
			{"yacute", "ý",      "ý", "ý"},
			{"thorn",  "",       "", "þ"},
			{"yuml",   "ÿ",      "ÿ", "ÿ"},
			{"OElig",  "Œ",      "Œ", "Œ"},
			{"oelig",  "œ",      "œ", "œ"},
			{"sbquo",  "‚",      "‚", "‚"},
			{"bdquo",  ",,",     ",,", "„"},
			{"hellip", "…",      "…", "…"},
			{"trade", "",        "\\texttrademark ", "™"},
			{"bull",  "\\bullet ", "$\\bullet$",   "•"},
			{"rarr", "\\rightarrow ", "$\\rightarrow$","→"},
			{"rArr", "\\Rightarrow ", "$\\Rightarrow$", "⇒"},
			{"hArr", "\\Leftrightarrow ", "$\\Leftrightarrow$", "⇔"},
			{"diams", "\\diamond ", "$\\diamond$", "♦"},
			{"asymp", "\\approx ", "$\\approx$", "≈"},
			{"euro", "\\text{€}", "\\text{€}", "€"}, 
	};
	
    public HTMLentity(HTMLparent parent,String tag) {
        super(parent);
        this.tag=tag;
    }

    /**
     * Gives a new entity with the same name under the given parent, so a parent's clone can copy
     * its whole subtree.
     */
    protected HTMLentity clone(HTMLparent parent) {
        return new HTMLentity(parent,tag);
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret="";
        switch (modus) {
            case TEXT:
            case GUI:
            case HTML:
            case XHTML:
            case XHTMLLIST:
            case XML:
            case XMLLIST:
				// Only HTML mode turns "#9658" into a "$...$" formula. TEXT, GUI, XHTML and the
				// XML modes still write "&#9658;".
				if ((modus == HTMLMODE.HTML) && tag.equals("#9658"))
					return "$\\blacktriangleright$";
                // Markup modes write the entity back unchanged, e.g. "amp" gives "&amp;".
                ret="&"+tag+";";
                break;
            case CALC:
            // Only "amp" is changed here, to "\&amp;", which is a TeX-escaped ampersand written as
            // an XML entity. Every other entity passes through as "&tag;".
            case FORMELXML:
                switch (tag) {
                    case "amp":
                        ret="\\&amp;";
                        break;
                    default:
                        ret="&"+tag+";";
                        break;
                }
                break;
            case FORMEL:
                // The formula column is tried first, so "times" gives "\times". Only when no row
                // matches is a numeric form such as "#65" parsed, giving "A".
                for (String []ent:HTML_TEX)
                    if (tag.equals(ent[0]))
                        return ent[1];
                if (tag.matches("^#[0-9]+$"))
                    try {
                        // A digit string too long for an int throws, the exception is swallowed,
                        // and the result is "". The (char) cast keeps only the low 16 bits of
                        // larger codes, and "#0" breaks out with "".
                        int n=Integer.parseInt(tag.substring(1));
                        if (n==0) break;
                        String s=""+(char)n;
                        return s;
                    } catch(Exception ignore) {}
                break;
            case PLAINTEXT:
                // Gives the plain character, e.g. "auml" gives "ä". There is no numeric fallback
                // here, so "&#65;" yields "".
                for (String []ent:HTML_TEX)
                    if (tag.equals(ent[0]))
                        return ent[3];
            // This break is reached only when no row matched, so the method returns "".
            break;
            case TEXA:
            case TEXD:
            case TEXF:
            case TEXI:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXN:
                // Gives the LaTeX-body column, e.g. "gt" gives "$>$" and "deg" gives "$
                // ^{\circ}$".
                for (String []ent:HTML_TEX)
                    if (tag.equals(ent[0]))
                        return ent[2];
                break;
            case TEXLIST:
                // Gives plain characters, like PLAINTEXT. HTMLimage shows that TEXLIST text sits
                // inside an lstlisting environment.
                for (String []ent:HTML_TEX)
                    if (tag.equals(ent[0]))
                        return ent[3];
                break;
            // Any mode not listed gives "".
            default:
                break;
        }
        return ret;
    }

    /**
     * An entity refers to no variables, so nothing is added.
     */
    @Override
    public void calculateUsedVars(HashSet<String> vars) { }
}
