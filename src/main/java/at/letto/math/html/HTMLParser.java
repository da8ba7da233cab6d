package at.letto.math.html;

import at.letto.math.calculate.CalcLong;
import at.letto.tools.Cmd;
import at.letto.tools.html.HTMLMODE;
import at.letto.tools.html.HTMLtool;

import java.awt.Color;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsen von HTML Formatierten Text
 * im prinzip ist dies ein HTML parser mit zusätzlicher Funktionalität 
 *  * Formeln mit $ 
 *  * Variablen mit { } 
 *  * berechenbare Variablen {= ... }
 *  * link [LINK ...]
 *  * bild [IMG ...]
 *  * Plugins [PIA ...], [PIG ...], [PIT ...]
 *  * Fragen [Q ...]
 *  * [listing ...]...[/listing]
 *  * [newpage ...]
 */
public class HTMLParser {
	
	private static final Pattern P_body			= Pattern.compile(".*<body[^>]*>(.*)");
	/**
	 * The greedy first group takes everything up to the last slash, which is the directory used to
	 * resolve relative links.
	 */
	private static final Pattern P_HTMLtoTex	= Pattern.compile("(.*)/([^/]+)",Pattern.DOTALL | Pattern.MULTILINE);
	
	public static final String Pblank = "(?:\\s|\\&nbsp\\;)";

	/*
	 * Definition der Regexps für die Macros IMG, LINK, Q, PI, listing, newpage, Variablen, Berechnungen und HTML-Elemente
	 */
	private static final String SP_img 		= "(\\[[iI][mM][gG][^\\]]*\\])";
	private static final String SP_link		= "(\\[[lL][iI][nN][kK][^\\]]*\\])";
	private static final String SP_q		= "(\\[[qQ][^\\]]*\\])";
	/**
	 * Quoted values may contain ] and escaped quotes. The macro ends only at a ] outside quotes.
	 */
	private static final String SP_pi		= "(\\[[pP][iI][aAgGtT]([^\\]\"]|\"([^\\\\\"]|\\\\\"|\\\\[^\"])*\")*\\])";
	private static final String SP_listing	= "(\\[listing[^\\]]*\\])";
	private static final String SP_endlisting= "(\\[\\/listing[^\\]]*\\])";
	private static final String SP_newpage   = "(\\[newpage[^\\]]*\\])";
	/**
	 * A brace directly after an underscore is not a variable, so an index like x_{2} stays text.
	 */
	private static final String SP_var		= "(?<!_)(\\{[a-zA-Z][^\\}\\{]*\\})";
	private static final String SP_wert		= "(\\{[0-9\\-\\+][^\\}\\{]*\\})";
	private static final String SP_calc 	= "(\\{=[^\\}\\{]*\\})";
	private static final String SP_html		= "(<[a-zA-Z][^>]*>)";
	private static final String SP_comment	= "(<!--.*?-->)";
	private static final String SP_htmlend	= "(<\\/[a-zA-Z][^>]*>)";
	private static final String SP_entity	= "(\\&[#a-zA-Z0-9]+\\;)";

