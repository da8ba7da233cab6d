/*
 * Checks how CalcErgebnisParser sorts answer strings into kinds of parse result and value types.
 * Each case goes through parse, which asserts that the string parses and has the expected result
 * and value class. The case then checks the parsed value itself.
 */
package at.letto.math.calculate.score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.score.parseResult.CalcErgebnisParseResult;
import at.letto.math.calculate.score.parseResult.ComplexParseResult;
import at.letto.math.calculate.score.parseResult.DoubleParseResult;
import at.letto.math.calculate.score.parseResult.ListParseResult;
import at.letto.math.calculate.score.parseResult.NumericalParseResult;

import org.junit.jupiter.api.Test;

class CalcErgebnisParserTest {

    /**
     * Every assertion passes the input string as its message, so a failure names the input that
     * caused it; the result is returned for checks on the value.
     */
    private static CalcErgebnisParseResult parse(String s, Class<?> resultClass, Class<?> valueClass) {
        CalcErgebnisParseResult r = CalcErgebnisParser.parseCalcErgebnis(s);
        assertTrue(r.isParseable(), s);
        assertInstanceOf(resultClass, r, s);
        assertInstanceOf(valueClass, r.getE(), s);
        return r;
    }

    @Test
    void inputSyntaxIsClassified() {
        assertEquals(12, parse("12", NumericalParseResult.class, CalcLong.class).getE().toLong());
        // Hexadecimal 1F is 16+15 = 31.
        assertEquals(31, parse("0x1F", NumericalParseResult.class, CalcLong.class).getE().toLong());
        // A dotted quad is read as one long: 192·2^24 + 168·2^16 + 1·2^8 + 1 = 3232235777.
        assertEquals(3232235777L, parse("192.168.1.1", NumericalParseResult.class, CalcLong.class).getE().toLong());
        assertEquals("3/4", parse("3/4", NumericalParseResult.class, CalcRational.class).getE().toString());
        // a signed fraction is read as a double; the notation is kept for the forced number formats
        assertEquals(-0.75, parse("-3/4", DoubleParseResult.class, CalcDouble.class).getE().toDouble());
        // getS keeps the text as written, including the trailing zero that the double value loses.
        assertEquals("3.50", ((DoubleParseResult) parse("3.50", DoubleParseResult.class, CalcDouble.class)).getS());
        // The space between number and unit is not kept in the printed value.
        assertEquals("2V", parse("2 V", DoubleParseResult.class, CalcDoubleEinheit.class).getE().toString());
        assertEquals("3+4i", parse("3+4i", ComplexParseResult.class, CalcComplex.class).getE().toString());
        assertEquals("5arg30°", parse("5 arg 30°", ComplexParseResult.class, CalcComplex.class).getE().toString());
        assertTrue(parse("true", NumericalParseResult.class, CalcBoolean.class).getE().toBoolean());
        assertEquals("[[1,2],[3,4]]", parse("[[1,2],[3,4]]", ListParseResult.class, CalcVector.class).getE().toString());
        // Rows written without the outer brackets give the same nested vector.
        assertEquals("[[1,2],[3,4]]", parse("[1,2],[3,4]", ListParseResult.class, CalcVector.class).getE().toString());
        // A quoted string becomes a CalcString; toStringUnquoted drops the quotes.
        assertEquals("txt", parse("\"txt\"", NumericalParseResult.class, CalcString.class).getE().toStringUnquoted());
    }
}
