/*
 * Tests Newton root search for single expressions and for systems, and the inputs it refuses with
 * a RuntimeException. Expressions are parsed in MAXIMA mode without variables, so letters stay
 * symbolic. For systems, the start values come from a VarHash keyed by variable name, and the
 * result is a vector of equations of the form variable = value.
 */
package at.letto.math.calculate.toolbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import org.junit.jupiter.api.Test;

class NullstellensucheTest {

    private static CalcErgebnis calc(String s) {
        return Calculate.calculate(s, null, new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.MAXIMA));
    }

    @Test
    void newtonOnXSquareMinusTwo() {
        // From the start value 1, the root of x²−2 comes out as √2 within 1e-12.
        assertEquals(Math.sqrt(2), Nullstellensuche.newton(calc("x^2-2"), new CalcDouble(1)).toDouble(), 1e-12);
        // x³−x = x(x−1)(x+1); newtonAll from 3 finds all three roots and prints them in ascending
        // order.
        assertEquals("[-1,0,1]", Nullstellensuche.newtonAll(calc("x^3-x"), new CalcDouble(3)).toString());
        // no root search with a constant or from a symbolic start value
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcDouble(0), new CalcDouble(1)));
        // z stays a symbol, not a number, so it cannot be a start value.
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(calc("x^2-2"), calc("z")));
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newtonComplex(calc("x^2+1"), calc("z")));
        // a function in two variables
        String zweiVariablen = "Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!";
        // The real and complex versions refuse two variables with the same message.
        assertEquals(zweiVariablen, assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(calc("x*y-2"), new CalcDouble(1))).getMessage());
        assertEquals(zweiVariablen, assertThrows(RuntimeException.class, () -> Nullstellensuche.newtonComplex(calc("x*y-2"), new CalcDouble(1))).getMessage());
    }

    @Test
    void newtonOnSystems() {
        VarHash v = new VarHash();
        v.put("x", new CalcDouble(1));
        v.put("y", new CalcDouble(1.5));
        // From x=1, y=1.5 the expected solution is x=1, y=2: 1·2 = 2 and 1+4 = 5.
        CalcVector r = Nullstellensuche.newton(new CalcErgebnis[]{calc("x*y-2"), calc("x^2+y^2-5")}, v, false);
        for (CalcErgebnis e : r.getElements()) {
            SymbolGleichung g = (SymbolGleichung) e;
            // The left side names the variable, which picks the expected value: 1 for x, 2 for y.
            assertEquals(g.getL().toString().equals("x") ? 1 : 2, g.getR().toDouble(), 1e-9);
        }
        // one equation in two unknowns
        VarHash w = new VarHash();
        w.put("x", new CalcDouble(1));
        w.put("y", new CalcDouble(2));
        // With one equation for two unknowns, the system is not determined.
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcErgebnis[]{calc("x+y-3")}, w, false));
        // a constant in the system, a symbolic start value
        assertEquals("Newton Verfahren ist nur mit einem bestimmten Gleichungssystem möglich!",
                assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcErgebnis[]{calc("x+y-3"), new CalcDouble(0)}, w, false)).getMessage());
        // The system x+y=3, x−y=1 is determined, so only the symbolic start value for x is
        // refused.
        w.put("x", calc("z"));
        assertEquals("Der Startwert für das Newton-Verfahren muss ein Zahl sein!",
                assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcErgebnis[]{calc("x+y-3"), calc("x-y-1")}, w, false)).getMessage());
    }
}
