package at.letto.globalinterfaces;

import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

/**
 * Eine Teilfrage, die im Fragetext mit [name] aufgerufen wird.
 */
public interface LettoSubQuestion {

    /**
     * This must match the name written in brackets in the question text, otherwise the call cannot
     * be resolved.
     */
    public String getName();								// Name der Teilfrage
    public String toTex(HTMLMODE.Context context, VarHash vars);	// Teilfrage als TeX mit den Werten aus vars
    public String toXHTML(String tag);						// Teilfrage als XHTML, tag ist der Aufruf im Fragetext
    public String toClozeXML();								// Teilfrage als Lücke im Moodle-Cloze-Format

}
