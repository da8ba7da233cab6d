/*
 * Mutable holder that pairs a variable table with a candidate solution, its norm and a success
 * flag.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;

public class CalcSymbolTest {
    public VarHash vars;
    public CalcErgebnis loesung = null;
    public Double loesungnorm = null;
    public boolean loesungOK = false;

    public CalcSymbolTest() {
        vars = new VarHash();
    }
}
