package at.letto.globalinterfaces;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.enums.QuestionType;

import java.util.List;

/**
 * Eine Frage, deren Maxima-Feld QuestionCalcMaxima.calc berechnet und deren Lösungen es setzt.
 */
public interface CalcMaximaQuestionInterface {

    public String cmGetQuestionId();						// id der Frage (für das Log)
    public String cmGetName();								// Name der Frage (für das Log)
    public QuestionType cmQuestionType();					// Fragetyp
    public String cmGetMaxima();							// Maxima-Feld der Frage
    public void cmSetMaxima(String maxima);					// speichert das um die Datensatz-Felder ergänzte Maxima-Feld
    public boolean cmPrecalc();								// Datensätze werden vor der Maxima-Berechnung eingesetzt (Vorberechnung)
    public boolean cmSendToParser();						// Maxima-Feld mit dem internen Parser statt mit Maxima berechnen
    public boolean cmUseSymbolicMode();						// symbolischer Modus
    public boolean cmKonstanteMitProzent();					// Konstanten nur mit % (%pi, %e), sonst auch als Variable (pi, e)
    public VarHash cmMaximaConsts();						// Konstanten für die Berechnung der Lösungen
    public List<CalcMaximaSubQuestionInterface> cmSubquestions();	// Teilfragen
    public CalcMaximaAnswerInterface cmFirstAnswer();		// erste Antwort der ersten Teilfrage
    public ZielEinheit cmZielEinheit(CalcMaximaAnswerInterface answer);	// ZielEinheit einer Antwort, RuntimeException wenn sie nicht geparst werden kann
    public List<CalcMaximaDatasetInterface> datasetDefinitionList();	// Datensatz-Definitionen
    /**
     * This list is separate from datasetDefinitionList: it carries the unit and complex mode of
     * each dataset, while the other list has only the name.
     */
    public List<LettoDatasetDefinition> datasetList();		// Datensatz-Definitionen für die ZielEinheiten
    public CalcErgebnis cmGetWert(CalcMaximaDatasetInterface dataset, int nr);	// Wert eines Datensatzes im Datensatz Nummer nr (0 ist der erste)
    public VarHash getVars();								// Variablen der Frage
    public void setVars(VarHash vars);
    /**
     * Three separate hashes: dataset values here, Maxima variables with those values inserted in
     * getMVars, and the results of the Maxima field in getVarsMaxima. Writing one must not be
     * confused with another.
     */
    public VarHash getCvars();								// Werte der Datensätze (Konstanten)
    public VarHash getMVars();								// Maxima-Variablen mit eingesetzten Datensätzen
    public void setMvars(VarHash mvars);
    public VarHash getVarsMaxima();							// Ergebnisse des Maxima-Feldes
    public void setVarsMaxima(VarHash varsMaxima);
    /**
     * The '::' entry separates the given values from the Maxima variables that follow it.
     */
    public void cmSetMaximaAngabe(String angabe);			// speichert Angabewerte und Maxima-Variablen ("name:wert;...;::;name:wert;...")
    public void cmSetMaximaResult(String html);				// speichert die HTML-Ausgabe der Maxima-Berechnung
    public void cmSetMaximaResultErr(String html);			// speichert Fehler und Warnungen der Maxima-Berechnung als HTML

}
