/*
 * Tests polynomials in symbolic mode: building one from an expression, printing and comparing it,
 * and converting it to root or factor form and back. calc makes new variables and parameters on
 * each call, so the tests share no state. The round-trip test stores the polynomial in a VarHash
 * as p, so the conversion expressions can refer to it.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class CalcPolynomTest {

	private static CalcErgebnis calc(String s) {
		return Calculate.calculate(s, new VarHash(), new CalcParams(ZielEinheit.OPTMODE.FULL).setSymbolicMode(true));
	}

	@Test
	void nullstellenEinesPolynoms() {
		CalcVector v = assertInstanceOf(CalcVector.class, calc("nullfrompolynom(polynom(x^2-1))"));
		// [k, Nullstellen, Polstellen, Variable]
		CalcVector z = assertInstanceOf(CalcVector.class, v.get(1));
		double[] x = new double[z.getDimension()];
		for (int i=0; i<x.length; i++) x[i] = z.get(i).toDouble();
		// The result does not fix the order of the roots, so they are sorted before being compared
		// with −1 and 1.
		Arrays.sort(x);
		assertArrayEquals(new double[]{-1, 1}, x, 1e-9);
		// Element 0 is the factor k, which is 1 for the leading coefficient of x^2−1.
		assertEquals(1.0, v.get(0).toDouble(), 1e-12);
		assertEquals("x", v.get(3).toStringUnquoted());
	}

	@Test
	void polynomWirdAusgegebenUndVerglichen() {
		CalcPolynom p = assertInstanceOf(CalcPolynom.class, calc("polynom(x^2-1)"));
		assertEquals("x^2-1", p.toString());
		// The comparison is against the unexpanded product (x−1)(x+1), so equality goes by value,
		// not by printed form.
		assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, p.equals(calc("(x-1)*(x+1)"), new CalcToleranz()));
	}

	/** factfrompolynom/polynomfromfact and nullfrompolynom/polynomfromnull give the polynomial back. */
	@Test
	void rundreiseUeberKoeffizientenUndNullstellen() {
		// The numerator has the complex roots −1±2i (discriminant 4−20 = −16) and the denominator
		// has a pole at −3, so both round trips go through complex roots and a pole.
		CalcErgebnis p = calc("polynom((x^2+2*x+5)/(x+3))");
		CalcToleranz tol = new CalcToleranz();
		VarHash vars = new VarHash();
		vars.put("p", p);
		CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL).setSymbolicMode(true);
		CalcErgebnis f = Calculate.calculate("polynomfromfact(factfrompolynom(p))", vars, cp);
		assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, p.equals(f, tol));
		CalcErgebnis n = Calculate.calculate("polynomfromnull(nullfrompolynom(p))", vars, cp);
		assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, p.equals(n, tol));
	}
}
