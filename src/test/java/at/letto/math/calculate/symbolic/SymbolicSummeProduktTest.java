package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

@Disabled("needs Calculate and CalcErgebnis/CalcNumerical (core)")
class SymbolicSummeProduktTest {

	private static CalcParams symbolic() {
		return new CalcParams(ZielEinheit.OPTMODE.FULL).setSymbolicMode(true);
	}

	private static CalcErgebnis calc(String s) {
		return Calculate.calculate(s, new VarHash(), symbolic());
	}

	@Test
	void gleicheTermeWerdenAddiert() {
		assertEquals("2*a", calc("a+a").toString());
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
		assertEquals(new CalcLong(0).toString(), calc("a*b-b*a").toString());
	}

	@Test
	void einsetzenUndOptimieren() {
		CalcErgebnis e = calc("a*b+a");
		VarHash vars = new VarHash();
		vars.put("a", new CalcLong(2));
		CalcParams cp = symbolic();
		assertEquals("2*b+2", e.insertVars(vars, cp).optimize(vars, cp).toString());
	}

	@Test
	void negativeTermeUndKoeffizienten() {
		assertEquals("a-2*b", calc("a-2*b").toString());
		assertEquals("-x", calc("0-x").toString());
	}

	@Test
	void zahlenWerdenExaktAddiert() {
		assertEquals(calc("5/6").toString(), calc("1/2+1/3").toString());
		assertEquals("7", calc("3+4").toString());
	}

	@Test
	void einheitenMuessenZusammenpassen() {
		assertEquals(3.0, calc("2.5V+500mV").toDouble(), 1e-12);
		assertThrows(RuntimeException.class, () -> calc("5V+3A"));
	}
}
