package at.letto.globalinterfaces;

import at.letto.math.PluginMaximaCalcMode;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.ScoreInfoDto;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.plugins.QuestionPluginJavascript;
import at.letto.plugins.dto.PluginAnswerDto;
import at.letto.plugins.dto.PluginDto;
import at.letto.plugins.dto.PluginImageResultDto;
import at.letto.tools.dto.FileDTO;

import java.awt.Graphics2D;
import java.util.Vector;

/**
 * Contract for a question plugin. A question gets its plugin instances by key through
 * LettoQuestion.getPlugin.
 */
public interface LettoPlugin extends QuestionPluginJavascript {
    public void setJsfRessourceConfigDialog();  //Setzt den Ressourcenpfad für den JSF ConfigDialog
    public void setHandlerNameConfigDialog();   //Setzt den Bean-Namen für den JSF ConfigDialog
    public String getPluginType();              //Gibt den Typ des Plugins zurück: z.B. "graph"
    public LettoPlugin getPluginObject();       //Gibt das Plugin als überladenes LettoPlugin-Objekt z.B. GraphPlugin zurück
    public String getConfig();                  //Gibt den Konfigurationsstring zurück
    public String getTag();                     //Gibt den Tag zurück (gibt den tag zurück ohne (<) und (>) - also zB um ein [img] Tag zu erzeugen wäre dann [img] und [/img] zu verwenden)
    public void   setName(String name);         //Setzt den Namen des Plugins
    public String getName();                    //Erfragt den Namen des Plugins
    public int    getImageWidthProzent();       //Erfragt die Bildgröße in Prozent

    public String getHelp();                    //Gibt die Hilfe für das Plugin im MD-Format zurück
    public String getAngabe(String key);        //Gibt Informationen über das Plugin im MD-Format zurück zB in der Angabe.

    public void paint(Graphics2D g, PluginImageResultDto info);                      //übernimmt die eigenliche Zeichenroutine - Funktion für das Zeichnen des Images muss hier implementiert werden
    public void parseDrawParams(String draw, LettoQuestion aq, PluginImageResultDto ip); //Interpretiert die Zeichenparameter, definiert die Variablen die gezeichnet werden sollen, und tauscht die Platzhalter für die Daten z.B. Variablen aus
    public String getHTML(String tag, LettoQuestion datensatz);    // übernimmt die Umwandlung des inneren Bereichs von einem Tag ins HTML Format
    /**
     * mode is a PluginMaximaCalcMode, a separate type from the MAXIMACALCMODE enum in
     * at.letto.math.
     */
    public String getMaxima(String tag, LettoQuestion datensatz, PluginMaximaCalcMode mode); // übernimmt die Umwandlung des inneren Bereichs von einem Tag  in ein Maxima-Programm

    public  Vector<String> getVars();

    public void generateDatasets(LettoQuestion aq);					//Generieren des Basisdatensatzes und des Datensatzes, wenn die Randbedingungen der loesbar-Funktion nicht erfüllt sind!
    public FileDTO getImage(String tag, LettoQuestion aq, ImageService imageService);	    //Zeichnen des Images und Rückgabe des Images als FileDTO
    public Vector<String[]> getImageTemplates(); //Rückgabe aller Image-Templates



    /**
     * erg is varargs, so a caller may pass no results at all. Implementations must handle an empty
     * array and not read erg[0] without checking.
     */
    public CalcErgebnis parserPlugin(VarHash varsHash, CalcParams cp,CalcErgebnis... erg);
    /**
     * Varargs as well: re can be an empty array.
     */
    public RechenEinheit parserPluginEinheit(RechenEinheit... re);

    public boolean isJavaScript();              //true wenn das Plugin im Browser mit Javascript dargestellt wird
    public boolean isAllowJson();               //true wenn die Antwort als JSON an das Plugin übergeben wird
    public String getInitPluginJS();            //Name der Javascript-Funktion, die das Plugin mit dem PluginDto initialisiert

    /** bewertet die Antwort eines Schülers, maxPunkte ist der Anteil der Punkte dieser Antwort */
    public ScoreInfoDto score(PluginDto pluginDto, String antwort, CalcToleranz toleranz, LettoVarHash varsQuestion, PluginAnswerDto answerDto, double maxPunkte);

}
