package at.letto.math.plugins;

import at.letto.globalinterfaces.ImageService;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.plugins.dto.PluginDto;

import java.util.List;

/**
 * Wenn ein bestimmtes js-file auf die Webseite geladen werden soll, auf der die Plugin-Frage angezeigt wird, kann hier das jeflägind
 * js-file angegeben werden.
 */
public interface QuestionPluginJavascript {

    /**
     * Im plugin können die benötigten Javascript-Libraries angegeben werden.
     * Mit den angegebenen JavascriptLibrary kann angegeben werden, welche JavascriptLibrary auf die Frage zusätzlich nachgeladen werden soll.
     * Je JavascriptLibrary wird entweder eine Verbindung mit einem externen Server hergestellt (https://server.example/...scf.css), oder
     * das css/js - File wird vom 'eigenen' Server geladen!
     * Bei der JavascriptLibrary kann mit dem <code>boolean local;</code> angegeben werden, ob es sich um ein externes file oder
     * um ein lokales file handelt.
     * <br>Bsp1: "<code>{local:false, path:'https://fabricjs.com/lib', fileName:'fabric.js'}</code>"
     * <br>Bsp2: "<code>{local:true, path:'css/style.css'}</code>"
     */
    List<JavascriptLibrary> javascriptLibraries();

    /**
     * This is a list separate from javascriptLibraries(). For each entry, isLocal() decides
     * whether loadPath uses the given local server or library + globalName.
     */
    List<JavascriptLibrary> javascriptLibrariesLocal();

    /**
     * Es wird für die Anzeige im Scriptfile das erstellte PluginDto benötigt. Dieses enthält das eigendliche Anzeige-Element im
     * html-Format.
     * <br>Dieser funktion wird das JSON-Objekt mit den Fragenparametern übergeben und im Regelfall wird nur der HTML-Code erstellt
     * für die Anzeige. Denn die Javascript-files und css-files werden immer zusätzlich zur HTML-Seite geladen, auf der sich das Script
     * befindet!
     * In der funktion können auch weiter Bilder exportiert werden, wobei diese dann mit dem übergebenen LettoImagevService exportiert werden.
     * Bei einer Überprüfung können diese Bilder dem imagerSevive entnommen werden.
     */
    PluginDto loadPluginDto(String parameters, LettoQuestion question, ImageService imageService, int seed);


}
