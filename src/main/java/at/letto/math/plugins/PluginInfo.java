/*
 * Finds plugin tags such as [PIG name "params"] in question text and turns them into output.
 * searchForPlugins runs two regular expressions over the text, first for tags closed by [/PI*] and
 * then for open or self-closing tags. It builds one PluginInfo per match, holding its character
 * offsets and the plugin looked up (or registered) on the question, and returns them sorted by
 * start offset. The reload methods walk that sorted list and splice regenerated tags or Maxima
 * output into the text, while toHtml renders a single graphic or text plugin.
 */
package at.letto.math.plugins;

import at.letto.ServerConfiguration;
import at.letto.globalinterfaces.ImageService;
import at.letto.globalinterfaces.LettoPlugin;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.plugins.dto.PluginDto;
import at.letto.math.PluginMaximaCalcMode;
import at.letto.tools.JSON;
import at.letto.tools.dto.FileDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

public class PluginInfo {

    /**
     * Tag kind from the regex group typ, PI followed by at most one word character; the code acts
     * on PIG, PIA, PIT and PIM.
     */
    @Getter
    public String typ="";
    public String name="";
    /**
     * Optional second word after the name (group obj); stays empty if the tag has none.
     */
    public String pluginName="";
    @Getter
    public String params="";
    /**
     * Text between the opening and closing tag; only set for closed tags.
     */
    public String response="";
    /**
     * Match start and end offsets in the searched text, end exclusive as with Matcher.end, so
     * text.substring(posStart,posEnd) is the whole tag.
     */
    public int posStart;
    public int posEnd;
    public boolean closed;
    /**
     * These offsets stay -1 unless set, and Matcher.start of a group that took no part also yields
     * -1; open tags set only the name offsets.
     */
    public int startPluginMsg=-1;
    public int endPluginMsg=-1;
    public int startPluginName=-1;
    public int endPluginName=-1;
    public int startParams=-1;
    public int endParams=-1;

    /**
     * Null when no question was given or the question still had no plugin after addPlugin; exists
     * then returns false and the rendering methods return an empty or error string.
     */
    private LettoPlugin pluginObj;

    public boolean exists() { return pluginObj!=null; }

    /**
     * If the question has no plugin of this name it is registered with addPlugin and looked up
     * again, so scanning text can add plugins to the question.
     */
    public PluginInfo(String typ, String name, int posStart, int posEnd, LettoQuestion q) {
        this.typ=typ;
        this.name=name;
        this.posStart=posStart;
        this.posEnd=posEnd;
        if (q!=null) pluginObj=q.getPlugin(name);
        if (pluginObj==null && q!=null) {
            q.addPlugin(name);
            pluginObj=q.getPlugin(name);
        }
    }

    public String toString() { return "["+typ+" "+name+" \""+params+"\"]"; }

    /**
     * Inclusive at both ends, so a cursor at posEnd, right after the closing bracket, still counts
     * as on the tag.
     */
    public boolean cursorOnPlugin(int cursorPos) {
        return posStart<=cursorPos && cursorPos<=posEnd;
    }

    /**
     * Scans from the end so that, in a list sorted by start, the matching tag that starts latest
     * wins for nested or overlapping tags.
     */
    public static PluginInfo cursorOnPlugin(List<PluginInfo> defs, int pos) {
        for (int i=defs.size(); --i>=0;) {
            PluginInfo info=defs.get(i);
            if (info.cursorOnPlugin(pos)) return info;
        }
        return null;
    }
    /**
     * Skips graphic tags whose plugin object is missing.
     */
    public static PluginInfo firstGrafikPlugin(List<PluginInfo> defs) {
        for (int i=0; i<defs.size(); i++) {
            PluginInfo info=defs.get(i);
            if (info.typ.equals("PIG") && info.exists()) return info;
        }
        return null;
    }

    /**
     * Rebuilds the text with every PIA and PIT tag replaced by getHtmlTag, which re-fetches the
     * task text or HTML from the plugin; other text and tag kinds are copied unchanged. Each
     * copied gap runs from the previous tag end to the next tag start, which relies on the list
     * being sorted by posStart.
     */
    public static String reloadAngaben(LettoQuestion q, String text) {
        List<PluginInfo> pluginInfos=searchForPlugins(text,q);
        String erg="";
        int start=0;
        for (PluginInfo info : pluginInfos) {
            if (info.typ.equals("PIA")) {
                String tag=getHtmlTag(info,q);
                erg=erg+text.substring(start,info.posStart)+tag;
                start=info.posEnd;
            }
            if (info.typ.equals("PIT")) {
                String tag=getHtmlTag(info,q);
                erg=erg+text.substring(start,info.posStart)+tag;
                start=info.posEnd;
            }
        }
        erg=erg+text.substring(start);
        return erg;
    }

