package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.globalinterfaces.LettoSubQuestion;
import at.letto.math.VarHash;
import at.letto.tools.RegExp;
import at.letto.tools.html.HTMLMODE;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.regex.MatchResult;

/**
 * Superklasse fuer alle HTMLnodes
 *
 */
public abstract class HTMLnode {
    protected HTMLparent parent;

    protected HTMLnode(HTMLparent parent) {
        this.parent=parent;
    }

    /**
     * erzeuge einen Klon des HTMLnodes
     * @param parent Parent des zu klonenden Knotens
     * @return neuer Klon des Knotens
     */
    protected abstract HTMLnode clone(HTMLparent parent);

    /**
     * Variablen ermitteln, die im Knoten verwendet werden
     * @param vars Menge, in die die Namen der Variablen eingetragen werden
     */
    public void calculateUsedVars(HashSet<String> vars) { }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The plain toString uses GUI mode with no files, question or variables. Subclasses must
        // therefore tolerate null for all three.
        return this.toString(HTMLMODE.GUI,null,null,null,true);
    }
    /**
     * Ausgabe des HTML-Knotens als String
     * @param modus   Ausgabemodus (XML, XHTML, XHTMLLIST, HTML, TEXT, TEX,...,CALC)
     * @param files   Liste der hochgeladenen Dateien(Bilder,...)
     * @param q   	  LettoQuestion Objekt
     * @param vars	  Dictionary mit den Variablewerten
     * @param newline Wenn True: Ausgabe mit Zeilenumbrueche
     * @return        Ausgabe des HTMLNodes als String
     */
    public String toString(HTMLMODE modus,List<LettoFile> files,LettoQuestion q,VarHash vars,boolean newline) {
        // The default output is empty. Node types that do not override this contribute nothing to
        // any mode.
        String ret="";
        return ret;
    }

    /**
     * Bilddateien ermitteln, die im Question-Text verwendet werden
     * @param images  Liste mit den Bilddateien
     * @param files   Liste aller Dateien der Frage
     */
    public void getImages(Vector<LettoFile> images,Vector<LettoFile> files) {
    }

    /**
     * Suche im Fragetext nach den Links
     * 
     * @return Vektor mit Liste der Links in den Fragen 
     */
    public Vector<String> getLinks() {
    	Vector<String> ret = new Vector<String>();
    	return ret;
    }

    /**
     * Pruefen, ob die in der Aufgabe verwendeten Subquestions (Aufrufe <nnnn>)
     * mit den mitgeschickten Subquestions uebereinstimmen
     * Werden Aufrufe benutzt, die nicht im Question vorhanden sind, oder wurden mehrere gleichnamige
     * Fragen mitgegeben, so wird die Fehlerquelle im Rueckgabestring vermerkt
     * 
     * @param questions  Vector mit allen SubQuestions
     * @return           String mit den fehlerhaften Verwendungen
     */
    public String CheckQuestion(List<LettoSubQuestion> questions) {
        String ret="";
        return ret;
    }
    
    /**
     * Ersetze in einem String alle Variablen durch die entsprechenden Variablentags<br>
     * Dabei werden die in vars gespeicherten Variablen ersetzt<br><br>
     * 
     * @param text  Eingabetext mit Variablen
     * @param vars    Variablentabelle
     * @return        Ausgabetext mit den ersetzten Variablen
     */
    public static String replaceVarsXHTML(String text,VarHash vars) {
        if (vars!=null) {
            // Each key is inserted unescaped into a regex, so keys containing regex metacharacters
            // match differently or throw. Only the form "{key}" is replaced.
            for (String key : vars.keySet()) text=text.replaceAll("\\{" + key + "\\}", "<var>" + key + "</var>");
            }
        text=text.replace("pi()", "<pi/>");
        return text;
    }

    /**
     * wandle eine Attributefolge in XMLSchreibweise um:  NAME="VALUE" NAME="VALUE" ...<br>
     * Die Werte koennen mit oder ohne Anfuehrungszeichen uebergeben werden<br><br>
     * 
     * @param attributes Eingabe der Attribute
     * @return ermittelte Attribute in Schreibweise NAME="VALUE" 
     */
    public static String XMLAttr(String attributes) {
        String ret="";
        // Each match is NAME=VALUE, where VALUE is either a double-quoted string or a run of
        // characters without spaces or quotes. For example, a=1 b="x y" gives ' a="1" b="x y"'.
        // Text that does not match is skipped without notice.
        for (MatchResult m : RegExp.findMatches("\\s*([^\\s\\=\"]+)\\s*\\=\\s*((\"[^\"]*\")|([^\\s\"]+))\\s*",attributes)) {
            String all = m.group(0);
            String name = m.group(1);
            String value = m.group(2);
            // Surrounding quotes are removed so that quoted and unquoted values come out quoted
            // exactly once.
            if (value.matches("\"(.*)\""))
                value = value.substring(1,value.length()-1);
            ret+=" "+name+"=\""+value+"\"";
        }
        return ret;
    }

}
