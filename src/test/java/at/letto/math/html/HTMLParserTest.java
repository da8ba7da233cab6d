/*
 * Tests the static helpers of HTMLParser: converting question text between its stored XML form and
 * the editor (GUI) form, rendering dollars and formulas through HTMLmain, stripping markup from
 * macro arguments, removing tags, writing colors as hex, and loading an HTML file with its links
 * into TeX.
 */
package at.letto.math.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLParserTest {

    @Test
    void xmlToGuiAndBack() {
        String xml = "<p>5&dollar; &amp; <b>x</b><br />$$y^2 &lt; {a}$$ {b;mA} {=a*b} [Q1]</p>";
        String gui = "<p>5&dollar; &amp; <b>x</b><br>$y^2 &lt; {a}$ {b;mA} {=a*b} [Q1]</p>";
        // XML marks a formula with $$ and writes a self-closed line break, while the GUI uses a
        // single $ and a plain line break; entities, fields and [Q1] pass unchanged both ways.
        assertEquals(gui, HTMLParser.XMLToGUI(xml));
        assertEquals(xml, HTMLParser.GUIToXML(gui));
        // in the GUI an empty formula $$ is a dollar sign, in XML it is &dollar;
        assertEquals("a &lt; b &dollar;", HTMLParser.GUIToXML("a < b $$"));
    }

    @Test
    void xmlFormulasAndDollarsInTex() {
        HTMLmain m = new HTMLmain("5&dollar; $$x^2$$", HTMLParser.HTMLPARSEMODE.XML);
        assertEquals("5\\$ $x^2$", m.toString(HTMLMODE.TEXD, null, null, new VarHash(), true));
        assertEquals("5$ x^2", m.toString(HTMLMODE.PLAINTEXT, null, null, new VarHash(), true));
    }

    @Test
    void macroArgumentsWithoutMarkup() {
        String gui = "[listing <span>java</span>]int n;[/listing][PIG <b>g1</b> \"p\"]";
        assertEquals("[listing java]int n;[/listing][PIG g1 \"p\"]", new HTMLmain(gui, HTMLParser.HTMLPARSEMODE.GUI).toString());
    }

    @Test
    void removeTagsAndColor() {
        assertEquals("a b &amp; [IMG1]", HTMLParser.removeHTMLTags("<p>a <!-- c --><b>b</b> &amp; [IMG1]</p>"));
        // Each channel becomes two lowercase hex digits: 10, 200, 255 give 0a, c8, ff.
        assertEquals("#0ac8ff", HTMLParser.HTMLcolor(new Color(10, 200, 255)));
        assertEquals("#000000", HTMLParser.HTMLcolor(Color.BLACK));
    }

    @Test
    void htmlFileWithLinkedFileToTex(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("main.html"), List.of("<html><head><title>T</title></head>", "<body class=\"x\"><h1>Kapitel</h1>",
                "<p>Erste Zeile", "zweite Zeile $x^2$ <a href=\"teil2.html\">weiter</a> und <a href=\"https://example.org/a.html\">extern</a></p>",
                "</body></html>"), StandardCharsets.UTF_8);
        Files.write(dir.resolve("teil2.html"), List.of("<html><body>", "<p>Teil <b>zwei</b></p>", "</body></html>"), StandardCharsets.UTF_8);
        String main = dir.resolve("main.html").toString().replace('\\', '/');
        HTMLmain m = HTMLParser.loadHTMLFile(main);
        // Links are listed in document order, relative and absolute alike.
        assertEquals(List.of("teil2.html", "https://example.org/a.html"), m.getLinks());
        String tex0 = "\n\n\\textbf{Kapitel}\n\n\n\n\nErste Zeile\nzweite Zeile $x^2$ weiter und extern\n\n";
        assertEquals(tex0, HTMLParser.htmlToTex(main, 0));
        // Depth 0 converts main.html alone; depth 1 follows the relative link and appends
        // teil2.html, while the absolute link is not loaded.
        assertEquals(tex0 + "\n\n\nTeil \\textbf{zwei}\n\n", HTMLParser.htmlToTex(main, 1));
    }
}
