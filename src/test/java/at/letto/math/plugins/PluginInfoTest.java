/*
 * Tests PluginInfo, which finds plugin tags such as PIG, PIT with a closing tag and self-closing
 * PIA in question text and binds each to the Question's plugin of that name. The list it returns
 * feeds HTML rendering, the rebuilding of tags with current plugin output, cursor lookup and the
 * search for the first graphic. JavascriptLibrary load paths are tested last.
 */
package at.letto.math.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.globalinterfaces.Plugin;
import at.letto.globalinterfaces.Question;
import at.letto.math.PluginMaximaCalcMode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

class PluginInfoTest {

    /**
     * Holds a PIG with a formula, a PIT with old content, a self-closing PIA, a PIG with escaped
     * quotes in its parameter and a PIG whose plugin is not defined.
     */
    private static final String TEXT = "Start [PIG g1 \"f(x)=x^2\"] [PIT g1 \"tab\"]alt[/PIT] [PIA g1 \"a\"/] [PIG js \"p=\\\"1\\\"\"] [PIG nix] Ende";

    private static Question question() {
        Question q = new Question();
        q.plugins.put("g1", new Plugin("g1", false));
        q.plugins.put("js", new Plugin("js", true));
        return q;
    }

    @Test
    void searchFindsTagsWithNamesAndParameters() {
        List<PluginInfo> l = PluginInfo.searchForPlugins(TEXT, question());
        // Escaped quotes are unescaped in the parameter, and a missing parameter prints as empty
        // quotes.
        assertEquals("[[PIG g1 \"f(x)=x^2\"], [PIT g1 \"tab\"], [PIA g1 \"a\"], [PIG js \"p=\"1\"\"], [PIG nix \"\"]]", l.toString());
        PluginInfo pit = l.get(1);
        assertTrue(pit.closed);
        assertEquals("alt", pit.response);
        assertEquals("[PIT g1 \"tab\"]alt[/PIT]", TEXT.substring(pit.posStart, pit.posEnd));
        // posStart and posEnd span the whole tag including its closing part; startParams and
        // endParams span only the parameter inside the quotes.
        assertEquals("tab", TEXT.substring(pit.startParams, pit.endParams));
        assertFalse(l.get(0).closed);
        assertFalse(l.get(4).exists());
    }

    @Test
    void pluginsAsHtml() {
        Question q = question();
        List<PluginInfo> l = PluginInfo.searchForPlugins(TEXT, q);
        String data = Base64.getEncoder().encodeToString("img:f(x)=x^2".getBytes(StandardCharsets.UTF_8));
        // The expected data URL holds the Base64 of img: followed by the parameter.
        assertEquals("<img src=\"data:image/png;base64," + data + "\" alt=\"g1.png\" ondblclick=\"window.open(this.src)\"/><BR/>", l.get(0).toHtml(q, true));
        assertEquals("<b>tab</b><BR/>", l.get(1).toHtml(q, true));
        assertEquals("", l.get(2).toHtml(q, true));
        String js = l.get(3).toHtml(q, true);
        assertTrue(js.startsWith("<input class='js7_inp hiddenPlugin'/>\n<div id='js7_div' style='width:100%'></div>"), js);
        assertTrue(js.contains("initPlot(`{\"tagName\":\"js7\",\"pig\":true,\"result\":false}`, true);"), js);
        // An undefined plugin renders as a notice.
        assertEquals("<br/>Plugin not defined<br/>", l.get(4).toHtml(q, true));
    }

    @Test
    void reloadRebuildsTheTags() {
        Question q = question();
        String angaben = PluginInfo.reloadAngaben(q, TEXT);
        // PIT and PIA content is replaced by current output, and the self-closing PIA becomes an
        // open and closed pair; PIG tags stay as they were, and a new search finds the same tags.
        assertEquals("Start [PIG g1 \"f(x)=x^2\"] [PIT g1 \"tab\"]<b>tab</b>[/PIT] [PIA g1 \"a\"]\nAngabe a[/PIA] [PIG js \"p=\\\"1\\\"\"] [PIG nix] Ende", angaben);
        assertEquals(PluginInfo.searchForPlugins(TEXT, q).toString(), PluginInfo.searchForPlugins(angaben, q).toString());
        String maxima = PluginInfo.reloadMaxima(q, "a:1$\n/*[PIM g1 \"m:1\"]*/\nb:2$\n/*[PIM g1 \"m:2\"]*/ c:3$");
        assertEquals("a:1$\n[PIM g1 \"m:1\"/]\nb:2$\n[PIM g1 \"m:2\"/] c:3$", maxima);
        // reloadMaxima turns commented PIM tags into self-closing ones, and reloadMaximaFull then
        // replaces each by p:, the parameter and $, giving p:m:1$.
        assertEquals("a:1$\np:m:1$\nb:2$\np:m:2$ c:3$", PluginInfo.reloadMaximaFull(q, maxima, new PluginMaximaCalcMode(true, false)));
    }

    @Test
    void cursorAndFirstGraphic() {
        Question q = question();
        List<PluginInfo> l = PluginInfo.searchForPlugins("[PIG nix] x [PIT g1 \"t\"/] [PIG g1 \"b\"]", q);
        assertSame(l.get(1), PluginInfo.cursorOnPlugin(l, 12));
        // The PIT tag takes indices 12 to 24, so cursor 12 and cursor 25, right after its bracket,
        // both hit it; index 10 is the x between tags.
        assertSame(l.get(1), PluginInfo.cursorOnPlugin(l, 25));
        assertNull(PluginInfo.cursorOnPlugin(l, 10));
        // The third tag, the g1 graphic, is returned, not the undefined nix.
        assertSame(l.get(2), PluginInfo.firstGrafikPlugin(l));
    }

    @Test
    void javascriptLibraryPaths() {
        JavascriptLibrary local = new JavascriptLibrary("js/plot.js");
        assertTrue(local.isLocal());
        assertEquals("js", local.getLibrary());
        assertEquals("/plugins/plot.js", local.loadPath("/plugins/"));
        JavascriptLibrary extern = new JavascriptLibrary("https://cdn.example.org/lib/", "plot.js", "plot.min.js");
        assertFalse(extern.isLocal());
        assertEquals("https://cdn.example.org/lib/plot.min.js", extern.loadPath("/plugins/"));
        // A relative path is local and loads under the base path; an external base loads the
        // minified file if one is given, else the plain one.
        assertEquals("https://cdn.example.org/lib/plot.js", new JavascriptLibrary("https://cdn.example.org/lib/", "plot.js").loadPath("/plugins/"));
    }
}
