package at.letto.globalinterfaces;

import at.letto.math.PluginMaximaCalcMode;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.ScoreInfoDto;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.plugins.JavascriptLibrary;
import at.letto.plugins.dto.PluginAnswerDto;
import at.letto.plugins.dto.PluginDto;
import at.letto.plugins.dto.PluginImageResultDto;
import at.letto.tools.dto.FileDTO;

import java.awt.Graphics2D;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

/**
 * Small plugin of the tests: draws an image whose content is "img:" and the
 * parameters, or (javaScript) is shown by the init function "initPlot"; the rest is empty.
 */
public class Plugin implements LettoPlugin {

    private String name;
    private final boolean javaScript;

    public Plugin(String name, boolean javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    @Override public String getName() { return name; }
    @Override public void setName(String name) { this.name = name; }
    /**
     * The constructor flag picks the type: "jsplot" for a JavaScript plugin, "graph" otherwise;
     * the flag is final, but the name can still be changed.
     */
    @Override public String getPluginType() { return javaScript ? "jsplot" : "graph"; }
    @Override public boolean isJavaScript() { return javaScript; }
    @Override public String getInitPluginJS() { return "initPlot"; }
    @Override public String getAngabe(String key) { return "Angabe " + key; }
    @Override public String getHTML(String tag, LettoQuestion datensatz) { return "<b>" + tag + "</b>"; }
    /**
     * With tag "4" this gives "p:4$", a Maxima assignment ended by $ so Maxima prints no output
     * line; CalcMaximaTest expects this code in the TeX listing and p:4 among the variables.
     */
    @Override public String getMaxima(String tag, LettoQuestion datensatz, PluginMaximaCalcMode mode) { return "p:" + tag + "$"; }

    @Override
    public FileDTO getImage(String tag, LettoQuestion aq, ImageService imageService) {
        // The file content is the Base64 of the UTF-8 bytes of "img:" plus the tag, so a test can
        // decode it and see which tag was drawn; the file is named after the plugin, for example
        // g1.png.
        return new FileDTO(name + ".png", Base64.getEncoder().encodeToString(("img:" + tag).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public PluginDto loadPluginDto(String parameters, LettoQuestion question, ImageService imageService, int seed) {
        PluginDto dto = new PluginDto();
        // The tag name joins name and seed with no separator, so name g1 with seed 3 gives "g13",
        // which shows which seed the caller passed.
        dto.setTagName(name + seed);
        return dto;
    }

    @Override public void setJsfRessourceConfigDialog() { }
    @Override public void setHandlerNameConfigDialog() { }
    @Override public LettoPlugin getPluginObject() { return this; }
    @Override public String getConfig() { return null; }
    @Override public String getTag() { return null; }
    @Override public int getImageWidthProzent() { return 0; }
    @Override public String getHelp() { return null; }
    @Override public void paint(Graphics2D g, PluginImageResultDto info) { }
    @Override public void parseDrawParams(String draw, LettoQuestion aq, PluginImageResultDto ip) { }
    @Override public Vector<String> getVars() { return null; }
    @Override public void generateDatasets(LettoQuestion aq) { }
    @Override public Vector<String[]> getImageTemplates() { return null; }
    @Override public CalcErgebnis parserPlugin(VarHash varsHash, CalcParams cp, CalcErgebnis... erg) { return null; }
    @Override public RechenEinheit parserPluginEinheit(RechenEinheit... re) { return null; }
    @Override public boolean isAllowJson() { return false; }
    @Override public ScoreInfoDto score(PluginDto pluginDto, String antwort, CalcToleranz toleranz, LettoVarHash varsQuestion, PluginAnswerDto answerDto, double maxPunkte) { return null; }
    @Override public List<JavascriptLibrary> javascriptLibraries() { return null; }
    @Override public List<JavascriptLibrary> javascriptLibrariesLocal() { return null; }
}
