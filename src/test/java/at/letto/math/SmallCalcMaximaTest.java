package at.letto.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.params.CalcParams;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SmallCalcMaximaTest {

    @Test
    void assignmentsOfMaximaStringAreReadAsTestVectors() {
        HashMap<String, CalcErgebnis> c = CalcMaxima.readSystemConstantsFromMaximaString(
                "f:a*x^2$ x:[1,2,3]; // y:[5]\ng(t):=t^2", new VarHash(), CalcParams.newCpNumeric());
        assertTrue(c.get("x") instanceof CalcVector);
        assertEquals(3, ((CalcVector) c.get("x")).getDimension());
        assertTrue(c.containsKey("f"));
        assertFalse(c.containsKey("y"));
        assertFalse(c.containsKey("g"));
    }

    @Test
    void messageLineIsAnInfoLine() {
        CalcMaxima m = new CalcMaxima(PARSER.INTERN, false, null);
        m.addMaximaMsgLine("Hinweis");
        assertEquals("Hinweis", m.getLast().getInfo());
        assertFalse(m.hasErrors());
        assertTrue(m.getAllLinesHTML().contains("Hinweis"));
    }

    @Test
    void unitDefinitionsAreAppliedAndReported() {
        VarHash vars = new VarHash();
        vars.put("I1", new CalcDouble(0.002));
        vars.put("U", new CalcDouble(3));
        StringBuilder html = new StringBuilder();
        new UnitDefinitions("//unit(I*)=mA").replaceUnit(vars, CalcParams.newCpNumeric(), html);
        assertEquals("I1 : mA<br>U : 1<br>", html.toString());
        assertEquals("mA", vars.getErgebnis("I1").originalEinheit().toString());
    }
}
