/*
 * Exercises the calculator through its public entry points. Formulas are parsed with
 * CalcErgebnis.parse or Calculate.calculate, optionally with variables from a VarHash or a set of
 * constants. The results are checked as numbers, units, text and TeX in target units, as symbolic
 * simplification and equality, against tolerances, and through the ParserCache singleton. The
 * cache tests share that singleton's state with other tests in the run, so they use formulas no
 * other test uses. They read the private map through reflection to see which keys are held.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Formeln, wie ein Aufrufer sie über die öffentlichen Einstiege rechnet */
class CalculateTest {

	/**
	 * Numeric optimisation mode; every call builds a fresh params object, so no test sees settings
	 * another test changed.
	 */
	private static CalcParams cp() {
		return new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
	}

	/**
	 * Compares the computing unit of a result with the unit parsed from text, so "A" matches the
	 * unit that U/R derives.
	 */
	private static boolean einheit(CalcErgebnis e, String eh) {
		return e.rechenEinheit().equals(Einheit.parseEinheit(eh));
	}

	@Test
	void formelMitZahlenUndEinheiten() {
		// The hex literal 0x0F is 15, and doubled it gives 30.
		assertEquals(30L, CalcErgebnis.parse("0x0F*2", cp()).toLong());
		// Werte mit Einheiten aus einem VarHash
		VarHash vars = new VarHash("U:12V;R:4Ohm");
		// 12 V divided by 4 Ohm gives 3 with unit A, so unit arithmetic is checked along with the
		// value.
		CalcErgebnis i = Calculate.calculate("U/R", vars, cp());
		assertEquals(3.0, i.toDouble(), 1e-12);
		assertTrue(einheit(i, "A"));
	}

	@Test
	void varHashSetztDefinitionenEin() {
		VarHash def = new VarHash("a:3;b:a+1");
		// der Wert wird erst beim Gebrauch gelesen und beim Rechnen einmal eingesetzt (wie Maxima)
		assertEquals("a+1", def.getString("b"));
		assertEquals("a+1", Calculate.calculate("b", def, cp()).toString());
		// beim Einsetzen der Definitionen in b wird b zu 4
		VarHash erg = new VarHash();
		erg.putInsertVars("b", def.get("b"), def, cp());
		assertEquals(4L, erg.getErgebnis("b").toLong());
		// Once stored as a result, b is used as the number 4, so 2*4 = 8.
		assertEquals(8L, Calculate.calculate("2*b", erg, cp()).toLong());
	}

	@Test
	void ausgabeInZielEinheitUndGenauigkeit() {
		CalcErgebnis v = Calculate.calculate("25'm/s'", null, cp());
		ZielEinheit kmh = new ZielEinheit("km/h");
		// 25 m/s times 3.6 gives 90 km/h; the unit text is written in the exponent form shown.
		assertEquals("90'km1h-1'", v.toString(kmh));
		assertEquals("90 \\, \\mathrm{\\tfrac{k m}{ h}}", v.toTex(kmh));
		// der Text mit Zieleinheit liest sich wieder als derselbe Wert
		assertEquals(25.0, Calculate.calculate(v.toString(kmh), null, cp()).toDouble(), 1e-12);
		// 1 m / 3 is 0.333... m; the target "=mm,r3" forces millimetres and prints it as 333.
		CalcErgebnis x = Calculate.calculate("1m/3", null, cp());
		ZielEinheit mm = new ZielEinheit("=mm,r3");
		assertEquals("333mm", x.toString(mm));
		assertEquals("333 \\, \\mathrm{m m}", x.toTex(mm));
		// A relative precision of 2 digits prints 0.333 m as 0.33m.
		assertEquals("0.33m", x.toString(new PrintPrecision(PrintPrecision.PRECISIONMODE.REL, 2)));
	}

	@Test
	void komplexeWerteMitEinheitInZielEinheit() {
		// The complex constants make i the imaginary unit, and the product with 1 V gives a
		// complex value with a unit.
		CalcErgebnis z = Calculate.calculate("(300+400i)*1V", Calculate.getConstants(Calculate.CONST.COMPLEX), cp());
		assertInstanceOf(CalcComplexEinheit.class, z);
		// der Komplex-Modus der Zieleinheit gilt auch im TeX
		ZielEinheit pol = new ZielEinheit("V,poldeg,r3");
		// 300+400i has magnitude 500 and angle atan(400/300) ≈ 53.1°, printed in polar degrees
		// with three digits.
		assertEquals("500arg53.1°V", z.toString(pol));
		assertEquals("500\\angle 53.1^{\\circ} \\, \\mathrm{V}", z.toTex(pol));
		// eine erzwungene Zieleinheit gilt auch im Text
		ZielEinheit kv = new ZielEinheit("=kV");
		// Forcing kV divides both parts by 1000: 300 V becomes 0.3 kV and 400 V becomes 0.4 kV.
		assertEquals("(0.3+0.4i)kV", z.toString(kv));
		assertEquals("0.3+0.4i \\, \\mathrm{k V}", z.toTex(kv));
	}

