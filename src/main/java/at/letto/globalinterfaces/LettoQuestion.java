package at.letto.globalinterfaces;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;

import java.util.Hashtable;
import java.util.List;

/**
 * Question data as plugins see it: variables, datasets, sub-questions and points. Every plugin
 * call that needs data gets this interface.
 */
public interface LettoQuestion extends CalcParamsQuestionInfo {

    public long getId();		// Liefert id des Beispiels

    public LettoPlugin getPlugin(String key);

    public void addPlugin(String key);

    public CalcErgebnis getVar(String name);		//Liefert Wert der Variable "name"

    public CalcErgebnis getVarMaxima(String name); //Liefert Wert der Maximavariable "name" von einem lokalen Objekt
    public VarHash  getVars();					// Gibt alle lokalen Variablen zurück!
    public VarHash  getMVars();					// Gibt alle lokalen Maximavariablen und Funktionen zurück!
    public VarHash  getVarsMaxima();			// Gibt alle Maximavariablen zurück!
    public Hashtable<String,CalcErgebnis>  getSolveBuffer();	// Gibt den solve buffer( Lösungen der Aufgabe) zurück!
    public String   getMaxima();				// Gibt den Maximacode zurück
    public String   getMaximaDefs();			// Gibt die Maximadefinitionen zurück

    public LettoDatasetDefinition getDataset(String name);					//liefert die Definition eines bestimmten Datensatzes
    public void addDataset(String name,String vtext,String funktionen, boolean updateSolve);					//fügt einen Datensatz hinzu
    public boolean isUseSymbolicMode();		//Gibt zurück ob das Symbolic Calculation Model verwendet werden soll
    public void loadDataset(int datNr, String name);  // Benennt den Datensatz und legt fest welcher verwendet wird
    public List<LettoSubQuestion> getLettoSubQuestions(); //liefert die Unterteilungen (Aufteilungen) innerhalb der Frage
    public double getPoints();						     //liefert die Anzahl der Punkte für die Frage
    /**
     * Points are double, so partial values such as 0.5 are possible for both the whole question
     * and its parts.
     */
    public double getSubQuestionPoints(int nr);		     //liefert die Anzahl der Punkte für eine Teilfrage
    public String getDatensatzEinheiten();
    public int getPluginNr();
}
