/*
 * Exercises the CalcErgebnis value types: parsing formulas, exact integer and fraction arithmetic,
 * unit rules, complex results, vectors, matrices, booleans, strings, symbolic terms, ordering,
 * tolerance comparisons, output with a target unit, and reading a number at the start of a string.
 * Most cases build values directly and call plus, mul, div or pow with a CalcParams. That object
 * decides whether exact fractions are kept: in symbolic mode they stay fractions, and with it off
 * they become doubles.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolBruch;
import at.letto.math.calculate.symbolic.SymbolProdukt;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.ZielEinheit;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CalcErgebnisTest {

    /**
     * A new NUMERIC CalcParams on each call, so a test that switches symbolic mode off does not
     * change the others.
     */
    private static CalcParams cp() {
        return new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
    }

    /**
     * Evaluates with an empty VarHash, so no constants such as pi are known.
     */
    private static CalcErgebnis calc(String s) {
        return Calculate.calculate(s, new VarHash(), cp());
    }

    /* ---------------------------------------------------------------------------------------- */
    /* durch den Parser                                                                          */
    /* ---------------------------------------------------------------------------------------- */

    @Test
    void ganzeZahlenUndBruecheRechnenExakt() {
        // 2*(3+4) = 14 stays an integer CalcLong.
        assertEquals(new CalcLong(14).getWert(), ((CalcLong) calc("2*(3+4)")).getWert());
        // 2^70 is far beyond the long range of about 9.22e18; CalcLong holds a BigInteger, so the
        // result is exact.
        assertEquals(new BigInteger("1180591620717411303424"), ((CalcLong) calc("2^70")).getWert());
        // A negative integer exponent gives the exact fraction 2^-2 = 1/4 in the default symbolic
        // mode.
        assertEquals("1/4", assertInstanceOf(CalcRational.class, calc("2^-2")).toString());
        // ohne symbolicMode wird ein Bruch zur Gleitkommazahl
        CalcErgebnis d = Calculate.calculate("2^-2", new VarHash(), cp().setSymbolicMode(false));
        assertEquals(0.25, assertInstanceOf(CalcDouble.class, d).toDouble());
    }

    /* ---------------------------------------------------------------------------------------- */
    /* gemeinsame Arithmetik der Zahlwerte                                                       */
    /* ---------------------------------------------------------------------------------------- */

    @Test
    void einheitenRechnenImSIWert() {
        CalcParams cp = cp();
        // eine einheitenlose 0 passt zu jeder Einheit
        CalcDoubleEinheit a = new CalcDoubleEinheit(3, "A");
        // The same object comes back, unchanged, when 0 is added to it.
        assertSame(a, new CalcDouble(0).plus(cp, a));
        // A non-integer power of a unit (m^0.5) throws.
        assertThrows(RuntimeException.class, () -> new CalcDoubleEinheit(2, "m").pow(cp, new CalcDouble(0.5)));
        // An exponent that carries a unit throws.
        assertThrows(RuntimeException.class, () -> new CalcLong(2).pow(cp, new CalcDoubleEinheit(1, "s")));
    }

    @Test
    void exakteUndNumerischeZahlen() {
        CalcParams cp = cp();
        // 6/3 divides evenly, so the result stays a CalcLong.
        assertInstanceOf(CalcLong.class, new CalcLong(6).div(cp, new CalcLong(3)));
        // 1/3 does not divide evenly and becomes the fraction 1/3.
        assertEquals("1/3", new CalcLong(1).div(cp, new CalcLong(3)).toString());
        // With symbolic mode off the same division gives a CalcDouble.
        assertInstanceOf(CalcDouble.class, new CalcLong(1).div(cp.setSymbolicMode(false), new CalcLong(3)));
        BigInteger max = BigInteger.valueOf(Long.MAX_VALUE);
        // Long.MAX_VALUE squared overflows long but is exact in the BigInteger value.
        assertEquals(max.multiply(max), ((CalcLong) new CalcLong(max).mul(cp, new CalcLong(max))).getWert());
        // The common denominator of 1/MAX and 1/(MAX-1) would be their product, far beyond long
        // range, so the sum falls back to CalcDouble.
        assertInstanceOf(CalcDouble.class, new CalcRational(1, Long.MAX_VALUE).plus(cp, new CalcRational(1, Long.MAX_VALUE - 1)));
        // The real cube root of -8 is taken, giving -2 rather than a complex root.
        assertEquals(-2L, new CalcLong(-8).pow(cp, new CalcRational(1, 3)).toLong());
        // 32^(-2/5) = (32^(1/5))^-2 = 2^-2 = 1/4, kept exact.
        assertEquals("1/4", new CalcLong(32).pow(cp, new CalcRational(-2, 5)).toString());
        // An exact number plus a double gives a double: 3+0.5 = 3.5.
        assertEquals(3.5, assertInstanceOf(CalcDouble.class, new CalcLong(3).plus(cp, new CalcDouble(0.5))).toDouble());
    }

    @Test
    void komplexeArithmetik() {
        CalcParams cp = cp();
        // rein reelle Ergebnisse werden zu CalcDouble
        assertEquals(-1.0, assertInstanceOf(CalcDouble.class, new CalcComplex(0, 1).mul(cp, new CalcComplex(0, 1))).toDouble(), 1e-12);
        // A negative base with power 0.5 goes complex: sqrt(-4) = 2i, so the imaginary part is 2.
        assertEquals(2.0, new CalcLong(-4).pow(cp, new CalcDouble(0.5)).toComplex().getImag(), 1e-12);
    }

    @Test
    void vektorenUndMatrizen() {
        CalcParams cp = cp();
        CalcVector a = new CalcVector(new CalcLong(1), new CalcLong(2));
        CalcVector b = new CalcVector(new CalcLong(3), new CalcLong(4));
        // Vectors add element by element: [1+3, 2+4] = [4,6].
        assertEquals("[4,6]", a.plus(cp, b).toString());
        // The product of two vectors is the dot product: 1*3+2*4 = 11.
        assertEquals(11L, a.mul(cp, b).toLong());
        // abs is the Euclidean length: sqrt(9+16) = 5.
        assertEquals(5.0, b.abs().toDouble(), 1e-12);
        // A number divided by a vector throws.
        assertThrows(RuntimeException.class, () -> new CalcLong(1).div(cp, b));
        CalcMatrix m = new CalcMatrix(new CalcErgebnis[][]{{new CalcLong(2), new CalcLong(0)}, {new CalcLong(0), new CalcLong(4)}});
        // The inverse of diag(2,4) is diag(1/2,1/4).
        CalcErgebnis[][] inv = m.inv().toArrayMatrix();
        assertEquals(0.5, inv[0][0].toDouble(), 1e-12);
        assertEquals(0.25, inv[1][1].toDouble(), 1e-12);
    }

    @Test
    void wahrheitswerteUndTexte() {
        CalcParams cp = cp();
        // On booleans, plus acts as OR and mul as AND.
        assertTrue(CalcBoolean.TRUE.plus(cp, CalcBoolean.FALSE).toBoolean());
        assertFalse(CalcBoolean.TRUE.mul(cp, CalcBoolean.FALSE).toBoolean());
        assertEquals("abcd", new CalcString("ab").plus(cp, new CalcString("cd")).toStringUnquoted());
        // A number times a string repeats it: 3*"ab" = "ababab".
        assertEquals("ababab", new CalcLong(3).mul(cp, new CalcString("ab")).toStringUnquoted());
        // Subtraction is not defined on strings and throws.
        assertThrows(RuntimeException.class, () -> new CalcString("ab").sub(cp, new CalcString("a")));
    }

    @Test
    void symboleWerdenZuProduktenUndBruechen() {
        CalcParams cp = cp();
        SymbolVariable x = new SymbolVariable("x");
        // 2*x becomes a SymbolProdukt, not a number.
        CalcErgebnis p = new CalcLong(2).mul(cp, x);
        assertInstanceOf(SymbolProdukt.class, p);
        // der Zahlfaktor zählt nicht: 2*x und x sind gleichnamig, Zahlen haben alle den gleichen Vergleichsstring
        assertEquals(x.getCompareString(), p.getCompareString());
        assertEquals(new CalcLong(3).getCompareString(), new CalcDouble(0.5).getCompareString());
        // b is (a*b)/c. getTermList splits it into the factor list of the numerator at index 0 and
        // of the denominator at index 1.
        SymbolBruch b = new SymbolBruch(cp, new SymbolProdukt(cp, new SymbolVariable("a"), new SymbolVariable("b")), new SymbolVariable("c"));
        Vector<Vector<CalcErgebnis>> t = b.getTermList(cp);
        assertEquals("[a, b]", t.get(0).toString());
        assertEquals("[c]", t.get(1).toString());
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Ordnung, Vergleich, Ausgabe, Parsen                                                        */
    /* ---------------------------------------------------------------------------------------- */

    @Test
    void ordnungUndVergleiche() {
        CalcVector v = new CalcVector(new CalcDouble(2.5), new SymbolVariable("x"), new CalcLong(-1), new CalcRational(1, 2));
        // Numbers sort by value, -1 < 1/2 < 2.5, whatever their type, and the symbol x comes after
        // them.
        assertEquals("[-1,1/2,2.5,x]", v.sort().toString());
        CalcLong zwei = new CalcLong(2);
        // 2 and 2.0 are equal, and max then returns its first argument itself.
        assertSame(zwei, CalcNumerical.max(zwei, new CalcDouble(2.0)));
        // Comparing volts with amperes throws.
        assertThrows(RuntimeException.class, () -> CalcNumerical.GT(new CalcDoubleEinheit(1, "V"), new CalcDoubleEinheit(1, "A")));
        // 100 <= 99 is true within 2%: the difference of 1 is about 1% of the values.
        assertTrue(CalcNumerical.LE(new CalcDouble(100), new CalcLong(99), new CalcToleranz("2%")).toBoolean());
    }

    @Test
    void bruchRatVergleichMitToleranz() {
        // Polynom coefficient arrays start at the constant term, so {0,1} is s and x is s/1.
        BruchRat x = new BruchRat(new Polynom("s", new double[]{0, 1}));
        // 2s/2 ist gleich s/1, auch ungekürzt
        assertTrue(CalcErgebnis.equals(new BruchRat(new Polynom("s", new double[]{0, 2}), new Polynom("s", 2.0)), x, new CalcToleranz()));
        // {1,1} is 1+s, which differs from s.
        assertFalse(CalcErgebnis.equals(new BruchRat(new Polynom("s", new double[]{1, 1})), x, new CalcToleranz()));
        // 1.001s differs from s by 0.1%, inside the 1% tolerance.
        assertTrue(CalcErgebnis.equals(new BruchRat(new Polynom("s", new double[]{0, 1.001})), x, new CalcToleranz("1%")));
    }

    @Test
    void komplexeZahlenMitToleranz() {
        Complex c = new Complex(1, 1);
        // The real parts differ by 0.005, which lies between 0.1% and 1% of the values, so only
        // the looser tolerance accepts it.
        assertTrue(CalcErgebnis.equals(new Complex(1.005, 1), c, new CalcToleranz("1%")));
        assertFalse(CalcErgebnis.equals(new Complex(1.005, 1), c, new CalcToleranz("0.1%")));
        // The conjugate 1-i is not equal to 1+i, even with a null tolerance.
        assertFalse(CalcErgebnis.equals(new Complex(1, -1), c, null));
    }

    @Test
    void ausgabeMitZielEinheit() {
        CalcDoubleEinheit v = new CalcDoubleEinheit(10, "m/s");
        // 10 m/s = 36 km/h.
        assertTrue(v.toString(new ZielEinheit("km/h")).startsWith("36"));
        assertTrue(v.toTex(new ZielEinheit("=km/h")).startsWith("36"));
        // 0.05 in the target unit % prints as 5.
        assertTrue(new CalcDouble(0.05).toString(new ZielEinheit("%")).startsWith("5"));
        // With the Z target, -1.7 prints as the integer -2.
        assertEquals("-2", new CalcDouble(-1.7).toString(new ZielEinheit("Z")));
        // TeX output puts a thin space "\," between the number and the unit, and sets the unit in
        // \mathrm.
        assertEquals("3.2 \\, \\mathrm{m}", new CalcDoubleEinheit(3.2, "m").toTex());
        // die erzwungene Einheit bleibt auch mit einer komplexen Darstellung
        assertEquals("(6000+8000i)mA", Calculate.calculate("(3+4i)*2A", Calculate.getConstants(Calculate.CONST.MATH), cp()).toString(new ZielEinheit("=mA,kart,r3")));
        // 300+400i V in kV is 0.3+0.4i.
        assertEquals("(0.3+0.4i)kV", new CalcComplexEinheit(new Complex(300, 400), "V").toString(new ZielEinheit("=kV,kart")));
    }

    @Test
    void zahlAmAnfangLesen() {
        // parse reads the leading number, -5.5e3 = -5500, and returns the rest of the text without
        // the separating space.
        CalcErgebnis.ParseResult r = CalcErgebnis.parse("-5.5e3 mA", CalcErgebnis.ParseMode.LOESUNG);
        assertEquals(-5500.0, r.ergebnis.toDouble());
        assertEquals("mA", r.rest);
        // 0x1F is the whole string, so it is read as 31 with no rest.
        r = CalcErgebnis.parse("0x1F", CalcErgebnis.ParseMode.LOESUNG);
        assertEquals(31L, r.ergebnis.toLong());
        assertTrue(r.keinRest());
        // Polar form: 5 at 90 degrees lies on the imaginary axis, so the imaginary part is 5; the
        // V after it is left as the rest.
        Complex c = CalcErgebnis.parse("(5arg90°)V", CalcErgebnis.ParseMode.LOESUNG).ergebnis.toComplex();
        assertEquals(5.0, c.getImag(), 1e-12);
        // 3j4 is 3+4j.
        assertEquals(4.0, CalcErgebnis.parse("3j4", CalcErgebnis.ParseMode.LOESUNG).ergebnis.toComplex().getImag(), 1e-12);
        // Text that does not start with a number gives a null ergebnis.
        assertNull(CalcErgebnis.parse("V", CalcErgebnis.ParseMode.LOESUNG).ergebnis);
    }

    @Test
    void variablenNamen() {
        VarHash vars = new VarHash();
        vars.put("mvx1", new CalcLong(3));
        // mvx1 is taken, so the next free name is mvx2.
        assertEquals("mvx2", CalcErgebnis.newMaximaVarName(vars));
        // The VarHash holds neither Q12 nor Q, so the result depends on the name alone: Q with
        // digits is true, bare Q is false.
        assertTrue(new SymbolVariable("Q12").hasQuestionAnswers(vars));
        assertFalse(new SymbolVariable("Q").hasQuestionAnswers(vars));
    }
}
