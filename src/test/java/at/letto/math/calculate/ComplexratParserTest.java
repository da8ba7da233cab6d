package at.letto.math.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.ZielEinheit.COMPLEXMODE;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;

import org.junit.jupiter.api.Test;

class ComplexratParserTest {

    private static Complex calc(String s) {
        return Calculate.calculate(s, new VarHash(), new CalcParams(OPTMODE.NUMERIC)).toComplex();
    }

    @Test
    void complexLiterals() {
        Complex c = calc("0.5j1.3");
        assertEquals(0.5, c.getReal(), 1e-12);
        assertEquals(1.3, c.getImag(), 1e-12);
        assertEquals(COMPLEXMODE.kart, c.printmode);
        Complex p = calc("2arg90°");
        assertEquals(0, p.getReal(), 1e-12);
        assertEquals(2, p.getImag(), 1e-12);
        assertEquals(COMPLEXMODE.poldeg, p.printmode);
    }
}
