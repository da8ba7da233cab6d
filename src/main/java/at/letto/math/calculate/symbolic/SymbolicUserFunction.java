/*
 * A user-defined symbolic function that optimizes exactly as CalculateFunction does but rejects
 * any unit check.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;

import java.util.HashMap;

public class SymbolicUserFunction extends CalculateFunction {

    public CalcErgebnis optimize(VarHash vars, CalcParams cp){
        return super.optimize(vars, cp);
    }

    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        // Unit checking always fails here, so expressions containing such a function cannot pass a
        // unit check.
        throw new RuntimeException("SymbolUserFunction unterstützt noch keine Einheitenkontrolle!");
    }

}