	@Test
	void symbolischeFormel() {
		CalcParams full = new CalcParams(ZielEinheit.OPTMODE.FULL);
		// x*y/y cancels to x, and 3x - x + x = 3x, leaving 3*x+2*y.
		CalcErgebnis f = Calculate.calculate("3*x+2*y-x+x*y/y", null, full);
		assertInstanceOf(CalcSymbol.class, f);
		assertEquals("3*x+2*y", f.toString());
		assertEquals("3\\cdot x+2\\cdot y", f.toTex());
		VarHash x = new VarHash("x:2");
		// Inserting x=2 and then optimizing turns 3*x into 6, giving 2*y+6.
		assertEquals("2*y+6", f.insertVars(x, full).optimize(x, full).toString());
		ZielEinheit ze = new ZielEinheit("symbolfull");
		CalcSymbol q = (CalcSymbol) Calculate.calculate("(p-q)^2", null, full);
		// (p-q)^2 expands to p^2-2pq+q^2, so the symbolfull comparison reports Equal; dropping the
		// middle term gives NotEqual.
		assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, q.equalsCalcErgebnis(Calculate.calculate("p^2-2*p*q+q^2", null, full), ze, full).getEqual());
		assertEquals(CalcBewertung.EQUAL_WITH_EH.NotEqual, q.equalsCalcErgebnis(Calculate.calculate("p^2+q^2", null, full), ze, full).getEqual());
	}

	@Test
	void toleranzen() {
		CalcToleranz prozent = new CalcToleranz("5%");
		// 5% of 200 is 10: 209 differs by 9 and passes, while 211 differs by 11 and fails.
		assertTrue(prozent.equals(200, 209));
		assertFalse(prozent.equals(200, 211));
		CalcToleranz absolut = new CalcToleranz("a0.1");
		// The prefix a makes the tolerance absolute: a difference of 0.08 passes, and 0.15 exceeds
		// 0.1.
		assertTrue(absolut.equals(2.0, 2.08));
		assertFalse(absolut.equals(2.0, 2.15));
		// eine Toleranz mit Einheit ist absolut im SI-Wert
		CalcToleranz ma = new CalcToleranz("3 mA");
		CalcErgebnis soll = Calculate.calculate("1A", null, cp());
		// 1 A and 1002 mA differ by 2 mA, within 3 mA; 1004 mA differs by 4 mA; volts are a
		// different unit, so the result is EinheitenErr rather than NotEqual.
		assertEquals(CalcBewertung.EQUAL_WITH_EH.Equal, soll.equals(Calculate.calculate("1002mA", null, cp()), ma));
		assertEquals(CalcBewertung.EQUAL_WITH_EH.NotEqual, soll.equals(Calculate.calculate("1004mA", null, cp()), ma));
		assertEquals(CalcBewertung.EQUAL_WITH_EH.EinheitenErr, soll.equals(Calculate.calculate("1.002V", null, cp()), ma));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, ?> cacheInhalt() throws Exception {
		// Reads the private map of the singleton by reflection, so the field name must match the
		// field in ParserCache.
		Field f = ParserCache.class.getDeclaredField("cache");
		f.setAccessible(true);
		return (Map<String, ?>) f.get(ParserCache.getCache());
	}

	@Test
	void parserCacheRechnetWieCalculateUndMerktSichDenAusdruck() throws Exception {
		ParserCache pc = ParserCache.getCache();
		VarHash vars = new VarHash("U:12V;R:4Ohm");
		String f = "U/R+250mA";
		// The formula must not be cached yet, so it must not appear in any test that runs earlier
		// against the shared singleton.
		assertFalse(cacheInhalt().containsKey(f));
		// The cached path must give the same text as a direct calculation.
		assertEquals(Calculate.calculate(f, vars, cp()).toString(), pc.calculate(f, vars, cp()).toString());
		assertTrue(cacheInhalt().containsKey(f));
		// der zweite Aufruf kommt aus dem Cache, mit anderen Variablen
		assertEquals("1.25A", pc.calculate(f, new VarHash("U:4V;R:4Ohm"), cp()).toString());
		// ein Wert aus dem Cache ist eine eigene Kopie, Änderungen daran bleiben draußen
		pc.calculate("0.125", null, cp()).setZielEinheit(new ZielEinheit("mA"));
		assertNull(pc.calculate("0.125", null, cp()).getZe());
		// Leerzeichen und _ sind verschiedene Texte
		assertEquals("a b", pc.calculate("strcat(\"a b\")", null, cp()).toStringUnquoted());
		assertEquals("a_b", pc.calculate("strcat(\"a_b\")", null, cp()).toStringUnquoted());
	}

	@Test
	void parserCacheVerwirftDieAeltestenEintraege() throws Exception {
		ParserCache pc = ParserCache.getCache();
		int n = 1100;
		// Each getCalcable call adds a distinct key, and 1100 keys push the oldest entries out.
		for (int i = 0; i < n; i++) pc.getCalcable("cache+" + i);
		Map<String, ?> c = cacheInhalt();
		// The first key must be gone and the last one must remain.
		assertFalse(c.containsKey("cache+0"));
		assertTrue(c.containsKey("cache+" + (n - 1)));
		// es bleiben die jüngsten Einträge: nach dem ersten vorhandenen fehlt keiner
		int erster = 0;
		while (!c.containsKey("cache+" + erster)) erster++;
		for (int i = erster; i < n; i++) assertTrue(c.containsKey("cache+" + i), "cache+" + i);
	}
}
