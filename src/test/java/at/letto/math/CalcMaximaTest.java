/*
 * Tests CalcMaxima and MaximaTools with a real Maxima process and with the internal parser.
 * Covered are statements in a session, reading results as numbers, text or variables, recovery
 * after errors and time-outs, and the fallback to the internal parser. The text helpers that split
 * commands, rewrite powers, replace units and strings, find used variables and render TeX are
 * tested too. Sessions are closed in finally blocks.
 */
package at.letto.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.ServerConfiguration;
import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.Plugin;
import at.letto.globalinterfaces.Question;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.params.CalcParams;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CalcMaximaTest {

    /** Maxima as the library finds it: the setting maximaPath, else Debian's maxima */
    public static String maxima() {
        // The setting maximaPath wins; null or blank falls back to /usr/bin/maxima, so the session
        // tests expect a Maxima at one of these places.
        String path = ServerConfiguration.service.Get("maximaPath");
        return path == null || path.isBlank() ? "/usr/bin/maxima" : path;
    }

    /** question info of a calling server: macros and definitions loaded when Maxima starts */
    static final CalcParamsQuestionInfo Q = new CalcParamsQuestionInfo() {
        @Override public long getId() { return 10; }
        // A macro with a comment defining g, and two definitions on separate lines, the first with
        // no terminator; the session test later checks g(3) = 6, f(3) = 9 and c0 = 7.
        @Override public String getMoodlemac() { return "/* Makro */ g(x):=2*x$"; }
        @Override public String getMaximaDefs() { return "f(x):=x^2\nc0:7;"; }
    };

    @AfterEach
    void resetPath() {
        // Clears the static path a test may have set, so it does not carry over to the next test.
        CalcMaxima.setMaximaPath("");
    }

    @Test
    void maximaSession() throws Exception {
        CalcMaxima m = new CalcMaxima(maxima(), PARSER.MAXIMA, true, Q);
        try {
            assertEquals(PARSER.MAXIMA, m.getUseParser());
            MaximaLine a = m.execute("a:3;");
            assertEquals(3, a.getLong());
            assertEquals("x^2+2*x+1", m.execute("expand((x+1)^2);").getOut());
            assertEquals(7.5, m.execute("b:a*2.5;").getDouble());
            assertThrows(NumberFormatException.class, () -> m.execute("x^2;").getDouble());
            // the definitions of the question were loaded at the start
            assertEquals("[9,6,7]", m.execute("[f(a),g(a),c0];").getCalcErgebnis().toString());
            assertTrue(m.getVar("a") instanceof CalcLong);
            assertEquals("7.5", m.getVar("b").toString());
            assertFalse(m.hasErrors());

            // A syntax error is recorded in its line and counted, but the session keeps running:
            // the next statement still gives 3+1 = 4, and errorCount is 1.
            MaximaLine err = m.execute("1+;");
            assertTrue(err.isError());
            assertTrue(err.getError().contains("incorrect syntax"), err.getError());
            MaximaLine next = m.execute("a+1;");
            assertFalse(next.isError());
            assertEquals(4, next.getLong());
            assertTrue(m.hasErrors());
            assertEquals(1, m.errorCount());

            m.execute("kill(a);");
            assertNull(m.getVar("a"));
            assertEquals("a", m.execute("a;").getOut());

            // the Maxima mirrors of the parser functions count from 0 as the parser does
            m.defineParserFunctions();
            // vset(v,1,5) replaces the element at index 1, the second one, 20, giving [10,5,30];
            // vget(v,1) then reads 20.
            m.execute("v:[10,20,30];");
            assertEquals("[10,5,30]", m.execute("vset(v,1,5);").getOut());
            assertEquals(20, m.execute("vget(v,1);").getLong());

            String html = m.getAllLinesHTML();
            assertTrue(html.contains("<span style=\"color:blue;\">expand((x+1)^2);</span><br><span style=\"color:orange;\">"), html);
            assertTrue(html.contains("<pre style=\"color:magenta;\">incorrect syntax"), html);
        } finally {
            m.close();
        }
    }

    @Test
    void longCallIsBrokenOffAndTheSessionGoesOn() throws Exception {
        CalcMaxima m = new CalcMaxima(maxima(), PARSER.MAXIMA, true, null);
        try {
            m.execute("a:3;");
            // The endless loop is broken off and returned as an error line; a:3 survives, so a*2
            // still gives 6.
            MaximaLine loop = m.execute("for i:1 while true do i:i+1;");
            assertTrue(loop.isError());
            MaximaLine next = m.execute("a*2;");
            assertFalse(next.isError());
            assertEquals(6, next.getLong());
        } finally {
            m.close();
        }
    }

    @Test
    void syntaxErrorInTheDefinitionsEndsTheCallAtOnce() throws Exception {
        CalcParamsQuestionInfo q = new CalcParamsQuestionInfo() {
            @Override public long getId() { return 11; }
            @Override public String getMoodlemac() { return ""; }
            // The second definition is a syntax error; the constructor must report it at once
            // instead of waiting for the call time-out, and k:5 from the first line stays defined,
            // so k*2 = 10.
            @Override public String getMaximaDefs() { return "k:5\nm:3*/2\nn:7"; }
        };
        long start = System.currentTimeMillis();
        CalcMaxima m = new CalcMaxima(maxima(), PARSER.MAXIMA, true, q);
        try {
            assertTrue(System.currentTimeMillis() - start < 5000, "no call time-out");
            assertTrue(m.getLast().isError());
            assertTrue(m.getLast().getError().contains("incorrect syntax"), m.getLast().getError());
            MaximaLine next = m.execute("k*2;");
            assertFalse(next.isError());
            assertEquals(10, next.getLong());
        } finally {
            m.close();
        }
    }

    @Test
    void internalParserSession(@TempDir Path noProgram) throws Exception {
        // no Maxima path: the internal parser
        String setting = System.setProperty("maximaPath", "");
        // Both the system property and the static path are cleared so no Maxima is found; the
        // previous property value is restored in finally.
        try {
            CalcMaxima.setMaximaPath("");
            assertEquals(PARSER.INTERN, new CalcMaxima(PARSER.MAXIMA, true, null).getUseParser());
        } finally {
            if (setting == null) System.clearProperty("maximaPath");
            else System.setProperty("maximaPath", setting);
        }
        // Maxima cannot start: the internal parser, with a line that says so
        CalcMaxima failed = new CalcMaxima(noProgram.toString(), PARSER.MAXIMA, true, null);
        // A directory cannot be started as the Maxima program; the fallback shows up in the
        // session log, not as an exception.
        assertEquals(PARSER.INTERN, failed.getUseParser());
        assertTrue(failed.getAllLinesHTML().contains("Maxima kann nicht geladen werden"));

        CalcMaxima m = new CalcMaxima(PARSER.INTERN, true, null);
        m.defineParserFunctions();
        // Several statements separated by ; run in one call, and b becomes 3*2 = 6; below,
        // vget(v,a-2) reads index 1, which is 20.
        m.execute("a:3;b:a*2");
        m.execute("v:[10,20,30]");
        assertEquals("[10,5,30]", m.execute("vset(v,1,5)").getOut());
        assertEquals(20, m.execute("vget(v,a-2)").getLong());
        assertEquals(6, m.execute("b").getLong());
        assertEquals(1, m.execute("wenn(a>2,1,0)").getLong());
        assertFalse(m.hasErrors(), m.getErrorsHTML());
        assertTrue(m.getVar("v") instanceof CalcVector);

        m.execute("kill(a)");
        assertNull(m.getVar("a"));
        // With a killed, a+1 stays symbolic, while b keeps its value 6.
        assertEquals("a+1", m.execute("a+1").getOut());
        assertEquals(6, m.getVar("b").toLong());
        assertTrue(m.execute("1+").isError());
        assertEquals(1, m.errorCount());
        m.close();
    }

    @Test
    void unitsAndStringsBecomeVariables() {
        VarHash vars = new VarHash();
        String text = MaximaTools.maximaReplaceEinheitenUndKonstante("a:5 V+3 'mA'\n// 2 V\ns:\"h\u00e4llo\"$t:\"hi\"\nc:(x+1) m", vars);
        assertEquals("a:MaxC0+MaxC1\n// 2 V\ns:MaxC2$t:\"hi\"\nc:(x+1)*MaxC3", text);
        assertEquals("MaxC0:5V;MaxC1:3mA;MaxC2:\"h\u00e4llo\";MaxC3:1m;", vars.buildString());

        VarHash removed = new VarHash();
        // Only the values in base units remain, so 3 mA gives 0.003 and 2.5e-3 kV gives 2.5; the
        // removed quantities go into the hash, numbered in a different order from the text.
        assertEquals("a:5+0.003;U:2.5\nz:3232235521", MaximaTools.maximaRemoveUnits("a:5 V+3 'mA';U:2.5e-3 kV\nz:192.168.0.1", removed));
        assertEquals("MaxC0:5V;MaxC1:0.0025kV;MaxC2:3mA;", removed.buildString());
    }

    @Test
    void assignmentsOfMaximaStringAreReadAsTestVectors() {
        // Top-level assignments become constants: x is a three-element vector and f is kept, but y
        // lies after // and g(t):= defines a function, so neither is read.
        HashMap<String, CalcErgebnis> c = CalcMaxima.readSystemConstantsFromMaximaString(
                "f:a*x^2$ x:[1,2,3]; // y:[5]\ng(t):=t^2", new VarHash(), CalcParams.newCpNumeric());
        assertTrue(c.get("x") instanceof CalcVector);
        assertEquals(3, ((CalcVector) c.get("x")).getDimension());
        assertTrue(c.containsKey("f"));
        assertFalse(c.containsKey("y"));
        assertFalse(c.containsKey("g"));
    }

    @Test
    void statementsPowersAndUsedVariables() {
        assertEquals("a+pow(b,2)*c", CalcMaxima.replacePow("a+b^2*c"));
        // ^ binds tighter than *, a bracketed exponent stays bracketed, and 2^x^2 is read as
        // (2^x)^2.
        assertEquals("pow(sin(x),(n+1))-pow(pow(2,x),2)", CalcMaxima.replacePow("sin(x)^(n+1)-2^x^2"));
        // Statements are split at ;, $ and line ends, but not inside strings; comments are
        // dropped, and a line ending in a backslash continues on the next line.
        assertEquals(List.of("a:3", "b:\"x;y\"", "c:4", "d:5", "e:6+1"),
                CalcMaxima.splitCommand("a:3;b:\"x;y\"$ c:4 // Kommentar\nd:5 /* Block */\ne:6\\\n+1"));

        HashSet<String> used = new HashSet<>();
        // The names in the comment (d, e), in the faulty statement g:1+, the function sin and the
        // unit V are left out of the used variables.
        new CalcMaxima(PARSER.INTERN, true, null).calculateUsedVars("a:b+c;// d+e\nf:sin(x)$ g:1+;h:2 V*k", used);
        assertEquals("[a, b, c, f, h, k, x]", new TreeSet<>(used).toString());
    }

    @Test
    void listingAsTexWithThePluginCode() {
        Question q = new Question();
        q.plugins.put("g1", new Plugin("g1", false));
        CalcMaxima m = new CalcMaxima(PARSER.INTERN, false, q);
        // Each line shows its input in blue and its value in red; the plugin macro also shows the
        // plugin's Maxima code p:4$ with $ escaped for TeX, and the unit prints as \mathrm{V}.
        String tex = m.maximaToTex("a:3\n[PIM g1 \"4\"/]\nb:a*2 V", new VarHash(), q);
        assertEquals("\\color{blue} a:3\\hspace{5mm}\\color{red}$3$\n\n"
                + "\\color{blue} [PIM g1 \"4\"/]\\hspace{5mm}\\color{blue} p:4\\$\\hspace{5mm}\\color{red}$4$\n\n\n\n"
                + "\\color{blue} b:a*2 V\\hspace{5mm}\\color{red}$6 \\, \\mathrm{V}$\n\n", tex);
        assertEquals("a:3;b:6V;p:4;", m.getVars().buildString());
    }
}
