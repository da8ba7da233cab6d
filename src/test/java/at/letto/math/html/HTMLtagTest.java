/*
 * Tests the tag tree that HTMLmain builds from GUI text. The text is written back unchanged, also
 * from a clone, and images inside nested tags are found. XHTML and TeX output convert the tags and
 * the newpage, listing and PIG macros.
 */
package at.letto.math.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.globalinterfaces.LettoFile;
import at.letto.math.VarHash;
import at.letto.tools.html.HTMLMODE;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class HTMLtagTest {

    private static final String TEXT = "<p style=\"color:red\">a <b>fett</b><br>c {x}</p>[newpage][listing java]int n;[/listing][PIG graph \"a b\"]end";

    private static String out(HTMLmain m, HTMLMODE modus) {
        // Renders without files or question, reading variables from an empty VarHash.
        return m.toString(modus, null, null, new VarHash(), true);
    }

    @Test
    void guiTextIsWrittenBackUnchanged() {
        HTMLmain m = new HTMLmain(TEXT, HTMLParser.HTMLPARSEMODE.GUI);
        assertEquals(TEXT, out(m, HTMLMODE.GUI));
        assertEquals(TEXT, out(m.clone(), HTMLMODE.GUI));
    }

    @Test
    void imagesInsideTagsAreFound() {
        HTMLmain m = new HTMLmain("<p>x<b>[IMG1]</b></p>", HTMLParser.HTMLPARSEMODE.GUI);
        Vector<LettoFile> files = new Vector<>();
        files.add(new PluginTexFileDto());
        files.add(new PluginTexFileDto());
        Vector<LettoFile> images = new Vector<>();
        m.getImages(images, files);
        assertEquals(1, images.size());
        // [IMG1] refers to index 1, the second file, and is found inside the bold tag.
        assertTrue(images.get(0) == files.get(1));
    }

    @Test
    void tagsInXhtmlAndTex() {
        HTMLmain m = new HTMLmain(TEXT, HTMLParser.HTMLPARSEMODE.GUI);
        String xhtml = out(m, HTMLMODE.XHTML);
        assertTrue(xhtml.startsWith("<p style=\"color:red\">a <b>fett</b><br />c "), xhtml);
        // The listing macro becomes a pre block; XHTML keeps the PIG macro as text, while TeX
        // drops it.
        assertTrue(xhtml.contains("</p><pre>int n;</pre>[PIG graph \"a b\"]end"), xhtml);
        String tex = out(m, HTMLMODE.TEXD);
        assertTrue(tex.contains("\\textbf{fett}"), tex);
        assertTrue(tex.contains("\\newpage"), tex);
        assertTrue(tex.contains("\\begin{lstlisting}\nint n;\n\\end{lstlisting}"), tex);
        assertTrue(!tex.contains("PIG"), tex);
    }
}
