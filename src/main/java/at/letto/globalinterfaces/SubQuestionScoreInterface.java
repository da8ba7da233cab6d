package at.letto.globalinterfaces;

import at.letto.math.VarHash;
import at.letto.math.interfaces.MatrixValueInterface;
import at.letto.math.interfaces.ScoreTestAntwortSqInterface;
import at.letto.plugins.dto.PluginDto;
import at.letto.plugins.restclient.PluginManagerService;
import at.letto.tools.enums.LueckentextMode;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.enums.Schwierigkeit;
import at.letto.tools.enums.Score;

import java.util.List;

/**
 * Eine Teilfrage mit der Eingabe des Schülers, wie Scorer.scoreSubquestion sie bewertet.
 */
public interface SubQuestionScoreInterface {

    /**
     * This name keys the stored result in LettoVarHash.getSchuelerErgebnisse. The scoring order
     * follows scoreSqName instead, so renaming one does not affect the other.
     */
    public String scoreName();									// Name der Teilfrage, unter dem das Schülerergebnis gespeichert wird
    public String scoreSqName();								// Name der Teilfrage für die Reihenfolge der Bewertung
    public String getSqName();									// Name der Teilfrage in QuestionScoreInterface.scoreErgebnisSubQuestions
    public SQMODE scoreMode();									// Art der Teilfrage
    public QuestionType scoreQuestionType();					// Fragetyp der Frage
    /**
     * May be null, so any setting taken from the parent question needs a null check first.
     */
    public QuestionScoreInterface scoreGetParent();				// Frage der Teilfrage oder null
    public boolean hasErgebnis();								// true wenn die Teilfrage bewertet wird
    public double scoreGrade();									// Punkte der Teilfrage
    public String scoreAbzug();									// Abzug bei Mehrfachbeantwortung als Toleranz-String (z.B. "10%"), leer für keinen
    /**
     * A factor from 0 to 1, unlike AnswerScoreInterface.scoreFraction, which is in percent. For
     * example, 0.25 removes a quarter of the points for a unit error.
     */
    public double unitPenalty();								// Anteil der Punkte, der bei einem Einheitenfehler abgezogen wird (0..1)
    public Schwierigkeit scoreSchwierigkeit();					// Strenge der Bewertung (Multichoice, Zuordnung)
    public LueckentextMode scoreLueckentextMode();				// Art der Lücke bei Lückentext-Fragen

    public List<AnswerScoreInterface> scoreAnswerList();		// Antworten (Lösungen) der Teilfrage mit den Eingaben des Schülers
    public List<AnswerScoreInterface> scoreAngabeAnswerList();	// Antworten der Angabe (Zuordnung: richtige Paare)
    public List<AnswerScoreInterface> scoreMatchingInfosAnsweredList();		// vom Schüler beantwortete Paare einer Zuordnung
    public List<AnswerScoreInterface> scoreMatchingInfosLeftUnsortedList();	// linke Seite einer Zuordnung in der ursprünglichen Reihenfolge
    public double[] getReihenfolgeLinks();						// Reihenfolge der linken Seite einer Zuordnung
    public double[] getReihenfolgeRechts();						// Reihenfolge der rechten Seite einer Zuordnung
    public String firstAnswerInput();							// Eingabe der ersten Antwort (Singlechoice: gewählte Antwort)
    public void scoreFirstAnswerSetInput(String input);			// setzt die Eingabe der ersten Antwort
    /**
     * Null when the input is not a matrix, so check it before iterating the rows.
     */
    public List<List<MatrixValueInterface>> scoreMatrixInp();	// Eingabe als Matrix (Zeilen von Feldern) oder null
    public String scoreFirstHtmlAnswer();						// HTML-Antworttext der ersten Antwort
    public String scoreAngabeFirstHtmlAnswer();					// HTML-Antworttext der ersten Antwort der Angabe

    /**
     * The new result is written here. scoreInputOld keeps the one stored before, so both are
     * available while scoring.
     */
    public ScoreTestAntwortSqInterface scoreInput();			// hier wird das Ergebnis der Bewertung gespeichert
    public ScoreTestAntwortSqInterface scoreInputOld();			// vorher gespeichertes Ergebnis der Bewertung
    public void scoreSetScored(Score score);					// setzt den Status der Bewertung
    public void scoreSetScoreText(String text);					// setzt die HTML-Erklärung der Bewertung

    public String scoreMaxima();								// Maxima-Feld der Frage (für die Toleranz, Testvektoren)
    public VarHash maximaConst();								// Konstanten für die Berechnung der Lösung
    public List<LettoDatasetDefinition> datasetDefinitions();	// Datensatz-Definitionen der Frage
    public boolean useSymbolicMode();							// symbolischer Modus der Frage
    public boolean precalc();									// Datensätze werden vor der Berechnung eingesetzt (Vorberechnung)
    /**
     * When this returns true, the expression depends on the results of other subquestions, so
     * those must already be scored and entered into vars.
     */
    public boolean schuelerErgebnisseEinsetzen(LettoVarHash vars, String ausdruck);	// true wenn der Lösungsausdruck Schülerergebnisse anderer Teilfragen verwendet

    public LettoPlugin scorePlugin(PluginManagerService pluginManagerService);	// Plugin der Teilfrage
    public PluginDto scorePluginDto();							// Daten des Plugins der Teilfrage

}
