/*
 * Checks that a VarHash survives the path toVarHashDto, JSON text, VarHashDto and back into a new
 * VarHash. The copy must keep insertion order, formula strings, values with units and target
 * units.
 */
package at.letto.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.dto.VarHashDto;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.JSON;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VarHashTest {

    @Test
    void varHashDtoJsonRoundTripKeepsOrderAndStrings() {
        VarHash vars = new VarHash();
        vars.put("z", "x+1");
        vars.put("a", "3");
        VarHash back = new VarHash(JSON.jsonToObj(JSON.objToJson(vars.toVarHashDto()), VarHashDto.class));
        // z was put before a, so the key order must follow insertion; an alphabetically sorted map
        // would return a first.
        assertEquals(List.of("z", "a"), new ArrayList<>(back.keySet()));
        assertEquals("x+1", back.getString("z"));
        assertEquals("3", back.getString("a"));
    }

    @Test
    void varHashJsonRoundTripWithValueAndZielEinheit() {
        VarHash vars = new VarHash();
        vars.put("U", new CalcDoubleEinheit(5000, "V"), new ZielEinheit("=kV"));
        VarHash back = new VarHash(JSON.jsonToObj(JSON.objToJson(vars.toVarHashDto()), VarHashDto.class));
        // The value comes back as the SI number 5000 and is not converted to kV.
        assertEquals(5000, back.getErgebnis("U").toDouble(), 1e-9);
        // The target unit keeps its text, including the leading "=".
        assertEquals("=kV", back.getZielEinheit("U").toString());
        // The string form of a stored value carries its unit.
        assertTrue(back.getString("U").contains("V"));
    }
}
