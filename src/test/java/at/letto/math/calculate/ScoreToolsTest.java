/*
 * Checks the path a typed answer takes. ScoreTools.parseAnswer or parseLaTeXAnswer turns the input
 * into a CalcErgebnis as the ZielEinheit and the solution's ValidationInfoDto direct. validate
 * returns null or a message, parseEingabeTex renders the input as TeX, and scoreAnswer compares
 * the parsed value with the solution. The helpers build validation flags and score each answer out
 * of 4 points with a 1% tolerance and a unit penalty of 1/4, so a right value with a wrong or
 * absent unit earns 3 points. The cases cover units, forced prefixes, number bases, time, dates,
 * angles, text, complex numbers, vectors, matrices and formulas.
 */
package at.letto.math.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.Complex;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.TexDialekt;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.texparser.TexParser;
import at.letto.tools.enums.Score;

import org.junit.jupiter.api.Test;

/** Parse, validate and score a typed answer */
class ScoreToolsTest {

    /**
     * Sets one flag per known name; unknown names are skipped because the switch has no default,
     * and with no names the DTO keeps its default flags.
     */
    private static ValidationInfoDto vi(String... flags) {
        ValidationInfoDto vi = new ValidationInfoDto();
        for (String f : flags) switch (f) {
            case "symbol" -> vi.setCalcSymbol(true);
            case "complex" -> vi.setCalcComplex(true);
            case "vector" -> vi.setCalcVector(true);
            case "matrix" -> vi.setCalcMatrix(true);
        }
        return vi;
    }

    /**
     * Takes the target unit as text.
     */
    private static CalcErgebnis parse(String input, ValidationInfoDto vi, String ze) {
        return ScoreTools.parseAnswer(input, vi, ze, false, null);
    }

    /** scores the input against the solution with 4 points, 1% tolerance and a unit penalty of 1/4 */
    private static ScoreInfoDto score(String input, CalcErgebnis solution, String ze, boolean symbolic) {
        // The answer is parsed with the solution's validation info, so the solution's type decides
        // what the input may be.
        CalcErgebnis e = ScoreTools.parseAnswer(input, solution.getValidationInfo(), new ZielEinheit(ze), false, null);
        // With 4 points and a 0.25 penalty, a unit error leaves 4 × (1 − 0.25) = 3 points.
        return ScoreTools.scoreAnswer(null, input, e, solution, new ZielEinheit(ze), 4, new CalcToleranz("1%"), null, 0.25, symbolic);
    }

    private static void assertScore(double points, Score status, ScoreInfoDto info) {
        assertEquals(status, info.getStatus());
        // Points are doubles, so they are compared with a small delta.
        assertEquals(points, info.getPunkte(), 1e-9);
    }

    @Test
    void parseAnswerReadsTheInputAsTheZielEinheitAsks() {
        // Validation info from a value with a unit accepts a prefixed unit: 2000 mV becomes 2.0 in
        // V.
        CalcErgebnis u = parse("2000 mV", new CalcDoubleEinheit("2 V").getValidationInfo(), "");
        assertInstanceOf(CalcDoubleEinheit.class, u);
        assertEquals(2.0, u.toDouble(), 1e-12);
        // The target rational reduces 6/8 to 3/4; a leading = keeps the fraction as typed.
        assertEquals("3/4", parse("6/8", vi(), "rational").toString());
        assertEquals("6/8", parse("6/8", vi(), "=rational").toString());
        // With the complex flag, 3+4j parses and prints back in the same j form.
        assertEquals("3+4j", parse("3+4j", vi("complex"), "").toString());
        // Curly braces are read as a vector and printed with square brackets.
        assertEquals("[1,2,3]", parse("{1,2,3}", vi("vector"), "").toString());
        assertEquals("[[1,2],[3,4]]", parse("[[1,2],[3,4]]", vi("matrix"), "").toString());
        // hex 1F = 16+15 = 31, and bin 1010 = 8+2 = 10.
        assertEquals(31, parse("1F", vi(), "hex").toLong());
        assertEquals(10, parse("1010", vi(), "bin").toLong());
        // 10:20:30 is read as seconds: 10·3600 + 20·60 + 30 = 37230.
        assertEquals(37230, parse("10:20:30", vi(), "time").toLong());
        // Dates are also held in seconds, so consecutive days differ by 86400.
        assertEquals(86400, parse("2024-03-02", vi(), "date").toLong() - parse("2024-03-01", vi(), "date").toLong());
        assertInstanceOf(CalcSymbol.class, parse("x^2+1", vi("symbol"), "symbolic"));
        // empty input and input that does not parse
        assertEquals("", ((CalcString) parse("   ", vi(), "")).toStringUnquoted());
        assertInstanceOf(CalcError.class, parse("x+", vi("symbol"), "symbolic"));
        // G is not a hex digit, so parsing yields CalcError.
        assertInstanceOf(CalcError.class, parse("1G", vi(), "hex"));
    }