    public static String reloadMaxima(LettoQuestion q, String text) {
        List<PluginInfo> pluginInfos=searchForPlugins(text,q);
        String erg="";
        int start=0;
        for (PluginInfo info : pluginInfos) {
            if (info.typ.equals("PIM")) {
                String tag=getHtmlTagMaxima(info,q);
                erg=erg+text.substring(start,info.posStart).replaceAll("^\\*\\/","").replaceAll("\\/\\*$","")+tag;
                start=info.posEnd;
            }
        }
        erg=erg+text.substring(start).replaceAll("^\\*\\/","");
        return erg;
    }

    /**
     * Only tags written exactly as getHtmlTagMaxima would produce them are found; String.replace
     * swaps every identical occurrence, and a differently spelled tag (other spacing, &nbsp;, an
     * extra word) stays in the text.
     */
    public static String reloadMaximaFull(LettoQuestion q, String text, PluginMaximaCalcMode pluginMaximaCalcMode) {
        List<PluginInfo> pluginInfos=searchForPlugins(text,q);
        for (PluginInfo info : pluginInfos) {
            if (info.typ.equals("PIM")) {
                String x=getHtmlTagMaxima(info,q);
                String tag=getHtmlTagMaximaFull(info,q,pluginMaximaCalcMode);
                text=text.replace(x,tag);
            }
        }
        return text;
    }


