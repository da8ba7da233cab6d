package at.letto.math.calculate.toolbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Newton root search and table interpolation.
 */
class J9bToolboxTest {

    private static CalcErgebnis calc(String s) {
        return Calculate.calculate(s, null, new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.MAXIMA));
    }

    @Test
    void newtonOnXSquareMinusTwo() {
        assertEquals(Math.sqrt(2), Nullstellensuche.newton(calc("x^2-2"), new CalcDouble(1)).toDouble(), 1e-12);
        assertEquals("[-1,0,1]", Nullstellensuche.newtonAll(calc("x^3-x"), new CalcDouble(3)).toString());
        // no root search with a constant or from a symbolic start value
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcDouble(0), new CalcDouble(1)));
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(calc("x^2-2"), calc("z")));
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newtonComplex(calc("x^2+1"), calc("z")));
        // a function in two variables
        String zweiVariablen = "Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!";
        assertEquals(zweiVariablen, assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(calc("x*y-2"), new CalcDouble(1))).getMessage());
        assertEquals(zweiVariablen, assertThrows(RuntimeException.class, () -> Nullstellensuche.newtonComplex(calc("x*y-2"), new CalcDouble(1))).getMessage());
    }

    @Test
    void newtonOnSystems() {
        VarHash v = new VarHash();
        v.put("x", new CalcDouble(1));
        v.put("y", new CalcDouble(1.5));
        CalcVector r = Nullstellensuche.newton(new CalcErgebnis[]{calc("x*y-2"), calc("x^2+y^2-5")}, v, false);
        for (CalcErgebnis e : r.getElements()) {
            SymbolGleichung g = (SymbolGleichung) e;
            assertEquals(g.getL().toString().equals("x") ? 1 : 2, g.getR().toDouble(), 1e-9);
        }
        // one equation in two unknowns
        VarHash w = new VarHash();
        w.put("x", new CalcDouble(1));
        w.put("y", new CalcDouble(2));
        assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcErgebnis[]{calc("x+y-3")}, w, false));
        // a constant in the system, a symbolic start value
        assertEquals("Newton Verfahren ist nur mit einem bestimmten Gleichungssystem möglich!",
                assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcErgebnis[]{calc("x+y-3"), new CalcDouble(0)}, w, false)).getMessage());
        w.put("x", calc("z"));
        assertEquals("Der Startwert für das Newton-Verfahren muss ein Zahl sein!",
                assertThrows(RuntimeException.class, () -> Nullstellensuche.newton(new CalcErgebnis[]{calc("x+y-3"), calc("x-y-1")}, w, false)).getMessage());
    }

    @Test
    void interpolationOnATable() {
        double[][] t = {{0, 0}, {1, 10}, {2, 40}, {3, 90}};
        assertEquals(List.of(25.0), Interpolation.interpolation(t, 1.5));
        assertEquals(List.of(140.0), Interpolation.interpolation(t, 4));
        assertEquals(List.of(1.5, 3.5), Interpolation.interpolation(new double[][]{{0, 0}, {2, 2}, {1, 5}}, 1.5));
        CalcVector[] rows = new CalcVector[4];
        for (int i = 0; i < 4; i++) rows[i] = new CalcVector(new CalcDoubleEinheit(i, "s"), new CalcDoubleEinheit(10 * i * i, "m"));
        CalcVector y = Interpolation.interpolation(new CalcMatrix(new CalcVector(rows)), new CalcLong(0), new CalcLong(1), new CalcDoubleEinheit(2.5, "s"));
        assertEquals(65, y.get(0).toDouble(), 1e-12);
        assertTrue(y.get(0).rechenEinheit().equals(Einheit.parseEinheit("m")));
        assertThrows(RuntimeException.class, () -> Interpolation.interpolation(new CalcMatrix(new CalcVector(rows)), new CalcLong(0), new CalcLong(1), new CalcDoubleEinheit(2.5, "m")));
    }
}
