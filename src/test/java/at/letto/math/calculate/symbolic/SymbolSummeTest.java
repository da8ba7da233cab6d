/*
 * Tests how symbolic sums and products simplify: like terms combine, equal factors become powers,
 * opposite terms cancel, plain numbers add exactly, and numbers with units collect into one value.
 * Each case parses in symbolic mode with new parameters and variables.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SymbolSummeTest {

	private static CalcParams symbolic() {
		return new CalcParams(ZielEinheit.OPTMODE.FULL).setSymbolicMode(true);
	}

	private static CalcErgebnis calc(String s) {
		return Calculate.calculate(s, new VarHash(), symbolic());
	}

	@Test
	void gleicheTermeWerdenAddiert() {
		assertEquals("2*a", calc("a+a").toString());
		// The coefficients add: 2+3 = 5.
		assertEquals("5*x", calc("2*x+3*x").toString());
	}

	@Test
	void gleicheFaktorenWerdenZurPotenz() {
		CalcErgebnis e = calc("x*x");
		assertEquals("x^2", e.toString());
		assertInstanceOf(SymbolPotenz.class, e);
	}

	@Test
	void termeHebenSichAuf() {
		assertEquals("b", calc("a+b-a").toString());
		// a*b and b*a cancel even though the factors are in a different order; the result prints
		// like the long 0.
		assertEquals(new CalcLong(0).toString(), calc("a*b-b*a").toString());
	}

	@Test
	void einsetzenUndOptimieren() {
		CalcErgebnis e = calc("a*b+a");
		VarHash vars = new VarHash();
		vars.put("a", new CalcLong(2));
		CalcParams cp = symbolic();
		// insertVars puts a=2 into a*b+a, giving 2*b+2; optimize then simplifies the result.
		assertEquals("2*b+2", e.insertVars(vars, cp).optimize(vars, cp).toString());
	}

	@Test
	void negativeTermeUndKoeffizienten() {
		assertEquals("a-2*b", calc("a-2*b").toString());
		// 0−x drops the zero and keeps only the negated term.
		assertEquals("-x", calc("0-x").toString());
	}

	@Test
	void zahlenWerdenExaktAddiert() {
		// exact fractions keep symbolic mode on, a floating-point term switches it off
		assertEquals(calc("5/6").toString(), calc("1/2+1/3").toString());
		// 1.5+0.5 = 2.0 prints as 2 after the symbolic term x.
		assertEquals("x+2", calc("1.5+x+0.5").toString());
	}

	/** Numbers with units are summed into one value that stands after the symbolic terms. */
	@Test
	void zahlenMitEinheitAmEnde() {
		CalcParams cp = symbolic();
		// 2.5 V + 500 mV = 3 V; the unit values come out as one term after x.
		CalcErgebnis s = new SymbolSumme(cp, new CalcDoubleEinheit(2.5, "V"), new SymbolVariable("x"), new CalcDoubleEinheit(500, "mV")).optimize(cp);
		SymbolSumme summe = assertInstanceOf(SymbolSumme.class, s);
		assertEquals("x", summe.terms[0].toString());
		assertEquals(3.0, summe.terms[1].toDouble(), 1e-12);
		// The summed term has the unit of V.
		assertTrue(summe.terms[1].rechenEinheit().equals(new CalcDoubleEinheit(1, "V").rechenEinheit()));
	}
}
