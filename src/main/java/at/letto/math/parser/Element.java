package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;
import at.letto.tools.threads.LettoTimeoutException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Basisklasse für alle Elemente der Formel
 */
public abstract class Element implements Comparable<Element>,Cloneable
{
  protected String text="";
  protected String whitespacesPrefix="";
  protected String whitespacesSuffix="";
  protected Parseable operatorClass=null;
  protected String help="";
  
  /**
   * Shallow copy: the clone shares operatorClass and any child elements with the original.
   */
  @Override
  public Element clone() throws CloneNotSupportedException {
      Element ret = (Element) super.clone();
      return ret;
  }  

  /**
   * 
   * @param text Text
   * @param operatorClass Klasse von Parser, welche fuer dieses Element aufgerufen wird
   * @param help Hilfetext zu diesem Element
   */
  public Element(String text, Parseable operatorClass, String help)
  {
    this.text = text;
    this.operatorClass = operatorClass;
    this.help = help;
    // checkElement runs before the subclass constructor body, so subclass fields such as a closing
    // bracket are still unset when it sees this element.
    if (this.operatorClass!=null) {
      this.operatorClass.checkElement(this);
    }
  }
  
  /**
   * Element ohne Klasse zum Parsen
   * @param text Text
   * @param help Hilfe
   */
  public Element(String text, String help)
  {
    this.text = text;
    this.help = help;
    operatorClass = null;
  }
  
  
  /**
   * Erzeugt die Stringrepraesentation des Elements
   * @return String
   */
  public abstract String getString();
  
  /**
   * Liefert eine Kopie des Elements
   * @return Kopie
   */
  public abstract Element copy();

  @Override
  public String toString()
  {
    return getString();
  }
  
  /**
   * Longer texts sort first and equal lengths fall back to alphabetical order, so "sinh" sorts
   * before "sin" and "sin" before "s".
   */
  public int compareTo(Element o)
  {
    if (o.getText().length() > text.length())  return 1; 
    if (o.getText().length() < text.length())  return -1; 
    return text.compareTo(o.getText());
  }

  /**
   * Menschenlesbare Ausgabe des Elements
   * @return Stringarstellung
   */
  public abstract String getTree();
  
  public String getText()
  {
    return text;
  }
  
  /**
   * Liefert den String, nach dem der Parser in den Variablen oder 
   * Zahlen suchen soll in der Formel
   * @return Suchstring
   */
  public String getParserSearchString() { return text; }
  public String getHelp() { return help; }
  
  public void setText(String text)
  {
    this.text = text;
  }
  
  public String getWhitespacesPrefix()
  {
    return whitespacesPrefix;
  }
  
  public void setWhitespacesPrefix(String whitespacesPrefix)
  {
    this.whitespacesPrefix = whitespacesPrefix;
  }
  
  public String getWhitespacesSuffix()
  {
    return whitespacesSuffix;
  }
  
  public void setWhitespacesSuffix(String whitespacesSuffix)
  {
    this.whitespacesSuffix = whitespacesSuffix;
  }

  /**
   * 
   * @return Liefert ein Parseable-Objekt, welches diesen Formelbaum als Element lesen kann
   * @throws FormelParserException 
   */
  public Parseable getParseableObject() throws FormelParserException
  {
    Parseable ret = getOperatorClass().getNewElement();
    ret.setParserElement(this);
    return ret;
  }

  public boolean checkParseableObjectClass()
  {
    boolean ret = true;
    try { 
      getOperatorClass().getNewElement();
    } 
    catch (LettoTimeoutException e) { throw e; }
    catch (Error e)            { ret = false;  }  

    // wenn NullpointerException kann die Klasse der Parser entgegennehmen 
    catch (Exception e)  { 
      if (e instanceof java.lang.NoSuchMethodException) ret = false;
      if (e instanceof FormelParserException) ret = false;
      if (e instanceof java.lang.NullPointerException) ret = true;
    }
    return ret;
  }

  /**
   * @return Klasse des Operators
   */
  public Parseable getOperatorClass() { return operatorClass; }
  
  /**
   * 
   * @return eine HashMap mit allen Variablen, die in diesem Formelelement drinnen vorkommen
   */
  public HashMap<String,Boolean> getVars() { HashMap<String,Boolean> set = new HashMap<String,Boolean>(); getVars(set); return set; }
  /**
   * Returns the key view of a fresh map, so changes to the set do not reach the element.
   */
  public Set<String> getVarSet() { HashMap<String,Boolean> set = new HashMap<String,Boolean>(); getVars(set); return set.keySet(); }
  /**
   * Variables mapped to true count as gesucht, those mapped to false as Angabe.
   */
  public Set<String> getVarGesucht() { 
    HashMap<String,Boolean> set = new HashMap<String,Boolean>(); getVars(set);
    Set<String> ret = new HashSet<String>();
    for (String k : set.keySet()) if (set.get(k)) ret.add(k);
    return ret;
  }
  public Set<String> getVarAngabe() { 
    HashMap<String,Boolean> set = new HashMap<String,Boolean>(); getVars(set);
    Set<String> ret = new HashSet<String>();
    for (String k : set.keySet()) if (!set.get(k)) ret.add(k);
    return ret;
  }
  /**
   * Elements without children add nothing; container elements override this and pass the same map
   * down.
   */
  protected void getVars(HashMap<String,Boolean> set) { }
  
  
  
}
