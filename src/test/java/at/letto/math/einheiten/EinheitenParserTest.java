/*
 * Tests the unit model: Einheit.parseEinheit turns unit strings into Einheit objects that convert
 * between values in the unit and SI values, compare dimensions, pick prefixes and print a form
 * that parses back. Further cases cover dB units, the Celsius offset, dimension lookup by unit or
 * by formula symbol through EinheitenParser, CalcDoubleEinheit values held in SI, and
 * RechenEinheit arithmetic on vectors and strings. Invalid input throws a RuntimeException.
 */
package at.letto.math.einheiten;

import at.letto.math.calculate.CalcDoubleEinheit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EinheitenParserTest {

    @Test
    void kmhConvertsToSI() {
        Einheit e = Einheit.parseEinheit("km/h");
        // 36 km/h is 36·1000/3600 = 10 m/s, and SIwertToWertMitEinheit maps back.
        assertEquals(10.0, e.wertToSIwert(36), 1e-12);
        assertEquals(36.0, e.SIwertToWertMitEinheit(10), 1e-12);
        assertTrue(e.equalsDimension("m/s"));
    }

    @Test
    void calcDoubleEinheitHoldsSIValue() {
        CalcDoubleEinheit c = new CalcDoubleEinheit("5 mA");
        // 5 mA is held in SI as 0.005 A, while toString prints the given unit again, without the
        // space.
        assertEquals(0.005, c.toDouble(), 1e-15);
        assertTrue(c.rechenEinheit().equals(Einheit.parseEinheit("A")));
        assertEquals("5mA", c.toString());
    }

    @Test
    void dimensions() {
        assertTrue(Einheit.parseEinheit("V*A").equalsDimension("W"));
        assertFalse(Einheit.parseEinheit("V").equalsDimension("A"));
        assertTrue(Einheit.parseEinheit("kg m2 s-2").equalsDimensionFaktor("J"));
        assertTrue(Einheit.parseEinheit("N*m").equalsDimensionFaktor("J"));
    }

    @Test
    void optimalPrefix() {
        Einheit mm = Einheit.parseEinheit("m").calcOptimalPrefixEinheit(0.0042);
        // 0.0042 m reads best as 4.2 mm.
        assertEquals("mm", mm.toString());
        assertEquals(4.2, mm.SIwertToWertMitEinheit(0.0042), 1e-12);
        // large masses switch from kg to t and small ones back
        assertEquals("t", Einheit.parseEinheit("kg").calcOptimalPrefixEinheit(5000).toString());
        assertEquals("kg", Einheit.parseEinheit("t").calcOptimalPrefixEinheit(5).toString());
    }

    @Test
    void celsiusHasOffset() {
        Einheit c = Einheit.parseEinheit("°C");
        // 20 °C is 20 + 273.15 = 293.15 K, so the conversion adds an offset and does not only
        // multiply.
        assertEquals(293.15, c.wertToSIwert(20), 1e-9);
        assertEquals(20, c.SIwertToWertMitEinheit(293.15), 1e-9);
        assertTrue(c.equalsDimension("K"));
    }

    @Test
    void dBUnitsWithReference() {
        EinheitdB dBm = (EinheitdB) Einheit.parseEinheit("dBm");
        assertEquals("mW", dBm.getBezugsEinheit());
        // getBezugsEinheit names the reference unit and getDekade the factor, 10 for dBm and 20
        // for dBV.
        assertEquals(10, dBm.getDekade());
        EinheitdB dBV = (EinheitdB) Einheit.parseEinheit("dBV");
        assertEquals("V", dBV.getBezugsEinheit());
        assertEquals(20, dBV.getDekade());
        EinheitdB dBuV = (EinheitdB) Einheit.parseEinheit("dBuV");
        assertEquals("uV", dBuV.getBezugsEinheit());
        // For dBm the SI value is the dB value itself: 30 stays 30.
        assertEquals(30, dBm.wertToSIwert(30), 0);
        // the reference unit itself must be readable
        assertTrue(Einheit.parseEinheit(dBuV.getBezugsEinheit()).equalsDimension("V"));
        // dB without reference is a ratio with factor 20
        assertEquals(10, Einheit.parseEinheit("dB").wertToSIwert(20), 1e-12);
        // With factor 20, 20 dB gives 10^(20/20) = 10 above; dB20 spells that factor out and is
        // dimensionless.
        assertTrue(Einheit.parseEinheit("dB20").equalsDimension(Einheit.EINS));
    }

    @Test
    void toStringParsesBack() {
        // Each unit is printed and parsed again, and the copy must be equal, have the same
        // dimension and have a factor within a relative 1e-12. The list mixes prefixes, quotients,
        // negative and fractional powers, offsets, dB units and the empty string.
        for (String s : new String[]{"km/h", "m/s^2", "s-1", "1/s", "V/A", "V*A", "kg*m^2/s^2", "mA", "°C", "%",
                "dBm", "dB10", "g", "t", "kbit", "MByte", "kOhm", "m^(1/2)", "km/(h^2)", "°/s", "Euro/h",
                "m*s", "uF*kOhm", "hPa", "mol/l", "°*C^-1", ""}) {
            Einheit e = Einheit.parseEinheit(s);
            Einheit b = Einheit.parseEinheit(e.toString());
            assertTrue(b.equals(e), s + " -> " + e + " -> " + b);
            assertTrue(b.equalsDimension(e), s);
            assertEquals(e.calcFaktor(), b.calcFaktor(), Math.abs(e.calcFaktor()) * 1e-12, s);
        }
        // The printed form writes each unit with its power inside quotes: V/A becomes 'V1A-1'.
        assertEquals("'V1A-1'", Einheit.parseEinheit("V/A").toString());
    }

    @Test
    void invalidUnitsRejected() {
        assertThrows(RuntimeException.class, () -> Einheit.parseEinheit("xyz"));
        assertThrows(RuntimeException.class, () -> new CalcDoubleEinheit("5 xyz"));
        assertThrows(RuntimeException.class, () -> Einheit.parseEinheit("%*m"));
        assertThrows(RuntimeException.class, () -> Einheit.parseEinheit("°C^2"));
        assertThrows(RuntimeException.class, () -> Einheit.parseEinheit("(m/s"));
        // Rejected here: an unknown symbol, % in a product, a power of °C, an unclosed bracket and
        // a number before the unit.
        assertThrows(RuntimeException.class, () -> Einheit.parseEinheit("2 m"));
    }

    @Test
    void dimensionOfDerivedUnits() {
        // several dimensions share s-1: the one whose base unit is s-1 is found
        assertEquals("Kreisfrequenz", Einheit.parseEinheit("s-1").calcDimension().getName());
        assertEquals("Frequenz", Einheit.parseEinheit("Hz").calcDimension().getName());
        // no base unit matches: the first dimension
        assertEquals("Energie", Einheit.parseEinheit("N*m").calcDimension().getName());
        // m*s fits no dimension.
        assertNull(Einheit.parseEinheit("m*s").calcDimension());
    }

    @Test
    void dimensionByFormulaSymbol() {
        assertEquals("V", EinheitenParser.getSIDimension("U1").getGrundEinheit().toString());
        assertEquals("Ohm", EinheitenParser.getSIDimension("R_L").getGrundEinheit().toString());
        // With a unit given, the symbol T resolves to Zeit for ms and to Temperatur for °C, and a
        // unit outside the symbol's dimension, A for U, gives null.
        assertEquals("Zeit", EinheitenParser.getSIDimension("T", Einheit.parseEinheit("ms")).getName());
        assertEquals("Temperatur", EinheitenParser.getSIDimension("T", Einheit.parseEinheit("°C")).getName());
        assertNull(EinheitenParser.getSIDimension("U", Einheit.parseEinheit("A")));
        assertNull(EinheitenParser.getSIDimension("xyz"));
    }

    @Test
    void rechenEinheitVektorAndString() {
        RechenEinheit V = new RechenEinheitNumeric(Einheit.parseEinheit("V"));
        RechenEinheit A = new RechenEinheitNumeric(Einheit.parseEinheit("A"));
        RechenEinheitVektor u = new RechenEinheitVektor(V, V);
        RechenEinheitVektor i = new RechenEinheitVektor(A, A);
        // inner product
        assertTrue(u.mul(i).equals(Einheit.parseEinheit("W")));
        // Two vectors multiply as an inner product, [V,V]·[A,A] giving W; a mixed vector [V,A]
        // throws both here and in getEinheit.
        assertThrows(RuntimeException.class, () -> new RechenEinheitVektor(V, A).mul(i));
        assertThrows(RuntimeException.class, () -> new RechenEinheitVektor(V, A).getEinheit());
        // Dividing by a scalar unit divides each entry: V/A is Ohm.
        assertTrue(u.div(A).equals(new RechenEinheitVektor(
                new RechenEinheitNumeric(Einheit.parseEinheit("Ohm")), new RechenEinheitNumeric(Einheit.parseEinheit("Ohm")))));
        assertTrue(RechenEinheit.STRING.add(V).equals(RechenEinheit.STRING));
        assertTrue(RechenEinheit.STRING.mul(RechenEinheit.EINS).equals(RechenEinheit.STRING));
        // STRING plus V stays STRING, and STRING times EINS too, but STRING times V throws.
        assertThrows(RuntimeException.class, () -> RechenEinheit.STRING.mul(V));
    }
}
