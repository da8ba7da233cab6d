package at.letto.math.parser;

import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcWert;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Operator.OperatorMode;
import at.letto.math.parser.parse.Parseable;
import at.letto.tools.RegExp;
import at.letto.tools.threads.LettoTimer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser zum einlesen von Ausdrï¿½cken.
 * <p>
 * Objekte von Klassen abgeleitet von Parser kï¿½nnen zur Erkennung und
 * Abarbeitung von Ausdrï¿½cken verwendet werden<br>
 * <br>
 * eine Klasse abgeleitet von parser beschreibt einen Ausdruck (jedes Objekt
 * ist ein Knoten im Ausdruck)<br>
 * nach dem Decodieren wird jedes Objekt ausgefï¿½hrt, wird der Wert eines
 * Objektes benï¿½tigt, muss die calculate - Funktion das Objekt berechnen.<br>
 * Objekte kï¿½nnen andere Objekte enthalten.<br>
 * Arten von Objekten:</p>
 * <ul>
 * <li>Element : kann direkt im Ausdruck geparst werden, Whitespaces liefern
 * keinen Wert, alle anderen calculate - Funktionen liefern Objekte zurï¿½ck</li>
 * <li>Operator : ist Teil eines Elements und beinhaltet eine Operation</li>
 * <li>Separator : Funktion bekommt mehrere Objekte (zB [.;.;.] )</li>
 * <li>Klammer : klammert Ausdrï¿½cke zusammen und enthï¿½lt des daher genau ein
 * weiteres Objekt</li>
 * </ul>
 */
public abstract class Parser {

	/** maximale Lï¿½nge eines Ausdruckes der als zusammenhï¿½ngender String geparst wird*/
	private static final int MAX_PARSABLE_LENGTH=50;
	
	/** Pattern string fï¿½r ganze Zahlen aber auch Zahlen mit Punkt ohne 0 davor*/
	private static final String P_number="\\d*\\.?\\d+([eE][+\\-]?\\d+)?";
	/**
	 * Signed variant of P_number, used for the angle so 2arg-30 is allowed.
	 */
	private static final String P_VZnumber="[+\\-]?\\d*\\.?\\d+([eE][+\\-]?\\d+)?";
	/** Pattern um Komplexe Zahlen einzulesen Betrag-Winkel*/
	private static final Pattern P_komplexBW =  Pattern.compile("^(?<b>"+P_number+")\\s*[aA]rg\\s*(?<w>"+P_VZnumber+")(?<g>\u00b0?)");
	/** Pattern um Komplexe Zahlen einzulesen Betrag-Winkel*/
	private static final Pattern P_komplexBWaK=Pattern.compile("^(?<b>"+P_number+")\\s*[aA]rg\\s*\\(\\s*(?<w>"+P_VZnumber+")(?<g>\u00b0?)\\s*\\)");
	/** Pattern um Komplexe Zahlen einzulesen Betrag-Winkel*/
	private static final Pattern P_komplexBWK=Pattern.compile("^\\(\\s*(?<b>"+P_number+")\\s*[aA]rg\\s*(?<w>"+P_VZnumber+")(?<g>\u00b0?)\\s*\\)");
	/** Pattern um Komplexe Zahlen einzulesen Betrag-Winkel*/
	private static final Pattern P_komplexBWKaK=Pattern.compile("^\\(\\s*(?<b>"+P_number+")\\s*[aA]rg\\s*\\(\\s*(?<w>"+P_VZnumber+")(?<g>\u00b0?)\\s*\\)\\s*\\)");
	/** Pattern um Komplexe Zahlen einzulesen Realteil - Imaginï¿½rteil*/
	private static final Pattern P_komplexRI =Pattern.compile("^(?<r>"+P_number+")\\s*[ij]\\s*(?<i>"+P_number+")");
	/** Pattern um Komplexe Zahlen einzulesen Realteil - Imaginï¿½rteil*/
	private static final Pattern P_komplexRIK =Pattern.compile("^\\(\\s*(?<r>"+P_number+")\\s*[ij]\\s*(?<i>"+P_number+")\\s*\\)");
	/** Pattern fï¿½r eine Zahl mit Exponent */
	private static final Pattern P_Gleitkomma =Pattern.compile("^([0-9]*\\.?[0-9]+[eE][+-]?[0-9]+)([^0-9]*.*)$");
	/** Pattern fï¿½r eine Zahl mit Hex */
	private static final Pattern P_hex        =Pattern.compile("^(0x[a-fA-F0-9]+)([^a-fA-F0-9]*.*)$");
	/** Pattern fï¿½r eine Zahl mit bin dual */
	private static final Pattern P_dual       =Pattern.compile("^(0b[01]+)([^01]*.*)$");
	/** Pattern fï¿½r eine Zahl mit Oktal */
	private static final Pattern P_oktal      =Pattern.compile("^(0o[0-7]+)([^0-7]*.*)$");
	/** Pattern fï¿½r eine Kommazahl */
	private static final Pattern P_kommazahl  =Pattern.compile("^([0-9]*\\.[0-9]+)([^0-9]*.*)$");
	/** Pattern fï¿½r eine Ganzzahl */
	private static final Pattern P_ganzzahl   =Pattern.compile("^([0-9]+)([^0-9]*.*)$");
	/** Erkennung einer IP-Adresse, > 255 wird nicht mehr ausgewertet*/
	private static final Pattern P_ip   =Pattern.compile("^([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)(?<suf>[^0-9a-fA-F]*.*)$");
 
	/**
	 * Zeichenkette fï¿½r die Wortzeichen, diese Zeichen werden zu
	 * Variablennamen erkannt (zB: a-zA-Z)
	 */
	protected String wortzeichen="a-zA-Z";
	/**
	 * Liste der im Ausdruck erlaubten Elemente / Operatoren
	 */
	protected HashMap<String, Element> elements=new HashMap<String, Element>();
	/**
	 * alle im Ausdruck vorhandenen Operatoren und Trennzeichen
	 */
	private Vector<Element> vElements = new Vector<Element>();

	/** Liste der auf Objektvariablen*/
	private  HashMap<String, ObjektVariable> objectVars=new HashMap<String, ObjektVariable>();
	/** alle auf Objektvariablen*/
	protected Vector<ObjektVariable> vVars = new Vector<ObjektVariable>();

	/** Objekt das als Basisklasse (Prototyp) fï¿½r Variablen verwendet wird */
	protected Parseable  variableClass=null;
	/** Objekt das als Basisklasse (Prototyp) fï¿½r symbolische Funktionen verwendet wird */
	protected Parseable  symbolicFunction=null;
	/** Objekt das als Basisklasse (Prototyp) fï¿½r Werte verwendet wird */
	protected Parseable  werteClass=null;

	/** Hex Zahlen sind erlaubt*/
	protected boolean hexNumbers = false;
	/** oktal Zahlen sind erlaubt*/
	protected boolean octNumbers = false;
	/** bin/dual Zahlen sind erlaubt*/
	protected boolean binNumbers = false;
	
	/**
	 * man-Seite des Parsing-Systems als HTML-Code
	 */
	protected String help="<h3>Basis-Parser:</h3>";


