/*
 * Holds a literal number with an optional unit and renders it per HTMLMODE. The value is parsed
 * once in the constructor into a CalcErgebnis and paired with a target unit whose force mode makes
 * the unit always appear in output. toString only formats these stored objects, and clone shares
 * them with the copy.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.html.HTMLMODE;
import at.letto.tools.html.HTMLtool;

import java.util.List;

import lombok.Getter;

/**
 * Zahlen mit Einheiten im Format <wert einheit=""Einheit""> <wert>2.3</wert> oder <wert>5</wert>
 */
@Getter
public class HTMLwert extends HTMLnode {

    protected String          wert;
    protected String          einheit;
    protected ZielEinheit     ze;
    protected CalcErgebnis    e;

    public HTMLwert(HTMLparent p, String w) {
        this(p,w,"");
    }

    public HTMLwert(HTMLparent p, String w, String dim) {
        super(p);
        wert=w;
        einheit=dim;
        // The unit is appended in single quotes, so "2.3" with "kV" parses as "2.3'kV'", and "5"
        // with no unit parses as "5''".
        String s=wert+"'"+dim+"'";
        CalcParams cp= new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.VIEW);
        e=CalcErgebnis.parse(s, cp);
        ze=new ZielEinheit(einheit);
        ze.setForce(ZielEinheit.FORCEMODE.FORCE);  // Einheit muss in der Ausgabe vorhanden sein
    }

    /**
     * This constructor skips parsing and is used by clone, so the copy shares the same ze and e
     * objects.
     */
    private HTMLwert(HTMLparent p, String w, String einheit, ZielEinheit ze, CalcErgebnis e) {
        super(p);
        this.wert = w;
        this.einheit = einheit;
        this.ze = ze;
        this.e = e;
    }

    protected HTMLwert clone(HTMLparent p) {
        return new HTMLwert(p,wert, einheit, ze, e);
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash h, boolean finf) {
        String ret="";
        switch(modus) {
            // PLAINTEXT prints the value in text form and XML-escapes it.
            case PLAINTEXT: ret=HTMLtool.StringToXML(e.toString(ze)); break;
            case TEXA:
            case TEXD:
            case TEXF:
            case TEXI:
            case TEXN:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case HTML:
            case XHTML:
            case XML:
                // These modes wrap the TeX form in dollar signs as inline math.
                ret="$"+e.toTex(ze)+"$";
                break;
            case CALC: ret=e.toString(ze); break;
            case TEXLIST:
            case XHTMLLIST:
            case XMLLIST:
                ret=e.toString(ze);
                break;
            case TEXT:
            // Rebuilds the source form, for example "{2.3,kV}", or "{5}" when the unit is empty.
            case GUI: ret="{"+wert+(einheit.length()>0?",":"")+einheit+"}"; break;
            case FORMEL:
            // FORMEL modes return the TeX form without dollar signs.
            case FORMELXML: ret=e.toTex(ze); break;
        }
        return ret;
    }
}
