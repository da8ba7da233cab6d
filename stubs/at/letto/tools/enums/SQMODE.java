// Stand-in for the maker's enum at.letto.tools.enums.SQMODE: the kind of a subquestion, which
// decides how its answer is scored.
package at.letto.tools.enums;

public enum SQMODE {
	/** matching of pairs */
	ZUORDNUNG,
	/** multiple choice */
	MULTICHOICE,
	/** calculated value */
	CALCULATED,
	/** true/false */
	BOOLSCH,
	/** scored by a plugin */
	PLUGIN,
	/** free text, not scored automatically */
	FREITEXT,
	/** text compared with regular expressions */
	REGEXP,
	/** text */
	TEXT,
	/** single choice */
	SINGLECHOICE,
	/** slider */
	SCHIEBER,
	/** image, not scored automatically */
	IMAGE;
}
