package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Je Datei in calculate/functions eine Funktion, aufgerufen über Calculate.calculate */
class CalculateFunktionenTest {

	private static CalcErgebnis calc(String f) {
		return Calculate.calculate(f, Calculate.getConstants(Calculate.CONST.MATH), new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
	}

	private static double wert(String f) {
		return calc(f).toDouble();
	}

	@Test
	void arithmetikUndRunden() {
		assertEquals(2.718, wert("cround(2.71828,3)"), 1e-12);
		// mod rundet den Quotienten ab (wie Maxima), mod2 schneidet ab (wie Java)
		assertEquals(1L, calc("mod(-8,3)").toLong());
		assertEquals(-2L, calc("mod2(-8,3)").toLong());
		// eine negative Zahl oktal, mit Vorzeichen
		assertEquals("-0o12", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> calc("oct(-10)").toStringUnquoted()));
	}

	@Test
	void einGleitkommaArgumentRechnetAlleArgumenteNumerisch() {
		// sqrt(2) bleibt im symbolischen Modus exakt, neben 1.5 wird es aber als Zahl verglichen
		assertFalse(calc("sqrt(2)").isNumeric());
		assertEquals(1.5, wert("max(sqrt(2),1.5)"), 1e-12);
		assertEquals(Math.PI / 3, wert("atan2(sqrt(3),1.0)"), 1e-12);
	}

	@Test
	void trigonometrieInGradUndBogenmass() {
		assertEquals(0.5, wert("sin(30°)"), 1e-12);
		assertEquals(0.5, wert("cos(pi/3)"), 1e-12);
		assertEquals(45.0, wert("atan2(1,1)") * 180 / Math.PI, 1e-12);
	}

	@Test
	void raumzeiger() {
		// symmetrische Phasen 2, -1, -1 geben den Raumzeiger 2 und zurück die dritte Phase -1
		assertEquals(2.0, calc("svphtosv(2,-1,-1)").toComplex().getReal(), 1e-12);
		assertEquals(0.0, calc("svphtosv(2,-1,-1)").toComplex().getImag(), 1e-12);
		assertEquals(-1.0, wert("svsvtoph(2,3)"), 1e-12);
	}

	@Test
	void vektorenUndMatrizen() {
		assertEquals(5L, calc("matrixdeterminante([[2,1],[1,3]])").toLong());
		assertEquals("[1,0,0]", calc("vectorex([0,1,0],[0,0,1])").toString());
		// die Wurzel eines Vektors elementweise mit ihrem Exponenten
		assertEquals("[2,3]", calc("root([8,27],3)").toString());
	}

	@Test
	void bitoperatoren() {
		assertEquals(0x33L, calc("xor(0x0F,0x3C)").toLong());
		assertEquals(12L, calc("shl(3,2)").toLong());
	}

	@Test
	void vergleicheUndLogik() {
		assertTrue(calc("2<3 && !(4<=3)").toBoolean());
		// der zweite Wert muss zwischen dem ersten und dritten liegen
		assertTrue(calc("between(1,5,10)").toBoolean());
		assertFalse(calc("between(5,1,10)").toBoolean());
	}

	@Test
	void datum() {
		// 24.12.2023 war ein Sonntag, der Februar 2024 hat 29 Tage
		assertEquals(7L, calc("weekday(date(2023,12,24))").toLong());
		assertEquals("24.12.2023", calc("datestring(date(2023,12,24))").toStringUnquoted());
		CalcErgebnis d = calc("datediff(date(2024,3,1),date(2024,2,1))");
		assertEquals(29 * 86400.0, d.toDouble(), 1e-6);
		assertTrue(d.rechenEinheit().equals(Einheit.parseEinheit("s")));
	}

	@Test
	void dezibel() {
		// der Wert bleibt das Verhältnis 100, angezeigt in dB
		assertEquals("40dB", calc("todb(100)").toString());
		assertEquals(100.0, wert("fromdb(40)"), 1e-9);
	}

	@Test
	void texte() {
		assertEquals("Ohms", calc("strcat(\"Ohm\",\"s\")").toStringUnquoted());
		assertEquals("B", calc("chr(66)").toStringUnquoted());
		assertEquals(470.0, wert("parsecolor(\"gelb,violett,braun\")"), 1e-9);
		assertEquals(4700.0, wert("parsecolor(color(4700))"), 1e-9);
	}

	@Test
	void statistik() {
		assertEquals(15L, calc("binomial(6,2)").toLong());
		assertEquals(24L, calc("4!").toLong());
	}

	@Test
	void tabelle() {
		assertEquals("[1s,1V]", calc("curveunits([[1s,2V],[2s,3V]])").toString());
		String html = calc("curvehtml([[1s,2V],[2s,4V]],[\"t\",\"u\"],[1s,1V])").toStringUnquoted();
		assertTrue(html.contains("<th>t</th><th>u</th>"));
		assertTrue(html.contains("<tr><td>$2$</td><td>$4$</td></tr>"));
	}

	@Test
	void ansichtsfunktionen() {
		CalcParams view = new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.VIEW);
		assertEquals("sqrt(x)", Calculate.calculate("x^(1/2)", null, view).toString());
		assertEquals("x^(1/2)", Calculate.calculate("viewpow(x^(1/2))", null, view).toString());
		// Modus 1 gilt nur in der Lösung
		assertEquals("sqrt(x)", Calculate.calculate("viewpow(x^(1/2),1)", null, view).toString());
	}

	@Test
	void zuweisungen() {
		VarHash vars = new VarHash();
		CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
		Calculate.calculate("c:2*3", vars, cp);
		// :: speichert die rechte Seite ohne Optimierung
		Calculate.calculate("d::c+1", vars, cp);
		assertEquals("6+1", vars.getString("d"));
		assertEquals(42L, Calculate.calculate("c*d", vars, cp).toLong());
	}
}
