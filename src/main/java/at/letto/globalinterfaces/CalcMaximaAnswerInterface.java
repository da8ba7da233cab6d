package at.letto.globalinterfaces;

import at.letto.math.calculate.CalcToleranz;

/**
 * Eine Antwort einer Teilfrage, deren Lösung QuestionCalcMaxima.calc berechnet.
 */
public interface CalcMaximaAnswerInterface {

    /**
     * An expression without the leading ':' is calculated by Maxima.
     */
    public String getMaxima();							// Maxima-Ausdruck der Antwort (":" am Anfang: Berechnung mit dem Parser)
    public void setMaxima(String maxima);
    public String cmGetMaximaSubFeld();					// Arbeitskopie des Maxima-Ausdrucks während der Berechnung
    public void cmSetMaximaSubFeld(String maxima);
    public String getText();							// Lösungstext bzw. Lösungsausdruck
    public void setText(String text);
    public void setAnswer(String answer);				// setzt die formatierte Lösung zur Anzeige
    public String getEinheit();							// ZielEinheit der Antwort als String
    /**
     * Given in percent like AnswerScoreInterface.scoreFraction, so 100 is full marks.
     */
    public double getFraction();						// Anteil der Punkte für diese Antwort in Prozent (0..100)
    public void setFraction(double fraction);
    public CalcToleranz cmToleranz();					// Toleranz der Antwort

}