	private static final Pattern P_img 			= Pattern.compile("^" + SP_img + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_link			= Pattern.compile("^" + SP_link + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_q			= Pattern.compile("^" + SP_q + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_pi			= Pattern.compile("^" + SP_pi + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_listing		= Pattern.compile("^" + SP_listing + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_endlisting	= Pattern.compile("^" + SP_endlisting + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_newpage      = Pattern.compile("^" + SP_newpage + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_var			= Pattern.compile("^" + SP_var + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_wert			= Pattern.compile("^" + SP_wert + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_calc 		= Pattern.compile("^" + SP_calc + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_html			= Pattern.compile("^" + SP_html + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_comment		= Pattern.compile("^" + SP_comment + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_htmlend		= Pattern.compile("^" + SP_htmlend + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_entity		= Pattern.compile("^" + SP_entity + "$", Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_FINDTAGSLISTING	= Pattern.compile("(?<tag>("
																			+ SP_link
																			+ "|" + SP_q
																			+ "|" + SP_endlisting
																			+ "|" + SP_newpage
																			+ "|" + SP_var
																			+ "|" + SP_calc
																			+ "|" + SP_comment
																			+ "|" + SP_html
																			+ "|" + SP_htmlend
																			+ "|" + SP_entity
																			+ "))",Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_FINDTAGS		= Pattern.compile("(?<tag>("
																		+ SP_img
																		+ "|" + SP_link 
																		+ "|" + SP_q
																		+ "|" + SP_pi
																		+ "|" + SP_listing
																		+ "|" + SP_endlisting
																		+ "|" + SP_newpage
																		+ "|" + SP_var
																		+ "|" + SP_calc
																		+ "|" + SP_comment
																		+ "|" + SP_html
																		+ "|" + SP_htmlend
																		+ "|" + SP_entity
																		+ "))",Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern P_FINDHTMLTAGS	= Pattern.compile("(?<tag>("
																		+ SP_comment
																		+ "|" + SP_html
																		+ "|" + SP_htmlend
																		+ "))",Pattern.DOTALL | Pattern.MULTILINE);
	private enum HTMLtokens {FORMELDD,FORMELD,IMG,LINK,QUESTION,PLUGIN,LISTING,ENDLISTING,NEWPAGE,VAR,CALC,HTMLTAG,HTMLENDTAG,ENTITY,TEXT,WERT,HTMLCOMMENT};
	
	/**
	 * Modus von HTMLobjekt
	 */
	public enum HTMLPARSEMODE {
		XML,  	// standard: XML-Text
		GUI,	// Text aus der GUI
		TEXT	// reiner Text
	}
	
	/**
	 * hier wird der gesamte Text geparst und die Formeln mit $ ermittelt,
	 * die Formeln in den jeweiligen Knoten gespeichert
	 * @param h	der Reintext
	 */
	protected static void parse(HTMLparent main,String h,HTMLPARSEMODE modus) {
		// Handled before tokenising, so the character becomes an entity node.
		h = h.replaceAll("\u25ba", "&#9658;");	// Zeichen 9658 als HTML-Entity
		// Decoded quotes let quoted plugin arguments match the PI pattern.
		h = h.replaceAll("&quot;", "\"");
		// Removes control characters except tab, line feed and carriage return.
		h = h.replaceAll("[\\x01-\\x08\\x0B\\x0C\\x0E-\\x1F]", "" );

		// gelesene html-Liste parsen 
		Matcher m = P_FINDTAGS.matcher(h);
		int begin = 0;
		boolean listing = false;
		HTMLparent parent = main;
		String inhalt, tag, text="";
		HTMLtokens art;
		while(m.find(begin)) {
			inhalt  = m.group("tag");
			art = HTMLtokens.TEXT;
			tag = "";
			boolean end = false;
			String s = "";
			// The order decides the kind when several patterns could apply, so macros are tested
			// before plain HTML tags.
			if (P_img.matcher(inhalt).find())				art = HTMLtokens.IMG;				// Art des Tags bestimmen
			else if (P_link.matcher(inhalt).find())			art = HTMLtokens.LINK;
			else if (P_q.matcher(inhalt).find())			art = HTMLtokens.QUESTION;
			else if (P_pi.matcher(inhalt).find())			art = HTMLtokens.PLUGIN;
			else if (P_listing.matcher(inhalt).find())		art = HTMLtokens.LISTING;
			else if (P_endlisting.matcher(inhalt).find())	art = HTMLtokens.ENDLISTING;
			else if (P_newpage.matcher(inhalt).find())		art = HTMLtokens.NEWPAGE;
			else if (P_var.matcher(inhalt).find())			art = HTMLtokens.VAR;
			else if (P_wert.matcher(inhalt).find())			art = HTMLtokens.VAR;
			else if (P_calc.matcher(inhalt).find())			art = HTMLtokens.CALC;
			else if (P_html.matcher(inhalt).find())			art = HTMLtokens.HTMLTAG;
			else if (P_comment.matcher(inhalt).find())		art = HTMLtokens.HTMLCOMMENT;
			else if (P_htmlend.matcher(inhalt).find())		art = HTMLtokens.HTMLENDTAG;
			else if (P_entity.matcher(inhalt).find())		art = HTMLtokens.ENTITY;
			// The text between the previous match and this one is flushed first, so nodes keep
			// document order.
			text = text + h.substring(begin, m.start());
			begin = m.end();
			if (text.length() > 0) {	// textknoten dazwischen hinzufügen - mit analyse der Formeln
				parseFindDollars(parent, text, modus);
				text = "";
			}
			// nun den Inhalt des aktuellen Tags auswerten und in das Objekt einfügen
			switch(art) {
				case IMG:
				case QUESTION:
				case NEWPAGE:
				case PLUGIN:
				case LINK:
					// Strips the brackets. A trailing slash marks the macro as self-closing. The
					// first word is the tag, and the rest are its arguments.
					s = inhalt.substring(1, inhalt.length()-1).trim();
					s = removeHTMLTags(s);
					if (s.endsWith("/")) { end=true; s = s.substring(0,s.length()-1); };
					tag =s.split("\\s")[0];	// tag von inhalt trennen
					inhalt = s.substring(tag.length()).trim();
					if (art == HTMLtokens.IMG) 				parent.add(new HTMLimage(parent, tag));
					else if (art == HTMLtokens.LINK) 		parent.add(new HTMLlink(parent, tag,inhalt));
					else if (art == HTMLtokens.NEWPAGE) 	parent.add(new HTMLtag(parent, tag,inhalt));
					else if (art == HTMLtokens.PLUGIN) 		parent.add(new HTMLtag(parent, tag,inhalt));
					else if (art == HTMLtokens.QUESTION ) 	parent.add(new HTMLquestion(parent, tag,inhalt));
					break;
				case LISTING:
					end = false;
					s = inhalt.substring(1, inhalt.length()-1).trim();
					s = removeHTMLTags(s);
					if (s.endsWith("/")) { end=true; s = s.substring(0,s.length()-1); };
					tag =s.split("\\s")[0];	// tag von inhalt trennen
					inhalt = s.substring(tag.length()).trim();
					HTMLtag htmltag =new HTMLtag(parent, tag,inhalt); 
					// Nodes are attached only when the parent is the main node, or a tag outside a
					// listing. Inside an open listing, tags and listings are built but never
					// added, so only text, variables, calculations and entities end up in it.
					if ((parent instanceof HTMLmain) || ((parent instanceof HTMLtag) && !listing)) {
						parent.add(htmltag);
						if (!end) {
							parent=htmltag;
							listing = true;
							// Switching to the listing pattern works because find(begin) resets
							// the new matcher and searches from begin. Inside a listing, IMG, PI
							// and LISTING macros are no longer recognised and stay part of the
							// text.
							m=P_FINDTAGSLISTING.matcher(h);	// findet keine IMG, PI und LISTING mehr
						}
					}
					break;
				case ENDLISTING:
					// Skips the leading "[/" before reading the tag name.
					s = inhalt.substring(2, inhalt.length()-1).trim();
					tag =s.split("\\s")[0];	// tag von inhalt trennen
					inhalt = s.substring(tag.length()).trim();
					if (parent instanceof HTMLtag && ((HTMLtag)parent).tag.equalsIgnoreCase(tag)) {				// auf parent hochhüpfen
						// Never climbs above the root node.
						if (parent != main) parent =  parent.parent;
					}
					listing = false;
					// When a listing closes, the full pattern is restored, whether or not the
					// closing tag matched the open parent.
					m=P_FINDTAGS.matcher(h);	// finde alles
					break;
				case VAR:
					inhalt = inhalt.substring(1, inhalt.length() - 1).trim();
					inhalt = removeHTMLTags(inhalt);
					parent.add(new HTMLvariable(parent, inhalt));
					break;
				case CALC:
					inhalt = inhalt.substring(2, inhalt.length() - 1).trim();
					inhalt = removeHTMLTags(inhalt);
					parent.add(new HTMLcalculate(parent, inhalt));
					break;
				case HTMLTAG:
					end = false;
					s = inhalt.substring(1, inhalt.length()-1).trim();
					if (s.endsWith("/")) { end=true; s = s.substring(0,s.length()-1); };
					tag =s.split("\\s")[0];	// tag von inhalt trennen
					inhalt = s.substring(tag.length()).trim();
					HTMLtag htmltag1 =new HTMLtag(parent, tag,inhalt); 
					// Same rule as for listings: within a listing, HTML tags are dropped rather
					// than nested.
					if ((parent instanceof HTMLmain) || ((parent instanceof HTMLtag) && !listing)) {
						parent.add(htmltag1);
						// br and hr never become parents, even without a trailing slash, because
						// they have no closing tag.
						if (!end && !tag.equalsIgnoreCase("br") && !tag.equalsIgnoreCase("hr")) parent=htmltag1;
					}
					break;
				case HTMLENDTAG:
					// Skips the leading "</". Only a matching open parent is closed, so unmatched
					// end tags are ignored.
					s = inhalt.substring(2, inhalt.length()-1).trim();
					tag =s.split("\\s")[0];	// tag von inhalt trennen
					inhalt = s.substring(tag.length()).trim();
					if (parent instanceof HTMLtag && ((HTMLtag)parent).tag.equalsIgnoreCase(tag)) {				// auf parent hochhüpfen
						if (parent != main) parent =  parent.parent;
					}					
					break;
				case ENTITY:
					s = inhalt.substring(1, inhalt.length()-1).trim();
					tag =s.split("\\s")[0];	// tag von inhalt trennen
					inhalt = s.substring(tag.length()).trim();
					parent.add(new HTMLentity(parent, tag));					
					break;
				case TEXT:
					if (inhalt.length()>0)parseFindDollars(parent, text, modus);
					break;
				case HTMLCOMMENT:
					// Removes the 4-character "<!--" and the 3-character "-->".
					s = inhalt.substring(4, inhalt.length()-3).trim(); // <!-- -->
					parent.add(new HTMLcomment(parent, s));
					break;
			}
		}
		// Text after the last match is added before formulas are grouped, which needs all dollar
		// nodes to be in place.
		text = text + h.substring(begin);	// rest des Textes anhängen
		if (text.length()>0) parseFindDollars(parent, text, modus);
		parseFindFormeln(parent,modus);
	}


	/**
	 * Text wird an den nicht maskierten Dollarzeichen $ zerlegt,
	 * für jedes $ wird ein HTMLdollar-Knoten und für den Text dazwischen ein HTMLtext-Knoten eingefügt
	 * @param main der Elternknoten
	 * @param h der gesamte Text
	 * @param modus (XML, GUI, TEXT)
	 */
	public static void parseFindDollars(HTMLparent main, String h, HTMLPARSEMODE modus) {
		// html-Knoten des Textes (ohne HTMLTag und Macros) aufsplitten anhand von dem $-Zeichen 
		// XML-Text schreibt Formeln als $$...$$ (HTMLformel), daher ist dort auch $$ ein Trennzeichen
		String[] parts = h.split(modus==HTMLPARSEMODE.XML ? "(?<!\\\\)\\$\\$?" : "(?<!\\\\)\\$", -1);
		for (int i = 0; i < parts.length; i++) {
			String s = parts[i];
			if (i > 0) 		main.add(new HTMLdollar(main));
			if (s.length()>0) 	main.add(new HTMLtext(main, s));
		}
	}
	
	/**
	 * Knoten allg. nach $-Zeichen untersuchen, 
	 * FORMEL mit passendem Knotenintervall erzeugen
	 * Variablen runterschieben
	 * @param parent
	 */
	private static void parseFindFormeln(HTMLparent parent,HTMLPARSEMODE modus) {
	    Vector<HTMLnode> nodes = new Vector<HTMLnode>();
	    HTMLformel formel=null;
	    // Dollar nodes pair up. The first opens a formula and the second closes it. Only text,
	    // variable, calculation and entity nodes can sit inside a formula. Any other node closes
	    // the formula early, and the next dollar then opens a new one.
	    for (HTMLnode n : parent.nodes) {
	    	if (n instanceof HTMLdollar) {
	    		if (formel==null) formel=new HTMLformel(parent);
	    		else {
		    		nodes.add(formel);
	    			formel=null;
	    		}
	    	} else {
	    		if (formel == null) {
	    			// Child containers are searched recursively, so formulas are found at every
	    			// nesting level but never across container boundaries.
	    			if (n instanceof HTMLparent) parseFindFormeln((HTMLparent)n, modus);
	    			nodes.add(n);
	    		} else {
	    			if (n instanceof HTMLtext || n instanceof HTMLvariable || n instanceof HTMLcalculate || n instanceof HTMLentity) {
						formel.nodes.add(n);
						// The node is re-parented into the formula, so it no longer belongs to the
						// list that is being rebuilt.
						n.parent = formel;
	    			} else {
	    	    		nodes.add(formel);
	    				formel=null;
	    	    		if (n instanceof HTMLparent) parseFindFormeln((HTMLparent)n, modus);
	    				nodes.add(n);
	    			}
	    		}
	    	}
	    }
	    // A formula still open at the end (an odd number of dollars) is kept with the nodes
	    // collected so far.
	    if (formel!=null) {
	    	nodes.add(formel);
	    }
	    parent.nodes = nodes;
	}

	/**
	 * Entfernt alle HTML-Tags aus einem String  
	 * @param s der String
	 * @return den String ohne HTML-Tags
	 */
	public static String removeHTMLTags(String s) {
		// Only comments and HTML tags are removed. Entities and macros stay.
		Matcher m = P_FINDHTMLTAGS.matcher(s);
		int begin = 0;
		String ret = "";
		while (m.find(begin)) {
			ret = ret + s.substring(begin,m.start());
			begin = m.end();
		}
		ret = ret + s.substring(begin);
		return ret;
	}

	public static HTMLmain loadHTMLFile(String filename) {
		Vector<String> file = Cmd.readfile(filename);
		String inhalt = "";
		boolean body = false;
		for (String s : file) {
			Matcher m = P_body.matcher(s);
			if (!body && m.find()) {
				body=true;
				// Keeps only what follows the body tag on that line.
				inhalt = HTMLtool.XMLToString(m.toMatchResult().group(1));
			} else if (body && s.contains("</body")) {
				body = false;
			} else if (body) {
				inhalt = inhalt + "\n" + HTMLtool.XMLToString(s);	// Zeilen ohne Zeilenende gelesen
			}
		}
		return new HTMLmain(inhalt, HTMLPARSEMODE.XML);
	}
	
	
	public static String htmlToTex(String filename, int tiefe) {
		String ret = "";
		String pfad = "";
		Matcher m = P_HTMLtoTex.matcher(filename);
		if (m.find()) {
			MatchResult result = m.toMatchResult();
			pfad = result.group(1);
		}
		HTMLmain n = loadHTMLFile(filename);
		ret = n.toString(HTMLMODE.TEXD,null,null,-1);
		if (tiefe>0) {
			for ( String s : n.getLinks()) {
				// Links with a colon, such as URLs with a scheme, are not followed. tiefe bounds
				// the recursion, and each level lowers it by one.
				if (!s.matches(".*:.*")) // nur Links ohne ":" werden verfolgt
					ret += htmlToTex(pfad+"/"+s, tiefe-1);
			}			
		}
		return ret;
	}
	
	/**
	 * Überführung eines XML-Textes in einen Text für die GUI
	 * @param s der XML-Text
	 * @return der Text für die GUI
	 */
	public static String XMLToGUI(String s) {
		HTMLmain ret = new HTMLmain(s,HTMLPARSEMODE.XML);
		return ret.toString(HTMLMODE.GUI, null, null,-1);
	}
	
 	/**
	 * Überführung eines Textes aus der GUI in einen XML-Text
	 * @param s der Text aus der GUI
	 * @return der XML-Text
	 */
	public static String GUIToXML(String s) {
		HTMLmain ret = new HTMLmain(s,HTMLPARSEMODE.GUI);
		return ret.toString(HTMLMODE.XML, null, null,-1);
	}
	
	public static String HTMLcolor(Color c) {
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		// The first two characters of the CalcLong hex form are dropped before the digits are
		// used.
		String sr = new CalcLong(r).toHexString().substring(2);
		String sg = new CalcLong(g).toHexString().substring(2);
		String sb = new CalcLong(b).toHexString().substring(2);
		// Single digits are padded so each channel has two characters. For example, 10 gives "a"
		// and then "0a".
		if (sr.length()<2) sr = "0"+sr;
		if (sg.length()<2) sg = "0"+sg;
		if (sb.length()<2) sb = "0"+sb;
		return "#"+sr+sg+sb;
	}
}