    @Test
    void laTeXAnswerBecomesAValue() {
        String tex = "\\frac{1}{2}\\,\\mathrm{V}";
        // parseToString turns \frac and \mathrm into formula text with the unit quoted; with a
        // target unit the value is printed as 500mV.
        assertEquals("1/2 'V'", TexParser.parseToString(tex).trim());
        assertEquals("500mV", TexParser.parseToString(tex, new ZielEinheit("mV")));
        CalcErgebnis v = TexParser.parse(tex);
        assertInstanceOf(CalcDoubleEinheit.class, v);
        assertEquals("0.5V", v.toString());
        // Given the validation info of a volt value, parseLaTeXAnswer gives the same text as
        // TexParser.parse.
        assertEquals("0.5V", ScoreTools.parseLaTeXAnswer(tex, new CalcDoubleEinheit("1 V").getValidationInfo(), new ZielEinheit(), false, null).toString());
        // not a physical value: read as a formula
        assertInstanceOf(CalcSymbol.class, ScoreTools.parseLaTeXAnswer("\\frac{x^{2}}{3}"));
        // Empty TeX and an unclosed \frac both give CalcError.
        assertInstanceOf(CalcError.class, ScoreTools.parseLaTeXAnswer(""));
        assertInstanceOf(CalcError.class, TexParser.parse("\\frac{1}{"));
    }

    @Test
    void validateGivesNullOrTheMessageAndTexShowsTheInput() {
        ValidationInfoDto zahl = new CalcDouble(3.5).getValidationInfo();
        // Valid input, empty input and a tex: input with its plain part all give null, meaning no
        // message.
        assertNull(ScoreTools.validate("3.5", zahl, new ZielEinheit(), null));
        assertNull(ScoreTools.validate("", zahl, new ZielEinheit(), null));
        assertNull(ScoreTools.validate("tex:\\frac{1}{2};;1/2", zahl, new ZielEinheit(), null));
        assertEquals("Dies ist keine gültige Zahl!", ScoreTools.validate("abc", zahl, new ZielEinheit(), null));
        // A decimal comma gets its own hint instead of the general message.
        assertEquals("Keine gültige Zahl! Verwenden Sie Punkt statt Beistrich!!", ScoreTools.validate("3,5", zahl, new ZielEinheit(), null));
        // The extra true returns a message key instead of the German text.
        assertEquals("err_question_val_number", ScoreTools.validate("abc", zahl, new ZielEinheit(), null, true));
        assertEquals("Dies ist keine gültige Zahl mit Einheit", ScoreTools.validate("abc", new CalcDoubleEinheit("2 V").getValidationInfo(), (String) null, null));
        // 1G is not a hex integer, so a CalcLong solution rejects it.
        assertEquals("keine ganze Zahl!", ScoreTools.validate("1G", new CalcLong(5).getValidationInfo(), "hex", null));
        // a formula is not validated further
        assertNull(ScoreTools.validate("x+", vi("symbol"), "symbolic", null));

        assertEquals("\\frac{x^{2}}{3}", ScoreTools.parseEingabeTex("x^2/3", vi("symbol"), new ZielEinheit("symbolic"), null));
        assertEquals("2000 \\, \\mathrm{m V}", ScoreTools.parseEingabeTex("2000 mV", new CalcDoubleEinheit("2 V").getValidationInfo(), new ZielEinheit(), null));
        // The MATHQUILL dialect writes the unit with \ spacing and without \mathrm.
        assertEquals("2000 \\ m V", ScoreTools.parseEingabeTex("2000 mV", new CalcDoubleEinheit("2 V").getValidationInfo(), "", null, TexDialekt.MATHQUILL));
        assertEquals("0x1F", ScoreTools.parseEingabeTex("0x1F", vi(), "hex", null, TexDialekt.MATHJAX));
        // A formula that does not parse gives a single space instead of TeX.
        assertEquals(" ", ScoreTools.parseEingabeTex("x+", vi("symbol"), new ZielEinheit("symbolic"), null));
    }

