package at.letto.math.einheiten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.ScoreTools;
import at.letto.tools.enums.Score;

import org.junit.jupiter.api.Test;

class SmallZielEinheitTest {

    @Test
    void forcedFormatsAreReadAndWrittenBack() {
        ZielEinheit ze = new ZielEinheit("=karti");
        assertTrue(ze.forceComplexFormat);
        assertFalse(ze.forceNumberFormat);
        assertEquals("=karti", ze.toString());
        ze = new ZielEinheit("karti,=D2");
        assertFalse(ze.forceComplexFormat);
        assertTrue(ze.forceNumberFormat);
        assertEquals(PrintPrecision.PRECISIONMODE.DEZFIX, ze.getPrintPrec().mode);
        assertTrue(new ZielEinheit(ze.toString()).forceNumberFormat);
        assertFalse(new ZielEinheit("karti,D2").forceNumberFormat);
    }

    @Test
    void modesWithParameterAndVectorMode() {
        ZielEinheit ze = new ZielEinheit("date;dd.MM.yyyy");
        assertEquals(ZielEinheit.MODE.DATE, ze.getMode());
        assertEquals("dd.MM.yyyy", ze.modeParam);
        assertEquals("date;dd.MM.yyyy", ze.toString());
        assertEquals(ZielEinheit.MODE.DEG, new ZielEinheit("deg").getMode());
        assertEquals(ZielEinheit.VECTORMODE.SET, new ZielEinheit("set").getVectormode());
        assertEquals(ZielEinheit.VECTORMODE.MULTISET, new ZielEinheit("list").getVectormode());
        assertEquals(ZielEinheit.VECTORMODE.VECTOR, new ZielEinheit("").getVectormode());
        assertTrue(new ZielEinheit("symbolfull").getMode().symbolic());
    }

    @Test
    void stringModeComparesCaseOnlyWithForce() {
        CalcString loesung = new CalcString("Wien");
        assertEquals(Score.OK, ScoreTools.scoreAnswer(null, "wien", new CalcString("wien"), loesung, new ZielEinheit("string"), 1, null, null, 0, false).getStatus());
        assertEquals(Score.NichtEntschieden, ScoreTools.scoreAnswer(null, "wien", new CalcString("wien"), loesung, new ZielEinheit("=string"), 1, null, null, 0, false).getStatus());
    }
}
