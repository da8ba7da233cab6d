/*
 * Tests solving, left-side form and unit inference for symbolic equations. gleichung parses a
 * string in symbolic mode and fails the test unless the result is a SymbolGleichung. solve returns
 * the solutions for the named variable as a vector. The unit test builds an equation by hand and
 * lets GleichungsTools.calcUnits derive the unit of the unknown.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.functions.gleichungen.GleichungsTools;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SymbolGleichungTest {

	/**
	 * A new parameter object on each call keeps a setting made in one test from reaching another.
	 */
	private static CalcParams symbolic() {
		return new CalcParams(ZielEinheit.OPTMODE.FULL).setSymbolicMode(true);
	}

	private static SymbolGleichung gleichung(String s) {
		CalcErgebnis e = Calculate.calculate(s, new VarHash(), symbolic());
		return assertInstanceOf(SymbolGleichung.class, e);
	}

	@Test
	void lineareGleichungWirdGeloest() {
		Vector<CalcErgebnis> x = gleichung("2*x+4=0").solve("x", symbolic(), new VarHash());
		assertEquals(1, x.size());
		// 2x+4=0 gives x = −4/2 = −2.
		assertEquals(-2.0, x.get(0).toDouble(), 1e-12);
	}

	/** The coefficient of x sits in a fraction term x/a (GleichungsTools.isLinear). */
	@Test
	void lineareGleichungMitBruchterm() {
		Vector<CalcErgebnis> x = gleichung("x/a=1").solve("x", symbolic(), new VarHash());
		assertEquals(1, x.size());
		// The result is the symbol a itself, not a number.
		assertEquals("a", x.get(0).toString());
	}

	@Test
	void quadratischeGleichungUeberPolynom() {
		Vector<CalcErgebnis> x = gleichung("x^2=4").solve("x", symbolic(), new VarHash());
		assertEquals(2, x.size());
		// The order of the two roots is not fixed, so the test checks that they add to zero and
		// that one has magnitude 2.
		assertEquals(0.0, x.get(0).toDouble() + x.get(1).toDouble(), 1e-9);
		assertEquals(2.0, Math.abs(x.get(0).toDouble()), 1e-9);
	}

	@Test
	void gleicheZahlenSindWahr() {
		CalcParams cp = symbolic();
		CalcErgebnis e = Calculate.calculate("3=3", new VarHash(), cp);
		assertInstanceOf(CalcBoolean.class, e);
		// With numbers only, the equation reduces to a boolean.
		assertTrue(e.toBoolean());
		// x+1 and 1+x hold the same terms in a different order, but optimize still leaves an
		// equation, not a boolean.
		e = new SymbolGleichung(cp, Calculate.calculate("x+1", new VarHash(), cp), Calculate.calculate("1+x", new VarHash(), cp)).optimize(cp);
		assertInstanceOf(SymbolGleichung.class, e);
	}

	@Test
	void linksseitigeGleichung() {
		SymbolGleichung g = gleichung("2*x=x+3").toLeftSideEquation(symbolic());
		// 2x=x+3 minus the right side on both sides is x−3=0.
		assertEquals("x-3=0", g.toString());
	}

	/** U=R*I: the unit of the only unknown factor follows from the other side of the equation. */
	@Test
	void einheitenWerdenErmittelt() {
		Vector<SymbolGleichung> gs = new Vector<>();
		CalcParams cp = symbolic();
		// 10 V = R·2 A; R is the only factor without a unit, so its unit comes out as V/A.
		gs.add(new SymbolGleichung(cp, new CalcDoubleEinheit(10, "V"), new SymbolProdukt(cp, new SymbolVariable("R"), new CalcDoubleEinheit(2, "A"))));
		UnitHash units = GleichungsTools.calcUnits(gs, new UnitHash());
		assertTrue(units.vars.get("R").equals(new RechenEinheitNumeric(Einheit.parseEinheit("V/A"))));
	}
}
