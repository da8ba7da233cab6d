/*
 * Runs calculation commands either in an external Maxima process (through jacomax) or in the
 * internal Calculate parser, and records each statement as a MaximaLine in a history that the
 * getters and error queries read. The constructors choose the backend: with no configured Maxima
 * path, or when the process cannot be launched, everything goes through the internal parser.
 * execute splits input with splitCommand and passes each statement to executeOneCmd (Maxima) or
 * executeOneCmdParser (internal). Assigned values are kept in the variable maps for later
 * statements. The static sendToMaxima helpers build a short-lived instance per call and close it,
 * and any other instance needs close() to end its Maxima process.
 */
package at.letto.math;

import at.letto.ServerConfiguration;
import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.ParserCache;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.parser.Element;
import at.letto.math.parser.Whitespace;
import at.letto.math.parser.parse.Parseable;
import at.letto.math.plugins.PluginInfo;
import at.letto.math.PluginMaximaCalcMode;
import at.letto.tools.Datum;
import at.letto.tools.tex.Tex;
import at.letto.tools.threads.LettoTimeoutException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import uk.ac.ed.ph.jacomax.MaximaConfiguration;
import uk.ac.ed.ph.jacomax.MaximaInteractiveProcess;
import uk.ac.ed.ph.jacomax.MaximaProcessLauncher;
import uk.ac.ed.ph.jacomax.MaximaTimeoutException;

public class CalcMaxima {

  /**
   * Cached result of reading the environment variable logmaxima; null means it has not been read
   * yet.
   */
  private static Boolean logMaxima = null;
  public static boolean logMaxima() {
    if (logMaxima==null) {
      String lm = System.getenv("logmaxima");
      if (lm==null) lm = "";
      // Only "true" (in any case) or "1" switches logging on; an unset variable counts as empty
      // and switches it off.
      if (lm.equalsIgnoreCase("true") || lm.equals("1")) logMaxima=true;
      else logMaxima=false;
    }
    return logMaxima;
  }

  /**
   * Writes the message to standard output with the current date and time in front, only while
   * logging is switched on.
   */
  public static void logMaxima(String msg) {
    if (logMaxima()) {
      msg = Datum.formatDateTime(Datum.nowDateInteger()) + ": " + msg;
      System.out.println(msg);
    }
  }

  /**
   * Null in internal mode and after close(); only executeOneCmd sends calls through it.
   */
  private MaximaInteractiveProcess process = null;
  /**
   * Every executed statement in order; index-based getters, error counts and HTML output all walk
   * this list.
   */
  private Vector<MaximaLine> lines;
  /**
   * In Maxima mode this follows the (%iN) number Maxima prints; in internal mode it is raised by
   * one after each statement that does not throw.
   */
  private int inCount;
  @Getter
  private PARSER useParser;
  /**
   * Used in both modes: in Maxima mode only for the noopt(), parser() and opt() wrappers.
   */
  private Calculate parser;
  /**
   * In internal mode this is the same object as vars, so a value put in one is seen through the
   * other; in Maxima mode it is a separate map.
   */
  private VarHash parservars;
  private VarHash vars;

  private CalcToleranz toleranz = new CalcToleranz();

  public ZielEinheit.OPTMODE optmode = ZielEinheit.OPTMODE.BRUCH;

  public boolean symbolicMode = true;

  /**
   * Supplies the startup macros and Maxima definitions, and is passed into the calculation
   * parameters of internal-mode statements.
   */
  public final CalcParamsQuestionInfo q;

  public CalcMaxima(PARSER useParser, boolean symbolicMode, CalcParamsQuestionInfo q) {
    this.symbolicMode=symbolicMode;
    this.q = q;
    // An empty or missing path overrides the requested parser, so a MAXIMA request can still
    // produce an internal instance; callers check getUseParser().
    if (getMaximaPath()==null || getMaximaPath().trim().length()==0) useParser = PARSER.INTERN;
    if (useParser == PARSER.INTERN) {
      initParser();
      MaximaLine line = new MaximaLine(inCount, "Internen Parser starten");
      // The history starts with a note naming the internal backend.
      lines.add(line);
    } else init(getMaximaPath().trim(), q==null?"":q.getMoodlemac(), q==null?"":q.getMaximaDefs());
  }

  public CalcMaxima(String mp, PARSER useParser, boolean symbolicMode, CalcParamsQuestionInfo q) {
    // The path is static, so setting it here also changes the path seen by every later instance.
    maximaPath = mp;
    this.symbolicMode=symbolicMode;
    this.q = q;
    if (getMaximaPath()==null || getMaximaPath().trim().length()==0) useParser = PARSER.INTERN;
    if (useParser == PARSER.INTERN) {
      initParser();
      MaximaLine line = new MaximaLine(inCount, "Internen Parser starten");
      lines.add(line);
    } else init(getMaximaPath().trim(), q==null?"":q.getMoodlemac(), q==null?"":q.getMaximaDefs());
  }

  @Deprecated
  public CalcMaxima(String maximaPfad, String maxDefs, PARSER useParser, boolean symbolicMode, CalcParamsQuestionInfo q, String configFile) {
    maximaPath = maximaPfad;
    this.symbolicMode=symbolicMode;
    this.q = q;
    if (maximaPfad==null || maximaPfad.trim().length()==0) {
      useParser = PARSER.INTERN;
    }
    if (useParser == PARSER.INTERN) {
      MaximaLine line = new MaximaLine(inCount, "Internen Parser starten");
      initParser();
      lines.add(line);
    } else init(maximaPfad, configFile, maxDefs);
  }