	/**
	 * Elemente im Parser registrieren
	 * 
	 * @param el Liste von Elementen die registriert werden sollen
	 */
	public void register(Element ...el) {
		// Object variables and other elements share one namespace; the same text may not be in
		// both maps.
		for (Element e:el) {
			if (e instanceof ObjektVariable) {
				if (elements.get(e.getText())!=null) throw new  RuntimeException("Die Objektvariable "+e.getText()+" wurde schon als Element registriert!!");
				if (objectVars.get(e.getText())!=null) throw new  RuntimeException("Die Objektvariable "+e.getText()+" wurde doppelt registriert!!");
				objectVars.put(e.getText(),(ObjektVariable)e);
			} else {
				Element fe=elements.get(e.getText());
				if (objectVars.get(e.getText())!=null) throw new  RuntimeException("Das Element "+e.getText()+" wurde schon als Objektvariable registriert!!");
				if (fe==null) {
					elements.put(e.getText(),e);
				} else {
					// A second registration under the same text is allowed only for operators and
					// only for a role not yet taken. Its prefix, infix and suffix roles are merged
					// into the instance registered first. For example, "-" registered once as
					// infix and once as prefix ends up as one operator with both priorities.
					if (!(e instanceof Operator) || !(fe instanceof Operator)) {
						throw new  RuntimeException("Das Element "+e.getText()+" wurde doppelt registriert!!");
					}
					Operator on=(Operator)e;
					Operator oa=(Operator)fe;
					if (on.PrefixPriority>0) {
						if (oa.PrefixPriority!=0) throw new  RuntimeException("Der Operator "+e.getText()+" wurde doppelt registriert!!");
						oa.PrefixPriority=on.PrefixPriority;
						oa.operatorClassPrefix=on.operatorClassPrefix;
					}
					if (on.InfixPriority>0) {
						if (oa.InfixPriority!=0) throw new  RuntimeException("Der Operator "+e.getText()+" wurde doppelt registriert!!");
						oa.InfixPriority=on.InfixPriority;
						oa.operatorClassInfix=on.operatorClassInfix;
					}
					if (on.SuffixPriority>0) {
						if (oa.SuffixPriority!=0) throw new  RuntimeException("Der Operator "+e.getText()+" wurde doppelt registriert!!");
						oa.SuffixPriority=on.SuffixPriority;
						oa.operatorClassSuffix=on.operatorClassSuffix;
					}
				}				
			}
			
			if (!e.checkParseableObjectClass()) throw new  RuntimeException("Die Klasse f\u00fcr das Element "+e.getText()+" kann nicht geladen werden!");

		}
		// The sorted lists are rebuilt from the maps on every call. prepareParser must run after
		// register, since the tries are built from vElements.
		vElements=new Vector<Element>();
		for (String e:elements.keySet()) vElements.add(elements.get(e));
		Collections.sort(vElements);

		vVars=new Vector<ObjektVariable>();
		for (String e:objectVars.keySet()) vVars.add(objectVars.get(e));
		Collections.sort(vVars);
	}
	
	
    /**
     * Struktur fï¿½r parsen des nï¿½chsten Elements
     */
    public class ParseResult {
    	/** gefundenes Element*/
    	public Element element;
    	/** rest der noch nicht geparst wurde, inkl der letzten Klammer etc */
    	public String rest;
		public ParseResult(String rest, Element element) {
			super();
			this.element = element;
			this.rest = rest;
		}
    }

    
    /**
     * Parst einen Ausdruck
     * @param s auszuwertender Ausdruck
     * @return ParsedElement Element des Ausdruckes
     */
    public Element parse(String s) {
    	// Null or empty input returns null without parsing.
    	if(s==null || s.length()<1)return null;
		// Parsing starts at position 0 without a closing bracket, so any closing bracket at the
		// top level throws.
		ParseResultNew p=new ParseResultNew(null,0,s);
		parseBisNew(s,p,null);
		return p.element;
    }
    
    
    /**
     * Struktur fï¿½r ein geparstes Element 
     */
    public class ParseResultNew {
    	/** gefundenes Element*/
    	public Element element;
    	/** Position im Ausdruck, ab der weitergeparst wird */
    	public int position;
    	/** orginal Ausdruck */
    	public String origin;
		public ParseResultNew(Element element, int position, String origin) {
			super();
			this.element = element;
			this.position = position;
			this.origin = origin;
		}

		@Override
		public String toString() {
			return "Res:["+position+":"+element+"]";
		}
    }
    

	/**
	 * Zahl am Beginn des Strings erkennen
	 */
	public String parseWertFirst(String s, Vector<Element> tokens,String whitespaces) {
		Matcher m;
		// The exponent form comes before the decimal and integer forms, and hex, binary and octal
		// come before the integer form, otherwise 0x1F would stop at the 0. For example, 1.5e3x
		// gives 1500 and the rest x.
		if ((m=P_Gleitkomma.matcher(s)).find()) {
			Element w=new CalcWert(new CalcDouble(Double.parseDouble(m.group(1))),werteClass);
			tokens.add(w);
			if (whitespaces.length()>0) {
				w.setWhitespacesPrefix(whitespaces);
				whitespaces="";
			}
			s=m.group(2);
		} else if ((m=P_hex.matcher(s)).find()) {
			Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
			tokens.add(w);
			if (whitespaces.length()>0) {
				w.setWhitespacesPrefix(whitespaces);
				whitespaces="";
			}
			s=m.group(2);
		} else if ((m=P_dual.matcher(s)).find()) {
			Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
			tokens.add(w);
			if (whitespaces.length()>0) {
				w.setWhitespacesPrefix(whitespaces);
				whitespaces="";
			}
			s=m.group(2);
		} else if ((m=P_oktal.matcher(s)).find()) {
			Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
			tokens.add(w);
			if (whitespaces.length()>0) {
				w.setWhitespacesPrefix(whitespaces);
				whitespaces="";
			}
			s=m.group(2);
		} else if ((m=P_kommazahl.matcher(s)).find()) {
			Element w=new CalcWert(new CalcDouble(m.group(1)),werteClass);
			tokens.add(w);
			if (whitespaces.length()>0) {
				w.setWhitespacesPrefix(whitespaces);
				whitespaces="";
			}
			s=m.group(2);
		} else if ((m=P_ganzzahl.matcher(s)).find()) {
			Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
			tokens.add(w);
			if (whitespaces.length()>0) {
				w.setWhitespacesPrefix(whitespaces);
				whitespaces="";
			}
			s=m.group(2);
		}
		// Returns s unchanged when no number starts it.
		return s;
	}

   /**
    * Einen Ausdruck in geklammert parsen
    * @param s auszuwertender Ausdruck
    * @param result Ergebnis,  element enthï¿½lt das gefundene Element
    */
   public void parseKlammer(String s,ParseResultNew result,Klammer K){
	   parseBisNew(s,result,K);
   }
	
	
	private String regExpVerblocken(String s) {
		// The backslash is escaped first; otherwise the backslashes added by the later
		// replacements would be doubled again.
		s=s.replaceAll("\\\\", "\\\\\\\\");
		s=s.replaceAll("\\.", "\\\\\\.");
		s=s.replaceAll("\\|", "\\\\\\|");
		s=s.replaceAll("\\$", "\\\\\\$");
		s=s.replaceAll("\\-", "\\\\\\-");
		s=s.replaceAll("\\*", "\\\\\\*");
		s=s.replaceAll("\\+", "\\\\\\+");
		s=s.replaceAll("\\?", "\\\\\\?");
		s=s.replaceAll("\\(", "\\\\\\(");
		s=s.replaceAll("\\)", "\\\\\\)");
		s=s.replaceAll("\\[", "\\\\\\[");
		s=s.replaceAll("\\]", "\\\\\\]");
		s=s.replaceAll("\\{", "\\\\\\{");
		s=s.replaceAll("\\}", "\\\\\\}");
		s=s.replaceAll("\\/", "\\\\\\/");
		s=s.replaceAll("\\^", "\\\\\\^");
		s=s.replaceAll("\\#", "\\\\\\#");
		s=s.replaceAll("\\\"", "\\\\\\\"");
		s=s.replaceAll("\\'", "\\\\\\'");
		return s;
	}
	
	
	/*
	 * Container mit allen beim Parsen gï¿½ltigen Elementen name=>Element
	 */
	private HashMap<String, Element> elementsHash;	


	// Patterns zum Erkennen von Elementen
	private Pattern opsPattern;
	private Pattern elementPattern;
	private Pattern alphaOpsPattern;

	// Token-Baum (Trie-PRG) für das fehlerfreie Erkennen von Elementen
	private final TrieNode alphaRoot = new TrieNode();
	private final TrieNode elementRoot = new TrieNode();
	private final TrieNode opsRoot = new TrieNode();
	
	// Liste welche Starts im Opsfeld relevant sind (erste Zeichen der aktuellen Tokens)
	private final boolean[] isOpStart = new boolean[128]; 

	//HELPER:
	
	private static boolean startsWithAlphaNum(String s) {
		return (s != null && s.length() > 0 && Character.isLetterOrDigit(s.charAt(0)));
	}

	private static boolean startsWithAlphaNumUnderscore(String s) {
		return (s != null && s.length() > 0 && (Character.isLetterOrDigit(s.charAt(0)) || s.charAt(0) == '_'));
	}
	
	private static boolean endsWithAlphaNum(String s) {
		return (s != null && s.length() > 0 && Character.isLetterOrDigit(s.charAt(s.length() - 1)));
	}

