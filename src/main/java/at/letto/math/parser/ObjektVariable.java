/*
 * Variable element that may stand for a value. When wert, a Variable or Wert, is set, string
 * output and variable collection go to it; otherwise the element's own text is printed. A Block
 * can be attached separately as fixwert.
 */
package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;

public class ObjektVariable extends Element
{
  protected Element wert = null; 
  protected Block fixwert = null;

  public ObjektVariable(String text, Parseable operatorClass, String help)
  {
    super(text,operatorClass,help);
  } 

  public ObjektVariable(ObjektVariable ov, Element wert, String help)
  {
    super(ov.getText(),ov.getOperatorClass(), help);
    // A null wert also fails both instanceof tests and throws.
    if (!(wert instanceof Variable) && !(wert instanceof Wert)) throw new RuntimeException("Falscher Parameter bei Objektvariable!");
    this.wert = wert;
  }
  
  public String getString() 
  { 
    // The whitespace prefix and suffix are not added here, even though copy keeps them.
    if (wert!=null) return wert.getString(); 
    else return getText(); 
  }

  public Element copy () 
  { 
    ObjektVariable ret = new ObjektVariable(getText(), getOperatorClass(), help);
    ret.whitespacesPrefix = whitespacesPrefix;
    ret.whitespacesSuffix = whitespacesSuffix;
    // The copy shares wert and fixwert with the original rather than copying them, so changes to
    // those objects show up in both.
    ret.wert = wert;
    ret.fixwert = fixwert;
    return ret; 
  }  
  
  public String getTree() { 
    String ret = "[OV-"+getText(); 
    if (wert!=null) ret += ","+wert.getTree();
    ret+= "]";
    return ret;
  }

  public Element getWert() { return wert; }
  
  protected void getVars(HashMap<String,Boolean> set) {
    // Without wert nothing is added, so the element's own name never appears among the collected
    // variables.
    if (wert!=null) wert.getVars(set);
  }  
  
  public void setFixwert(Block fixwert) { this.fixwert = fixwert; }
  public Block getFixwert() { return fixwert; }
  
}