  /**
   * Resets the instance to internal mode with a fresh history, counter 1 and one shared variable
   * map; a failure to build the parser becomes a RuntimeException.
   */
  private void initParser() {
    useParser = PARSER.INTERN;
    process = null;
    lines = new Vector<MaximaLine>();
    inCount = 1;
    vars = new VarHash();
    parservars = vars;
    try {
      parser = new Calculate();
    } catch (Exception e) {
      throw new RuntimeException("Parser konte nicht geladen werden!");
    }
  }

  private static final int MAXTIMEOUT = 10;

  /**
   * Sets up Maxima mode, then launches the process and sends the startup preamble as one call.
   */
  private void init(String maximaPfad, String moodlemac, String maxDefs) {
    useParser = PARSER.MAXIMA;
    vars = new VarHash();
    parservars = new VarHash();
    lines = new Vector<MaximaLine>();
    inCount = 1;
    try {
      parser = new Calculate();
    } catch (Exception e) {
      throw new RuntimeException("Parser konte nicht geladen werden!");
    }

    // Verbindung zu MAXIMA starten
    maximaPfad = maximaPfad.trim();
    MaximaConfiguration configuration = new MaximaConfiguration();
    configuration.setDefaultCallTimeout(MAXTIMEOUT);
    configuration.setMaximaExecutablePath(maximaPfad);
    MaximaProcessLauncher launcher = new MaximaProcessLauncher(configuration);
    // startet den Maxima-Prozess
    try {
      process = launcher.launchInteractiveProcess();
    } catch (Exception e) {
      MaximaLine line = new MaximaLine(inCount, "Maxima starten", "Maxima kann nicht geladen werden, stattdessen wird der interne Parser verwendet!! ");
      // initParser replaces the history, so the launch-failure line has to be added after it or it
      // would be lost.
      initParser();
      lines.add(line);
      return;
    }

    if (useParser == PARSER.MAXIMA) {
      // Startup preamble: linear ASCII output that the prompt parsing in executeOneCmd reads line
      // by line, 10-digit float printing, the helpers pow and root, and noopt defined as the
      // identity so noopt(...) also evaluates in Maxima.
      String mm = "display2d:false$set_display(ascii)$assume_pos:false$fpprintprec:10$pow(x,y):=x^y$root(x,y):=x^(1/y)$load(\"functs\")$noopt(x):=x$";
      for (String m : moodlemac.split("\n")) {
        for (String s : m.split("/\\*.*\\*/")) mm += s;
      }
      String def = maxDefs;
      if (def == null) def = "";
      String defs[] = def.split("\n");
      // Each nonempty definition line gets a terminating $ unless it already ends with ; or $, so
      // all of them can be joined into one call.
      for (String s : defs) {
        s = s.trim();
        if (s.length() > 0) {
          if (s.endsWith(";") || s.endsWith("$")) mm += s;
          else mm += s + "$";
        }
      }

      // Collapses whitespace runs and removes spaces around $, e.g. "a: 1 $ b:2" becomes "a:
      // 1$b:2".
      mm = mm.replaceAll("\\r", "");
      mm = mm.replaceAll("\\s+", " ");
      mm = mm.replaceAll("\\$\\s", "\\$");
      mm = mm.replaceAll("\\s\\$", "\\$");

      // A timeout on the preamble is ignored; the process stays in use for later statements.
      try {
        executeOneCmd(mm);
      } catch (MaximaTimeoutException e) {
      }
    }
  }

  /**
   * Terminates the Maxima process if one is running; afterwards process is null, so a second call
   * does nothing.
   */
  public void close() {
    if (process != null) {
      process.terminate();
    }
    process = null;
  }

  /**
   * Shared by all instances; while it is null or blank, each getMaximaPath call asks the server
   * configuration for "maximaPath" again, and a failing lookup leaves it empty.
   */
  private static String maximaPath = "";
  public static String getMaximaPath() {
    if (maximaPath==null || maximaPath.trim().length()<1) {
      try {
        maximaPath = ServerConfiguration.service.Get("maximaPath");
      } catch (Exception ex) {
        maximaPath = "";
      }
    }
    return maximaPath;
  }

  public static void setMaximaPath(String mp) {
    maximaPath=mp;
  }

  /**
   * Adds to the caller's set the variable names used in each statement; comments and statements
   * the parser rejects add nothing.
   */
  public void calculateUsedVars(String cmd, HashSet<String> vars) {
    List<String> cmdList = splitCommand(cmd);
    for (String c : cmdList) {
      c = c.trim();
      if (c.startsWith("//")) continue;
      if (c.length() > 0) {
        try {
          HashSet<String> v = Calculate.calculateUsedVars(c);
          vars.addAll(v);
        } catch (Exception e) {}
      }
    }
  }

  /**
   * Returns the line of the last executed statement, or null when the input held only comments or
   * empty statements.
   */
  public MaximaLine execute(String cmd) throws MaximaTimeoutException {
    if (useParser == PARSER.INTERN) return executeParser(cmd);
    return executeMaxima(cmd);
  }

