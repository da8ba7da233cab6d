/*
 * Base for plain number nodes, which carry no unit and no symbol. Removing units, replacing units
 * with variables and replacing Maxima variables all return the node unchanged; isNumeric reports
 * true and hasEinheit false.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Die Zahl ist immer nicht Symbol
 **/
public abstract class CalcNumber extends CalcNumerical {

    @Override
    public CalcNumerical entferneEinheit(CalcParams cp) {
        return this;
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        return this;
    }

    @Override
    public @JsonIgnore boolean isNumeric() {
        return true;
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return this;
    }

    @Override
    public boolean hasEinheit() {
        return false;
    }

}
