/*
 * Checks that unit lines written as Maxima comments, such as "// unit(pattern)=unit", are
 * collected by UnitDefinitions and then applied to the results in a VarHash. The constructor reads
 * the unit lines out of the Maxima text. replaceUnit then changes each matching result and its
 * target unit in place, and appends one "name : unit<br>" line per variable to an HTML buffer.
 * addUnits reports a line whose unit does not exist and leaves the collected units unchanged.
 */
package at.letto.math;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UnitDefinitionsTest {

	/**
	 * The first unit line names two patterns, I* and U?, and the second names R1, so the
	 * constructor must find 3 units. The line without a space after // counts as well.
	 */
	private static final String MAXIMA = "R1:2200$ I1:0.002$\n// unit(I*,U?) = mA\n//unit(R1)=kOhm\nx:3;";

	@Test
	void unitZeilenSetzenDieEinheitDerErgebnisse() {
		UnitDefinitions ud = new UnitDefinitions(MAXIMA);
		assertEquals(3, ud.units.size());
		// Maxima rechnet ohne Einheiten im SI-Wert, die Zeile gibt Einheit und Zieleinheit
		VarHash vars = new VarHash("R1:2200;I1:0.002;U12:5;x:3");
		StringBuilder html = new StringBuilder();
		// The VarHash holds plain SI numbers; replaceUnit attaches the unit to each name that a
		// pattern matches.
		ud.replaceUnit(vars, new CalcParams(ZielEinheit.OPTMODE.NUMERIC), html);
		// I1 matches I*, so the SI value 0.002 A is shown in the target unit as 2mA, and the next
		// line checks that the number itself is still 0.002.
		assertEquals("2mA", vars.getErgebnis("I1").toString());
		assertEquals(0.002, vars.getErgebnis("I1").toDouble(), 1e-15);
		assertEquals("mA", vars.getZielEinheit("I1").toString());
		// R1 gets kOhm, so 2200 prints as 2.2kOhm.
		assertEquals("2.2kOhm", vars.getErgebnis("R1").toString());
		// U? passt auf genau ein Zeichen nach U
		assertEquals("5", vars.getErgebnis("U12").toString());
		// x matches no pattern, so it stays unitless with no target unit, yet it is still listed
		// in the HTML as "x : 1".
		assertTrue(vars.getErgebnis("x").rechenEinheit().equals(Einheit.EINS));
		assertNull(vars.getZielEinheit("x"));
		assertTrue(html.toString().contains("I1 : mA<br>"), html.toString());
		assertTrue(html.toString().contains("x : 1<br>"), html.toString());
		// eine Einheit, die es nicht gibt, wird gemeldet und nicht übernommen
		assertEquals("Error in line : //unit(Q)=gibtsnicht<br>", ud.addUnits("//unit(Q)=gibtsnicht"));
		// The rejected line added nothing, so the count is still 3.
		assertEquals(3, ud.units.size());
		// The single-value overload: U1 matches U?, so the bare 5 is taken as 5 A and shown as
		// 5000mA.
		assertEquals("5000mA", ud.replaceUnit("U1", new CalcDouble(5)).toString());
	}
}
