package at.letto.globalinterfaces;

import at.letto.math.interfaces.TestDetailInterface;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;

import java.util.List;

/**
 * Eine Frage, wie QuestionScorer.scoreQuestion sie bewertet.
 */
public interface QuestionScoreInterface {

    public QuestionType scoreQuestionType();						// Fragetyp
    public TestDetailInterface scoreTestDetail();					// die Frage im Test (Punkte im Test)
    public double scorePunkte();									// Punkte der Frage
    public void scoreSetPunkte(double punkte);						// setzt die Punkte der Frage (1, wenn keine gesetzt sind)
    public void scoreSetGrade(double grade);						// setzt die Punkte der Teilfrage bei Fragen ohne Lückentext
    public void scoreSetMode(SQMODE mode);							// setzt den Modus der Teilfrage (Multichoice-, Zuordnungsfragen)
    public String scoreAbzug();										// Abzug bei Mehrfachbeantwortung als Toleranz-String (z.B. "10%"), leer für keinen
    public boolean scoreIsStreng();									// strenge Wertung: ohne eine richtige Teilfrage unter 99% gibt es 0 Punkte
    /**
     * Use scoreErgebnisSubQuestions, not this list, wherever one subquestion depends on the result
     * of another.
     */
    public List<SubQuestionScoreInterface> scoreSubQuestions();		// alle Teilfragen
    /**
     * The order matters: a subquestion can use the results of those before it. scoreSubQuestions
     * may list them in a different order.
     */
    public List<SubQuestionScoreInterface> scoreErgebnisSubQuestions();	// Teilfragen in der Reihenfolge, in der sie bewertet werden (getSqName)

}
