package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.List;
import java.util.Vector;

/**
 * Superklasse fuer alle HTML-Nodes, die weitere nodes enthalten.<br> 
 * Bei der Ausgabe wird uber alle Subnodes durchgelaufen und deren Ausgabe erzeugt
 *
 */
public abstract class HTMLparent extends HTMLnode {
    
    /** Liste der Subnodes */
    protected Vector<HTMLnode> nodes;
    
    /**
     * Konstruktor fuer ein HTMLparent Objekt. Kann in den abgeleiteten Objekten wieder aufgerufen werden
     * @param parent  parent fuer aktuelles Objekt
     */
    protected HTMLparent(HTMLparent parent) {
        super(parent);
        nodes=new Vector<HTMLnode>();
    }
    
    /**
     * ein Subnode dem Parent hinzufuegen
     * 
     * @param n  neuer Subnode
     * @return n
     */
    public HTMLnode add(HTMLnode n) {
        // The child is appended, but its parent field is not set. Callers must have built it with
        // this node as parent.
        nodes.add(n);
        return n;
    }
    
    /**
     * ein Subnode dem Parent hinzufuegen
     * 
     * @param n  neuer Subnode
     * @return n
     */
    public HTMLparent add(HTMLparent n) {
        nodes.add(n);
        return n;
    }

    /**
     * Ausgabe des HTML-Knotens als String
     * @param modus   Ausgabemodus (XML, XHTML, XHTMLLIST, HTML, TEXT, TEX,...,CALC)
     * @param files   Liste der hochgeladenen Dateien(Bilder,...)
     * @param q       LettoQuestion Objekt
     * @param vars	  Dictionary mit den Variablewerten
     * @param newline Wenn True: Ausgabe mit Zeilenumbrueche
     * @return        Ausgabe des HTMLNodes als String
     */
    protected String nodesToString(HTMLMODE modus,List<LettoFile> files,LettoQuestion q,VarHash vars,boolean newline) {
        String ret="";
        for (int i=0;i<nodes.size();i++) {
            HTMLnode n = nodes.get(i);
            // In FORMEL mode, a variable that directly follows output ending in "_" is printed
            // with an empty VarHash. A subscript variable name therefore stays a name and is not
            // replaced by its value.
            if ((i>0)&&ret.endsWith("_")&&(n instanceof HTMLvariable)&&(modus == HTMLMODE.FORMEL)) {
                ret+=n.toString(modus, files,q,new VarHash(),newline);
            } else
                ret+=n.toString(modus, files,q, vars,newline);
        }
        return ret;
    }

    /**
     * @return the nodes
     */
    public Vector<HTMLnode> getNodes() {
        // This returns the live list, not a copy, so any change made by a caller alters this
        // node's output.
        return nodes;
    }
    

}
