package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;

/**
 * Baseklasse fuer alle Operatoren. Ein Operatorelement in der Knotenform
 * hat eine Linke Seite (links), eine rechte Seite (rechts) und den
 * Operatortext (Zeichen oder Name).<br>
 * <pre>
 *
 *      Operator
 *      --------
 *        |  \
 *      links rechts
 *     (Knoten)
 *
 *  Beispiel:        +
 *                 /  \
 *               1    2
 *
 *  Bedeutung:  1 + 2
 * </pre>
 *
 * Damit wird ein Formelparsebaum beschrieben. Die Operatoren haben auch noch
 * Assoziativitaet und Priorityinformationen. Sie werden von der
 * Basisklasse Element abgeleitet und koennen daher auch beim
 * Formelparser verwendet werden.<br>
 *<br>
 *<br>
 * Folgende Ableitungen stehen zur Verfuegung:<br>
 * <ul>
 *    <li> OperatorInfix
 *    <li> OperatorPrefix
 *    <li> OperatorSuffix
 *  </ul> <br>
 */
public class Operator extends Element
{
  
  /**
   * Art des Operators.
   * 
   *
   */
  public enum OperatorMode { 
	  UNDEF, 
	  PREFIX, 
	  INFIX,
	  SUFFIX
  }
  
  /**
   * Die folgenden Optionen sind fuer die Assoziativitaet maxgebend.
   * 
   *
   */
  public enum ASSOZIATIV { 
	  LINKS, 
	  LINKSASSOZIATIV, 
	  RECHTS, 
	  RECHTSASSOZIATIV, 
	  NICHT; 
	  /**
	   * LINKS and LINKSASSOZIATIV both count as left, but only the ASSOZIATIV variants are
	   * associative; NICHT is neither.
	   */
	  @JsonIgnore public boolean isLinks() { return this==LINKS||this==LINKSASSOZIATIV; }
	  @JsonIgnore public boolean isRechts() { return this==RECHTS||this==RECHTSASSOZIATIV; }
	  @JsonIgnore public boolean isAssoziativ() { return this==RECHTSASSOZIATIV||this==LINKSASSOZIATIV; }
  };
  
  public int getPrefixPriority() { return PrefixPriority; }
  public int getInfixPriority() { return InfixPriority; }
  public int getSuffixPriority() { return SuffixPriority; }
  
  protected int PrefixPriority=0;
  protected int InfixPriority=0;
  protected int SuffixPriority=0;
  protected Element left;
  protected Element right;
  protected ASSOZIATIV assoziativ; 
  public OperatorMode type=OperatorMode.UNDEF;
  
  public void setType(OperatorMode type) { this.type = type; }
  
  protected boolean isAusdruck = false;
  
  protected Parseable operatorClassPrefix = null;
  protected Parseable operatorClassInfix = null;
  protected Parseable operatorClassSuffix = null;

  protected String alternativFunction = null;

  public String getAlternativFunction() { return alternativFunction; }

  /**
   * Konstruktor fuer einen Operator.
   *
   * @param text   Text fuer den Parser
   * @param alternativfunc Funktionsname; falls angegeben wird ein Infixoperator als Funktion
   *                       mit linkem und rechtem Ausdruck als Argumente ausgegeben
   * @param assoziativ Assoziativitaet fuer diesen Operator
   * @param PrefixPriority Prioritaet als Prefixoperator fuer den Parser
   * @param InfixPriority Prioritaet als Infixoperator fuer den Parser
   * @param SuffixPriority Prioritaet als Suffixoperator fuer den Parser
   * @param operatorClassPrefix Klasse, die dieses Element als Prefixoperator abarbeitet
   * @param operatorClassInfix Klasse, die dieses Element als Infixoperator abarbeitet
   * @param operatorClassSuffix Klasse, die dieses Element als Suffixoperator abarbeitet
   * @param help     Beschreibung des Operators
  */
  public Operator( String text, String alternativfunc, ASSOZIATIV assoziativ, 
		           int PrefixPriority, int InfixPriority, int SuffixPriority, 
		           Parseable operatorClassPrefix,
		           Parseable operatorClassInfix,
                   Parseable operatorClassSuffix,
                   String help)
  {
    // The two-argument super constructor skips checkElement; instead each given mode class checks
    // this element, in the order infix, prefix, suffix.
    super(text, help);
    this.alternativFunction = alternativfunc;
    this.PrefixPriority = PrefixPriority;
    this.InfixPriority = InfixPriority;
    this.SuffixPriority = SuffixPriority;
    this.assoziativ = assoziativ;
    this.operatorClassInfix = operatorClassInfix;
    this.operatorClassPrefix = operatorClassPrefix;
    this.operatorClassSuffix = operatorClassSuffix;
    
    if (operatorClassInfix!=null) operatorClassInfix.checkElement(this);
    if (operatorClassPrefix!=null) operatorClassPrefix.checkElement(this);
    if (operatorClassSuffix!=null) operatorClassSuffix.checkElement(this);    
  }

