/*
 * Checks that the SHOWPOTENZ argument of the CalcParams constructors controls how powers print:
 * POW keeps x^(1/2) and y^(-2) as powers, while AUTO writes a square root and a quotient.
 */
package at.letto.math.calculate.params;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.Calculate;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.enums.SHOWPOTENZ;

import org.junit.jupiter.api.Test;

class CalcParamsTest {

    @Test
    void showpotenzOfTheConstructorIsUsed() {
        CalcParams pow = new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.VIEW, new CalcToleranz(), null, true, SHOWPOTENZ.POW);
        assertEquals("x^(1/2)*y^(-2)", Calculate.calculate("x^(1/2)/y^2", null, pow).toString());
        // This overload takes one more boolean than the POW one, so both constructors are checked
        // for passing SHOWPOTENZ through.
        CalcParams auto = new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.VIEW, new CalcToleranz(), null, true, true, SHOWPOTENZ.AUTO);
        assertEquals("sqrt(x)/y^2", Calculate.calculate("x^(1/2)/y^2", null, auto).toString());
    }
}
