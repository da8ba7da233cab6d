package at.letto.math.einheiten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ZielEinheitTest {

    @Test
    void forcedFormatsAreReadAndWrittenBack() {
        // A leading "=" forces the complex format.
        ZielEinheit ze = new ZielEinheit("=karti");
        assertTrue(ze.forceComplexFormat);
        assertFalse(ze.forceNumberFormat);
        assertEquals("=karti", ze.toString());
        // "=" before D2 forces the number format with fixed decimal places, and toString keeps the
        // "=".
        ze = new ZielEinheit("karti,=D2");
        assertFalse(ze.forceComplexFormat);
        assertTrue(ze.forceNumberFormat);
        assertEquals(PrintPrecision.PRECISIONMODE.DEZFIX, ze.getPrintPrec().mode);
        assertTrue(new ZielEinheit(ze.toString()).forceNumberFormat);
        assertFalse(new ZielEinheit("karti,D2").forceNumberFormat);
    }

    @Test
    void anEscapedHashInASearchPatternIsAHash() {
        // "\#" in the search pattern is a literal # character.
        ZielEinheit ze = new ZielEinheit("#x\\#y");
        assertTrue(ze.testSchuelereingabeSuchmuster("x#y"));
        assertFalse(ze.testSchuelereingabeSuchmuster("xy"));
    }

}