  /**
   * Outside quotes, tab, form feed and CR become a space, ² and ³ become ^2 and ^3 (so "x²" gives
   * "x^2"), and any character outside the allowed set is dropped; inside quotes every character is
   * kept.
   */
  public static void appendChar(char c, boolean inQuotes, StringBuilder sb) {
    if (inQuotes) {
      sb.append(c);
      return;
    }
    if (c == '\t' || c == '\f' || c == '\r' || c == ' ') sb.append(" ");
    else if (c=='²') {
      sb.append("^2");
    }
    else if (c=='³') {
      sb.append("^3");
    }
    else if (("" + c).matches("[0-9a-zA-Zöäü\u00D6\u00C4\u00DC \\^\\°\\>\\<\\|\\@\u20ac\u00b2\u00b3\\n\\,\\.\\-\\;\\:\\_\\#\\+\\*\\'\\~\\`\\´\\;\\!\\\"\\§\\$\\%\\&\\/\\(\\)\\[\\]\\{\\}\\=\u00DF\\?\\\\]")) sb.append(c);
  }

  public static List<String> splitCommand(String input) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean escape = false; // Prüft, ob das vorherige Zeichen ein Backslash war
    boolean comment = false;
    boolean comment2 = false;

    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);

      if (comment2) {
        try {
          if (c =='*' && input.charAt(i+1)=='/') {
            comment2=false;
            i++;
          }

        } catch (Exception ex) {

        }
      } else if (comment) {
        // A // comment ends at the newline and everything gathered during it is discarded, so the
        // newline itself adds no statement.
        if (c == '\n') {
          String lastTrim = current.toString().trim();
          // Den String leeren
          current.setLength(0);
          comment = false;
        } else {
          current.append(c);
        }
      } else if (escape) {
        // Vorheriges Zeichen war ein Backslash -> Sonderverhalten
        if (c == '\n' && ! inQuotes) {
          // Backslash + newline -> ignoriere Backslash & newlin nur außerhalb von Strings
          // Entferne Backslash aus current
          current.deleteCharAt(current.length() - 1);
        } else {
          // A backslash before any other character keeps both, since the backslash was already
          // appended.
          appendChar(c, inQuotes, current);
        }
        escape = false;
      } else if (c == '\\') {
        current.append(c);
        escape = true;
      } else if (c == '"') {
        current.append(c); // Anführungszeichen markieren den Anfang/Ende eines Substrings
        inQuotes = !inQuotes;
      } else if ((c == ';' || c == '$' || c == '\n') && !inQuotes) {
        result.add(current.toString().trim()); // Hinzufügen im Substring
        current.setLength(0); // String leeren
      } else {
        if (inQuotes) {
          // Wenn wir uns im String befinden, übernehmen wir alle Zeichen
          appendChar(c, inQuotes, current);
        } else {
          // Irgendwelche Whitespaces am Anfang werden ignoriert
          if (current.length() == 0 && (c == ' ' || c == '\t')) {
            continue;
          }
          // "//" outside quotes closes the current statement before the comment starts, so "b:2 //
          // c" still yields "b:2".
          if (current.length()>0 && current.charAt(current.length()-1)=='/' && c=='/' && !comment2 && !comment) {
            current.deleteCharAt(current.length()-1);
            result.add(current.toString().trim());
            current.setLength(0);
            comment=true;
          } else if (current.length()>0 && current.charAt(current.length()-1)=='/' && c=='*') {
            comment2=true;
            current.deleteCharAt(current.length()-1);
          } else
            appendChar(c, inQuotes, current);
        }
      }
    }

    // Text left without a terminator becomes the last statement unless a // comment was still
    // open.
    if (current.length() > 0 && !comment) result.add(current.toString().trim());
    return result;
  }

  /**
   * Each statement gets ";" so Maxima prints its result behind an (%oN) prompt that executeOneCmd
   * reads back.
   */
  private MaximaLine executeMaxima(String cmd) throws MaximaTimeoutException {
    MaximaLine ret = null;
    List<String> cmdList = splitCommand(cmd);
    for (String c : cmdList) {
      c = c.trim();
      if (c.startsWith("//")) continue;
      if (c.length() > 0) ret = executeOneCmd(c + ";");
    }
    return ret;
  }

   /**
    * Same splitting as executeMaxima, but statements reach the internal parser without a
    * terminator.
    */
   private MaximaLine executeParser(String cmd) throws MaximaTimeoutException {
    MaximaLine ret = null;
    List<String> cmdList = splitCommand(cmd);
    for (String c : cmdList) {
      c = c.trim();
      if (c.startsWith("//")) continue;
      if (c.length() > 0) {
        ret = executeOneCmdParser(c);
      }
    }
    return ret;
  }

  /**
   * Sends one statement to Maxima: it finds an assignment target, unwraps noopt()/parser()/opt()
   * for the internal parser, checks % constants, runs the call, reads the prompts from the output
   * and stores an assigned value.
   */
  private MaximaLine executeOneCmd(String cmd) throws MaximaTimeoutException {
    cmd = cmd.trim().replaceAll("\\r", "");
    cmd = cmd.trim().replaceAll("\\n", "");
    if (cmd.length() == 0) return null;
    if (cmd.equals(";") || cmd.equals("$")) return null;
    // Comments return null and add no history line.
    if (cmd.startsWith("//"))
      return null;
    String ret = "";
    String var = null;
    String command = cmd;
    Matcher m;
    // For a definition such as "f(x):=x^2" only the body is examined; var stays null, so no parser
    // result is stored for it.
    if ((m = Pattern.compile("^(?<func>[a-zA-Z][a-zA-Z0-9]*)\\s*\\(\\s*(?<par>[^\\)]+)\\)\\s*\\:\\=\\s*(?<cmd>[^\\s].*)$").matcher(cmd)).find())
      command = m.group("cmd");
    else if ((m = Pattern.compile("^(?<var>[a-zA-Z][a-zA-Z0-9]*)\\s*:\\s*(?<cmd>[^\\s].*)[\\$\\;]$").matcher(cmd)).find()) {
      var = m.group("var");
      command = m.group("cmd");
    }
    command = command.trim();
    while (command.endsWith(";") || command.endsWith("$")) command = command.substring(0, command.length() - 1).trim();

    MAXIMACALCMODE mcm = MAXIMACALCMODE.NORMAL;
    // Definitions of noopt or opt themselves are not unwrapped and stay NORMAL.
    if (command.matches("^noopt\\(.*\\):=.*") || command.matches("^opt\\(.*\\):=.*")) {
      mcm = MAXIMACALCMODE.NORMAL;
    } else if ((m = Pattern.compile("^noopt\\((?<cmd>.*)\\)$").matcher(command)).find()) {
      mcm = MAXIMACALCMODE.NOOPT;
      command = m.group("cmd");
    } else if ((m = Pattern.compile("^parser\\((?<cmd>.*)\\)$").matcher(command)).find()) {
      mcm = MAXIMACALCMODE.PARSER;
      command = m.group("cmd");
    } else if ((m = Pattern.compile("^opt\\((?<cmd>.*)\\)$").matcher(command)).find()) {
      mcm = MAXIMACALCMODE.OPT;
      command = m.group("cmd");
    }

    CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.MAXIMA, CALCMODE.MAXIMA, toleranz, null, true, symbolicMode);

    MaximaLine line = new MaximaLine(inCount, cmd);
    CalcErgebnis ergebnis = null;
    // The wrapped command is evaluated with parservars; NOOPT turns optimisation off and wraps the
    // result back in noopt(...), OPT uses full optimisation, and a CalcError or exception leaves
    // ergebnis null.
    if (mcm==MAXIMACALCMODE.NOOPT|| mcm==MAXIMACALCMODE.PARSER || mcm==MAXIMACALCMODE.OPT) {

      try {
        Element e = parser.parse(command);
        if (e != null && !(e instanceof Whitespace)) {
          Parseable p = e.getParseableObject();
          if (mcm == MAXIMACALCMODE.NOOPT)
            cp = cp.setOptmode(ZielEinheit.OPTMODE.NONE);
          if (mcm == MAXIMACALCMODE.OPT)
            cp = cp.setOptmode(ZielEinheit.OPTMODE.FULL);
          ergebnis = ((CalcCalcable) p).insertVars(parservars, cp).optimize(parservars, cp);
          if (mcm == MAXIMACALCMODE.NOOPT && !(ergebnis instanceof CalcError))
            ergebnis = new SymbolFunction("noopt", ergebnis);
          if (ergebnis instanceof CalcError) ergebnis = null;
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    // Only PARSER mode replaces the text sent to Maxima with the parser's result, keeping the
    // assignment target; in NOOPT and OPT mode Maxima still gets the original command and the
    // parser result is used only as the stored variable.
    if (ergebnis != null && mcm == MAXIMACALCMODE.PARSER) {
      if (var != null) cmd = var + ":" + ergebnis.toString() + ";";
      else cmd = ergebnis.toString() + ";";
    }

    // Each %name must be a known physical constant; an unknown one marks the line as an error, but
    // the command is still sent.
    Pattern PCONST = Pattern.compile("\\%([a-zA-Z0-9\\_]+)");
    m = PCONST.matcher(cmd);
    while (m.find()) {
      String cname = m.group(1);
      if (!Calculate.getConstants(Calculate.CONST.PHYSIC).containsKey(cname)) {
        line.setError();
        line.addOut("Konstante %" + cname + " ist nicht definiert!!\n");
      }
    }

    try {
      ret = process.executeCall(cmd);

      ret = ret.replaceAll("'", "");

      // In PARSER mode the shown output is the parser's result, not Maxima's echo.
      if (ergebnis != null && mcm == MAXIMACALCMODE.PARSER) {
        line.addOut(ergebnis.toString());
      } else {
        String rs[] = ret.split("\\n");
        // Reads prompt lines such as "(%i5) ..." and "(%o5) 6"; mode is 0 after an input prompt, 1
        // after an output prompt and 2 once an info line has been collected.
        Pattern p = Pattern.compile("^\\(\\%([i,o])(\\d+)\\)\\s*(.*?)$");
        int mode = 0;

        for (String zeile : rs) {
          m = p.matcher(zeile);
          if (m.find()) {
            MatchResult r = m.toMatchResult();
            if (r.group(1).equals("i")) {
              int newInCount = Integer.parseInt(r.group(2));
              // An input prompt carrying the same number as the last one seen marks the line as an
              // error; the counter then takes the reported number.
              if (inCount == newInCount) {
                line.setError();
              }
              inCount = newInCount;
              mode = 0;
            } else {
              mode = 1;
              line.addOut(r.group(3));
            }
          } else
          if (zeile.length() > 0) {
            // Lines without a prompt continue the output after an (%o) prompt; otherwise they are
            // info, the first without and later ones with a leading newline.
            switch (mode) {
              case 1:
                line.addOut(zeile);
                break;
              case 2:
                line.addInfo("\n"+zeile);
                break;
              default:
                line.addInfo(zeile);
                mode = 2;
                break;
            }
          }
        }
      }

      // A parser result wins; otherwise the text before the first ':' of the echoed input is used
      // when it is alphanumeric and output exists, e.g. "a:2*3;" stores a = "6", while "f(x):=..."
      // fails the name test and stores nothing.
      if (ergebnis != null && var != null) {
        vars.put(var, ergebnis);
        parservars.put(var, ergebnis);
      } else {
        String x[] = line.getIn().split("\\s*:\\s*");
        if (x.length > 1 && x[0].length() > 0 && line.getOut().length() > 0 && x[0].matches("^[a-zA-Z0-9]+$")) {
          vars.put(x[0], line.getOut());
          parservars.put(x[0], line.getOut());
        }
      }
      // A kill(...) is also run through the internal calculator on both maps, so the maps get the
      // same command Maxima got.
      if ((m = Pattern.compile("^kill\\((?<list>.*)\\)$").matcher(command)).find()) {
        Calculate.calculate(command,parservars,cp);
        Calculate.calculate(command,vars,cp);
      }
    } catch (Throwable ex) {
      line.setError();
      line.addOut("Error in maxima-calcuation :" + ex.getMessage());
    }
    lines.add(line);
    return line;
  }

  /**
   * Evaluates one statement in the internal parser: ParserCache supplies the parsed form, it is
   * calculated against vars, and a CalcError result or exception is recorded as error info on the
   * line.
   */
  private MaximaLine executeOneCmdParser(String cmd) {
    cmd = cmd.trim().replaceAll("\\r", "");
    cmd = cmd.trim().replaceAll("\\n", "");
    if (cmd.length() == 0) return null;
    if (cmd.equals(";") || cmd.equals("$")) return null;

    // kommentar
    if (cmd.startsWith("//")) {
      return null;
    }

    cmd = cmd.replaceAll("\\r", "");
    MaximaLine line = new MaximaLine(inCount, cmd);
    try {
      Vector<CalcCalcable> ve = ParserCache.getCache().getCalcable(cmd);
      CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.MAXIMA, CALCMODE.MAXIMA, toleranz,q, true, symbolicMode);
      CalcErgebnis ergebnis = Calculate.calcableToCalcErgebnis(ve, vars, cp);

      if (ergebnis instanceof CalcError) {
        line.setError();
        line.addInfo(ergebnis.toString());
      } else {
        line.setCalcErgebnis(ergebnis);
        line.addOut(ergebnis.toString());
      }
      // The counter rises for a normal result and for a CalcError, but not when an exception is
      // thrown.
      inCount++;
    } catch (RuntimeException e1) {
      line.setError();
      String msg = "";
      try {
        msg = e1.getMessage();
      } catch (Exception ex2) {
        try {
          msg = e1.toString();
        } catch (Exception ex3) {
          msg = "unbekannter Berechnungsfehler!!";
        }
      }
      line.addInfo(msg);
    } catch (Exception e1) {
      line.setError();
      String msg = "";
      try {
        msg = e1.getMessage();
      } catch (Exception ex2) {
        try {
          msg = e1.toString();
        } catch (Exception ex3) {
          msg = "unbekannter Berechnungsfehler!!";
        }
      }
      line.addInfo(msg);
    } catch (LettoTimeoutException err) {
      throw err;
    } catch (java.lang.Error error) {
      // Any other Error, such as a stack overflow, is recorded with its class name so the
      // calculation can go on.
      String msg = error.getClass().getTypeName() + " " + (error.getMessage()!=null?error.getMessage():"");
      line.setError();
      line.addInfo(msg);
    }

    lines.add(line);
    return line;
  }

  public int getSize() {
    return lines.size();
  }

  /**
   * Zero-based index into the full history, error lines included.
   */
  public MaximaLine getLine(int index) {
    return lines.elementAt(index);
  }

  /**
   * The history must not be empty here.
   */
  public MaximaLine getLast() {
    return lines.elementAt(lines.size() - 1);
  }

  /**
   * Looks up by counter value, not by position, and skips error lines; returns null when none
   * matches.
   */
  public MaximaLine getLineNumber(int nr) {
    for (MaximaLine m : lines) {
      if (!m.isError() && m.getLineNumber() == nr) return m;
    }
    return null;
  }

  public int getLineCounter() {
    return inCount;
  }

  public boolean hasErrors() {
    if (errorCount() > 0) return true;
    return false;
  }

  public int errorCount() {
    int ct = 0;
    for (MaximaLine m : lines) {
      if (m.isError()) ct++;
    }
    return ct;
  }

  public Vector<MaximaLine> getErrors() {
    Vector<MaximaLine> ret = new Vector<MaximaLine>();
    for (MaximaLine m : lines) {
      if (m.isError()) ret.add(m);
    }
    return ret;
  }

  public String getErrorsHTML() {
    String ret = "";
    for (MaximaLine m : getErrors()) ret += m.toHTML();
    return ret;
  }

  /**
   * A new list, but the MaximaLine objects are the same ones the history holds.
   */
  public Vector<MaximaLine> getAllLines() {
    Vector<MaximaLine> ret = new Vector<MaximaLine>();
    for (MaximaLine m : lines) {
      ret.add(m);
    }
    return ret;
  }

  public String getAllLinesHTML() {
    StringBuilder sb = new StringBuilder();
    for (MaximaLine m : getAllLines()) {
      sb.append(m.toHTML());
    }
    return sb.toString();
  }

  /**
   * Only the lines without an error, in history order.
   */
  public Vector<MaximaLine> getLines() {
    Vector<MaximaLine> ret = new Vector<MaximaLine>();
    for (MaximaLine m : lines) {
      if (!m.isError()) ret.add(m);
    }
    return ret;
  }

  public String getLinesHTML() {
    StringBuilder sb = new StringBuilder();
    for (MaximaLine m : getLines()) {
      sb.append(m.toHTML());
    }
    return sb.toString();
  }

  /**
   * Shows each nonempty line in blue and its result in red; [PIM lines are expanded through
   * PluginInfo.reloadMaximaFull and rendered recursively, and every other line runs on this
   * instance, so assignments carry over to later lines.
   */
  public String maximaToTex(String ms, VarHash vars, LettoQuestion q) {
    String ret = "";
    String list[] = ms.split("\\n");
    for (String m : list) {
      m = m.trim();
      if (m.length()>0) {
        ret += "\\color{blue} ";
        ret += Tex.stringToTex(m, false);
        ret += Tex.skip(5);
        if (m.startsWith("[PIM")) {
          ret += maximaToTex(PluginInfo.reloadMaximaFull(q,m,new PluginMaximaCalcMode(true,false)),vars,q);
          ret += "\n\n";
        } else {
          String res = "";
          try {
            if (m.trim().startsWith("//")) res="";
            else {
              MaximaLine ml = execute(m);
              if (ml==null) res = "";
              else res = ml.getOut();
              // When the last recorded line is an error, its error text replaces the output.
              if (getLast().isError()) res = getLast().getError();
            }
          } catch (MaximaTimeoutException e) {
            res = "Maxima Timeout";
          }
          ret += "\\color{red}" + maximaStringToTex(res, vars) + "\n\n";
        }
      }
    }
    return ret;
  }

  /**
   * Tries to read the result text as an expression with full optimisation and renders it as an
   * inline formula, e.g. "1/2" becomes a TeX fraction; text that cannot be calculated is escaped
   * as plain text.
   */
  private String maximaStringToTex(String m, VarHash vars) {
    if (vars == null) vars = new VarHash();
    CalcErgebnis x = null;
    CalcParams cpA = new CalcParams(ZielEinheit.OPTMODE.FULL);
    try {
      x = Calculate.calculate(m, vars, cpA);
    } catch (Exception e) {
    }
    String ret;
    if (x == null || x instanceof CalcError) {
      ret = Tex.stringToTex(m, false);
    } else {
      ret = "$" + x.toTex() + "$";
    }
    return ret;
  }

  /**
   * In Maxima mode the value may hold Maxima's output text for the name.
   */
  public CalcErgebnis getVar(String name) {
    return vars.getErgebnis(name);
  }

  /**
   * Returns {leading operand, rest}. A name run, a parenthesised group and spaces are taken as the
   * operand: "(a+b)*c" gives {"(a+b)","*c"} and "x+1" gives {"x","+1"}. A '(' at depth 0 after
   * name characters returns the whole string as the operand and an empty rest.
   */
  private static String[] splitFirstOP(String s) {
    String ret[] = new String[]{"", ""};
    int kl = 0;
    int v = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (kl == 0) {
        if (c == '(') {
          ret[0] += c;
          if (v != 0) {
            ret[0] = s;
            ret[1] = "";
            return ret;
          }
          kl++;
        } else if (!(c == ' ' || c == '\t')) {
          if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '{' || c == '}' || c == '_' || c == '%' || c == '.')) {
            ret[0] += c;
            v++;
          } else {
            ret[1] = s.substring(i);
            return ret;
          }
        }
      } else {
        ret[0] += c;
        if (c == ')') kl--;
        if (c == '(') kl++;
      }
    }
    return ret;
  }

  /**
   * Reverses the string and swaps the parentheses, so "f(x)" becomes "(x)f" and groups stay
   * balanced for splitFirstOP.
   */
  private static String reverseString(String s) {
    String ret = "";
    for (int i = s.length() - 1; i > -1; i--) {
      char c = s.charAt(i);
      switch (c) {
        case '(':
          c = ')';
          break;
        case ')':
          c = '(';
          break;
      }
      ret += c;
    }
    return ret;
  }

  /**
   * Rewrites each a^b into pow(a,b); "2*x^3+1" splits into "2*x" and "3+1", the reversed left side
   * "x*2" gives operand "x", and the result is "2*pow(x,3)+1".
   */
  public static String replacePow(String formel) {
    String ret = formel;
    int id = formel.indexOf('^');
    // A formula without ^ or starting with ^ comes back unchanged.
    if (id < 1) return formel;
    String s1 = formel.substring(0, id);
    String s2 = formel.substring(id + 1);
    String s1r = reverseString(s1);
    String s1ra[] = splitFirstOP(s1r);
    String s2a[] = splitFirstOP(s2);
    ret = reverseString(s1ra[1]);
    ret += "pow(" + reverseString(s1ra[0]);
    ret += "," + s2a[0] + ")" + s2a[1];
    // Recurses on the rewritten text until no ^ is left.
    if (formel.indexOf('^') > -1) ret = replacePow(ret);
    return ret;
  }

  /**
   * Returns a copy, so changing it does not touch this instance's variables.
   */
  public VarHash getVars() {
    VarHash ret = new VarHash();
    ret.addHashtableCalcErgebnis(vars);
    return ret;
  }

  /**
   * Copies the given values into a new map; only in internal mode does parservars follow it, while
   * in Maxima mode parservars keeps its old contents.
   */
  public void setVars(VarHash vars) {
    this.vars = new VarHash();
    if (useParser == PARSER.INTERN)
      this.parservars = this.vars;
    if (vars != null) {
      this.vars.addHashtableCalcErgebnis(vars);
    }
  }

  /**
   * Merges into vars; in internal mode parservars sees this too, as it is the same object.
   */
  public void addVars(VarHash vars) {
    if (vars != null) this.vars.addHashtableCalcErgebnis(vars);
  }

  /**
   * In Maxima mode each non-string value is sent without its unit as "name:value;" in one call,
   * and a timeout is recorded as a line; in internal mode the maps are merged and one summary line
   * with result true is added.
   */
  public void setVarsMaxima(VarHash... vars) {
    if (useParser == PARSER.MAXIMA) {
      String maxima = "";
      for (VarHash v : vars) {
        for (String name : v.keyset()) {
          CalcErgebnis e = v.getErgebnis(name);
          e = e.entferneEinheit(new CalcParams(ZielEinheit.OPTMODE.NONE));
          String s = e.toMaximaString();
          if (!(e instanceof CalcString)) maxima += "" + name + ":" + s + ";";
        }
      }
      try {
        execute(maxima);
      } catch (MaximaTimeoutException e) {
        lines.add(new MaximaLine(inCount, maxima, "", "Error: Maxima-Timeout"));
      }
    } else {
      MaximaLine line = new MaximaLine(inCount, "set vars from varhash");
      inCount++;
      for (VarHash v : vars) {
        this.vars.addHashtableCalcErgebnis(v);
        line.addOut(v.buildString());
      }
      line.setCalcErgebnis(new CalcBoolean(true));
      lines.add(line);
    }
  }

  /**
   * Defines helpers in Maxima: wenn as a conditional and list access with zero-based indexes.
   * vget([5,6,7],0) reads a[1] = 5, and vset([5,6,7],1,9) joins rest(a,-2)=[5], [9] and
   * rest(a,2)=[7] into [5,9,7]; the ...maxima variants use one-based indexes.
   */
  public void defineParserFunctions() {
    // The internal parser has these functions built in and cannot read ':=' definitions.
    if (useParser == PARSER.INTERN) return;
    String pfunc = "wenn(a,b,c):=if (a) then (b) else (c)$";
    pfunc += "vget(a,b):=a[b+1]$vgetmaxima(a,b):=a[b]$";
    pfunc += "vset(a,b,c):=append(rest(a,b-length(a)),[c],rest(a,b+1))$";
    pfunc += "vsetmaxima(a,b,c):=append(rest(a,b-1-length(a)),[c],rest(a,b))$";
    pfunc += "vinsert(a,b,c):=append(rest(a,b-length(a)),[c],rest(a,b))$";
    pfunc += "vremove(a,b):=append(rest(a,b-length(a)),rest(a,b+1))$";
    try {
      execute(pfunc);
    } catch (MaximaTimeoutException e) {
      lines.add(new MaximaLine(inCount, pfunc, "", "Error: Maxima-Timeout"));
    }
  }

  /**
   * Replaces names in the expression through replaceMaximaVars with entries in vars, runs it on a
   * new instance and puts them back; optmode SYMBOLIC or higher is lowered to NUMERIC first.
   * Without Maxima or on any exception the input is returned unchanged.
   */
  public static CalcErgebnis sendToMaxima(CalcParams cp, CalcErgebnis ausdruck) {
    CalcMaxima m = new CalcMaxima(PARSER.MAXIMA, cp.symbolicMode,cp.q);
    if (m.getUseParser() == PARSER.MAXIMA) {
      VarHash vars = new VarHash();
      try {
        MaximaLine ml = null;
        CalcErgebnis ersetzt = ausdruck.replaceMaximaVars(vars);
        ml = m.execute(ersetzt.toString());
        if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) cp = cp.setOptmode(ZielEinheit.OPTMODE.NUMERIC);
        CalcErgebnis erg = ml.getCalcErgebnis().insertVars(vars,cp).optimize(cp);
        m.close();
        return erg;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (m != null) m.close();
    return ausdruck;
  }

  /**
   * Runs every expression in turn on the same instance and returns only the last result; without
   * Maxima or on failure the inputs come back as a CalcVector.
   */
  public static CalcErgebnis sendToMaxima(CalcParams cp, CalcErgebnis... ausdruck) {
    CalcMaxima m = new CalcMaxima(PARSER.MAXIMA, cp.symbolicMode,cp.q);
    if (m.getUseParser() == PARSER.MAXIMA) {
      VarHash vars = new VarHash();
      try {
        MaximaLine ml = null;
        CalcErgebnis erg = new CalcError("Keine Berechnung durchgeführt!");
        for (CalcErgebnis a : ausdruck) {
          a = a.replaceMaximaVars(vars);
          ml = m.execute(a.toString());
          erg = ml.getCalcErgebnis().insertVars(vars,cp).optimize(cp);
        }
        m.close();
        return erg;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (m != null) m.close();
    return new CalcVector(ausdruck);
  }

  /**
   * Sends one expression to Maxima as the assignment L:... and reads L back; a result with units
   * has them swapped for variables first and put back with full optimisation. Without Maxima, on
   * timeout or on any other failure the input is returned unchanged.
   */
  public static CalcErgebnis sendToMaximaNew(CalcParams cp, CalcErgebnis ausdruck) {
    if (!cp.callMaxima) return ausdruck;
    cp = cp.clone();
    // The cloned parameters have callMaxima off, so the optimize and insertVars calls below, which
    // get cp, stop at the check at the top of this method instead of reaching Maxima again.
    cp = cp.setCallMaxima(false);
    String sa = ausdruck.toString();
    logMaxima("SendToMaximaNew: " + sa);
    CalcMaxima cm = null;
    try {
      cm = new CalcMaxima(PARSER.MAXIMA, cp.symbolicMode,cp.q);
      if (cm.useParser == PARSER.INTERN) {
        System.out.println("sendToMaximaNew() - MAXIMA ist nicht erreichbar!");
        logMaxima("SendToMaximaNew finished - " + sa);
        return ausdruck;
      }
      try {
        if (ausdruck.hasEinheit()) {
          VarHash rv = new VarHash();
          CalcErgebnis a1 = ausdruck.replaceEinheitMitVar(rv, cp.setOptmode(ZielEinheit.OPTMODE.NONE));
          String cmd = "L:" + a1.toString();
          cm.execute(cmd);
          CalcErgebnis loesung = cm.getVar("L");
          CalcErgebnis loesungMitEinheit = loesung.insertVars(rv, cp.setOptmode(ZielEinheit.OPTMODE.FULL)).optimize(cp);
          logMaxima("SendToMaximaNew finished - " + sa);
          cm.close();
          return loesungMitEinheit;
        } else {
          CalcErgebnis a1 = ausdruck.entferneEinheit(cp.setOptmode(ZielEinheit.OPTMODE.NONE));
          String cmd = "L:" + a1.toString();
          cm.execute(cmd);
          CalcErgebnis loesung = cm.getVar("L").optimize(cp);
          logMaxima("SendToMaximaNew finished - " + sa);
          cm.close();
          return loesung;
        }
      } catch (MaximaTimeoutException e) {
        logMaxima("SendToMaximaNew Timeout finished - " + sa);
        if (cm != null) cm.close();
        return ausdruck;
      }

    } catch (Throwable e) {
      System.out.println("sendToMaximaNew() - ERROR: "+e.getMessage()+" at : "+sa);
      if (cm != null) cm.close();
      logMaxima("SendToMaximaNew finished - " + sa);
      return ausdruck;
    }
  }

  /**
   * Reads the assignments "name:expression" of a Maxima string and calculates each expression with
   * the internal parser and vars. Statements are split as by splitCommand, so comments are skipped;
   * function definitions (":=") are not assignments. Used for the test vectors of a numeric
   * comparison: "x:[1,2,3]" gives x the test values 1, 2 and 3 (CalcSymbol.equalsCalcErgebnis).
   * Assignments that cannot be calculated are left out, a later assignment of a name replaces an
   * earlier one. A null string gives an empty map.
   */
  public static HashMap<String, CalcErgebnis> readSystemConstantsFromMaximaString(String maxima, VarHash vars, CalcParams cp) {
    HashMap<String, CalcErgebnis> ret = new HashMap<>();
    if (maxima == null) return ret;
    // Names may contain underscores, unlike the assignment pattern in executeOneCmd, and a ':'
    // followed by '=' is not taken as an assignment.
    Pattern p = Pattern.compile("^(?<var>[a-zA-Z][a-zA-Z0-9_]*)\\s*:\\s*(?<cmd>[^=\\s].*)$");
    for (String c : splitCommand(maxima)) {
      Matcher m = p.matcher(c.trim());
      if (m.find()) {
        try {
          CalcErgebnis e = Calculate.calculate(m.group("cmd"), vars, cp);
          if (e != null && !(e instanceof CalcError)) ret.put(m.group("var"), e);
        } catch (Exception ex) {
        }
      }
    }
    return ret;
  }

  /**
   * Adds a message line to the history without running anything.
   */
  public void addMaximaMsgLine(String msg) {
    lines.add(MaximaLine.newInfoLine(msg));
  }

}
