package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;
import java.util.Vector;

/**
 * Ein Funktionselement baut eine Funktion mit Klammern um ein
 * in einer Klammer gefasstes Argument.<br>
 * <br>
 * Syntax:<br>
 * <code>Function : Text Klammer</code><br>
 */
public class Function extends Element
{
  private Element argument = null;
  private Klammer klammer;
  private Separator separator;


  /**
   * Konstruktor mit runden Klammern und Komma als Trennzeichen
   * @param name Name der Funktion
   * @param operatorClass Klasse fuer die Verarbeitung
   * @param help Hilftext
   */
  public Function(String name, Parseable operatorClass, String help)
  {
    super(name,operatorClass, help);
    // Default form: round brackets with a comma between arguments, e.g. "max(a,b)".
    klammer = new Klammer("(",")",null,help);
    separator = new Separator(",",null,help);
  }

  /**
   * Konstruktor um andere Klammern zu benutzen
   * @param name      Name der Funktion
   * @param k         Die im Block verwendete Klammer
   * @param operatorClass Klasse zur Verarbeitung des Elements
   * @param help      Hilftext zum Element
   */

  public Function(String name, Klammer k, Parseable operatorClass, String help)
  {
    super(name,operatorClass, help);
    klammer = k;
    separator = new Separator(",",null,help);
  }

  /**
   * Konstruktor um andere Klammern und Trennzeichen zu benutzen
   * @param name      Name der Funktion
   * @param k         Die im Block verwende Klammer
   * @param s         Das im Block verwendete Trennzeichen
   * @param operatorClass Klasse zur Verarbeitung des Elements
   * @param help      Hilftext zum Element
   */
  public Function(String name,Klammer k,Separator s,Parseable operatorClass, String help)
  {
    super(name,operatorClass, help);
    klammer = k;
    separator = s;
  }

  /** erzeugt die Stringausgabe des Elements */
  public String getString()
  {
    // Commas are not written here; with several arguments the argument is a Separator that prints
    // them itself.
    String ret = whitespacesPrefix+getText()+klammer.getText();
    if (argument!=null) ret += argument.getString();
    ret += klammer.getCloseText();
    ret += whitespacesSuffix;
    return ret;
  }
  
  /**
   * gibt einen Vector mit den Elementen des Arguments zurueck.
   */
  public Vector<Element> getArguments()
  {
    // When no argument is set, the returned vector holds one null entry.
    if (argument instanceof Separator)
    {
      return ((Separator)argument).getArguments();
    }
    else
    {
      Vector<Element> ret = new Vector<Element>();
      ret.add(argument);
      return ret;
    }
  }

  /**
   * setzt die in einem Vector enthaltenen Elemente als Argument
   */
  public void setArguments(Vector<Element> arguments)
  {
    // An empty vector leaves the current argument unchanged; a single element is stored without a
    // Separator.
    if (arguments.size()==1)
    {
      setArgument(arguments.get(0));
    }
    else
    if (arguments.size()>1)
    {
      try
      {
        // The separator stays a template: each call clones it, so several Function objects sharing
        // it do not overwrite each other's argument lists.
        Separator s = (Separator) separator.clone();
        s.setArguments(arguments);
        argument = s;
      }
      catch (CloneNotSupportedException e)
      {
        throw new RuntimeException("separator kann nicht geklont werden!");
      }
    }
  }

  /**
   * Searching for name plus opening bracket, e.g. "sin(", keeps a plain "sin" from being taken as
   * this function.
   */
  @Override
  public String getParserSearchString() {
    return getText()+klammer.getText(); 
  }
  
  public void setArgument(Element arg) { argument = arg; }
  public Element getArgument() { return argument; }
  public Klammer getKlammer() {return klammer;}
  public Separator getSeparator() { return separator; }

  public Element copy ()
  {
    // Klammer and separator are shared with the copy; only the argument tree is copied.
    Function ret = new Function(getText(), klammer, separator, getOperatorClass(),help);
    if (argument!=null) ret.argument = argument.copy();
    ret.whitespacesPrefix = whitespacesPrefix;
    ret.whitespacesSuffix = whitespacesSuffix;
    return ret;
  }

  public String getTree() { return "[F"+getText()+","+(argument!=null ? argument.getTree() : "")+"]"; }
  
  protected void getVars(HashMap<String,Boolean> set) {
    if (argument!=null) argument.getVars(set);
  }  
}
