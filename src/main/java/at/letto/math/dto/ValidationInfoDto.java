package at.letto.math.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Beschreibt die Art der Lösung einer Teilfrage (CalcErgebnis.getValidationInfo), damit eine
 * Schülereingabe passend geparst und validiert werden kann (ScoreTools.parseAnswer, validate).
 * Jedes calcXxx-Flag ist gesetzt, wenn die Lösung ein Objekt der Klasse CalcXxx ist; mehrere
 * Flags können gleichzeitig gesetzt sein (z.B. calcDouble und calcNumber).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ValidationInfoDto {
	/**
	 * These eighteen fields, in this order, form the all-args constructor. Sixteen are adjacent
	 * booleans, so a reordered field still compiles but sets the wrong flag.
	 */
	private boolean calcBoolean;			// Lösung ist ein CalcBoolean
	private boolean calcComplex;			// Lösung ist ein CalcComplex
	private boolean calcComplexEinheit;		// Lösung ist ein CalcComplexEinheit
	private boolean calcDouble;				// Lösung ist ein CalcDouble
	private boolean calcDoubleEinheit;		// Lösung ist ein CalcDoubleEinheit
	private boolean calcError;				// Lösung ist ein CalcError, die Eingabe wird dann nicht validiert
	private boolean calcLong;				// Lösung ist ein CalcLong
	private boolean calcMatrix;				// Lösung ist eine CalcMatrix
	private boolean calcNumber;				// Lösung ist eine CalcNumber (CalcLong, CalcDouble, CalcRational, CalcComplex)
	private boolean calcPhysical;			// Lösung ist ein CalcPhysical (Wert mit Einheit)
	private boolean calcPolynom;			// Lösung ist ein CalcPolynom, siehe polynomVarName und polynomRechenEinheit
	private boolean calcRational;			// Lösung ist ein CalcRational
	private boolean calcString;				// Lösung ist ein CalcString, die Eingabe wird als Text übernommen
	private boolean calcSymbol;				// Lösung ist ein CalcSymbol (symbolischer Ausdruck)
	private boolean calcVector;				// Lösung ist ein CalcVector
	private boolean numeric;				// Lösung ist numerisch (CalcErgebnis.isNumeric())
	/**
	 * This is read only together with calcPolynom. The two Strings are adjacent in the constructor
	 * as well.
	 */
	private String  polynomVarName;			// bei calcPolynom: Name der Polynomvariable
	private String  polynomRechenEinheit;	// bei calcPolynom: Einheit der Polynomvariable als String für Einheit.parseEinheit
}