	/**
	 * Liefert das lï¿½ngste Token (per Trie) ab pos als Prefix von s, sonst null.
	 */
	private static String matchTrieAnchored(TrieNode root, String s, int pos) {

		TrieNode cur = root;
		String last = null;
		int n = s.length();

		for (int i = pos; i < n; i++) {

			char ch = s.charAt(i);

			// nur ASCII-Zeichen sind im Trie enthalten
			if (ch >= 128) break;

			// Characters of 128 and above are never in the trie and stop the match before this
			// array access.
			cur = cur.next[ch];
			if (cur == null) break;

			// Only terminal nodes record a match, so the longest complete token wins: with "<" and
			// "<=", the input <=3 gives "<=".
			if (cur.terminal) {
				last = cur.token;
			}

		}
		// null when no complete token starts at pos.
		return last;
	}	
	
	
	/**
	*  Vorbereiten des Parsers, die Token-Bäume werden aufgebaut die beim parsen verwendet werden.
	*/
	public void prepareParser() {
		
		elementsHash=new HashMap<String,Element>();

		// Tries clear (statt new TrieNode(), keine Instanzen für GC erstellen)
		TrieNode.clearTrie(alphaRoot);
		TrieNode.clearTrie(elementRoot);
		TrieNode.clearTrie(opsRoot);
		Arrays.fill(isOpStart, false);
		
		
		for (Element e:vElements) {
			String token=e.getParserSearchString();
			// Elements without a search string are not recognisable in the input.
			if (token==null) continue;
			
			// A token goes into one of three tries. Operators that start and end alphanumeric go
			// to alphaRoot, other tokens starting alphanumeric or with _ go to elementRoot, and
			// everything else goes to opsRoot.
			elementsHash.put(token,e);
			
			// Klammer-Close auch ins Map, falls anders als token
			if (e instanceof Klammer) {
				// A distinct close text is mapped to the same Klammer, so the scan can tell a
				// closing bracket by comparing with getCloseText.
				String close=((Klammer)e).getCloseText();
				if (close!=null && !close.equals(token)) {
					elementsHash.put(close, e);
				}
			}
			
			// Trie-Initialisierung (statt elementPattern / opsPattern / alphaOpsPattern)
			if (e instanceof Operator && startsWithAlphaNum(token) && endsWithAlphaNum(token)) {
				// alphaOps (z.B. "and", "nand" etc)
				TrieNode.insertTrie(alphaRoot, token, true);
				if (!token.isEmpty() && token.charAt(0) < 128) isOpStart[token.charAt(0)] = true;
			} else if (startsWithAlphaNumUnderscore(token)) {
				// Elements-List
				TrieNode.insertTrie(elementRoot, token, false);
				if (!token.isEmpty() && token.charAt(0) < 128) isOpStart[token.charAt(0)] = true;
			} else {
				// Ops-List
				TrieNode.insertTrie(opsRoot, token, false);
				if (!token.isEmpty() && token.charAt(0) < 128) isOpStart[token.charAt(0)] = true;
			}
			
			// Trie fï¿½r Klammer-Close auch mit diesem Element registrieren
			if (e instanceof Klammer) {
				// The close text is sorted into the tries by the same rules as the opening text.
				String close=((Klammer)e).getCloseText();
				if (close != null && !close.equals(token)) {
					if (e instanceof Operator && startsWithAlphaNum(close) && endsWithAlphaNum(close)) {
						TrieNode.insertTrie(alphaRoot, close, true);
						if (close.charAt(0) < 128) isOpStart[close.charAt(0)] = true;
					} else if (startsWithAlphaNumUnderscore(close)) {
						TrieNode.insertTrie(elementRoot, close, false);
						if (close.charAt(0) < 128) isOpStart[close.charAt(0)] = true;
					} else {
						TrieNode.insertTrie(opsRoot, close, false);
						if (close.charAt(0) < 128) isOpStart[close.charAt(0)] = true;
					}
				}
			}
		}
		
		// Whitespace-Chars (explizit, falls nicht im Trie)
		isOpStart[' '] = true;
		// Whitespace must count as a token start so the pattern 3 scan stops on it.
		isOpStart['\t'] = true;
		isOpStart['\n'] = true;
		isOpStart['\r'] = true;	
		
		// Clearing the regex patterns leaves only the tries in use.
		opsPattern=alphaOpsPattern=null;
		elementPattern=null;
	}
	
	
	/**
	 *  Vorbereiten des Parsers
	 *  Patterns werden aufgebaut die beim parsen verwendet werden.
	*/
	public void prepareParserAlt() {
		
		elementsHash=new HashMap<String,Element>();
		String p="";
		String aop="";
		String op="";
		
		
		for (Element e:vElements) {
			String ss=e.getParserSearchString();
			// The alternatives follow vElements order, and a regex alternation takes the first
			// match, not the longest.
			ss=regExpVerblocken(ss);
			
			elementsHash.put(e.getParserSearchString(),e);
			if ((ss.matches("^[a-zA-Z0-9].*") || ss.matches(".*[a-zA-Z0-9]$")) && e instanceof Operator) {
				// and, mod, ...
				if (aop.length()==0)aop="(?<el>"; else aop+="|";
				aop+=ss;
			} else if (ss.matches("^[a-zA-Z0-9_].*")) {
				if (p.length()==0)p="(?<el>"; else p+="|";
				p+=ss;
				if (e instanceof Klammer && !((Klammer)e).getCloseText().equals(e.getParserSearchString())) {
					ss=((Klammer)e).getCloseText();
					ss=regExpVerblocken(ss);
					p+="|"+ss;
					elementsHash.put(((Klammer)e).getCloseText(),e);
				}
			} else {
				if (op.length()==0)op="(?<el>"; else op+="|";
				op+=ss;
				if (e instanceof Klammer && !((Klammer)e).getCloseText().equals(e.getParserSearchString())) {
					ss=((Klammer)e).getCloseText();
					ss=regExpVerblocken(ss);
					op+="|"+ss;
					elementsHash.put(((Klammer)e).getCloseText(),e);
				}
			}
		}
		
		// The whitespace alternative is always present, even without any registered operators.
		if (op.length()==0)op="(?<el>"; else op+="|";
		op+="[\\s\\n]+";
		op+=")";
		opsPattern=Pattern.compile(op,Pattern.DOTALL | Pattern.MULTILINE);
		
		
		if (p.length()==0) elementPattern=null; else {
			p+=")";
			elementPattern=Pattern.compile(p,Pattern.DOTALL | Pattern.MULTILINE);
		}
		
		if (aop.length()==0) alphaOpsPattern=null; else {
			// No letter may follow an alphanumeric operator, so "and" is not found inside
			// "android".
			aop+=")($|[^a-zA-Z])";
			alphaOpsPattern=Pattern.compile(aop,Pattern.DOTALL | Pattern.MULTILINE);
		}

	}
	

