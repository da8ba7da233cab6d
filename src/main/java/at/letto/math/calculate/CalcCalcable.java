package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implementations are expected to check unit consistency in toEinheit and to report a mismatch as
 * a RuntimeException.
 */
public interface CalcCalcable {

    /**
     * Optimiere Ausdruck. Einheit muss mit konstanten Ausdrücken übereinstimmen
     * Optimiere nur diese Einheit!
     */
    CalcErgebnis optimize(VarHash varHash, CalcParams calcParams);

    /**
     * liefert die Einheit der Fkt zurück. Kontrolliere bei dieser Berechnung, dass sich die Einheiten an den untersten
     * Ebenen zusammenpassen!
     */
    RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams calcParams) throws RuntimeException;

    /**
     * Setze Variablen ein.
     */
    CalcErgebnis insertVars(VarHash varHash, CalcParams calcParams);

    /**
     * Fügt alle Variablen, die in diesem CalcCalcable vorkommen, in das übergebene HashSet ein
     */
    void usedVars(HashSet<String> vars);
}
