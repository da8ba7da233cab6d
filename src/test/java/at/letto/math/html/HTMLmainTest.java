/*
 * Tests HTMLmain, the parsed question text, by rendering one text in the HTML, PLAINTEXT, XML,
 * GUI, XHTML, TEXD and FORMEL modes. Variable values come either from a Question's vars for a
 * given dataset number or from a VarHash passed in. A list of LettoFile objects resolves IMG and
 * LINK placeholders by index, and the question's sub-questions resolve their placeholders through
 * toXHTML, toClozeXML and toTex.
 */
package at.letto.math.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.globalinterfaces.Question;
import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoSubQuestion;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.tools.html.HTMLMODE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLmainTest {

    /** stored question text: variable in mm, calculation in mm, formula with a variable and an index */
    private static final String TEXT = "<p>a={a;=mm}, a*b={=a*b;=mm} &amp; $x_{2}=\\frac{{b}}{2}$</p>";

    /**
     * a is 4.2 mm held in SI as 0.0042 m, and b is the plain number 3.
     */
    private static Question question() {
        Question q = new Question();
        q.vars.put("a", new CalcDoubleEinheit(0.0042, "m"));
        q.vars.put("b", new CalcDouble(3));
        return q;
    }

    /**
     * Each output contains the sub-question name, so the expected strings show which one was
     * inserted and in which mode.
     */
    private static LettoSubQuestion subQuestion(String name) {
        return new LettoSubQuestion() {
            public String getName() { return name; }
            public String toTex(HTMLMODE.Context context, VarHash vars) { return "\\fbox{" + name + "}"; }
            public String toXHTML(String tag) { return "<input name=\"" + tag + "\"/>"; }
            public String toClozeXML() { return "{1:NUMERICAL:=" + name + "}"; }
        };
    }

    @Test
    void questionTextInEveryMode() {
        Question q = question();
        HTMLmain m = new HTMLmain(TEXT, HTMLParser.HTMLPARSEMODE.XML);
        String html = m.toString(HTMLMODE.HTML, null, q, 3);
        // Rendering with a dataset number also stores that number in the question.
        assertEquals(3, q.dataset);
        // a = 0.0042 m shows in mm as 4.2; a*b = 0.0042·3 = 0.0126 m gives 12.6 mm; {b} inside the
        // formula becomes 3.
        assertTrue(html.matches("<p>a=\\$4\\.2 .*m.*m.*\\$, a\\*b=\\$12\\.6 .*m.*m.*\\$ &amp; \\$x_\\{2\\}=\\\\frac\\{3\\}\\{2\\}\\$</p>"), html);
        assertEquals("a=4.2mm, a*b=12.6mm & x_{2}=\\frac{3}{2}\n", m.toString(HTMLMODE.PLAINTEXT, null, q, 3));
        assertEquals("<p>a={a;=mm}, a*b={=a*b;=mm} &amp; $$x_{2}=\\frac{3}{2}$$</p>", m.toString(HTMLMODE.XML, null, q, 3));
        // XML keeps the fields unevaluated but fills {b} inside the formula and writes $$, while
        // GUI returns the stored text unchanged.
        assertEquals(TEXT, m.toString(HTMLMODE.GUI, null, q, 3));
        String xhtml = m.toString(HTMLMODE.XHTML, null, q, 3);
        assertTrue(xhtml.startsWith("<p>a=$4.2 ") && xhtml.endsWith(" &amp; $$x_{2}=\\frac{3}{2}$$</p>"), xhtml);
        String tex = m.toString(HTMLMODE.TEXD, null, q, 3);
        assertTrue(tex.startsWith("\n\na=$4.2 ") && tex.contains("$, a*b=$12.6 ") && tex.endsWith(" \\& $x_{2}=\\frac{3}{2}$\n\n"), tex);
        String formel = m.toString(HTMLMODE.FORMEL, null, q, 3);
        assertTrue(formel.startsWith("a=4.2 ") && formel.endsWith(" \\& $x_{2}=\\frac{3}{2}$"), formel);
    }

    @Test
    void valuesFromThePassedVariables() {
        VarHash vars = new VarHash();
        vars.put("a", new CalcDouble(1.5));
        vars.put("b", new CalcDouble(4));
        HTMLmain m = new HTMLmain("{a} mal {b} ist {=a*b}", HTMLParser.HTMLPARSEMODE.GUI);
        // 1.5·4 = 6.
        assertEquals("1.5 mal 4 ist 6", m.toString(HTMLMODE.PLAINTEXT, null, new Question(), vars, true));
        assertEquals("$1.5$ mal $4$ ist $6$", m.toString(HTMLMODE.HTML, null, new Question(), vars, true));
    }

    @Test
    void imagesAndLinksFromTheFiles(@TempDir Path dir) throws Exception {
        File bild = dir.resolve("bild.png").toFile();
        Files.write(bild.toPath(), new byte[]{1, 2});
        // This image exists on disk; the third entry points to a file that is never written.
        PluginTexFileDto image = new PluginTexFileDto("bild.png", "", "", "[width=3cm]", bild.getPath(), " width=\"30\"", "");
        // getLinkWeb is overridden so the output shows the index and text it receives.
        PluginTexFileDto link = new PluginTexFileDto("doc.pdf", "", "", "", "", "", "") {
            @Override
            public String getLinkWeb(int nr, String attribs) { return "<a href=\"doc.pdf\">" + nr + " " + attribs + "</a>"; }
        };
        PluginTexFileDto missing = new PluginTexFileDto("weg.png", "", "", "", dir.resolve("weg.png").toString(), "", "");
        List<LettoFile> files = List.of(image, link, missing);
        HTMLmain m = new HTMLmain("<p>[IMG0] [LINK1 Doku] [IMG2]</p>", HTMLParser.HTMLPARSEMODE.GUI);
        // HTML mode leaves images as placeholders and calls getLinkWeb with index 1 and the text
        // Doku.
        assertEquals("<p>[IMG0] <a href=\"doc.pdf\">1 Doku</a> [IMG2]</p>", m.toString(HTMLMODE.HTML, files, null, 0));
        assertEquals("<p><img src=\"bild.png\" width=\"30\" /> [LINK1 Doku] <img src=\"weg.png\" /></p>", m.toString(HTMLMODE.XHTML, files, null, 0));
        // XHTML and XML write img tags for both images, XML with a @@PLUGINFILE@@ prefix, and both
        // keep the link placeholder.
        assertEquals("<p><img src=\"@@PLUGINFILE@@/bild.png\" width=\"30\" /> [LINK1 Doku] <img src=\"@@PLUGINFILE@@/weg.png\" /></p>", m.toString(HTMLMODE.XML, files, null, 0));
        String tex = m.toString(HTMLMODE.TEXD, files, null, 0);
        assertTrue(tex.contains("\\includegraphics[width=3cm]{" + bild.getPath().replace("\\", "/") + "}"), tex);
        assertTrue(tex.contains("link(LINK1 Doku)"), tex);
        // A missing image turns into a red notice in TeX instead of includegraphics.
        assertTrue(tex.contains("{\\color{red} Bild " + dir.resolve("weg.png").toString().replace("\\", "/") + " fehlt!}"), tex);
        Vector<LettoFile> images = new Vector<>();
        m.getImages(images, new Vector<>(files));
        // All three referenced files are collected, the link included, with the image first.
        assertEquals(3, images.size());
        assertSame(image, images.get(0));
    }

    @Test
    void subQuestionsNamedInTheText() {
        Question q = new Question();
        q.subQuestions.add(subQuestion("Q1"));
        q.subQuestions.add(subQuestion("Q2"));
        q.subQuestions.add(subQuestion("Q2"));
        HTMLmain m = new HTMLmain("<p>[Q1] [Q2] [Q3 size=4]</p>", HTMLParser.HTMLPARSEMODE.GUI);
        // Q2 is defined twice and Q3 not at all; the messages follow one another without a
        // separator.
        assertEquals("<Q2> mehrfach!!<Q3> fehlt!", m.CheckQuestion(q.subQuestions));
        // XHTML and TEXD drop the unknown [Q3 size=4], XML keeps it as text, and HTML leaves all
        // three placeholders as they are.
        assertEquals("<p><input name=\"Q1\"/> <input name=\"Q2\"/> </p>", m.toString(HTMLMODE.XHTML, null, q, 0));
        assertEquals("<p>{1:NUMERICAL:=Q1} {1:NUMERICAL:=Q2} [Q3 size=4]</p>", m.toString(HTMLMODE.XML, null, q, 0));
        assertEquals("\n\n\\fbox{Q1} \\fbox{Q2} \n\n", m.toString(HTMLMODE.TEXD, null, q, 0));
        assertEquals("<p>[Q1] [Q2] [Q3 size=4]</p>", m.toString(HTMLMODE.HTML, null, q, 0));
    }
}
