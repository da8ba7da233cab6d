/*
 * Parser block whose argument is never evaluated: both optimize and insertVars return the
 * element's raw argument text as a CalcString. The block reports no used variables and the string
 * unit.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.parser.parse.ParserBlock;

import java.util.HashMap;
import java.util.HashSet;

public class CalculateBlock extends ParserBlock implements CalcCalcable {

    @Override
    public String getParserString() {
        return null;
    }

    /**
     * The argument's text is returned as is, and the variables and parameters are ignored.
     */
    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) { return new CalcString(parserElement.getArgument()); }

    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) { return new CalcString(parserElement.getArgument()); }

    @Override
    public void usedVars(HashSet<String> vars) {}

    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return RechenEinheit.STRING;
    }
}
