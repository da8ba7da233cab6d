package at.letto.math;

import at.letto.ServerConfiguration;
import at.letto.globalinterfaces.LettoPlugin;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.tools.dto.FileDTO;
import at.letto.tools.service.ImageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginInfo
{
	//--------------------------------------------------------------------------------------------
  //==== Variable ===============================================================================
  //--------------------------------------------------------------------------------------------
  //Attribute
  public String typ = "";				// PI,PIS,PIP,PIG,PIT
  public String name = "";			// Plugin Name
  public String pluginName = "";// Name fuer Plugin OBjekt	(tech1 tech2 usw)
  public String params = "";   	// Parameter
  public String response = "";	// Plugin Nachricht
  
  //Position
  public int posStart; 					// startPos von PluginType
  public int posEnd;   					// Endpos von Klammer
  public boolean closed; 				// Gibt an, ob Plugin selbstschliessend oder normal gepaart
  public int startPluginMsg = -1; // aus Folgetag
  public int endPluginMsg   = -1; // aus Folgetag
  public int startPluginName = -1;// aus 0Element
  public int endPluginName   = -1;// aus 0Element
  public int startParams = -1;    // vom Parameter
  public int endParams   = -1;    // vom Parameter

  // Zugriff auf Plugin Object => wird bei Suche mit verwendet
  private LettoPlugin pluginObj = null;

  public boolean exists() {return this.pluginObj != null;}
  
  //--------------------------------------------------------------------------------------------
  //==== Konstruktor und ToString ===============================================================
  //--------------------------------------------------------------------------------------------
  public PluginInfo(String typ, String name,int posStart, int posEnd,LettoQuestion q)
  {
    this.typ = typ;
    this.name = name;
    this.posStart = posStart;
    this.posEnd = posEnd;
    // Reuses the question's plugin of this name, and registers it only if missing; with a null
    // question pluginObj stays null and exists() is false.
    if (q!=null) pluginObj = q.getPlugin(name);
    if (pluginObj == null && q!=null) {
    	q.addPlugin(name);
    	pluginObj = q.getPlugin(name);
    }
  }
  @Override
  public String toString() {return "["+typ+" "+name+" \""+params+"\"]";
  }
  public boolean cursorOnPlugin(int cursorPos) {
  	// Both ends are inclusive, so a cursor right on posEnd, one past the last character, still
  	// counts as on the plugin.
  	return posStart<=cursorPos && cursorPos<=posEnd;
  }

  
	//--------------------------------------------------------------------------------------------
  //==== SuchPrototyp und statische Funktionen ==================================================
  //--------------------------------------------------------------------------------------------
  //Suchstring dazu
  public static String Pblank = "(?:\\s|\\&nbsp\\;)"; 
  private static Pattern pluginPatternClosed = Pattern.compile(
    "[\\[](?<typ>PI\\w?)"+Pblank+"+(?<name>\\w+)("+Pblank+"+(?<obj>\\w+))?("+Pblank+"*[\"](?<par>[^\\[\\]]+)\")?([^\\]]*)[\\]>](?<resp>[\\w\\s\\W\\S]*?)[\\[]\\/(\\1)[\\]]");
  public static Pattern pluginPattern = Pattern.compile(
    "\\[(?<typ>PI\\w?)"+Pblank+"+(?<name>\\w+)("+Pblank+"+(?<obj>\\w+))?("+Pblank+"*\"(?<par>([^\\\\\"]|\\\\\"|\\\\[^\"])*)\")?"+ Pblank+"*/?\\]");
  public static Pattern pluginPatternPI = Pattern.compile(
      "\\[(?<typ>PI)"+Pblank+"+(?<name>\\w+)("+Pblank+"+(?<obj>\\w+))?("+Pblank+"*\"(?<par>.*)\")\\]");
  
  
  // gibt Plugin mit dem Cursor darauf
  // Suche rueckwaerts, damit man innere Befehle anklicken kann
  public static PluginInfo cursorOnPlugin(List<PluginInfo> defs, int pos) {
  	// Walks backwards so that, when ranges nest, the inner plugin that starts later is returned
  	// before the outer one containing it.
  	for (int i=defs.size(); --i>=0;) {
  		PluginInfo info = defs.get(i);
  		if (info.cursorOnPlugin(pos)) return info;
  	}
  	return null;
  }
  
  // gibt erstes Grafikelement zurueck, das auch ein Image Plugin ist
  public static PluginInfo firstGrafikPlugin(List<PluginInfo> defs) {
  	for (int i=0; i<defs.size(); i++) {
  		PluginInfo info = defs.get(i);
  		// Picks the first PIG in list order whose plugin exists; PIG tags with unresolved names
  		// are skipped.
  		if (info.typ.equals("PIG") && info.exists()) return info;
  	}
  	return null;
  }
  
  //Funktion neu laden der Angaben mit den Plugins
  public static String reloadAngaben(LettoQuestion q, String text)
  {
    List<PluginInfo> pluginInfos = PluginInfo.searchForPlugins(text,q);
    String erg = "";
    int start = 0;
    // Relies on the list being sorted and non-overlapping: start only moves forward, and a later
    // match that begins before start would make substring throw.
    for (PluginInfo info:pluginInfos) {
      if (info.typ.equals("PIA") ) {
        String tag = PluginInfo.getHtmlTag(info,q);
        // Only PIA and PIT tags are rebuilt; all other text, including other plugin tags, is
        // copied through unchanged.
        erg +=	text.substring(start,info.posStart)+ tag;
        start = info.posEnd;
      }
      if (info.typ.equals("PIT")) {
        String tag = PluginInfo.getHtmlTag(info,q);
        erg +=	text.substring(start,info.posStart)+ tag;
        start = info.posEnd;
      }
    }
    erg += text.substring(start);
    return erg;
  }

  //Funktion neu laden der Angaben mit den Plugins fuer Maxima Plugins
  public static String reloadMaxima(LettoQuestion q, String text)
  {
    List<PluginInfo> pluginInfos = PluginInfo.searchForPlugins(text,q);
    String erg = "";
    int start = 0;
    for (PluginInfo info:pluginInfos) {
      if (info.typ.equals("PIM") ) {
        String tag = PluginInfo.getHtmlTagMaxima(info,q);
        erg +=	text.substring(start,info.posStart).replaceAll("\\/\\*$","")+ tag;
        start = info.posEnd;
      }
    }
    erg += text.substring(start).replaceAll("^\\*\\/","");
    return erg;
  }

  //Funktion neu laden der Angaben mit den Plugins fuer Maxima Plugins
  public static String reloadMaximaFull(LettoQuestion q, String text)
  {
    String orig = text;
    List<PluginInfo> pluginInfos = PluginInfo.searchForPlugins(text,q);
    for (PluginInfo info:pluginInfos) {
      if (info.typ.equals("PIM") ) {
        String x = orig.substring(info.posStart, info.posEnd);
        String tag = PluginInfo.getHtmlTagMaximaFull(info,q);
        // Replaces every occurrence of the short tag text, not only the one at this match, so
        // identical tags are all expanded at once.
        text = text.replace(x, tag);
      }
    }
    return text;
  }


  //--------------------------------------------------------------------------------------------
  //==== HTML und Analyse =======================================================================
  //--------------------------------------------------------------------------------------------
  //Funktion Plugin in HTML bestimmen
  public String toHtml(LettoQuestion q, boolean dblClick)
  {
    // Plugins whose name the question could not resolve render a fixed notice and never reach the
    // image or HTML calls.
    if (pluginObj==null) return "<br/>Plugin not defined<br/>";
    // bei Typ G usw verwenden
    if (typ.equals("PIG")) {
    	ImageService imageService = ServerConfiguration.service.getPluginImageService();
    	FileDTO fileDTO = pluginObj.getImage(params,q, imageService);
      return imageService.getImageWeb(fileDTO, true)+"<BR/>";
    } 
    if (typ.equals("PIT")){
      String txt = pluginObj.getHTML(params,q);
      return txt+"<BR/>";
    }
    return "";
  }

  //Funktion zum Pluginbestimmen
  public static List<PluginInfo> searchForPlugins(String text, LettoQuestion q)
  {
    // checke closed 
  	HashMap<Integer,PluginInfo> plugins = new HashMap<>();
    Matcher m = pluginPatternClosed.matcher(text);
    while (m.find())
    {
      // Closed matches are found first and keyed by start offset, so the self-closing pass below
      // can skip any tag already taken as the opening part of a paired tag.
      PluginInfo i = new PluginInfo(m.group("typ"),m.group("name"),m.start(),m.end(),q);
      if (m.group("obj")!=null) i.pluginName= m.group("obj");
      if (m.group("par")!=null) i.params= m.group("par");
      if (m.group("resp")!=null) i.response= m.group("resp");
      i.closed = true;
      i.startPluginName = m.start("name");
      i.endPluginName = m.end("name");
      // Without a par group these offsets are -1, the same as the field defaults.
      i.startParams = m.start("par");
      i.endParams   = m.end("par");
      i.startPluginMsg = m.start("resp");
      i.endPluginMsg   = m.end("resp");
      plugins.put(m.start(), i);
    }
    // selbstschliessende Plugins pruefen
    m = pluginPattern.matcher(text);
    while (m.find())
    {
      // verwende nur falls nicht schon bei geschlossenen Plugins erfasst
	  if (!plugins.containsKey(m.start())) {
        PluginInfo i = new PluginInfo(m.group("typ"),m.group("name"),m.start(),m.end(),q);
        if (m.group("obj")!=null) i.pluginName= m.group("obj");
        if (m.group("par")!=null) i.params= m.group("par");
        // Only the self-closing form allows escaped quotes inside the parameter, so \" is turned
        // back into " here and not for closed tags.
        i.params = i.params.replaceAll("\\\\\"", "\"");
        i.startPluginName = m.start("name");
        i.endPluginName = m.end("name");
        // Parameterpositionen bleiben hier unbestimmt
        i.closed = false;
        plugins.put(m.start(),i);
	  }
    }
    // HashMap order is arbitrary, so the list is sorted by text position before callers slice the
    // text with posStart and posEnd.
    ArrayList<PluginInfo> list = new ArrayList<PluginInfo>(plugins.values());
    Collections.sort(list,new TextPosComparator());
    return list;
  }
	
  //Funktion zur Weiterverarbeitung der Updaterequests.. HTML Update fuer actions
  public static String getHtmlTag(PluginInfo i,LettoQuestion q)
  {
		if (i.pluginObj==null) return "";
    // params is appended right after the name with no separator, so any spacing or quotes must
    // already be part of params.
    String htmltag = "["+i.typ+" "+i.pluginObj.getName()+i.params;
    if (i.typ.equals("PIA")) {
      htmltag += "]\n"+i.pluginObj.getAngabe(i.params)+"[/"+i.typ+"]";
    } else if (i.typ.equals("PIT")){
      htmltag += "]"+i.pluginObj.getHTML(i.params,q)+"[/"+i.typ+"]";
    } else if (i.typ.equals("PIM")) {
      // PIM always gives a self-closing tag and discards the prefix built above.
      htmltag = "["+i.typ+" "+i.pluginObj.getName()+i.params + "/]";
    }
    else {
      htmltag += "/]";
    }
	return htmltag;
  }
  
  
  //Funktion zur Weiterverarbeitung der Updaterequests.. HTML Update fuer Plugintag fuer Maxima selbst
  public static String getHtmlTagMaxima(PluginInfo i,LettoQuestion q)
  {
    if (i.pluginObj==null) return "";
    String htmltag = "";
    if (i.typ.equals("PIM")) {
      htmltag = "["+i.typ+" "+i.pluginObj.getName()+i.params + "/]";
    }
	return htmltag;
  }
  
  	
  //Funktion zur Weiterverarbeitung der Updaterequests.. HTML Update fuer Plugins fuer Maxima selbst (vollstaendig)
  public static String getHtmlTagMaximaFull(PluginInfo i,LettoQuestion q)
  {
    if (i.pluginObj==null) return "";
    String htmltag = "";
    if (i.typ.equals("PIM")) {
      htmltag = i.pluginObj.getMaxima(i.params,q);
    }
	  return htmltag;
  }
  
  public LettoPlugin getPluginObj() {
		return pluginObj;
	}
  public void setPluginObj(LettoPlugin pluginObj) {
		this.pluginObj = pluginObj;
	}	
}
