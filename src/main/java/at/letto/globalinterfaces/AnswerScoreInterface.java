package at.letto.globalinterfaces;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.plugins.dto.PluginAnswerDto;

/**
 * Eine Antwort (Lösung) einer Teilfrage mit der Eingabe des Schülers, wie Scorer sie bewertet.
 */
public interface AnswerScoreInterface {

    public String scoreText();							// Lösungstext bzw. Lösungsausdruck (XML-Text)
    public String scoreHtmlText();						// HTML-Text der Antwort (Singlechoice, Zuordnung)
    public String scoreHtmlAnswer();					// HTML-Antworttext, wird als Erklärung der Bewertung angezeigt
    public String getHtmlText();						// HTML-Text der Antwort der Angabe (Zuordnung)
    public String getShortAnswer();						// Kurzantwort der Angabe (Zuordnung)
    /**
     * Given in percent, so 100 means full marks and 50 means half. It is not a 0..1 factor like
     * unitPenalty.
     */
    public double scoreFraction();						// Anteil der Punkte für diese Antwort in Prozent (0..100)
    public String scoreEinheit();						// ZielEinheit der Antwort als String
    public ZielEinheit scoreZielEinheit();				// ZielEinheit der Antwort
    /**
     * A null tolerance is allowed where it reaches CalcErgebnis.equals, which then uses a default
     * CalcToleranz.
     */
    public CalcToleranz toleranz();						// Toleranz der Antwort
    public CalcErgebnis scoreErg();						// vorberechnete Lösung
    public String scoreFeedback();						// Feedback zu dieser Antwort
    public String scoreInput();							// Eingabe des Schülers zu dieser Antwort
    public boolean scoreServerCB();						// Häkchen des Schülers (Multichoice)
    public PluginAnswerDto toPluginAnswerDto(boolean allowJson);	// Antwort für die Bewertung durch ein Plugin

}
