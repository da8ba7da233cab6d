package at.letto.math.interfaces;

import at.letto.tools.enums.Score;

import java.util.List;

/**
 * Gespeichertes Bewertungsergebnis einer Teilfrage in einem Test, Scorer.scoreSubquestion schreibt
 * es und vergleicht es mit dem vorherigen Stand (Abzug bei Mehrfachbeantwortung).
 */
public interface ScoreTestAntwortSqInterface {
	/**
	 * The getters return Double so that null can mean not yet scored. The setters take double, so
	 * they cannot put an instance back to null.
	 */
	public Double getIst();						// vergebene Punkte (nach Abzug), null wenn noch nicht bewertet
	public void setIst(double ist);
	public Double getOrigIst();					// erreichte Punkte ohne Abzug für Mehrfachbeantwortung, null wenn noch nicht bewertet
	public void setOrigIst(double origIst);
	public Double getSoll();					// erreichbare Punkte, null wenn noch nicht bewertet
	public void setSoll(double soll);
	/**
	 * The count of changes is held as a double, not an integer.
	 */
	public double getScoreAnzahl();				// Anzahl der Änderungen der Eingabe
	public void setScoreAnzahl(double scoreAnzahl);
	public String getScoreInfo();				// Hinweise zur Bewertung, z.B. der Abzug " (-20%)"
	public void setScoreInfo(String scoreInfo);
	public void setScoreText(String scoreText);	// HTML-Erklärung der Bewertung
	public void setScored(Score scored);		// Status der Bewertung
	public void setLehrerScored(boolean lehrerScored);	// true wenn der Lehrer die Bewertung gesetzt hat
	public void setFeedback(String feedback);	// Feedback an den Schüler
	public List<ScoreTestAnswerDetailInterface> scoreAnswers();	// gespeicherte Einzelantworten
}
