/*
 * Solves the linear system x+y=3, 2x−y=0 for x and y, once through an external Maxima installation
 * and once through the built-in solver. Both tests use the same equations and unknown list, built
 * per test instance with the calculator in MAXIMA mode. The first test points the Maxima path at
 * the test installation and empties it again in finally. The second test empties both the system
 * property and the path, so solveGSmitMaxima gives null and solveGS falls back to the built-in
 * solver.
 */
package at.letto.math.calculate.functions.gleichungen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import at.letto.math.CalcMaxima;
import at.letto.math.CalcMaximaTest;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class GleichungssystemTest {

    private final CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.MAXIMA);
    /** x+y=3, 2x-y=0 in the unknowns x, y */
    private final Vector<SymbolGleichung> gs = new Vector<>(List.of(
            (SymbolGleichung) Calculate.calculate("x+y=3", null, cp), (SymbolGleichung) Calculate.calculate("2*x-y=0", null, cp)));
    /**
     * The same unknown list is passed for two parameters of solveGS in every call.
     */
    private final Vector<String> v = new Vector<>(List.of("x", "y"));

    @Test
    void linearSystemOfTwoEquations() {
        // unitless equations go to Maxima
        CalcMaxima.setMaximaPath(CalcMaximaTest.maxima());
        try {
            // From y=2x, x+y=3 becomes 3x=3, so x=1 and y=2.
            assertEquals("[x=1,y=2]", Gleichungssystem.solveGS(gs, v, v, cp, new VarHash()).toString());
        } finally {
            CalcMaxima.setMaximaPath("");
        }
    }

    @Test
    void withoutMaximaTheSystemIsSolvedByTheOldSolver() {
        // setProperty returns the earlier value, or null if there was none, so finally can put
        // back exactly what was there.
        String setting = System.setProperty("maximaPath", "");
        try {
            CalcMaxima.setMaximaPath("");
            // the internal parser would give solve([...],[x,y]) back unevaluated
            assertNull(Gleichungssystem.solveGSmitMaxima(gs, v, v, cp, new VarHash()));
            // The built-in solver wraps the solution in one more list than Maxima does.
            assertEquals("[[x=1,y=2]]", Gleichungssystem.solveGS(gs, v, v, cp, new VarHash()).toString());
            // one equation more than unknowns gives an error result, not an exception
            Vector<SymbolGleichung> drei = new Vector<>(gs);
            // x=1, y=2 also satisfies x−y=−1, but three equations in two unknowns still give a
            // CalcError.
            drei.add((SymbolGleichung) Calculate.calculate("x-y=-1", null, cp));
            assertInstanceOf(CalcError.class, Gleichungssystem.solveGS(drei, v, v, cp, new VarHash()));
        } finally {
            // Clearing the property, rather than setting it to null, is needed when it did not
            // exist before.
            if (setting == null) System.clearProperty("maximaPath");
            else System.setProperty("maximaPath", setting);
        }
    }
}
