package at.letto.globalinterfaces;

import at.letto.math.VarHash;

/**
 * Variablen einer Frage während der Bewertung; die Bewertung trägt die Schülerergebnisse hier ein,
 * damit spätere Teilfragen sie verwenden können.
 */
public interface LettoVarHash {

    /**
     * A subquestion sees only the results of subquestions scored before it, so scoring order
     * decides what is present here.
     */
    public VarHash getVars();					// Variablen der Frage (Datensatz), enthält auch die bisherigen Schülerergebnisse
    public void setVars(VarHash vars);			// setzt die Variablen der Frage
    public VarHash getSchuelerErgebnisse();		// VarHash (nicht null), in den die Schülerergebnisse unter dem Namen der Teilfrage eingetragen werden

}
