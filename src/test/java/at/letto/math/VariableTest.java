/*
 * Variable parses a table of "name;unit;flag;range" lines into a default unit and value range for
 * each variable name. Names without a line fall back to the unit of the formula symbol, or to the
 * default line for the range. getMaxVars scans question text for "name = number" assignments and
 * adds each new name to a VarHash.
 */
package at.letto.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class VariableTest {

    @Test
    void unitSupplementsOfTheVariables() {
        // Four lines: U, I, a malformed "kaputt;x" with too few fields, and a default line whose
        // unit is empty.
        Variable v = new Variable("U;V;1;[1,2,3]\nI;mA;0;[10..20]\nkaputt;x\ndefault;;0;[1..9]\n");
        assertEquals("V", v.getDefaultEH("U1"));
        assertEquals("mA", v.getDefaultEH("I_L"));
        // no line for R or f: the unit of the formula symbol
        assertEquals("Ohm", v.getDefaultEH("R2"));
        assertEquals("Hz", v.getDefaultEH("f"));
        // xyz has no line and no known formula symbol, so its unit is the empty string.
        assertEquals("", v.getDefaultEH("xyz"));
        assertEquals("[1,2,3]", v.getDefaultDS("U1"));
        // R has no line of its own, so it gets the range of the default line, which is also what
        // the no-argument getter returns.
        assertEquals("[1..9]", v.getDefaultDS("R"));
        assertEquals("[1..9]", v.getDefaultDS());
        // toString drops the malformed line and writes the others back in input order.
        assertEquals("U;V;1;[1,2,3]\nI;mA;0;[10..20]\ndefault;;0;[1..9]\n", v.toString());
        // A leading "KeineEinheiten" line switches units off for the whole table.
        assertFalse(new Variable("KeineEinheiten\nU;V;1;x").isUseEinheiten());
    }

    @Test
    void maxVarsFromTheQuestionText() {
        VarHash vars = new VarHash();
        vars.put("C", "1");
        // The text mixes a decimal comma, a hex number, a percent, an exponent, a name that is
        // already set (C) and a second R1.
        Variable.getMaxVars("Gegeben: R1 = 2,2 kOhm, f=0x1F, p=5%, C=4.7e-6; R1=3", vars);
        // C keeps its first place, and new names follow in order of first appearance; the second
        // R1 adds no key.
        assertEquals(List.of("C", "R1", "f", "p"), new ArrayList<>(vars.keySet()));
        // R1 is 2.2: the comma is read as a decimal point, the kOhm after it does not scale the
        // number, and the later R1=3 does not replace it.
        assertEquals(2.2, vars.getErgebnis("R1").toDouble(), 1e-12);
        assertEquals(31, vars.getErgebnis("f").toDouble(), 1e-12);
        // 5% is stored as 0.05.
        assertEquals(0.05, vars.getErgebnis("p").toDouble(), 1e-12);
        // C was already in the VarHash, so C=4.7e-6 from the text does not replace its 1.
        assertEquals(1, vars.getErgebnis("C").toDouble(), 1e-12);
    }

    @Test
    void maxVarsWithUnitInBraces() {
        VarHash vars = new VarHash();
        // A value in braces carries its unit after the comma: 12 V stays as 12V, and 0,5 mA
        // becomes 0.5e-3 = 5e-4 A.
        Variable.getMaxVars("U = {12, V} und I={0,5, mA}", vars);
        assertEquals("12V", vars.getErgebnis("U").toString());
        assertEquals(5e-4, vars.getErgebnis("I").toDouble(), 1e-15);
    }
}
