package at.letto.math.interfaces;

/**
 * Eine gespeicherte Einzelantwort eines Schülers zu einer Teilfrage
 */
public interface ScoreTestAnswerDetailInterface {
	/**
	 * The input is a String even for multiple choice, so compare it with "1" rather than a number.
	 */
	public String getInput();	// Eingabe des Schülers; bei Multiple-Choice "1" oder "0" für das Häkchen
}