	/**
	 * <h2>Parsen des Strings</h2>
	 * Token, Operatoren, Klammern suchen
     * <ul>
     * <li> Zahlen (auch komplexe Zahlen und IP-Adressen) werden als Werte erkannt
     * <li> Muster 1:	bekannte alphanumerische Operatoren (and, or, ...), auf die kein Buchstabe folgt
     * <li> Muster 2:	bekannte Elemente, die mit einem alphanumerischen Zeichen oder _ beginnen
     * <li> Muster 3:	bekannte Operatoren / Klammern / Blï¿½cke und Whitespaces, der Text davor wird als Variable erkannt
     * <li>				offene Klammern werden rekursiv geparst
     * <li>				ein Name direkt vor einer Klammer wird als symbolische Funktion erkannt
     * <li> wird nichts gefunden wird der Rest des Strings als Variable zurï¿½ck geliefert
     * </ul>
     * 
     * @param s		zu zerlegender Ausdruck
	 * @param result	liefert gefundenes Element und die Position zurï¿½ck
	 * @param fin	gibt die Schlieï¿½klammer an mit der der Ausdruck beendet werden soll
	 */
	protected void parseBisNew(String s, ParseResultNew result, Klammer fin) {
		LettoTimer.checkInterrupt();
		
		// wird true, sobald die schließende Klammer zu fin gefunden wurde
		boolean fertig=false;
		
		// dieser Vector nimmt erkannte Elemente auf
		Vector<Element> tokens=new Vector<Element>();

		// noch nicht verarbeitete Whitespaces
		String whitespaces="";
		
		// Position in s vor der Erkennung - wird zur Erkennung eines Parserfehlers verwendet
		int posAlt=result.position;

		while (result.position<s.length() && !fertig)  {

			// komplex ? z.B. 0.5+1.3j
			Matcher m;
	
			char c1st = s.charAt(result.position);
			boolean numberUsed = false;
			String sz1;

			// sz1   - String ab der aktuellen Position, Länge begrenzt
			if(	(c1st == '(') && (result.position + 2 < s.length()) &&
					((s.charAt(result.position+1) >= '0') && (s.charAt(result.position+1) <= '9')) ) {
				// sz1 is limited to MAX_PARSABLE_LENGTH characters, which bounds the regex work. A
				// number written longer than this window is not recognised as a whole.
				sz1 = s.substring(result.position, Integer.min(result.position+MAX_PARSABLE_LENGTH, s.length()));

				// komplexe Zahlen (Pattern mit Klammern)
				if ((m=P_komplexBWK.matcher(sz1)).find()) {
					Complex comp;
					// A trailing degree sign reads the angle in degrees, otherwise in radians. For
					// example, 2arg-30° uses the signed angle -30 in degrees.
					if (m.group("g")!=null && m.group("g").equals("\u00b0")) {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),false,ZielEinheit.COMPLEXMODE.poldeg);
					} else {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),true,ZielEinheit.COMPLEXMODE.polrad);
					}
					Element w=new CalcWert(new CalcComplex(comp),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(0).length();
					numberUsed = true;
				} else if ((m=P_komplexBWKaK.matcher(sz1)).find()) {
					Complex comp;
					if (m.group("g")!=null && m.group("g").equals("\u00b0")) {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),false,ZielEinheit.COMPLEXMODE.poldeg);
					} else {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),true,ZielEinheit.COMPLEXMODE.polrad);
					}
					Element w=new CalcWert(new CalcComplex(comp),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(0).length();
					numberUsed = true;
				} else if ((m=P_komplexRIK.matcher(sz1)).find()) {
					Complex comp =new Complex(Double.parseDouble(m.group("r")),Double.parseDouble(m.group("i")),ZielEinheit.COMPLEXMODE.kart);
					Element w=new CalcWert(new CalcComplex(comp),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(0).length();
					numberUsed = true;
				}

			} else if (c1st >= '0' && c1st <= '9') {
				// Zahl?
				sz1 = s.substring(result.position, Integer.min(result.position+MAX_PARSABLE_LENGTH, s.length()));
				
				// Komplexe Zahl in diversen Grundformen
				if ((m=P_komplexBW.matcher(sz1)).find()) {
					// Winkel ohne Klammer
					Complex comp;
					// The complex forms are tried before the plain numbers, otherwise 3arg45 or
					// 3j4 would stop after the leading digits.
					if (m.group("g")!=null && m.group("g").equals("\u00b0")) {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),false,ZielEinheit.COMPLEXMODE.poldeg);
					} else {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),true,ZielEinheit.COMPLEXMODE.polrad);
					}
					Element w=new CalcWert(new CalcComplex(comp),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(0).length();
					numberUsed = true;
				} else if ((m=P_komplexBWaK.matcher(sz1)).find()) {
					Complex comp;
					if (m.group("g")!=null && m.group("g").equals("\u00b0")) {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),false,ZielEinheit.COMPLEXMODE.poldeg);
					} else {
						comp=new Complex(Double.parseDouble(m.group("b")),Double.parseDouble(m.group("w")),true,ZielEinheit.COMPLEXMODE.polrad);
					}
					Element w=new CalcWert(new CalcComplex(comp),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(0).length();
					numberUsed = true;
				} else if ((m=P_komplexRI.matcher(sz1)).find()) {
					// Real part, then i or j, then imaginary part: 0.5j1.3 gives 0.5 + 1.3i.
					Complex comp=new Complex(Double.parseDouble(m.group("r")),Double.parseDouble(m.group("i")),ZielEinheit.COMPLEXMODE.kart);
					Element w=new CalcWert(new CalcComplex(comp),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(0).length();
					numberUsed = true;

				} else if ((m=P_Gleitkomma.matcher(sz1)).find()) {
					Element w=new CalcWert(new CalcDouble(Double.parseDouble(m.group(1))),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					// Only group 1 is consumed; the rest of the string stays for the next pass.
					result.position+=m.group(1).length();
					numberUsed = true;
				} else if ((m=P_hex.matcher(sz1)).find()) {
					Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(1).length();
					numberUsed = true;
				} else if ((m=P_dual.matcher(sz1)).find()) {
					Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(1).length();
					numberUsed = true;
				} else if ((m=P_oktal.matcher(sz1)).find()) {
					Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(1).length();
					numberUsed = true;
				} else if ((m=P_ip.matcher(sz1)).find()) {
					try {
						long ip1=Long.parseLong(m.group(1));
						long ip2=Long.parseLong(m.group(2));
						long ip3=Long.parseLong(m.group(3));
						long ip4=Long.parseLong(m.group(4));
						if (ip1>=0 && ip1<=255 && ip2>=0 && ip2<=255 && ip3>=0 && ip3<=255 && ip4>=0 && ip4<=255 ) {
							long ip=ip1*256*256*256+ip2*256*256+ip3*256+ip4;
							CalcNumerical l=new CalcLong(ip); 
							Element w=new CalcWert(l,werteClass);
							tokens.add(w);
							if (whitespaces.length()>0) {
								w.setWhitespacesPrefix(whitespaces);
								whitespaces="";
							}
							// The lengths of the four digit groups plus 3 for the dots.
							result.position+=
									m.group(1).length()+
									m.group(2).length()+
									m.group(3).length()+
									m.group(4).length()+3;
							numberUsed = true;
						} 
					} catch (Exception e) {
					}
				} else if ((m=P_kommazahl.matcher(sz1)).find()) {
					Element w=new CalcWert(new CalcDouble(m.group(1)),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(1).length();
					numberUsed = true;
				} else if ((m=P_ganzzahl.matcher(sz1)).find()) {
					Element w=new CalcWert(new CalcLong(m.group(1)),werteClass);
					tokens.add(w);
					if (whitespaces.length()>0) {
						w.setWhitespacesPrefix(whitespaces);
						whitespaces="";
					}
					result.position+=m.group(1).length();
					numberUsed = true;
				}
				// Ende Parsing-Block "Zahl"
			}
			// Ende Parsing-Block "Komplexe Zahl"

			if (numberUsed) continue;
			
			// Leerzeichen, Tabulator und Zeilenumbruch werden gesammelt
			if (c1st == ' ' || c1st == '\t' || c1st == '\n') {
				// Only space, tab and newline are collected here; other whitespace such as \r is
				// caught by the Character.isWhitespace check in pattern 3.
				whitespaces += c1st;
				result.position += 1;
				continue;
			}

			// kein Whitespace vorhanden, mit Verarbeitung fortfahren

			Element posE = null;
			String name = "";
			String ss1;
			boolean geschlKlammer = false;
			int pos = result.position;

			// Muster1 - bekannter alphanumerischer Operator (alphaOpsPattern), danach darf kein Buchstabe folgen
			int startPos = result.position;
			int n = s.length();

			ss1 = (alphaRoot != null) ? matchTrieAnchored(alphaRoot, s, startPos) : null;
			if (ss1 != null) {
				int next = startPos + ss1.length();
				char nextc = (next < n) ? s.charAt(next) : '\0';
				// An alphanumeric operator counts only if no letter follows, so "and" is not taken
				// from "andx"; a digit after it is allowed unless a longer known name starts here,
				// so "atan" is not taken from "atan2(".
				String laenger = matchTrieAnchored(elementRoot, s, startPos);
				if (!Character.isLetter(nextc) && (laenger == null || laenger.length() <= ss1.length())) {
					// gefunden
					pos = startPos;
					if (elementsHash.containsKey(ss1)) posE = elementsHash.get(ss1);
					result.position = next;
				}
			}

			// Muster 2: bekanntes Element, das mit alphanumerischem Zeichen oder _ beginnt (elementPattern)
			if (posE == null && result.position == startPos) {

				ss1 = (elementRoot != null) ? matchTrieAnchored(elementRoot, s, startPos) : null;
				if (ss1 != null) {
					pos = startPos;

					if (elementsHash.containsKey(ss1)) {
						posE = elementsHash.get(ss1);
						if (posE instanceof Klammer && ((Klammer) posE).getCloseText().equals(ss1)) geschlKlammer = true;
					} else {
						posE = new Whitespace(ss1);
					}
					result.position = startPos + ss1.length();
				}
			}

			// Muster 3: Operatoren und Whitespaces (opsPattern), der Text davor ist ein Name
			if (posE == null && result.position == startPos) {
				boolean foundOps = false;

				// The text before the first whitespace or known operator becomes the name. For
				// example, abc+1 gives the name abc and the operator "+".
				for (int i = startPos; i < n; i++) {
					char cOp = s.charAt(i);

					if(Character.isWhitespace(cOp)){
						// whitespace matchen wie opsPattern (+ )
						int j = i + 1;
						while (j < n && Character.isWhitespace(s.charAt(j)))j++;

						String ssWs = s.substring(i, j);
						name = (i > startPos) ? s.substring(startPos, i) : "";

						pos = i;
						if (elementsHash.containsKey(ssWs)) {
							posE = elementsHash.get(ssWs);
						} else {
							posE = new Whitespace(ssWs);
						}

						result.position = j;
						foundOps = true;
						break;
					}

					// The trie is consulted only at characters that can start a token, so most
					// name characters are passed over cheaply.
					if(cOp < 128 && isOpStart[cOp]) {
						String opMatch = (opsRoot != null) ? matchTrieAnchored(opsRoot, s, i) : null;
						if (opMatch != null) {
							pos = i;
							name = (i > startPos) ? s.substring(startPos, i) : "";

							if (elementsHash.containsKey(opMatch)) {
								posE = elementsHash.get(opMatch);
								if ((posE instanceof Klammer) && ((Klammer) posE).getCloseText().equals(opMatch)) {
									geschlKlammer = true;
								}
							} else {
								posE = new Whitespace(opMatch);
							}

							result.position = i + opMatch.length();
							foundOps = true;
							break;
						}
					}
				}

				// Without any operator or whitespace the whole rest becomes one variable, and the
				// position moves to the end.
				if (!foundOps) {
					// Rest als Variable: ab startPos bis Ende
					name = s.substring(startPos);
					result.position=n;
				}
			}

			if (name.length() > 0) {

				// A name whose next character equals the single-character opening text of a
				// bracket becomes an implicit symbolic function, so f(x) becomes f applied to x.
				if (symbolicFunction != null
						&& posE != null && posE instanceof Klammer
						&& pos < s.length()
						&& s.substring(pos, pos + 1).equals(((Klammer) posE).getText())) {
					Klammer k = (Klammer) posE;
					posE = new Function(name, k, symbolicFunction,
							"implizit definierte symbolische Funktion");
					pos++;
				} else {
					Variable v = new Variable(name, variableClass);
					if (whitespaces.length() > 0){ v.setWhitespacesPrefix(whitespaces); whitespaces = "";}
					tokens.add(v);
				}
			}

			if (posE != null) {
				// The element from elementsHash is shared by every parse; arguments and whitespace
				// are set on the copy.
				posE = posE.copy();

				if (posE instanceof Whitespace) {
					whitespaces += ((Whitespace) posE).getText();
				} else if (geschlKlammer) {
					// A closing bracket is accepted only if its close text matches fin. Otherwise,
					// for example a ")" closing "[" or one at the top level, it throws.
					if (fin != null && ((Klammer) posE).getCloseText().equals(fin.getCloseText())) {
						fertig = true;
					} else {
						throw new RuntimeException("geschlossene Klammer gefunden, wo keine sein sollte : " + result.origin);
					}
				} else {
					tokens.add(posE);

					if (whitespaces.length() > 0) {
						posE.setWhitespacesPrefix(whitespaces);
					}
					whitespaces = "";

					if (posE instanceof Function) {
						// Ausdruck in Klammern auswerten
						parseBisNew(s, result, ((Function) posE).getKlammer());
						((Function) posE).setArgument(result.element);
					} else if (posE instanceof Klammer) {
						parseKlammer(s, result, (Klammer) posE);
						// An empty bracket such as () that does not allow emptiness is dropped
						// from the tokens.
						if (result.element == null
								&& !((Klammer) posE).allowEmpty) {
							tokens.remove(tokens.size() - 1);
						} else {
							((Klammer) posE).setArgument(result.element);
						}
					} else if (posE instanceof Block) {
						// For a block, the text up to the next unescaped block character is taken
						// raw, escapes are removed, and parsing resumes after the closing
						// character.
						pos = blockIndexOf(s, posE.getText(), result.position);
						if (pos == -1) {
							throw new RuntimeException("Blockende von Blockzeichen "
									+ posE.getText()
									+ " konnte nicht gefunden werden : "
									+ result.origin);
						}
						ss1 = s.substring(result.position, pos);
						ss1 = removeEscape(ss1, posE.getText());
						((Block) posE).setArgument(ss1);
						result.position = pos + posE.getParserSearchString().length();
					}
				}
			}

			// kann nicht weiterparsen
			if (posAlt == result.position) {
				// posAlt is taken once before the loop, so this compares against the start
				// position of this call.
				throw new RuntimeException("Ausdruck kann nicht geparst werden da ein interner Parserfehler auftrat : " + result.origin);
			}
		}

		// With fin set, reaching the end of the input without its closing bracket is an error.
		if (fin != null && !fertig) {
			throw new RuntimeException(
					"geschlossene Klammer zu " + fin.text + " wurde nicht gefunden : "+result.origin);
		}

		// Whitespaces behandeln
		if (whitespaces.length()>0)  {
			// Trailing whitespace attaches to the last token as its suffix.
			if (tokens.size()>0) {
				tokens.lastElement().setWhitespacesSuffix(whitespaces);
				 whitespaces="";
			} else {
				result.element=new Whitespace();
				result.element.setWhitespacesPrefix(whitespaces);
			}
		}
		
		// Aufruf der Abarbeitungsroutine fï¿½r einen Vektor mit Elementen
		result.element = reduce(tokens,result.origin);
	}
	
	
	/**
	 * sucht blockende des aktuellen Blockes im String s
	 * @param s zu durchsuchender String (sollte nur aus Block bestehen)
	 * @param zeichen Blockzeichen
	 * @param start  Startposition nach Blockzeichen
	 * @return  Position des ende des blockes (dort steht die position),retour -1 falls kein ende gefunden wurde
	 */
	private int blockIndexOf(String s,String zeichen,int start) {
		boolean escape=false;
		// Only the first character of zeichen is searched for. A backslash escapes the following
		// character.
		char cz=zeichen.charAt(0);
		for (int pos=start;pos<s.length();pos++) {
			char c=s.charAt(pos);
			if (c=='\\') {
				escape=true;
			} else {
				if (!escape && c==cz) return pos;
				escape=false;
			}
		}
		return -1;
	}
	
	
	/**
	 * Escape-Sequenzen entfernen (nur für Block)
	 * @param s zu filternder String
	 * @param zeichen Blockzeichen
	 * @return gefiltertert String ohne \->" sowie \->\
	 */
	private String removeEscape(String s,String zeichen) {
		// The escaped block character is restored first, then double backslashes become one: a\"b
		// gives a"b.
		s=s.replaceAll("\\\\"+zeichen, zeichen);
		s=s.replaceAll("\\\\\\\\", "\\\\");
		return s;
	}



	/**
	 * Operatoren und Objekte verarbeiten
	 * @param tokens zu verarbeitende Elemente
	 * @return ParsedElement-Objekt
	 * @throws NumberFormatException Fehler
	 */
	protected Element reduce(Vector<Element> tokens,String origin) throws NumberFormatException {


		// Separatoren in Funktionen uebertragen
		for (int i=0;i<tokens.size();i++) {
			// Consecutive "[" brackets after a function with a "[" bracket are merged into one
			// Separator argument, so m[1][2] gives m with the arguments 1 and 2.
			if (tokens.get(i) instanceof Function && i+1<tokens.size() && tokens.get(i+1) instanceof Klammer) {
				Function f=(Function)tokens.get(i);
				Klammer k=(Klammer)tokens.get(i+1);
				if (f.getKlammer().getText().equals("[") && k.getText().equals("[")) {
					if (f.getArgument() instanceof Separator) {
						((Separator)f.getArgument()).getArguments().add(k.getArgument());
					} else {
						Separator s=(Separator)f.getSeparator().copy();
						s.getArguments().add(f.getArgument());
						s.getArguments().add(k.getArgument());
						f.setArgument(s);
					}
					tokens.remove(i+1);
					// i is stepped back so the same function is checked again against a third
					// bracket.
					i--;
				}
			}
		}
 

		
		// Separatoren evaluieren
		Separator sep=null;
		int si=0;
		for (int i=0;i<tokens.size();i++) {
			// Only separators with the same text as the first one found split the list. Other
			// separators stay inside the sublists and are handled by the recursive reduce.
			if (tokens.get(i) instanceof Separator && (sep==null || sep.getText().equals(tokens.get(i).getText()))) {
				if (sep==null) sep=(Separator)tokens.get(i).copy();
				Vector<Element> subList=new Vector<Element>();
				for (int j=si;j<i;j++) {
					subList.add(tokens.get(j));
				}
				// An empty segment adds a null argument, so a;;b gives a, null, b.
				if (subList.size()==0) { 
					sep.getArguments().add(null);
				} else {
					sep.getArguments().add(this.reduce(subList,origin));
				}
				si=i+1;
			}
		}
		if (sep!=null) {
			Vector<Element> subList=new Vector<Element>();
			for (int j=si;j<tokens.size();j++) {
				subList.add(tokens.get(j));
			}
			if (subList.size()==0) { 
				sep.getArguments().add(null);
			} else {
				sep.getArguments().add(this.reduce(subList,origin));
			}
			// Returning here makes the separator the root, so separators bind weaker than any
			// operator.
			return sep;			
		}
		
		
		
		// Prefix,Suffix,Infix durch Priorität definieren(muster 2)
		for (int i=0;i<tokens.size();i++) {
			if (tokens.get(i) instanceof Operator) {
				Operator o=(Operator)tokens.get(i);
				// An operator with exactly one priority above zero has a fixed role. Operators
				// with several roles stay UNDEF until the context loop below.
				if (o.PrefixPriority>0 && o.InfixPriority==0 && o.SuffixPriority==0) o.type = Operator.OperatorMode.PREFIX;
				if (o.InfixPriority>0 && o.PrefixPriority==0 && o.SuffixPriority==0) o.type = Operator.OperatorMode.INFIX;
				if (o.SuffixPriority>0 && o.InfixPriority==0 && o.PrefixPriority==0) o.type = Operator.OperatorMode.SUFFIX;
			}
		}

		
		// Operatorzeichen erkennen
		for (int i=0;i<tokens.size();i++) {
			Element t=tokens.get(i);
			if (t instanceof Operator) {
				Operator o=(Operator)t;
				Element v=null,n=null;
				if (i>0) v=tokens.get(i-1);
				if (i<tokens.size()-1) n=tokens.get(i+1);
				// Operators with more than one role get their type from their neighbours. For
				// example, in 3*-2 the "-" follows an infix "*" and becomes prefix. An operator at
				// the very start is prefix and one at the very end is suffix.
				if (o.type== Operator.OperatorMode.UNDEF) {
					if (v==null) {
						o.type = Operator.OperatorMode.PREFIX;
					} else if (n==null) {
						o.type = Operator.OperatorMode.SUFFIX;
					} else if (v instanceof Operator && ((Operator)v).type == Operator.OperatorMode.INFIX) {
						o.type = Operator.OperatorMode.PREFIX;
					} else if (v instanceof Operator && ((Operator)v).type == Operator.OperatorMode.PREFIX) {
						o.type = Operator.OperatorMode.PREFIX;
					} else if (n instanceof Operator) {
						Operator on=(Operator)n;
						if (on.type== Operator.OperatorMode.INFIX) {
							o.type = Operator.OperatorMode.SUFFIX;
						} else if (on.type== Operator.OperatorMode.SUFFIX) {
							o.type = Operator.OperatorMode.SUFFIX;
						} else if (on.type== Operator.OperatorMode.PREFIX) {
							o.type = Operator.OperatorMode.INFIX;
						} else {
							if (o.SuffixPriority>0) {
								o.type = Operator.OperatorMode.SUFFIX;
							} else {
								o.type = Operator.OperatorMode.INFIX;
							}
						}
					} else {
						o.type = Operator.OperatorMode.INFIX;
					}
				}
			}
		}
		
		
		// Multiplikation der Tokens in muster 3
		for (int i=0;i<tokens.size();i++) {
			Element t=tokens.get(i);
			if (t instanceof Variable) {
				// A variable text starting with a number is split into a value, "*" and the rest.
				// For example, 1.5e3m gives 1500 * m. The exponent form is tried before the plain
				// decimal form.
				for (MatchResult m:RegExp.findMatches("^([0-9]*\\.?[0-9]+[eE][+-]?[0-9]+)([^0-9]+.*)$",t.getText())) {
					Element w=new Wert(Double.parseDouble(m.group(1)),werteClass);
					t.setText(m.group(2));
					Operator o=(Operator)elements.get("*").copy();
					o.type=Operator.OperatorMode.INFIX;
					tokens.insertElementAt(o, i);
					tokens.insertElementAt(w, i);
					// Two elements were inserted before the variable; this keeps i on the
					// variable.
					i+=2;
				}
				for (MatchResult m:RegExp.findMatches("^([0-9]*\\.?[0-9]+)([^0-9]+.*)$",t.getText())) {
					Element w=new Wert(Double.parseDouble(m.group(1)),werteClass);
					t.setText(m.group(2));
					Operator o=(Operator)elements.get("*").copy();
					o.type=Operator.OperatorMode.INFIX;
					tokens.insertElementAt(o, i);
					tokens.insertElementAt(w, i);
					i+=2;
				}
			} else if (t instanceof WerteElement && i+1 < tokens.size() &&
					(!(tokens.get(i+1) instanceof Operator) || ((Operator)(tokens.get(i+1))).type==OperatorMode.PREFIX)) {
				Operator o;
				// A value followed by an operand or prefix operator gets an implicit infix. The
				// infix is ".blank." when whitespace separates them and ".blank." is registered,
				// otherwise "*", so "*" must be registered.
				if (elements.get(".blank.")!=null && (t.whitespacesSuffix.length()>0 || tokens.get(i+1).whitespacesPrefix.length()>0)) {
					o=(Operator)elements.get(".blank.").copy();
				} else {
					o=(Operator)elements.get("*").copy();
				}
				o.type=Operator.OperatorMode.INFIX;
				tokens.insertElementAt(o, i+1);
				i++;
			}
		}
		
		// Variablen mit Objektprefix in einzelne Objektvariablen zerlegen und mit .*. verbinden
		for (int i=0;i<tokens.size();i++) {
			Element t=tokens.get(i);
			if (t instanceof Variable) {
				String var=t.getText();
				Vector<Element> varlist=new Vector<Element>();
				while (var.length()>0) {
					boolean found=false;
					
					// Muster 3a: Variablen mit Objektprefix erkennen und Multiplikation einsetzen
					// Obj1 * Obj2 * "text"
					for (ObjektVariable ov:vVars) {
						// The first prefix in vVars order that starts the text wins. After that,
						// found stops the other prefixes from being tried for this piece.
						if (!found) {
							String te=ov.getText();
							// Only "$" is escaped, because the prefix text is used as a regular
							// expression.
							te=te.replaceAll("\\$", "\\\\\\$");
							for (MatchResult r:RegExp.findMatches("^"+te+"(.*)$", var)) {
								var=r.group(1);
								String index="";
								found=true;
								// The start value lies beyond every possible indexOf result, so
								// any hit of a later prefix is smaller.
								int indexnext=var.length()+10;
								boolean foundnext=false;
								for (ObjektVariable ov1:vVars) {
									// Empty prefixes are skipped because indexOf of "" always
									// returns 0.
									if (ov1.getText().length()>0) {
										int fi= var.indexOf(ov1.getText());
										if (fi>-1) {
											if (fi<indexnext) {
												foundnext=true;
												indexnext=fi;
											}
										}
									}
								}
								// The index runs up to the earliest following prefix. For example,
								// with prefixes R and C, R1C2 gives R1 and C2. Without a ".*."
								// operator the whole rest becomes the index.
								if (foundnext && elements.get(".*.")!=null) {
									index=var.substring(0,indexnext);
									var=var.substring(indexnext);
								} else {
									index=var;
									var="";
								}
								varlist.add(new ObjektVariable(ov, new Variable(ov.getText()+index,variableClass),""));
							}
						}
					}
					// Muster 3b: Variable ohne Objektprefix unverändert übernehmen
					if (!found) {
						varlist.add(new Variable(var,variableClass));
						var="";
					}
				}
				
				
				if (varlist.size()>0) {
					tokens.removeElementAt(i);
					// The pieces are inserted at i in reverse order with ".*." between them, which
					// gives v0 .*. v1 .*. v2. The following line then skips the 2*(n-1) inserted
					// tokens.
					for (int j=varlist.size()-1;j>0;j--) {
						tokens.insertElementAt(varlist.get(j), i);
						Operator o=(Operator)elements.get(".*.").copy();
						o.type=Operator.OperatorMode.INFIX;
						tokens.insertElementAt(o, i);
					}
					tokens.insertElementAt(varlist.get(0), i);
					i+=(varlist.size()-1)*2;
				}
			}
		}
		
		// Obj. {fixwert} zweiter Teil
		for (int i=0;i<tokens.size()-1;i++) {
			// An object variable directly followed by a block takes the block as its fixed value,
			// and the block token is removed.
			if (tokens.get(i) instanceof ObjektVariable && tokens.get(i+1) instanceof Block) {
				ObjektVariable t=(ObjektVariable)tokens.get(i);
				Block b=(Block)tokens.get(i+1);
				t.setFixwert(b);
				tokens.remove(i+1);
			}
		}
		
		// Obj. gefolgt von Obj. wird mit dem .blank.-Operator verbunden
		if (elements.get(".blank.")!=null) {
			for (int i=0;i<tokens.size()-1;i++) {
				// Two adjacent object variables are joined by ".blank."; i++ skips the inserted
				// operator.
				if (tokens.get(i) instanceof ObjektVariable && tokens.get(i+1) instanceof ObjektVariable) {
					Operator o=(Operator)elements.get(".blank.").copy();
					o.type=Operator.OperatorMode.INFIX;
					tokens.insertElementAt(o, i+1);
					i++;
				}
			}
		}
		
		
		Operator o;
		Element t;
		// Priorisierte Operatoren verarbeiten
		int oldsize=tokens.size()+1;
		// Each pass folds exactly one operator into a subtree. The loop stops when one token is
		// left or a pass removed nothing.
		while (tokens.size()>1 && oldsize>tokens.size()) {
			oldsize=tokens.size();
			int mp=0;
			boolean prefixmode=false;
			int mpinfix=0; 
			int aktOperatorIndex=-1;
			for ( int i=0;i<tokens.size();i++) {
				t=tokens.get(i);
				Operator opre=null,onext=null;
				if (i>0 && tokens.get(i-1) instanceof Operator && !((Operator)tokens.get(i-1)).isAusdruck) opre=(Operator)tokens.get(i-1);
				if (i<tokens.size()-1 && tokens.get(i+1) instanceof Operator && !((Operator)tokens.get(i+1)).isAusdruck) onext=(Operator)tokens.get(i+1);
				if (t instanceof Operator && !((Operator)t).isAusdruck) {
					// The highest priority wins. At equal infix priority a right-associative
					// operator lets the later one win, so a^b^c folds b^c first; a
					// left-associative one keeps the first, so a-b-c folds a-b first.
					o=(Operator)t;
					// While a prefix operator behind an infix is pending, an infix of lower
					// priority than that infix stops the search. The prefix operator is then
					// folded first.
					if (prefixmode && o.type==OperatorMode.INFIX && o.InfixPriority<mpinfix) {
						i=tokens.size();
					} else if (o.type==OperatorMode.INFIX && (o.InfixPriority>mp || (o.InfixPriority==mp && o.assoziativ.isRechts()))) {
						if (prefixmode && o.InfixPriority>=mpinfix) {
							prefixmode=false;
							mpinfix=0;
						}
						// An infix operator directly followed by a prefix operator selects that
						// prefix operator with its own priority. It remembers the infix priority
						// in mpinfix, so a later infix with lower priority ends the scan.
						if (onext!=null  && onext.type==OperatorMode.PREFIX) {
							aktOperatorIndex=i+1;
							mp=onext.PrefixPriority;
							prefixmode=true;
							mpinfix=o.InfixPriority;
							i++;
						} else {
							aktOperatorIndex=i;
							mp=o.InfixPriority;
						}
					} else if (o.type==OperatorMode.PREFIX && o.PrefixPriority>=mp && !(onext!=null && onext.type==OperatorMode.PREFIX)) {
						// In a chain of prefix operators only the last one, nearest the operand,
						// is taken, so --x folds the inner "-" first.
						aktOperatorIndex=i;
						mp=o.PrefixPriority;
					} else if (o.type==OperatorMode.SUFFIX && o.SuffixPriority>mp && !(opre!=null && opre.type==OperatorMode.SUFFIX)) {
						// In a chain of suffix operators only the first one after the operand is
						// taken, so x!! folds the inner "!" first.
						aktOperatorIndex=i;
						mp=o.SuffixPriority;
					}
				}
			}

			// Only unfolded operators raise mp. Two adjacent operands with no operator between
			// them end up here.
			if (mp==0) throw new RuntimeException("keine g\u00fcltigen Operatoren mehr gefunden "+tokens+" origin : "+origin);
			
			
			if (aktOperatorIndex>-1 && tokens.get(aktOperatorIndex) instanceof Operator) {
				o=(Operator)tokens.get(aktOperatorIndex);
				if (o.isAusdruck==false && o.type==OperatorMode.PREFIX && o.PrefixPriority==mp) {
					// A prefix operator takes its right neighbour. That neighbour must not be an
					// operator that is still unfolded.
					o.right = tokens.get(aktOperatorIndex+1);
					if (tokens.get(aktOperatorIndex+1) instanceof Operator && !((Operator)tokens.get(aktOperatorIndex+1)).isAusdruck) {
						throw new RuntimeException("Prefix Operator-Fehler! origin : "+origin);
					}
					// isAusdruck marks a folded operator. From then on it counts as an operand and
					// is skipped by the priority search.
					o.isAusdruck=true;
					tokens.removeElementAt(aktOperatorIndex+1);
					aktOperatorIndex=-1;
				}
			}
			if (aktOperatorIndex>-1 && tokens.get(aktOperatorIndex) instanceof Operator) {
				o=(Operator)tokens.get(aktOperatorIndex);
				if (o.isAusdruck==false && o.type==OperatorMode.SUFFIX && o.SuffixPriority==mp) {
					o.left = tokens.get(aktOperatorIndex-1);
					if (tokens.get(aktOperatorIndex-1) instanceof Operator && !((Operator)tokens.get(aktOperatorIndex-1)).isAusdruck) {
						throw new RuntimeException("Suffix Operator-Fehler! origin : "+origin);
					}
					o.isAusdruck=true;
					tokens.removeElementAt(aktOperatorIndex-1);
					aktOperatorIndex=-1;
				}
			}
			if (aktOperatorIndex>-1 && tokens.get(aktOperatorIndex) instanceof Operator) {
				o=(Operator)tokens.get(aktOperatorIndex);
				if (o.isAusdruck==false && o.type==OperatorMode.INFIX && o.InfixPriority==mp) {
					if (aktOperatorIndex+1>=tokens.size())throw new RuntimeException("Infix Operator hat keinen rechten Operanden! "+origin);  
					o.left = tokens.get(aktOperatorIndex-1);
					o.right = tokens.get(aktOperatorIndex+1);
					if (tokens.get(aktOperatorIndex+1) instanceof Operator && !((Operator)tokens.get(aktOperatorIndex+1)).isAusdruck) {
						throw new RuntimeException("Infix Operator-Fehler! "+origin);
					}
					if (tokens.get(aktOperatorIndex-1) instanceof Operator && !((Operator)tokens.get(aktOperatorIndex-1)).isAusdruck) {
						throw new RuntimeException("Infix Operator-Fehler! "+origin);
					}
					o.isAusdruck=true;
					// After the left operand is removed, the operator moves to aktOperatorIndex-1,
					// so the same index now points at the right operand.
					tokens.removeElementAt(aktOperatorIndex-1);
					tokens.removeElementAt(aktOperatorIndex);
					aktOperatorIndex=-1;
				}
			}
			
		}

		// More than one token left here means no operator could join them. An empty list returns
		// null.
		if (tokens.size()>1) throw new RuntimeException("Parser kann den Ausdruck nicht reduzieren! "+origin);
		if (tokens.size()==0) return null;
		
		
		// Division zweier ganzer Zahlen wird als Bruch geliefert
		if (tokens.get(0) instanceof Operator && ((Operator)tokens.get(0)).type==OperatorMode.INFIX) {
			o=(Operator)tokens.get(0);
			if (o.text.equals("/")) {
				// Only a "/" at the root of this token list becomes a fraction, for example (3/4)
				// gives CalcRational 3/4. Operands that are not plain long values are divided as
				// doubles instead.
				if (o.getLeft() instanceof CalcWert &&  o.getRight() instanceof CalcWert) {
					CalcWert L=(CalcWert)o.getLeft();
					CalcWert R=(CalcWert)o.getRight();
					if (L.getWert() instanceof CalcLong && R.getWert() instanceof CalcLong) {
						if (((CalcLong)L.getWert()).checkIsLongValue() && ((CalcLong)R.getWert()).checkIsLongValue()) {
							return new CalcWert(new CalcRational(((CalcLong)L.getWert()).toLong(),((CalcLong)R.getWert()).toLong()),L.getOperatorClass());
						} else {
							return new CalcWert(new CalcDouble(((CalcLong)L.getWert()).toDouble()/((CalcLong)R.getWert()).toDouble()),L.getOperatorClass());
						}
					}
				}
			}
		}
		
		
		return tokens.get(0);
	}
	
	/**
	 * Parseableobjekt zum überladen des parsers
	 * @param e element für das geladen werden soll
	 * @return Parseable-Objekt
	 */
	public Parseable getParseableObject(Element e) { return null;}
	


	/**
	 * @return Variablenklasse
	 */
	public Parseable getVariableClass() {
		return variableClass;
	}

	/**
	 * setzt eine neue variablenklasse
	 * @param variableClass variablenklasse
	 */
	public void setVariableClass(Parseable variableClass) {
		this.variableClass = variableClass;
	}

	/**
	 * @return  wertklasse
	 */
	public Parseable getWertClass() {
		return werteClass;
	}

	/**
	 * setzt eine neue Wertklasse
	 * @param werteClass Wertklasse
	 */
	public void setWertClass(Parseable werteClass) {
		this.werteClass = werteClass;
	}

	
	// elements sort
	private class SOElement implements Comparable<SOElement> {
		int priority;
		Operator e;
		SOElement(Operator e,int priority) {
			this.e=e;
			this.priority=priority;
		}
		@Override
		public int compareTo(SOElement e) {
			// Sorts higher priorities first, and equal priorities by text.
			if (priority<e.priority) return 1;
			if (priority>e.priority) return -1;
			return this.e.text.compareTo(e.e.text);
		}
	}

	// elements sort
	private class SElement implements Comparable<SElement> {
		Element e;
		SElement(Element e) {
			this.e=e;
		}
		@Override
		public int compareTo(SElement e) {
			return this.e.text.compareTo(e.e.text);
		}
	}	
	
	// objectVars sort
	private class VElement implements Comparable<VElement> {
		String name;
		ObjektVariable e;
		VElement(String name,ObjektVariable e) {
			this.name=name;
			this.e=e;
		}
		@Override
		public int compareTo(VElement e) {
			return name.compareTo(e.name);
		}
	}	
	
	
	/**
	 * Liste mit allen bekannten Funktionen
	 * Hilfsmethode nur Elemente mit alternativFunction und function
	 * @return Liste mit Funktionsnamen sortiert
	 */
	public Vector<String> getFunctions() {
		Vector<String> ret=new Vector<String>();
		
		// The HashSet removes duplicate names before sorting.
		HashSet<String> functions=new HashSet<String>();
		for (Element e:vElements) {
			if (e instanceof Operator) {
				String af=((Operator)e).alternativFunction;
				if (af!=null && af.length()>0) functions.add(af);
			} else if (e instanceof Function) {
				functions.add(e.text);
			}
		}

		for (String f:functions) {
			ret.add(f);
		}
		
		Collections.sort(ret);
		
		return ret;
	}
	
	/**
	 * Element aus der Elementliste holen
	 * @param name Name des Elementes
	 * @return Element oder null wenn nicht vorhanden
	 */
	public Element getElement(String name) {
		return elements.get(name);
	}
	
	
	/**
	 * Hilfe für den Parser, kompletter Hilfetext wird als Hilfe String geliefert
	 * @return kompletter Hilfetext für den Parser
	 */
	public String getHelp() {
		// man-page des Parsers ausgeben
		String ret=help;
		
		ret+="<p><a id=\"myLink\" href=\"#\" onclick=\"relaod('parser');\">Parser allgemein</a></p>\n";
		
		
		ret+="<h3>Parser Grundlemente</h3>\n";
		
		// Kontext-Hilfe
		ret+="<table border=\"1\"><tr><th>Funktion</th><th>Name</th><th>Beschreibung</th></tr>";

		Vector<SOElement> LOperatorI=new Vector<SOElement>();
		Vector<SOElement> LOperatorP=new Vector<SOElement>();
		Vector<SOElement> LOperatorS=new Vector<SOElement>();
		Vector<SElement> LSeparator=new Vector<SElement>();
		Vector<SElement> LBlock=new Vector<SElement>();
		Vector<SElement> LFunction=new Vector<SElement>();
		Vector<SElement> LKlammer=new Vector<SElement>();
		Vector<SElement> LRest=new Vector<SElement>();
		Vector<VElement> LVariable=new Vector<VElement>();
		// Einteile in Gruppen
		for (Element e:vElements) {
			// An operator with several roles appears once in each role's list.
			if (e instanceof Operator) {
				Operator o=(Operator)e;
				if (o.InfixPriority>0) LOperatorI.add(new SOElement(o,o.InfixPriority));
				if (o.PrefixPriority>0) LOperatorP.add(new SOElement(o,o.PrefixPriority));
				if (o.SuffixPriority>0) LOperatorS.add(new SOElement(o,o.SuffixPriority));
			} else if (e instanceof Separator) {
				LSeparator.add(new SElement(e));
			} else if (e instanceof Block) {
				LBlock.add(new SElement(e));
			} else if (e instanceof Function) {
				LFunction.add(new SElement(e));
			} else if (e instanceof Klammer) {
				LKlammer.add(new SElement(e));
			} else {
				LRest.add(new SElement(e));
			}
		}
		for (Map.Entry<String, ObjektVariable> e:objectVars.entrySet()) {
			LVariable.add(new VElement(e.getKey(),e.getValue()));
		}

		// sortieren
		Collections.sort(LOperatorI);
		Collections.sort(LOperatorS);
		Collections.sort(LOperatorP);
		Collections.sort(LSeparator);
		Collections.sort(LBlock);
		Collections.sort(LFunction);
		Collections.sort(LKlammer);
		Collections.sort(LRest);
		Collections.sort(LVariable);

		// Bzeichnung und HELP fï¿½r jede den Effekt angeben
		
		for (SOElement e: LOperatorP) {
			ret+="<tr><td>Prefix Op "+e.priority+"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SOElement e: LOperatorS) {
			ret+="<tr><td>Suffix Op "+e.priority+"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SOElement e: LOperatorI) {
			ret+="<tr><td>Infix Op "+e.priority+"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SElement e: LSeparator) {
			ret+="<tr><td>Trennzeichen" +"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SElement e: LBlock) {
			ret+="<tr><td>Block" +"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SElement e: LKlammer) {
			ret+="<tr><td>Klammer" +"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SElement e: LFunction) {
			ret+="<tr><td>Function" +"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		for (SElement e: LRest) {
			ret+="<tr><td>"+e.e.getClass().toString() +"</td>";
			ret+="</td><td>"+e.e.text+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
		}
		
		ret+="</table><br>\n";
		
		if (LVariable.size()>0) {
			ret+="<h3>verwendbare Objekte</h3>\n";
			ret+="<table border=\"1\">\n";
			ret+="<tr><th>Variablen-Prefix</th><th>Beschreibung</th></tr>\n";
			
			for (VElement e: LVariable) {
				ret+="<tr><td>"+e.name+"</td><td>"+e.e.getHelp()+"</td></tr>\n";
			}
			
			ret+="</table>\n";
		}
	
		return ret;
	}
	
}
