package at.letto.globalinterfaces;

/**
 * Angaben einer Frage, die Berechnungen (CalcParams, CalcMaxima) von ihr brauchen.
 */
public interface CalcParamsQuestionInfo {

    public long getId();				// Liefert id des Beispiels
    public String getMoodlemac();		// Maxima-Makros, die beim Start von Maxima geladen werden
    /**
     * Macros and definitions are given to Maxima when it starts, before any Maxima field of the
     * question is calculated.
     */
    public String getMaximaDefs();		// Gibt die Maximadefinitionen zurück (werden beim Start von Maxima ausgeführt)

}
