package at.letto.math.calculate.score.parseResult;

import at.letto.math.calculate.CalcErgebnis;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.NoArgsConstructor;

/**
 * Parse-Ergebnis für Ganzzahlen, Brüche, boolsche Werte und Texte. Die Prüfung gegen die
 * Zieleinheit erfolgt in CalcErgebnisParseResult über die Stringdarstellung.
 */
@NoArgsConstructor	
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, 
include=JsonTypeInfo.As.PROPERTY, 
property="type")
public class NumericalParseResult extends CalcErgebnisParseResult {

	/**
	 * A result without a text form; e may be null for a failed parse.
	 */
	public NumericalParseResult(CalcErgebnis e, boolean parseable) { super(e,parseable); }
	/**
	 * A failed result has no value and is not parseable.
	 */
	public static NumericalParseResult fail() { return new NumericalParseResult(null,false); }

}
