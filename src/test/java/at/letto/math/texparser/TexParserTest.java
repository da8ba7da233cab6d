/*
 * Exercises the conversion of LaTeX formulas, parsed by jlatexmath's TeXFormula, into an EAtom
 * tree, the parser string it prints, and CalcErgebnis values. toEatom starts from a whole formula.
 * parse is given an atom that ObjectFieldParser reads from the formula root by reflection, and the
 * same helper reads the over, under and arrow flags off the resulting wrappers.
 * TexFormulaToCalcErgebnis builds symbolic or numeric results directly.
 */
package at.letto.math.texparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.symbolic.SymbolBruch;
import at.letto.math.texparser.eatoms.EAtomRow;
import at.letto.math.texparser.eatoms.EAtomUnderOver;
import at.letto.math.texparser.eatoms.EAtomUnderOverArrow;

import org.junit.jupiter.api.Test;
import org.scilab.forge.jlatexmath.TeXFormula;

class TexParserTest {

    @Test
    void texBecomesEAtomTreeAndValue() {
        EAtom e = TexFormularToEAtom.toEatom(new TeXFormula("\\frac{a+1}{2}\\cdot\\sqrt{x}-\\sin\\left(\\alpha\\right)^{2}"));
        assertInstanceOf(EAtomRow.class, e);
        // The numerator gets brackets as (a+1)/2 and the exponent of sin as ^(2). The expected
        // string starts with a blank, so the comparison must keep it.
        assertEquals(" (a+1)/2*sqrt(x)-sin(alpha)^(2)", e.toParserString());
        // a unit after a blank becomes a braced group, and TexParser.parse reads it as a unit
        assertEquals("3.5{kg}", TexParser.parseToString("3.5\\ kg"));
        CalcErgebnis v = TexParser.parse("3.5\\ kg");
        assertInstanceOf(CalcDoubleEinheit.class, v);
        // The braced {kg} has become a unit, so the value prints as number and unit with no blank.
        assertEquals("3.5kg", v.toString());
    }

    /** the wrappers read the fields that jlatexmath's UnderOverAtom and UnderOverArrowAtom declare */
    @Test
    void underOverAndArrowReadTheirAtomsFields() {
        // \overset wraps an UnderOverAtom in a TypedAtom
        TeXFormula set = new TeXFormula("\\overset{a}{b}");
        // Reading the field "atom" skips the wrapper, so parse sees the UnderOverAtom itself.
        EAtom over = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(set.root, "atom"));
        assertInstanceOf(EAtomUnderOver.class, over);
        // Only the base b is printed, and the script a is held in the field "over".
        assertEquals("b", over.toParserString());
        assertEquals("a", ((EAtom) ObjectFieldParser.getField(over, "over")).toParserString());
        TeXFormula underset = new TeXFormula("\\underset{c}{d}");
        EAtom under = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(underset.root, "atom"));
        assertEquals("c", ((EAtom) ObjectFieldParser.getField(under, "under")).toParserString());

        EAtom arrow = TexFormularToEAtom.toEatom(new TeXFormula("\\overleftarrow{v}"));
        assertInstanceOf(EAtomUnderOverArrow.class, arrow);
        assertEquals("v", arrow.toParserString());
        assertTrue(ObjectFieldParser.getBooleanField(arrow, "over"));
        assertTrue(ObjectFieldParser.getBooleanField(arrow, "left"));
        assertFalse(ObjectFieldParser.getBooleanField(arrow, "dble"));
        arrow = TexFormularToEAtom.toEatom(new TeXFormula("\\underleftrightarrow{w}"));
        assertFalse(ObjectFieldParser.getBooleanField(arrow, "over"));
        assertTrue(ObjectFieldParser.getBooleanField(arrow, "dble"));
    }

    @Test
    void toCalcErgebnisWritesSymbolsAsOperators() {
        CalcErgebnis b = TexFormulaToCalcErgebnis.toCalcErgebnis(new TeXFormula("\\frac{x+1}{2}"));
        // A fraction stays symbolic as a SymbolBruch rather than being evaluated.
        assertInstanceOf(SymbolBruch.class, b);
        assertEquals("(x+1)/2", b.toString());
        assertEquals("a*b-2", TexFormulaToCalcErgebnis.toCalcErgebnis(new TeXFormula("a\\cdot b-2")).toString());
        // a power or a fraction beside other characters stays in the row
        assertEquals("a^2+1", TexFormulaToCalcErgebnis.toCalcErgebnis(new TeXFormula("a^2+1")).toString());
        // The fraction term is printed first, so 1+x/2 comes out as 1/2*x+1.
        assertEquals("1/2*x+1", TexFormulaToCalcErgebnis.toCalcErgebnis(new TeXFormula("1+\\frac{x}{2}")).toString());
        CalcErgebnis d = TexFormulaToCalcErgebnis.toCalcErgebnis(new TeXFormula("12.5"));
        // A plain number becomes a CalcDouble holding exactly 12.5.
        assertInstanceOf(CalcDouble.class, d);
        assertEquals(12.5, d.toDouble());
    }
}
