package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;

/** Eine Klammer dient zum Schachteln von Argumenten bei Funktionen,
    Matrizen, etc. Die untersuchbare Formel "(x+1)" wird in diesem
    Parserbaum z.b. wie folgt abgehandelt:<br>
    Klammer<br>
      -- argument: Knoten mit Operator +<br>
                    -- Link: x
                    -- Rechts: 1
    Wie man sieht wird das Argument durch ein beliebiges Element aus
    einer Klasse die von Element abgeleitet wird realisiert. Dies
    kann aber auch ein Knoten sein und in diesem Fall gibt es wieder
    einen Link und ein rechtes Argument.<br>

    <br>
    Syntax:<br>
    <code>Klammer : Text + Argument + Text (Endklammer)</code><br>
*/
public class Klammer extends Element
{
  private Element argument;
  private String closeText;
  
  /**
   * When true, an empty pair such as "()" may be used without an argument.
   */
  public boolean allowEmpty = false;
  
  
  /**
   *
   * @param text Klammertext
   * @param closeText Endtext der Klammer
   * @param operatorClass Klasse zur Verarbeitung der Klammer
   * @param help Hilftext
   */
  public Klammer(String text, String closeText, Parseable operatorClass, String help)
  {
    super(text,operatorClass, help);
    this.closeText = closeText;
  }

  /**
  *
  * @param text Klammertext
  * @param closeText Endtext der Klammer
  * @param operatorClass Klasse zur Verarbeitung der Klammer
  * @param help Hilftext
  */
 public Klammer(String text, String closeText, Parseable operatorClass, String help, boolean allowEmpty)
 {
   super(text,operatorClass, help);
   this.closeText = closeText;
   this.allowEmpty = allowEmpty;
 }

  @Override
public String getString()
  {
    // With no argument only the two bracket texts are written, e.g. "()".
    if (argument==null) return whitespacesPrefix+getText()+closeText+whitespacesSuffix;
    else                return whitespacesPrefix+getText()+argument.getString()+closeText+whitespacesSuffix;
  }

  public void setArgument(Element arg) { argument = arg; }
  public Element getArgument() { return argument; }
  public String getCloseText() {return closeText;}
  
  
  @Override
public Element copy ()
  {
    // The four-argument constructor leaves allowEmpty false, so it is set on the copy afterwards.
    Klammer ret = new Klammer(getText(),closeText,getOperatorClass(), help);
    if (argument!=null) ret.argument = argument.copy();
    ret.whitespacesPrefix = whitespacesPrefix;
    ret.whitespacesSuffix = whitespacesSuffix;
    ret.allowEmpty = allowEmpty;
    return ret;
  }
  
  /**
   * For "(x)" this gives "[K(" followed by the argument tree and ")]"; an empty bracket gives
   * "[K()]".
   */
  @Override
public String getTree() { return "[K"+getText()+((argument!=null)?argument.getTree():"")+closeText+"]"; }  
  
  @Override
protected void getVars(HashMap<String,Boolean> set) {
    if (argument!=null) argument.getVars(set);
  }
  
}
