// Stand-in for the maker's enum at.letto.tools.enums.Score: the result state of scoring an
// answer, each shown in a colour (green right, orange partly right, red wrong).
package at.letto.tools.enums;

import at.letto.tools.html.HTMLtool;

public enum Score {
	/** right */
	OK("green"),
	/** not scored (yet) */
	NotScored("gray"),
	/** partly right */
	TEILWEISE_OK("orange"),
	/** wrong */
	FALSCH("red"),
	/** this answer does not decide, the next one is tried */
	NichtEntschieden("gray"),
	/** the input could not be parsed because of a fault of the system */
	PARSERFEHLER_SYSTEM("red"),
	/** right value, wrong unit */
	EINHEITENFEHLER("orange"),
	/** fault of the units in the question */
	ANGABEFEHLER_EH("red"),
	/** right, answered more than once */
	MEHRFACHANTWORT_OK("green"),
	/** partly right, answered more than once */
	MEHRFACHANTWORT_TW_RICHTIG("orange"),
	/** unit fault in the teacher's solution */
	EINHEITENFEHLER_Lehrer("red"),
	/** fault in the teacher's solution */
	FALSCH_Lehrer("red");

	private final String color;

	Score(String color) {
		this.color = color;
	}

	/** the text as HTML in the colour of this state */
	public String htmlColor(String text) {
		return HTMLtool.colorText(text, color);
	}
}
