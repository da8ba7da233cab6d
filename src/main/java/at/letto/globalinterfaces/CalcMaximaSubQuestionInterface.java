package at.letto.globalinterfaces;

import at.letto.tools.enums.SQMODE;

import java.util.List;

/**
 * Eine Teilfrage einer Frage, deren Lösungen QuestionCalcMaxima.calc berechnet.
 */
public interface CalcMaximaSubQuestionInterface {

    public String getName();								// Name der Teilfrage
    public SQMODE getMode();								// Art der Teilfrage
    public List<CalcMaximaAnswerInterface> cmAnswers();		// Antworten, veränderbare Liste der Teilfrage
    /**
     * Adding the answer to cmAnswers() is the caller's job. Until then the subquestion does not
     * see the new answer.
     */
    public CalcMaximaAnswerInterface addNewAnswer();		// erzeugt eine neue Antwort, der Aufrufer fügt sie in cmAnswers() ein

}