    @Test
    void scoreAnswerChecksToleranceAndUnit() {
        CalcErgebnis u = new CalcDoubleEinheit("2 V");
        // 2000 mV equals 2 V; 2.01 V is 0.5% off, inside 1%; 2.1 V is 5% off and scores 0 as
        // NichtEntschieden.
        assertScore(4, Score.OK, score("2000 mV", u, "", false));
        assertScore(4, Score.OK, score("2.01 V", u, "", false));
        assertScore(0, Score.NichtEntschieden, score("2.1 V", u, "", false));
        // A right value with a wrong unit or none gives 4 − 1 = 3 points with EINHEITENFEHLER.
        assertScore(3, Score.EINHEITENFEHLER, score("2 A", u, "", false));
        assertScore(3, Score.EINHEITENFEHLER, score("2", u, "", false));
        // "=mV": the unit with its prefix is forced
        assertScore(4, Score.OK, score("2000 mV", u, "=mV", false));
        // With the prefix forced, 2 V is rejected even though its value matches.
        assertScore(0, Score.NichtEntschieden, score("2 V", u, "=mV", false));
        // no input
        assertScore(0, Score.NichtEntschieden, score("", u, "", false));
    }

    /** a bare number with a forced unit is read in that unit and loses the unit penalty */
    @Test
    void forcedUnitReadsABareNumberInThatUnit() {
        CalcErgebnis u = new CalcDoubleEinheit("2 V");
        // The bare number 2000 earns 3 points with a unit error under both = and ?; under ?, an
        // answer in V still earns full points.
        assertScore(3, Score.EINHEITENFEHLER, score("2000", u, "=mV", false));
        assertScore(3, Score.EINHEITENFEHLER, score("2000", u, "?mV", false));
        assertScore(4, Score.OK, score("2 V", u, "?mV", false));
    }

    @Test
    void scoreAnswerInTheSpecialModes() {
        // 31 is 1F in hex and 11111 in binary; 1E is 30 and scores 0.
        assertScore(4, Score.OK, score("1F", new CalcLong(31), "hex", false));
        assertScore(0, Score.NichtEntschieden, score("1E", new CalcLong(31), "hex", false));
        assertScore(4, Score.OK, score("11111", new CalcLong(31), "bin", false));
        // IP addresses compare as text, so any differing part scores 0.
        assertScore(4, Score.OK, score("192.168.1.1", new CalcString("192.168.1.1"), "ip", false));
        assertScore(0, Score.NichtEntschieden, score("10.168.1.1", new CalcString("192.168.1.1"), "ip", false));
        // 12°30' is 12.5°; 12°40' is about 12.667°, more than 1% above 12.5.
        assertScore(4, Score.OK, score("12°30'", new CalcDoubleEinheit("12.5°"), "deg", false));
        assertScore(0, Score.NichtEntschieden, score("12°40'", new CalcDoubleEinheit("12.5°"), "deg", false));
        // The date solution comes from the same parser, so both sides hold seconds in the same
        // way.
        CalcErgebnis tag = ScoreTools.parseAnswer("2024-03-01", vi(), "date", false, null);
        assertScore(4, Score.OK, score("2024-03-01", tag, "date", false));
        assertScore(0, Score.NichtEntschieden, score("2024-03-02", tag, "date", false));
        // Under string, Hallo matches hallo regardless of case; under =string the case must match.
        assertScore(4, Score.OK, score("Hallo", new CalcString("hallo"), "string", false));
        assertScore(0, Score.NichtEntschieden, score("Hallo", new CalcString("hallo"), "=string", false));
        // "=" in front of the precision forces how the number is written, the complex mode the form of a complex number
        assertScore(4, Score.OK, score("3.50", new CalcDouble(3.5), "=D2", false));
        assertScore(0, Score.NichtEntschieden, score("3.5", new CalcDouble(3.5), "=D2", false));
        CalcComplex z = new CalcComplex(new Complex(3, 4, ZielEinheit.COMPLEXMODE.karti));
        // Without a complex mode j is accepted; karti demands the i form.
        assertScore(4, Score.OK, score("3+4j", z, "", false));
        assertScore(4, Score.OK, score("3+4i", z, "karti", false));
        assertScore(0, Score.NichtEntschieden, score("3+4j", z, "karti", false));
        CalcVector v = new CalcVector(new CalcLong(1), new CalcLong(2), new CalcLong(3));
        // By default vector order matters; list accepts any order but not an extra element; set
        // also ignores the repeated 1.
        assertScore(4, Score.OK, score("[1,2,3]", v, "", false));
        assertScore(0, Score.NichtEntschieden, score("[3,2,1]", v, "", false));
        assertScore(4, Score.OK, score("[3,2,1]", v, "list", false));
        assertScore(0, Score.NichtEntschieden, score("[3,2,1,1]", v, "list", false));
        assertScore(4, Score.OK, score("[3,2,1,1]", v, "set", false));
        // One element with a wrong unit makes the whole vector a unit error.
        assertScore(3, Score.EINHEITENFEHLER, score("[1 A,2 V]", new CalcVector(new CalcDoubleEinheit("1 V"), new CalcDoubleEinheit("2 V")), "", false));
        // A unit after the brackets applies to every element.
        assertScore(4, Score.OK, score("[1,2,3] m", CalcErgebnis.parse("[1 m,2 m,3 m]"), "", false));
    }