  /** erzeugt den Ausdruck des Knotens und seiner Kinder in ASCII-Form
  *  @return String
  */ 
  public String getString()
  {
    String ret = "";
    switch (type)
    {
      // An operator whose type is still UNDEF is printed like an infix operator.
      case UNDEF: 
      case INFIX:
        // With an alternative function name the operator is printed as a call, e.g. "a^b" with
        // name "pow" becomes "pow(a,b)" and "(a+1)^b" becomes "pow(a+1,b)" because a Klammer
        // operand is unwrapped. Whitespace around the operator is not written in this form.
        if (alternativFunction!=null && alternativFunction.length()>0)
        {
          ret += alternativFunction + "(";
          String tz = "";
          if (left!=null)
          {
            if (left instanceof Klammer)
              ret += ((Klammer)left).getArgument().getString();
            else ret += left.getString();
            // The comma is only set after a left operand, so a lone right operand is printed
            // without a leading comma.
            tz = ",";
          }
          if (right!=null)
          {
            if (right instanceof Klammer)
              ret += tz+((Klammer)right).getArgument().getString();
            else ret += tz+right.getString();
            tz = ",";
          }
          ret += ")";          
        }
        else
        {
          if (left!=null) ret+=left.getString();
          ret += whitespacesPrefix+getText()+whitespacesSuffix;
          if (right!=null) ret+=right.getString();
        }
        break;
      case PREFIX:
        ret += whitespacesPrefix+getText()+whitespacesSuffix;
        if (right!=null) ret+=right.getString();
        break;
      case SUFFIX:
        if (left!=null) ret+=left.getString();
        ret += whitespacesPrefix+getText()+whitespacesSuffix;
        break;
        
    }
    return ret;
  }

  /** führt eine Objektkopie des Elementes durch
  */ 
  @Override
public Element copy()
  {
    Operator ret = new Operator(getText(),alternativFunction, assoziativ, 
    		                    PrefixPriority, InfixPriority, SuffixPriority,
                              operatorClassPrefix,
                              operatorClassInfix,
                              operatorClassSuffix,
                              help);
    if (left!=null) ret.left = left.copy();
    if (right!=null) ret.right = right.copy();
    ret.whitespacesPrefix = whitespacesPrefix;
    ret.whitespacesSuffix = whitespacesSuffix;
    ret.type = type;
    return ret;
  }

  /** erzeugt den Ausdruck des Knotens und seiner Kinder in ASCII-Form
  *  mit Klammerung zum manuellen Nachvollziehen des Parsevorganges.
  */ 
  @Override
public String getTree()
  {
    String ret = "[O-";
    // PREFIX needs right, SUFFIX needs left and INFIX needs both children set here.
    if (type == OperatorMode.UNDEF) ret += "U,"+getText()+"]";
    if (type == OperatorMode.PREFIX) ret += "P,"+getText()+right.getTree()+"]";
    if (type == OperatorMode.SUFFIX) ret += "S,"+left.getTree()+getText()+"]";
    if (type == OperatorMode.INFIX) ret += "I,"+left.getTree()+getText()+right.getTree()+"]";
    return ret;
  }

  
  public void setOperatorType(OperatorMode type) { this.type = type; }

  @Override
public Parseable getOperatorClass()
  {
    // The parse class depends on the mode the operator was given; for UNDEF the subclass decides,
    // and a plain Operator gets null.
    switch (type)
    {
      case PREFIX   : return operatorClassPrefix;
      case INFIX    : return operatorClassInfix;
      case SUFFIX   : return operatorClassSuffix;
      default       : 
        if (this instanceof OperatorInfix) return operatorClassInfix;
        else if (this instanceof OperatorPrefix) return operatorClassPrefix;
        else if (this instanceof OperatorSuffix) return operatorClassSuffix;
        return null;
    }
  }
  
  public Element getLeft() { return left; }
  public Element getRight() { return right; }
  public void setLeft(Element left) { this.left = left; }
  public void setRight(Element right) { this.right = right; }
  public ASSOZIATIV getAssoziativ() { return assoziativ; }
  public OperatorMode getType() {return type; }
  
  
  /**
   * Both sides add to the same map, so a name seen on both sides ends up with one entry.
   */
  protected void getVars(HashMap<String,Boolean> set) {
    if (left!=null) left.getVars(set);
    if (right!=null) right.getVars(set);
  }    

}
