/*
 * Renders a reference to a named subquestion inside a question's node tree. Rendering looks up the
 * subquestion by name in the given LettoQuestion and picks output by mode. CheckQuestion instead
 * counts name matches in a supplied list to report missing or duplicate references.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.globalinterfaces.LettoSubQuestion;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.List;

import lombok.Getter;

/**
 * Klasse fuer SubQuestions ( <xxx> )<br><br>
 * 
 * fuert Umwandlung von Subquestion-Aufrufen in die entsprechenden Ausgaben mit der Funktion toString() durch<br>
 *
 */
@Getter
public class HTMLquestion extends HTMLnode {
	
	protected String tag;
	protected	String params = null;
	
	/**
	 * @param parent  uebergeordneter Knoten
	 * @param tag     Name der Subquestion
	 * @param params  Parameter des Aufrufs
	 */
	public HTMLquestion(HTMLparent parent,String tag, String params) {
		super(parent);
		this.tag=tag;
		this.params=params;
	}

	@Override
	protected HTMLquestion clone(HTMLparent parent) {
		return new HTMLquestion(parent, tag,params);
	}

	@Override
	public String CheckQuestion(List<LettoSubQuestion> questions) {
		String ret="";
		if (questions!=null) {
			int find=0;
			// With no match the result notes a missing subquestion; two entries named like the tag
			// give find=2 and a duplicate note. A null list yields an empty string.
			for (LettoSubQuestion cq : questions) if (cq.getName().equals(tag)) find++;
	        if (find==0) ret+="<"+tag+"> fehlt!";
	        if (find>1) ret+="<"+tag+"> mehrfach!!";
		}
		return ret;
	}

	@Override
	public String toString(HTMLMODE modus,List<LettoFile> files,LettoQuestion q,VarHash vars,boolean newline) {
		String ret="";
		LettoSubQuestion sq=null;
		// The loop does not break, so with several matches the last one is used; null entries are
		// skipped.
		if ((q!=null)&&(q.getLettoSubQuestions()!=null)) for (LettoSubQuestion cq : q.getLettoSubQuestions()) if ((cq!=null)&&cq.getName().equals(tag)) sq=cq;
		// Non-empty params get a leading space, so tag "a" with params "x=1" renders as "[a x=1]".
		String pp = ((params!=null)&&(params.length()>0))?" "+params:"";
		switch (modus) {
		case PLAINTEXT:
		case CALC:
		case FORMELXML:
		case FORMEL:
		case TEXT:
		case HTML:
		case GUI:       ret="[" + tag +pp+ "]";
					    break;
		case TEXLIST:  
		case TEXN:
		case TEXA:
		case TEXF:
		case TEXD:
		case TEXS:
		case TEXSE:
		case TEXEN:
		case TEXI:     if (sq!=null)
							ret=sq.toTex(modus.context,vars);
					   break;
		case XHTMLLIST: 
		case XHTML:    if (sq!=null) ret=sq.toXHTML(tag); break;
		case XMLLIST: 
		// Without a matching subquestion, XML modes fall back to the bracket placeholder, while
		// TeX and XHTML modes return an empty string.
		case XML:	   if (sq!=null) { 
							ret=sq.toClozeXML();
							break;
							}
		               ret="[" + tag +pp+ "]";
                       break;
		default: break;
		}
		return ret;
	}

}