    public String toHtml(LettoQuestion q, boolean dblClick) {
        if (pluginObj==null) return "<br/>Plugin not defined<br/>";
        if (typ.equals("PIG")) {
            // JavaScript graphic plugins are rendered in the browser: the plugin data is
            // serialised to JSON and handed to the plugin's init function from a jQuery ready
            // handler.
            if (pluginObj!=null && pluginObj.isJavaScript()) {
                pluginObj.getName();
                ImageService imageService = null;
                try {
                    imageService = ServerConfiguration.service.getPluginImageService();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (imageService==null) return "<h2>Image-Service nicht gefunden. Plugin "+pluginObj.getPluginType()+":"+pluginObj.getName()+" nicht ladbar!</h2>";
                PluginDto pluginDto = null;
                try {
                    pluginDto = pluginObj.loadPluginDto(params, q, imageService, q.getPluginNr());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (pluginDto==null) return "<h2>PluginDto kann nicht erzeugt werden. Plugin "+pluginObj.getPluginType()+":"+pluginObj.getName()+" nicht ladbar!</h2>";
                pluginDto.setPig(true); pluginDto.setResult(false);
                // The JSON sits inside a template literal, so backslashes are doubled first,
                // before the later escapes add their own, then backticks and ${ are escaped, and
                // </ becomes <\/ so the data cannot end the script element.
                String html = "<input class='"+pluginDto.getTagName()+"_inp hiddenPlugin'/>\n<div id='" + pluginDto.getTagName() + "_div' style='width:100%'></div><br/>\n<script type='text/javascript'>\n$(document).ready(function() { \n" + getPluginObj().getInitPluginJS() + "(`" + JSON.objToJson(pluginDto).replace("\\","\\\\").replace("`","\\`").replace("${","\\${").replace("</","<\\/") + "`, true); \n});\n</script>\n";
                return html;
            } else {
                // Other graphic plugins produce an image file that the image service turns into
                // web markup.
                ImageService imageService = ServerConfiguration.service.getPluginImageService();
                FileDTO fileDTO = pluginObj.getImage(params, q, imageService);
                return imageService.getImageWeb(fileDTO, true) + "<BR/>";
            }
        }
        if (typ.equals("PIT")) {
            String txt = pluginObj.getHTML(params, q);
            return txt + "<BR/>";
        }
        return "";
    }

    /**
     * Sucht nach Pluginanforderungen im Text
     * @param text der Text mit [PI*] Cods
     * @return eine Liste mit PluginInfo Objekten
     */
    public static List<PluginInfo> searchForPlugins(String text, LettoQuestion q) {
        // Keyed by match start, so a tag already found by the closed pattern is not added again by
        // the open pattern.
        HashMap<Integer,PluginInfo> plugins = new HashMap<Integer,PluginInfo>();
        // geschlossene Plugins [PI* "xxxx"]bbbbb[/PI*]
        Matcher m=pluginPatternClosed.matcher(text);
        while (m.find()) {
            PluginInfo info=new PluginInfo(m.group("typ"),m.group("name"),m.start(),m.end(),q);
            if (m.group("obj")!=null) info.pluginName=m.group("obj");
            if (m.group("par")!=null) info.params=m.group("par").replaceAll("\\\\\"","\"");
            if (m.group("resp")!=null) info.response=m.group("resp");
            info.closed=true;
            info.startPluginName=m.start("name");
            info.endPluginName=m.end("name");
            info.startParams=m.start("par");
            info.endParams=m.end("par");
            info.startPluginMsg=m.start("resp");
            info.endPluginMsg=m.end("resp");
            plugins.put(m.start(),info);
        }
        // einfache geöffnete Plugins [PI* "xxx"]aaaa[/PI*] oder [PI* "xxx"]bbbbb oder [PI* /]
        m=pluginPattern.matcher(text);
        while (m.find()) {
            if (!plugins.containsKey(m.start())) {
                PluginInfo info = new PluginInfo(m.group("typ"), m.group("name"), m.start(), m.end(), q);
                if (m.group("obj") != null) info.pluginName = m.group("obj");
                if (m.group("par") != null) info.params = m.group("par");
                // As for closed tags, \" is unescaped to ".
                info.params=info.params.replaceAll("\\\\\"","\"");
                info.startPluginName = m.start("name");
                info.endPluginName = m.end("name");
                info.closed = false;
                plugins.put(m.start(), info);
            }
        }
        ArrayList<PluginInfo> list = new ArrayList<PluginInfo>(plugins.values());
        // Sorting restores text order, which the HashMap loses; the subtraction cannot overflow
        // because offsets are non-negative.
        Collections.sort(list, new Comparator<PluginInfo>() {
            @Override
            public int compare(PluginInfo i1, PluginInfo i2) {
                return (i1.posStart-i2.posStart);
            }
        });
        return list;
    }

    /**
     * Uses the plugin's own name and the current params. PIA gets the plugin's task text and PIT
     * its HTML between opening and closing tags, replacing earlier content; PIM and all other
     * kinds become self-closing.
     */
    public static String getHtmlTag(PluginInfo i, LettoQuestion q) {
        if (i.pluginObj==null) return "";
        String htmltag="["+i.typ+" "+i.pluginObj.getName()+tagParams(i);
        if (i.typ.equals("PIA")) {
            htmltag+="]\n"+i.pluginObj.getAngabe(i.params)+"[/"+i.typ+"]";
        } else if (i.typ.equals("PIT")) {
            htmltag+="]"+i.pluginObj.getHTML(i.params,q)+"[/"+i.typ+"]";
        } else if (i.typ.equals("PIM")) {
            htmltag="["+i.typ+" "+i.pluginObj.getName()+tagParams(i)+"/]";
        } else {
            htmltag+="/]";
        }
        return htmltag;
    }
    /**
     * Parameter, wie sie im Tag stehen: leer oder ein Leerzeichen und die Parameter in
     * Anführungszeichen, innere Anführungszeichen mit \ maskiert.
     */
    private static String tagParams(PluginInfo i) {
        if (i.params.isEmpty()) return "";
        // For params x"y the result is a space followed by "x\"y"; a quote already preceded by a
        // backslash is left as it is.
        return " \""+i.params.replaceAll("(?<!\\\\)\"","\\\\\"")+"\"";
    }

    public static String getHtmlTagMaxima(PluginInfo i, LettoQuestion q) {
        if (i.pluginObj==null) return "";
        String htmltag="";
        if (i.typ.equals("PIM")) {
            htmltag="["+i.typ+" "+i.pluginObj.getName()+tagParams(i)+"/]";
        }
        return htmltag;
    }
    /**
     * Empty for non-PIM tags or an unknown plugin.
     */
    public static String getHtmlTagMaximaFull(PluginInfo i, LettoQuestion q, PluginMaximaCalcMode pluginMaximaCalcMode) {
        if (i.pluginObj==null) return "";
        String htmltag="";
        if (i.typ.equals("PIM")) {
            htmltag = i.pluginObj.getMaxima(i.params, q, pluginMaximaCalcMode);
        }
        return htmltag;
    }

    public LettoPlugin getPluginObj() { return pluginObj; }

    public void setPluginObj(LettoPlugin pluginObj) { this.pluginObj = pluginObj; }

    /**
     * Blank inside tags: whitespace or the HTML entity &nbsp;.
     */
    public static String Pblank ="(?:\\s|\\&nbsp\\;)";
    /**
     * Matches [PIx name obj "par"]resp[/PIx]. The parameters may not contain brackets, the opening
     * tag may not end in /] and may also end with >, the response is matched lazily across line
     * breaks, and \1 (the typ group) makes the closing tag repeat the same kind.
     */
    private static Pattern pluginPatternClosed=Pattern.compile("[\\[](?<typ>PI\\w?)"+Pblank+"+(?<name>\\w+)("+Pblank+"+(?<obj>\\w+))?("+Pblank+"*[\"](?<par>[^\\[\\]]+)\")?([^\\]]*)(?<!/)[\\]>](?<resp>[\\w\\s\\W\\S]*?)[\\[]\\/(\\1)[\\]]");
    /**
     * Matches an opening or self-closing tag without content; the parameter group accepts
     * backslash escapes, so \" does not end the parameters.
     */
    public static Pattern pluginPattern =Pattern.compile("\\[(?<typ>PI\\w?)"+Pblank+"+(?<name>\\w+)("+Pblank+"+(?<obj>\\w+))?("+Pblank+"*\""+"(?<par>([^\\\\\"]|\\\\\"|\\\\[^\"])*)"+"\")?"+Pblank+"*/?\\]");
    /**
     * Only plain PI tags with a required quoted parameter; the greedy .* runs to the last quote
     * followed by ] on that line.
     */
    public static Pattern pluginPatternPI =Pattern.compile("\\[(?<typ>PI)"+Pblank+"+(?<name>\\w+)("+Pblank+"+(?<obj>\\w+))?("+Pblank+"*\"(?<par>.*)\")\\]");
}