    /** the symbolic mode of the caller reaches the comparison */
    @Test
    void scoreAnswerUsesTheSymbolicModeOfTheCaller() {
        CalcErgebnis loesung = Calculate.calculate("sqrt(8)*x", new VarHash(), new CalcParams(ZielEinheit.OPTMODE.NONE));
        ScoreInfoDto numerisch = score("2*sqrt(2)*x", loesung, "symbolic", false);
        assertScore(4, Score.OK, numerisch);
        // With symbolic false, the student's 2*sqrt(2) is evaluated to the number 2·1.41421356...
        // = 2.828427125.
        assertEquals("2.828427125*x", numerisch.getSchuelerErgebnis().toString());
        ScoreInfoDto symbolisch = score("2*sqrt(2)*x", loesung, "symbolic", true);
        assertScore(4, Score.OK, symbolisch);
        // With symbolic true, the formula stays as typed and still matches.
        assertEquals("2*sqrt(2)*x", symbolisch.getSchuelerErgebnis().toString());
    }

    /** a matrix is compared as the vector of its rows, so set and list modes apply to the rows; nested vectors are compared element by element */
    @Test
    void matrixRowsAndNestedVectors() {
        CalcErgebnis m = CalcErgebnis.parse("matrix([1,2],[3,4])");
        // Row order matters by default, and set ignores it.
        assertScore(4, Score.OK, score("[[1,2],[3,4]]", m, "", false));
        assertScore(0, Score.NichtEntschieden, score("[[1,2],[3,5]]", m, "", false));
        assertScore(0, Score.NichtEntschieden, score("[[3,4],[1,2]]", m, "", false));
        assertScore(4, Score.OK, score("[[3,4],[1,2]]", m, "set", false));
        // A single wrong unit inside the matrix gives the unit error.
        assertScore(3, Score.EINHEITENFEHLER, score("[[1 V,2 V],[3 V,4 A]]", CalcErgebnis.parse("matrix([1V,2V],[3V,4V])"), "", false));
        CalcVector w = new CalcVector(new CalcVector(new CalcLong(1), new CalcLong(2)), new CalcVector(new CalcLong(3)));
        CalcVector e = new CalcVector(new CalcVector(new CalcLong(1), new CalcLong(2)), new CalcVector(new CalcLong(4)));
        // The value is built here rather than parsed; the inner [4] differs from [3], so the
        // answer scores 0.
        assertScore(0, Score.NichtEntschieden, ScoreTools.scoreAnswer(null, "[[1,2],[4]]", e, w, new ZielEinheit(), 4, new CalcToleranz("1%"), null, 0.25, false));
    }
}
