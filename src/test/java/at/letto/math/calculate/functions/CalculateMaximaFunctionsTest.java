/*
 * Runs formula functions that Calculate hands to a Maxima process, once with a Maxima path set and
 * once with none. Without a path, the call comes back unchanged. The path is static, so it is
 * cleared after each test to keep later tests unaffected.
 */
package at.letto.math.calculate.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.CalcMaxima;
import at.letto.math.CalcMaximaTest;
import at.letto.math.VarHash;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CalculateMaximaFunctionsTest {

    /**
     * Symbolic mode keeps results as formulas.
     */
    private static final CalcParams CP = new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC);

    private static String calc(String formel) {
        return Calculate.calculate(formel, new VarHash(), CP).toString();
    }

    @AfterEach
    void resetPath() {
        CalcMaxima.setMaximaPath("");
    }

    @Test
    void formulaFunctionsAskAFreshMaxima() {
        CalcMaxima.setMaximaPath(CalcMaximaTest.maxima());
        assertEquals("1/3*x^3", calc("integrate(x^2,x)"));
        // x^3/3 from 0 to 3 is 27/3 = 9; the sum of squares is 1+4+9 = 14, and 4! = 24.
        assertEquals("9", calc("integrate(x^2,x,0,3)"));
        assertEquals("cos(x)", calc("diff(sin(x),x)"));
        assertEquals("6*x", calc("diff(x^3,x,2)"));
        assertEquals("14", calc("sum(i^2,i,1,3)"));
        assertEquals("24", calc("product(i,i,1,4)"));
        assertEquals("1/(s^2+1)", calc("laplace(sin(t),t,s)"));
        assertEquals("exp(-t)", calc("ilt(1/(s+1),s,t)"));
        // the unit goes to Maxima as a variable and comes back into the result
        assertEquals("1m*x^2", calc("integrate(2 m*x,x)"));
        // tomaxima hands its arguments to Maxima, the result is that of the last one
        assertEquals("(x+1)*(x-1)", calc("tomaxima(factor(x^2-1))"));
    }

    @Test
    void withoutMaximaTheCallStaysAsItIs() {
        // setProperty returns the previous value, which the finally block restores so later tests
        // see the property as before.
        String setting = System.setProperty("maximaPath", "");
        try {
            CalcMaxima.setMaximaPath("");
            // With no Maxima available, the formula is returned as typed.
            assertEquals("integrate(x^2,x)", calc("integrate(x^2,x)"));
            assertEquals("sum(i^2,i,1,3)", calc("sum(i^2,i,1,3)"));
        } finally {
            if (setting == null) System.clearProperty("maximaPath");
            else System.setProperty("maximaPath", setting);
        }
    }
}
