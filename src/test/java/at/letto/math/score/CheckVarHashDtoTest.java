/*
 * Tests CheckVarHashDto.check, which takes four VarHash tables, sends them through DTO and JSON
 * and back, and writes its findings to the info and error lists of a ScoreHost.Logger.
 */
package at.letto.math.score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcLong;
import at.letto.math.score.ScoreHost.Logger;

import org.junit.jupiter.api.Test;

import java.util.List;

class CheckVarHashDtoTest {

    /** every table survives the DTO and JSON round trip, also with calculated values; an empty constants table is reported */
    @Test
    void checkVarHashDtoReportsTheRoundTrip() {
        Logger log = new Logger();
        CheckVarHashDto.check(log, new VarHash("a:3;b:2.5V;c:[1,2];"), new VarHash("x:a+1;"), new VarHash("m:4mA;"), new VarHash("k:3+4j;"));
        assertEquals(11, log.info.size());
        // The first info line lists one JSON size per table, four in all.
        assertTrue(log.info.get(0).matches("sizeJson   :\\d+,\\d+,\\d+,\\d+"), log.info.get(0));
        assertEquals(List.of(), log.error);

        VarHash werte = new VarHash();
        werte.put("a", new CalcLong(3));
        werte.put("U", new CalcDoubleEinheit(12, "V"));
        log = new Logger();
        CheckVarHashDto.check(log, werte, werte, werte, new VarHash());
        assertEquals(11, log.info.size());
        // The empty fourth table gives this single error about cvars, while info still has 11
        // lines.
        assertEquals(List.of("cvars können nicht als VarHashDto geparst werden!"), log.error);
    }
}
