/*
 * Turns a target specification such as "=kV,mV,3;term#R" into settings for checking and printing
 * calculated results, and rebuilds such a string from those settings in toString. The parsing
 * constructor splits off a '#' search pattern, splits the rest on ';', reads the mode from the
 * first segment, and then parses unit, precision, complex-notation, constant and operator options.
 * checkEinheit and checkComplexMode test a computed result against these settings. getVars and
 * getConstants filter variables for symbolic answers, and getSuchmusterRegExp compiles the search
 * pattern. Entry 0 of einheiten mirrors einheit and force, and the unit setters rebuild it to keep
 * the two in step.
 */
package at.letto.math.einheiten;

import at.letto.ServerConfiguration;
import at.letto.globalinterfaces.LettoDatasetDefinition;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.Complex;
import at.letto.tools.RegExp;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Diese Klasse hält die wichtigsten Einstellungen für die Berechnungen.
 * Ausgabe der Ergebnisse kann hier gesteuert werden.
 * Welche Funktionen sind erlaubt ...
 */
public class ZielEinheit implements Cloneable {

    /**
     * Digit count of the NORMAL precision that the parsing constructor starts from, before any
     * digit or letter code in the unit part replaces it.
     */
    public static final int STANDARD_PRECISION = 5;

    /*
     * Eine Einheit kann angegeben werden oder nicht
     */
    @JsonIgnore
    private Einheit einheit = null;
    /**
     * Display units. Entry 0 stands for the main unit and is replaced by the constructor,
     * setEinheit and setForce. Later entries come from further comma-separated units, such as "mV"
     * in "kV,mV", or from addViewEinheit. getViewEinheit searches them in order by calculation
     * unit.
     */
    private Vector<ViewEinheit> einheiten;
    /**
     * Text of the main unit as written in the specification, without a leading = or ?. "float"
     * sets only einheit and leaves this at "1", and toString writes "1" back as "float".
     */
    private String einheitString ="1";
    /**
     * How strictly the unit is enforced: a leading "=" gives FORCE, "?" gives EINHEIT, and
     * otherwise DIMENSION. HEX, BIN, LONG, COLOR and IP targets are switched to FORCE at the end
     * of the constructor, which the hex(), bin(), islong(), color() and ip() checks depend on.
     */
    private FORCEMODE force = FORCEMODE.DIMENSION;

    /**
     * Set from the first segment by MODE.parse. The unit branch of the constructor turns EINHEIT
     * into NORMAL when it finds no unit and no "float", so "3" alone ends as NORMAL.
     */
    private MODE mode;
    /**
     * Read from the first segment only in SYMBOL mode, for example FULL from "symbolfull". All
     * other modes keep FULL.
     */
    private OPTMODE optmode = OPTMODE.FULL;
    /**
     * Answer mode set by "answermode(...)". null means calcOptmodeLoesung falls back to optmode.
     */
    private OPTMODE optmodeLoesung = null;
    /**
     * STANDARD is an alias of MATH, so by default getVars passes i, j, e and pi through in SYMBOL
     * mode.
     */
    private CONSTMODE constMode = CONSTMODE.STANDARD;
    private COMPLEXMODE complexMode = COMPLEXMODE.standard;


    /**
     * STANDARD is an alias of ALL, so by default getVars passes every dataset variable, with its
     * element variables, through in SYMBOL mode.
     */
    private DATASETCONSTMODE datasetConstMode = DATASETCONSTMODE.STANDARD;
    /**
     * One Item per physical constant name from Calculate, all unset at first. The set flags mark
     * the constants chosen by consts(...), constsall, constscomplex or constsmath, and SELECT mode
     * uses only the flagged ones.
     */
    private Vector<Item> consts = new Vector<>();
    /**
     * One Item per dataset name handed to the constructor. Their set flags drive constvars(...)
     * selection in the same way as consts.
     */
    private Vector<Item> datasetConsts = new Vector<>();
    /**
     * Records whether operatorList came from opblack(...) (true) or opwhite(...) (false). toString
     * writes it back under the same name.
     */
    private boolean blacklistActive = true;
    private String operatorList = "";
    /**
     * Text after the first '#' of the specification, trimmed. null means the specification had no
     * '#'. An empty string means a '#' with nothing after it, which testSchuelereingabeSuchmuster
     * treats as matching every input.
     */
    private String suchmuster = null;
    /**
     * Named parameters of a FUNCTION target, each with an optional unit, read from the segments
     * after "function". addDatasets may append more, and getZielEinheit matches against them by
     * dimension.
     */
    private Vector<FunctionParameter> functionParams = new Vector<>();


    /**
     * Printing precision. The parsing constructor starts it at NORMAL with STANDARD_PRECISION
     * digits, and codes such as "3", "r3", "D2" or "Z5" in the unit part replace it, the last code
     * winning.
     */
    private PrintPrecision printPrec = new PrintPrecision();
    private PRINTMODE printmode = PRINTMODE.NORMAL;
    private POLYNOMMODE polynommode = POLYNOMMODE.pnNORMAL;
    private boolean simpleterm = false;
    /**
     * Set by the "calc" option. getPreviewmode then returns FULL instead of NONE.
     */
    private boolean calc = false;

    /*
     * Formelzeichen des Funktionsparameters, zu dem die Zieleinheit erzeugt wurde
     */
    private String formelzeichen = "";

    public boolean onlyNumber = true;

    public boolean maxima = false;

    /**
     * Parameter der Darstellung bei den Modi DATETIME, DATE und TIME (Datumsformat), das erste
     * Segment nach dem Modus, z.B. "date;dd.MM.yyyy". null wenn keiner angegeben ist.
     */
    public String modeParam = null;
    /**
     * Die Schreibweise der Zahl ist vorgeschrieben (Genauigkeit mit "=", z.B. "=3" oder "V,=D2"):
     * die Eingabe muss in der Form der Genauigkeit geschrieben sein (DoubleParseResult.checkZieleinheit).
     */
    public boolean forceNumberFormat = false;
    /**
     * Die Schreibweise der komplexen Zahl ist vorgeschrieben (Komplex-Modus mit "=", z.B. "=karti"
     * oder "V,=poldeg"): die Eingabe muss in dieser Form geschrieben sein (ComplexParseResult).
     */
    public boolean forceComplexFormat = false;

    /**
     * einheit itself is excluded from JSON; this getter and setEinheitSS carry it as its string
     * form. setEinheitSS changes only einheit, not einheitString, einheiten or mode.
     */
    public String getEinheitSS() {
        if (einheit==null) return null;
        return einheit.toString();
    }
    public void   setEinheitSS(String einheitSS) {
        if (einheitSS==null) einheit = null;
        else                 einheit = Einheit.parseEinheit(einheitSS);
    }

    @Override
    public ZielEinheit clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference. The constant lists, the function parameters
        // and the unit are then replaced by copies, and null entries are dropped. einheiten and
        // printPrec are not replaced, so the clone and the original share those two objects.
        ZielEinheit ret = (ZielEinheit) super.clone();
        ret.consts = new Vector<>();
        for (Item i : consts) {
            if (i != null) ret.consts.add(i.clone());
        }
        ret.datasetConsts = new Vector<>();
        for (Item i : datasetConsts) {
            if (i != null) ret.datasetConsts.add(i.clone());
        }
        ret.einheit = (einheit!=null?einheit.clone():null);
        ret.functionParams = new Vector<>();
        for (FunctionParameter f : functionParams) {
            if (f != null) ret.functionParams.add(f.clone());
        }
        return ret;
    }

    /**
     * Leere Zieleinheit ohne Ziel-Einheit und in der Standardkomponete
     */
    public ZielEinheit() {
        // Entry 0 of einheiten is created here with a null unit. setEinheit replaces index 0 and
        // needs an entry there to replace.
        mode = MODE.NORMAL;
        einheiten = new Vector<>();
        einheiten.add(new ViewEinheit(einheit,force));
    }

    /**
     * Zieleinheit nur aus einem String
     * @param einheit
     */
    public ZielEinheit(String einheit) {
        // Same as passing no datasets, so constvars options find no names to flag.
        this(einheit,null);
    }

    /**
     * Parses a specification of the form [=|?]mode-or-units;option;...#searchpattern, with
     * datasets supplying the names that constvars options can select. Problems recorded in fehler
     * are reported only after all parsing is done, as one RuntimeException. Such problems are an
     * unknown symbol mode or any exception while reading the unit part, for example an oversized
     * digit count. A function parameter with an unreadable unit, by contrast, is only dropped.
     */
    public ZielEinheit(String einheit, List<LettoDatasetDefinition> datasets) {
        if (datasets==null) datasets=new ArrayList<>();
        if (einheit == null) einheit = "";
        boolean fehler = false;
        force = FORCEMODE.DIMENSION;
        einheit = einheit.trim();
        // Only one leading sign is taken: "=" asks for FORCE and "?" for EINHEIT. With "=" the
        // first unit is forced and the first format element also becomes a forced format, as in
        // "=3".
        if (einheit.startsWith("=")) {
            einheit = einheit.substring(1);
            force = FORCEMODE.FORCE;
        } else if (einheit.startsWith("?")) {
            einheit = einheit.substring(1);
            this.force = FORCEMODE.EINHEIT;
        }
        // der Standard ist das force-flag
        printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.NORMAL, STANDARD_PRECISION);
        suchmuster = null;
        MatchResult r;
        // Splits at the first '#', because group 1 cannot contain '#'. For "kV#R#V" the unit part
        // is "kV" and the pattern is "R#V". getSuchmusterRegExp later treats that inner '#' as a
        // separator between alternatives.
        r = RegExp.findMatchFirst("^([^#]*)#(.*)$", einheit);
        if (r != null) {
            suchmuster = r.group(2).trim();
            einheit = r.group(1);
        }
        // Segments are split on ';' with surrounding blanks removed, so "kV ; line" gives "kV" and
        // "line". MODE.parse maps an empty first segment to NORMAL, a mode name such as "hex" or
        // anything starting with "symbol" to that mode, and everything else to EINHEIT, which the
        // unit branch below reads.
        String[] ep = einheit.split("\\s*;\\s*");
        // mode muss immer am Anfang stehen
        mode = MODE.parse(ep[0]);
        // alle verfügbaren Datasets
        for (LettoDatasetDefinition ds : datasets) {
            // Both lists start with every entry unselected, so the SYMBOL options below only have
            // to set flags. A name that is not in these lists cannot be selected by consts(...) or
            // constvars(...).
            datasetConsts.add(new Item(false,ds.getName()));
        }
        // alle physikalischen Konstanten
        for (String c : Calculate.getConstants(Calculate.CONST.PHYSIC).keySet()) {
            consts.add(new Item(false,c));
        }
        if (mode==MODE.FUNCTION || mode==MODE.LAPLACE || mode==MODE.FREQUENZ || mode==MODE.OMEGA) {
            optmode=OPTMODE.FULL;
        }
        einheiten = new Vector<>();
        // The constructor parameter shadows the field, so this.einheit is still null here. Entry 0
        // therefore starts without a unit until the unit branch replaces it with set(0, ...).
        einheiten.add(new ViewEinheit(this.einheit,force));

        // Bei Datum und Zeit ist das erste Segment nach dem Modus das Format der Darstellung,
        // z.B. "date;dd.MM.yyyy".
        if ((mode==MODE.DATETIME || mode==MODE.DATE || mode==MODE.TIME) && ep.length>1) {
            // For "date;dd.MM.yyyy" modeParam becomes "dd.MM.yyyy", and toString writes it back
            // after the mode name.
            modeParam = ep[1];
        }

        if (mode==MODE.FUNCTION) {
            // Each later segment names one parameter, optionally followed by a unit after a comma:
            // "function;t,s;x" gives t with unit s and x without a unit. A unit that cannot be
            // parsed drops only that parameter. A segment containing more than one comma is
            // ignored.
            for (int i=1;i<ep.length; i++) {
                String eh[] = ep[i].split(",");
                if (eh.length == 1) {
                    functionParams.add(new FunctionParameter(eh[0].trim()));
                } else if (eh.length == 2) {
                    try {
                        functionParams.add(new FunctionParameter(eh[0].trim(),eh[1].trim()));
                    } catch (Exception ex) {
                        // Einheit NICHT einlesen
                    }
                }
            }
        }
        if (mode == MODE.SYMBOL) {
            // OPTMODE.parse compares against "symbol" plus the lowercase mode name, with
            // "symbolic" for SYMBOLIC: "symbolfull" gives FULL and "Symbolpolynom" gives POLYNOM.
            // A first segment that starts with "symbol" but names no mode leaves optmode null, and
            // the constructor then throws.
            optmode = OPTMODE.parse(ep[0]);
            if (optmode == null) fehler = true;
            for (int i = 1; i < ep.length; i++) {
                String p = ep[i];
                // Options after the mode are matched case-insensitively. The fixed const modes
                // also flag the Items they cover, so toString and getConstants see the same
                // selection. constsnone only changes the mode and leaves earlier flags as they
                // were.
                if (p.toLowerCase().equals("constsall")) {
                    constMode = CONSTMODE.ALL;
                    for (Item c : consts) c.set = true;
                } else if (p.toLowerCase().equals("constscomplex")) {
                    constMode = CONSTMODE.COMPLEX;
                    for (Item c : consts) {
                        if (c.name.equals("i") || c.name.equals("j")) c.set = true;
                    }
                } else if (p.toLowerCase().equals("constsnone")) {
                    constMode = CONSTMODE.NONE;
                } else if (p.toLowerCase().equals("constsmath")) {
                    constMode = CONSTMODE.MATH;
                    for (Item c : consts) {
                        if (c.name.equals("pi") || c.name.equals("e") || c.name.equals("i") || c.name.equals("j")) c.set = true;
                    }
                } else if (p.toLowerCase().startsWith("consts(")) {
                    constMode = CONSTMODE.STANDARD;
                    // The pattern takes the text between the first '(' and the following ')', so
                    // "consts(c, h)" flags c and h. constMode becomes SELECT whenever the inner
                    // loop runs, that is whenever the constant list is not empty, even if no
                    // listed name exists. Names that are not physical constants are ignored.
                    r = RegExp.findMatchFirst("^[\\s\\w]+\\(([^\\)]*)\\)\\s*$", p);
                    if (r != null) {
                        String[] ca = r.group(1).trim().split("\\s*,\\s*");
                        for (String c : ca) {
                            for (Item ci : consts) {
                                if (ci.name.equals(c)) ci.set = true;
                                constMode = CONSTMODE.SELECT;
                            }
                        }
                    }
                } else if (p.toLowerCase().equals("constvarsall")) {
                    datasetConstMode = DATASETCONSTMODE.ALL;
                    for (Item c : datasetConsts) c.set = true;
                } else if (p.toLowerCase().equals("constvarsnone")) {
                    datasetConstMode = DATASETCONSTMODE.NONE;
                    for (Item c : datasetConsts) c.set = false;
                } else if (p.toLowerCase().startsWith("constvars(")) {
                    datasetConstMode = DATASETCONSTMODE.STANDARD;
                    // Same selection rule as consts(...), applied to dataset names:
                    // "constvars(a,b)" flags datasets a and b and switches to SELECT whenever at
                    // least one dataset exists.
                    r = RegExp.findMatchFirst("^[\\s\\w]+\\(([^\\)]*)\\)\\s*$", p);
                    if (r != null) {
                        String[] ca = r.group(1).trim().split("\\s*,\\s*");
                        for (String c : ca) {
                            for (Item ci : datasetConsts) {
                                if (ci.name.equals(c)) ci.set = true;
                                datasetConstMode = DATASETCONSTMODE.SELECT;
                            }
                        }
                    }
                } else if (p.toLowerCase().startsWith("opblack(")) {
                    blacklistActive = true;
                    // The operator list is kept as the raw text between the parentheses. Whichever
                    // of opblack and opwhite comes later replaces both the list and
                    // blacklistActive.
                    r = RegExp.findMatchFirst("^[\\s\\w]+\\(([^\\)]*)\\)\\s*$", p);
                    if (r != null) {
                        operatorList = r.group(1).trim();
                    }
                } else if (p.toLowerCase().startsWith("opwhite(")) {
                    blacklistActive = false;
                    r = RegExp.findMatchFirst("^[\\s\\w]+\\(([^\\)]*)\\)\\s*$", p);
                    if (r != null) {
                        operatorList = r.group(1).trim();
                    }
                } else if (p.equalsIgnoreCase("line")) {
                    printmode = PRINTMODE.LINE;
                } else if (p.equalsIgnoreCase("einheit")) {
                    printmode = PRINTMODE.EINHEIT;
                } else if (p.equalsIgnoreCase("term")) {
                    simpleterm = true;
                } else if (p.equalsIgnoreCase("input")) {
                    printmode = PRINTMODE.INPUT;
                } else if (p.equalsIgnoreCase("frac")) {
                    printmode = PRINTMODE.FRAC;
                } else if (p.equalsIgnoreCase("set")) {
                    printmode = PRINTMODE.SET;
                } else if (p.equalsIgnoreCase("list")) {
                    printmode = PRINTMODE.LIST;
                } else if (p.equalsIgnoreCase("calc")) {
                    calc = true;
                }  else if (p.toLowerCase().startsWith("answermode(")) {
                    r = RegExp.findMatchFirst("^[\\s\\w]+\\(([^\\)]*)\\)\\s*$", p);
                    if (r != null) {
                        // answermode(symbolfull) sets FULL as the answer mode. An unknown name
                        // leaves optmodeLoesung unchanged instead of counting as an error.
                        OPTMODE am = OPTMODE.parse(r.group(1).trim());
                        if (am != null) {
                            optmodeLoesung = am;
                        }
                    }
                }
            }

        }

        if (mode==MODE.EINHEIT) {
            // ep[0] ist der Einheiten-Part
            mode = MODE.NORMAL;
            try {
                String[] eh = ep[0].split(",");
                boolean ersteEinheit = true;
                boolean erstesElement = true;
                for (String e:eh) {
                    e=e.trim();
                    boolean findmode = false;
                    // Ein "=" vor einem Komplex-Modus oder einer Genauigkeit schreibt diese
                    // Schreibweise der Eingabe vor. Beim ersten Element gilt dafür auch das "="
                    // vor der ganzen Angabe, z.B. "=karti", "=3" oder "V,=D2".
                    boolean forceFormat = erstesElement && force == FORCEMODE.FORCE;
                    erstesElement = false;
                    // An '=' before something that is not a format, as in "kV,=mV", stays in
                    // place. The unit branch below then handles that element as a forced display
                    // unit.
                    if (e.startsWith("=") && isFormatAngabe(e.substring(1).trim())) {
                        e = e.substring(1).trim();
                        forceFormat = true;
                    }
                    // Complex notation names are compared case-insensitively with every
                    // COMPLEXMODE name, including standard and maxima. A match ends the handling
                    // of that element.
                    for (COMPLEXMODE c : COMPLEXMODE.values() ) {
                        if (c.toString().equalsIgnoreCase(e)) {
                            complexMode = c;
                            findmode = true;
                            if (forceFormat) forceComplexFormat = true;
                        }
                    }
                    if (!findmode) {
                        // Only a precision code can set forceNumberFormat here. "float" or a unit
                        // under a forced first element does not set it.
                        if (forceFormat && e.matches(P_GENAUIGKEIT)) forceNumberFormat = true;
                        if (e.equalsIgnoreCase("float")) {
                            mode = MODE.EINHEIT;
                            this.einheit = Einheit.EINS;
                            continue;
                        } else if (e.matches("^\\d+$") && !e.equals("1")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.NORMAL, Integer.parseInt(e));
                            continue;
                        } else if (e.matches("^r\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.REL, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^R\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.RELFIX, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^a\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.ABS, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^A\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.ABSFIX, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^e\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.EXP, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^E\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.EXPFIX, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^f\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.POT, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^F\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.POTFIX, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^d\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.DEZ, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^D\\d+$")) {
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.DEZFIX, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.equalsIgnoreCase("line")) {
                            printmode = PRINTMODE.LINE;
                            continue;
                        } else if (e.equalsIgnoreCase("einheit")) {
                            printmode = PRINTMODE.EINHEIT;
                            continue;
                        } else if (e.equalsIgnoreCase("term")) {
                            simpleterm = true;
                            continue;
                        } else if (e.equalsIgnoreCase("input")) {
                            printmode = PRINTMODE.INPUT;
                            continue;
                        } else if (e.equalsIgnoreCase("frac")) {
                            printmode = PRINTMODE.FRAC;
                            continue;
                        } else if (e.equalsIgnoreCase("set")) {
                            printmode = PRINTMODE.SET;
                            continue;
                        } else if (e.equalsIgnoreCase("list")) {
                            printmode = PRINTMODE.LIST;
                            continue;
                        } else if (e.equalsIgnoreCase("calc")) {
                            calc = true;
                            continue;
                        } else if (e.matches("^pn[FZNP].+$")) {
                             polynommode = POLYNOMMODE.parse(e);
                             continue;
                        } else if (e.matches("^Z\\d+$")) {
                            this.einheit = Einheit.EINS;
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.BRUCH, Integer.parseInt(e.substring(1)));
                            continue;
                        } else if (e.matches("^Z$")) {
                            this.einheit = Einheit.EINS;
                            printPrec = new PrintPrecision(PrintPrecision.PRECISIONMODE.GANZ, 0);
                            continue;
                        } else {
                            // Any other element is a unit, optionally prefixed "=" (FORCE) or "?"
                            // (EINHEIT). The first unit becomes the main unit and entry 0, and an
                            // outer FORCE always applies to it; otherwise its own prefix replaces
                            // force. Later units only add display entries: "?kV,=mV" gives force
                            // EINHEIT, entry 0 kV and entry 1 mV with FORCE.
                            FORCEMODE f = null;
                            if (e.startsWith("=")) {
                                e = e.substring(1);
                                f = FORCEMODE.FORCE;
                            } else if (e.startsWith("?")) {
                                e = e.substring(1);
                                f = FORCEMODE.EINHEIT;
                            }
                            Einheit ehx = Einheit.parseEinheit(e);
                            if (ersteEinheit && force == FORCEMODE.FORCE) f = force;
                            ViewEinheit ve = new ViewEinheit(ehx, f);
                            if (ersteEinheit) {
                                this.einheit = ehx;
                                if (f != null && force != FORCEMODE.FORCE) force = f;
                                einheiten.set(0, ve);
                                einheitString = e;
                                mode = MODE.EINHEIT;
                                ersteEinheit = false;
                            } else {
                                einheiten.add(ve);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                fehler = true;
            }
        }

        // Print options are searched for in every segment, because the unit branch reads only
        // ep[0]; "kV;line" reaches LINE only through this loop. In SYMBOL mode this repeats what
        // the option loop already did.
        for (int i = 0; i < ep.length; i++) {
            String p = ep[i];
            if (p.equalsIgnoreCase("line")) {
                printmode = PRINTMODE.LINE;
            } else if (p.equalsIgnoreCase("einheit")) {
                printmode = PRINTMODE.EINHEIT;
            } else if (p.equalsIgnoreCase("input")) {
                printmode = PRINTMODE.INPUT;
            } else if (p.equalsIgnoreCase("frac")) {
                printmode = PRINTMODE.FRAC;
            } else if (p.equalsIgnoreCase("set")) {
                printmode = PRINTMODE.SET;
            } else if (p.equalsIgnoreCase("list")) {
                printmode = PRINTMODE.LIST;
            } else if (p.equalsIgnoreCase("calc")) {
                calc = true;
            } else if (p.equalsIgnoreCase("term")) {
                simpleterm = true;
            }
        }
        // These modes are always FORCE, because hex(), bin(), islong(), color() and ip() require
        // FORCE as well as the mode. "hex" and "=hex" therefore produce the same target.
        if (mode == MODE.HEX || mode == MODE.BIN || mode == MODE.LONG || mode == MODE.COLOR || mode == MODE.IP) {
            force = FORCEMODE.FORCE;
        }
        // The message shows the unit part after the leading sign and the search pattern were
        // removed.
        if (fehler) {
            throw new RuntimeException("Die Zieleinheit "+einheit+" ist fehlerhaft!");
        }
    }

    /** Genauigkeitsangaben im Einheiten-Teil: Stellen (außer "1", das ist die Einheit), r3, R3, a2, A2, e3, E3, f3, F3, d2, D2, Z5, Z */
    private static final String P_GENAUIGKEIT = "^((?!1$)\\d+|[rRaAeEfFdD]\\d+|Z\\d*)$";

    /** true wenn e ein Komplex-Modus oder eine Genauigkeit ist, deren Schreibweise mit "=" vorgeschrieben werden kann */
    private static boolean isFormatAngabe(String e) {
        // Used only to decide what a leading '=' on an element means: "=karti" or "=3" forces the
        // written form, while "=kV" is not a format and stays a forced unit.
        for (COMPLEXMODE c : COMPLEXMODE.values()) if (c.toString().equalsIgnoreCase(e)) return true;
        return e.matches(P_GENAUIGKEIT);
    }

    @Override
    public String toString() {
        // Rebuilds a specification the constructor can read again. The order is: force sign, mode
        // or unit part, precision, ";term" and ";calc", then mode-specific options, and last "#"
        // with the search pattern. A target parsed from "=3" gives "=3" again.
        String ret = "";
        switch (force) {
            case EINHEIT: ret = "?";break;
            case FORCE:   ret = "=";break;
            default:
        }
        if (mode == MODE.NORMAL) {
            // In NORMAL mode the complex notation stands alone. Its own '=' is written only if the
            // leading force sign did not already supply one, so "=karti" is not written as
            // "==karti".
            if (complexMode != COMPLEXMODE.standard) ret += (forceComplexFormat && !ret.equals("=") ? "=" : "") + complexMode.toString();
        } else if (mode == MODE.EINHEIT) {
            if (einheitString.equals("1")) ret += "float";
            else                           ret += einheitString;
            // In EINHEIT mode the complex notation follows the unit after a comma, with its own
            // '=' when it was forced, as in "V,=karti".
            if (complexMode != COMPLEXMODE.standard) ret+=","+(forceComplexFormat ? "=" : "")+complexMode.toString();
        } else if (mode == MODE.SYMBOL) {
            ret += optmode.toString();
        } else {
            ret += mode.toString();
            if (modeParam != null) ret += ";" + modeParam;
        }
        // A precision that prints as "5" is left out, matching the constructor's default count of
        // 5. When the string so far is only "=", no comma is added, for example "=3".
        // A forced number format is always written, so that its "=" is kept.
        if ((mode == MODE.NORMAL || mode == MODE.EINHEIT) && printPrec.toString().length()>0 && (!printPrec.toString().equals("5") || forceNumberFormat)) {
            if (ret.length()>0 && !ret.equals("=")) ret += ",";
            if (forceNumberFormat && !ret.equals("=")) ret += "=";
            ret += printPrec.toString();
        }
        if (simpleterm) ret +=";term";
        if (calc)       ret +=";calc";

        switch (mode) {
            case SYMBOL:
                // The constant modes are written only when they differ from their STANDARD aliases
                // (MATH and ALL). SELECT lists the flagged names; the other modes use their
                // lowercase name, giving tokens such as "constsnone" and "constvarsnone" that the
                // constructor reads back.
                if (constMode!=CONSTMODE.STANDARD) {
                    ret += ";";
                    if (constMode == CONSTMODE.SELECT) {
                        ret += "consts(";
                        String del = "";
                        for (Item c : consts) {
                            if (c.set) {
                                ret += del + c.name;
                                del = ",";
                            }
                        }
                        ret += ")";
                    } else {
                        ret += "consts" + constMode.toString().toLowerCase();
                    }
                }
                if (datasetConstMode!=DATASETCONSTMODE.STANDARD) {
                    ret += ";";
                    if (datasetConstMode == DATASETCONSTMODE.SELECT) {
                        ret += "constvars(";
                        String del = "";
                        for (Item c : datasetConsts) {
                            if (c.set){
                                ret += del + c.name;
                                del = ",";
                            }
                        }
                        ret += ")";
                    } else {
                        ret += "constvars" + datasetConstMode.toString().toLowerCase();
                    }
                }
                switch (printmode) {
                    case LINE:
                        ret += ";line";
                        break;
                    case INPUT:
                        ret += ";input";
                        break;
                    case SET:
                        ret += ";set";
                        break;
                    case FRAC:
                        ret += ";frac";
                        break;
                    case LIST:
                        ret += ";list";
                        break;
                }
                switch (polynommode) {
                    case pnNORMAL:
                        break;
                    default:
                        ret += ";"+polynommode.toString();
                        break;
                }
                // The list is stored back without parentheses and semicolons, because the
                // constructor splits on ';' and its option pattern stops at the first ')'. "a;(b)"
                // becomes "ab" in both the field and the output.
                operatorList = operatorList.trim().replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(";", "");
                if (blacklistActive && operatorList.length() > 0) {
                    ret += ";opblack(" + operatorList + ")";
                } else if (!blacklistActive && operatorList.length() > 0) {
                    ret += ";opwhite(" + operatorList + ")";
                }
                if (optmodeLoesung!=null) {
                    ret += ";answermode("+optmodeLoesung.toString()+")";
                }
                break;
            case FUNCTION:
                // Each parameter is written as ";name", plus ",unit" unless the unit prints empty
                // or as "1". This matches the "name,unit" segments the constructor reads.
                for (FunctionParameter p : functionParams) {
                    ret +=";"+p.getName();
                    String eh = p.getEinheit().toString();
                    if (eh.length()>0 && !eh.equals("1")) ret += ","+eh;
                }
                break;
        }
        if (suchmuster != null && suchmuster.length() > 0) {
            ret += "#" + suchmuster;
        }
        return ret;
    }

    /**
     * Einheit aus einem String setzen
     * @param s
     */
    public void setEinheit(String s) {
        // Replaces the unit and its text but leaves mode as it is, unlike the Einheit overload.
        // Entry 0 of einheiten is rebuilt with the current force, so einheiten must not be empty.
        this.einheit = Einheit.parseEinheit(s);
        this.einheitString = s;
        einheiten.set(0, new ViewEinheit(einheit,force));
    }

    /**
     * direktes Setzen der Einheit
     * @param e
     */
    public void setEinheit(Einheit e) {
        // A unit switches mode to EINHEIT; null switches back to NORMAL with an empty unit text.
        // Either way entry 0 is rebuilt with the current force.
        if (e != null) {
            this.einheit = e;
            this.einheitString = e.toString();
            setMode(MODE.EINHEIT);
        } else {
            this.einheit = null;
            this.einheitString = "";
            setMode(MODE.NORMAL);
        }
        einheiten.set(0, new ViewEinheit(einheit,force));
    }

    public Einheit      getEinheit()     { return einheit; }
    public String       getEinheitString() { return einheitString; }

    /**
     * True only for EINHEIT mode, meaning a unit or "float" was given. A bare precision such as
     * "3" leaves mode NORMAL.
     */
    public boolean numeric() { return mode==MODE.EINHEIT;      }
    /**
     * Each of these needs the matching mode and FORCE. The constructor sets FORCE for these modes,
     * but setMode or setForce can separate the two.
     */
    public boolean hex() { return mode==MODE.HEX   && force == FORCEMODE.FORCE;      }
    public boolean bin() { return mode==MODE.BIN   && force == FORCEMODE.FORCE;      }
    @JsonIgnore  public boolean islong()   { return mode==MODE.LONG && force == FORCEMODE.FORCE;      }
    public boolean color() { return mode==MODE.COLOR && force == FORCEMODE.FORCE;      }
    public boolean ip() { return mode==MODE.IP    && force == FORCEMODE.FORCE;      }
    /** Texte im Modus STRING werden mit "=" (FORCE) unter Beachtung der Groß-/Kleinschreibung verglichen */
    public boolean stringCaseSensitive() { return mode==MODE.STRING && force == FORCEMODE.FORCE; }

    /**
     * Returns the constant set for the current constMode. For SELECT it starts from the NONE set
     * and adds each flagged name found among the physical constants, taking it from the full
     * PHYSIC set. A flagged name with no physical constant is skipped.
     */
    @JsonIgnore
    public VarHash getConstants() {
        VarHash ret = Calculate.getConstants(Calculate.CONST.NONE);
        switch(constMode) {
            case ALL:
                ret = Calculate.getConstants(Calculate.CONST.PHYSIC);
                break;
            case COMPLEX:
                ret = Calculate.getConstants(Calculate.CONST.COMPLEX);
                break;
            case MATH:
                ret = Calculate.getConstants(Calculate.CONST.MATH);
                break;
            case NONE:
                ret = Calculate.getConstants(Calculate.CONST.NONE);
                break;
            case SELECT:
                VarHash all = Calculate.getConstants(Calculate.CONST.PHYSIC);
                for (Item c : consts) if (c.isSet() && all.containsKey(c.getName())) ret.putGet(all,c.getName());
                break;
        }
        return ret;
    }

    public VarHash getVars(VarHash vars) {
        // Outside SYMBOL mode the given hash itself is returned, not a copy. In SYMBOL mode a new
        // hash receives only the allowed constants present in vars: i and j for COMPLEX, also e
        // and pi for MATH, every listed physical constant for ALL, the flagged ones for SELECT,
        // and none for NONE. Then come the allowed dataset variables, added with their element
        // variables through insertVar.
        VarHash ret = new VarHash();
        if (mode==MODE.SYMBOL) {
            // konstanten und Variablen hinzufügen
            switch(constMode) {
                case ALL:
                    for (Item c : consts) if (vars.containsKey(c.getName())) ret.putGet(vars,c.getName());
                    break;
                case COMPLEX:
                    String[] cc = {"i","j"};
                    for (String c : cc) {
                        if (vars.containsKey(c)) ret.putGet(vars,c);
                    }
                    break;
                case MATH:
                    String[] cc4 = {"i","j","e","pi"};
                    for (String c : cc4) {
                        if (vars.containsKey(c)) ret.putGet(vars,c);
                    }
                    break;
                case SELECT:
                    for (Item c : consts) if (c.isSet() && vars.containsKey(c.getName())) ret.putGet(vars,c.getName());
                    break;
            }
            // Dataset-Variablen inklusive ihrer Array-Elemente hinzufügen
            switch (datasetConstMode) {
                case ALL:
                    for (Item c : datasetConsts) {
                        if (vars.containsKey(c.getName())) insertVar(ret,vars,c.getName());
                    }
                    break;
                case SELECT:
                    for (Item c : datasetConsts) {
                        if (c.isSet() && vars.containsKey(c.getName())) insertVar(ret,vars,c.getName());
                    }
                    break;
            }
        } else {
            ret = vars;
        }
        return ret;
    }

    /**
     * Hilfsfunktion zum rekursiven Hinzufügen von Datasets-Variablen (ein Array hat mehrere Variablen)
     * @param dest      Zielvarhash
     * @param src       Quellvarhahs
     * @param name      Datenset-Name
     */
    private void insertVar(VarHash dest, VarHash src, String name) {
        // Copies name and, for a vector or matrix, recurses into element names built with 1-based
        // indices. A vector v of dimension 2 adds v, v_1 and v_2; a 2x3 matrix m adds m and m_1_1
        // through m_2_3. Element names missing from src are skipped, and nested vectors continue
        // the pattern, as in v_1_2.
        if (src.containsKey(name)) {
            CalcErgebnis e = src.getErgebnis(name);
            dest.putGet(src, name);
            if (e instanceof CalcVector) {
                CalcVector v = (CalcVector) e;
                for (int i=0;i<v.getDimension();i++) {
                    insertVar(dest,src,name+"_"+(i+1));
                }
            } else if (e instanceof CalcMatrix) {
                CalcMatrix m = (CalcMatrix) e;
                for (int z=0;z<m.getZeilen();z++) {
                    for (int s=0;s<m.getSpalten();s++) {
                        insertVar(dest,src,name+"_"+(z+1)+"_"+(s+1));
                    }
                }
            }
        }
    }

    @JsonIgnore public boolean isForcemodeForce() {
        return force==FORCEMODE.FORCE;
    }

    public void setForce(FORCEMODE force) {
        this.force  = force;
        // Entry 0 is rebuilt only when a unit is set. With a null unit the old entry keeps its
        // previous force.
        if (einheit!=null) einheiten.set(0,new ViewEinheit(einheit,this.force));
    }

    public OPTMODE calcOptmodeLoesung() {
        if (optmodeLoesung==null) return optmode;
        return optmodeLoesung;
    }

    public Vector<FunctionParameter> calcFunctionParams() {
        // FUNCTION returns the stored vector itself, so changes to the result change this target.
        // FREQUENZ, OMEGA and LAPLACE each get a new one-element vector holding f in Hz, w in s-1
        // or s in s-1. Every other mode gets an empty vector.
        Vector<FunctionParameter> ret = new Vector<>();
        if (mode==MODE.FUNCTION) ret=functionParams;
        if (mode==MODE.FREQUENZ) ret.add(new FunctionParameter("f","Hz"));
        if (mode==MODE.OMEGA)    ret.add(new FunctionParameter("w","s-1"));
        if (mode==MODE.LAPLACE)  ret.add(new FunctionParameter("s","s-1"));
        return ret;
    }

    @JsonIgnore public boolean isFunction() {
        if (mode==MODE.FUNCTION)  { return true; }
        if (mode==MODE.FREQUENZ)  { return true; }
        if (mode==MODE.OMEGA)     { return true; }
        if (mode==MODE.LAPLACE)   { return true; }
        return false;
    }

    /**
     * The result is first reduced numerically with FULL optimisation and symbolic mode off. If
     * that throws, the check returns FALSCH with a message instead of passing the exception on.
     * The mode then decides which result types pass, and the returned check carries the
     * calculation unit found where one applies.
     */
    public CalcSymbol.EinheitsCheck checkEinheit(CalcErgebnis erg, CalcParams cp) {
        try {
            erg = erg.optimize(new VarHash(),cp.setOptmode(OPTMODE.FULL).setSymbolicMode(false));
        } catch (Exception ex) {
            return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Einheitencheck konnte nicht durchgeführt werden, da die Berechnung nicht möglich ist!",null);
        }
        switch (getMode()) {
            case NORMAL:
                // A plain number passes with its own unit. A symbolic expression is checked
                // against calcFunctionParams, which is empty in NORMAL mode.
                if (erg instanceof CalcNumerical) {
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, erg.rechenEinheit());
                } else if (erg instanceof CalcSymbol) {
                    CalcSymbol sym = (CalcSymbol)erg;
                    CalcSymbol.EinheitsCheck checkresult = sym.checkEinheit(calcFunctionParams(),cp);
                    return checkresult;
                } else {
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Ergebnis muss eine Funktion sein, ist aber keine!", erg.rechenEinheit());
                }
            case EINHEIT:
                // Results that carry a unit must equal the target unit exactly, using equals
                // rather than equalsDimension. A unitless number passes when the target is
                // dimensionless. A number for which isNull is true passes under any target unit. A
                // numeric array passes when its common unit has the target's dimension, and
                // anything else fails.
                if (erg instanceof CalcDoubleEinheit) { CalcDoubleEinheit x = (CalcDoubleEinheit)erg;
                    if (x.rechenEinheit().equals(einheit)) return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, x.rechenEinheit());
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Einheit der Lösung passt nicht zur geforderten Einheit:<br>Lösungs-Einheit: "+x.rechenEinheit().toString()+"<br>Ziel-Einheit: "+einheit.toString(),x.rechenEinheit());
                }
                else if (erg instanceof CalcComplexEinheit) { CalcComplexEinheit x = (CalcComplexEinheit)erg;
                    if (x.rechenEinheit().equals(einheit)) return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, x.rechenEinheit());
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Einheit der Lösung passt nicht zur geforderten Einheit:<br>Lösungs-Einheit: "+x.rechenEinheit().toString()+"<br>Ziel-Einheit: "+einheit.toString(),x.rechenEinheit());
                }
                else if (erg instanceof CalcNumerical && einheit.equalsDimension(Einheit.EINS)) {  // es ist kein Measure - nur ein normales Ergebnis
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,RechenEinheit.EINS);
                }
                else if (erg instanceof CalcNumerical && erg.isNull()) {
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, new RechenEinheitNumeric(einheit));
                } else if (erg instanceof CalcNumericAlgebra) {   // Array kann auch eine Einheit haben
                    Einheit e = ((CalcNumericAlgebra)erg).getGemeinsameEinheit();
                    if (e!=null&&e.equalsDimension(einheit)) {
                        return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, new RechenEinheitNumeric(e));
                    }
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Einheit der Lösung passt nicht zur geforderten Einheit:<br>Lösungs-Einheit: "+(e != null ? e.toString() : "NULL")+"<br>Ziel-Einheit: "+einheit.toString(), new RechenEinheitNumeric(einheit));
                }
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Einheit der Lösung passt nicht zur geforderten Einheit", erg.rechenEinheit());
            // BIN, HEX, LONG and IP accept only CalcLong. FLOAT accepts long, double or rational
            // values, RATIONAL accepts long or rational values, and COLOR accepts any numerical
            // value.
            case BIN:
                if (erg instanceof CalcLong)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,null);
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Binäre Ergebnisse müssen als Ergebnis den Datentyp Long haben!",null);
            case HEX:
                if (erg instanceof CalcLong)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,null);
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"hexadezimale Ergebnisse müssen als Ergebnis den Datentyp Long haben!",null);
            case LONG:
                if (erg instanceof CalcLong)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,null);
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Long muß als Ergebnis den Datentyp Long haben!",null);
            case FLOAT:
                if (erg instanceof CalcLong || erg instanceof CalcDouble || erg instanceof CalcRational)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,null);
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Float muß als Ergebnis eine Zahl haben!",null);
            case RATIONAL:
                if (erg instanceof CalcLong || erg instanceof CalcRational)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, erg.rechenEinheit());
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Rational muß als Ergebnis den Datentyp Long oder Rational haben!", erg.rechenEinheit());
            case IP:
                if (erg instanceof CalcLong)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,null);
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"ip-Adressen müssen als Ergebnis den Datentyp Long haben!",null);
            case COLOR:
                if (erg instanceof CalcNumerical)  return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, erg.rechenEinheit());
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Farbcode ist nur bei numerischen Ergebnissen möglich!",null);
            case SYMBOL:
                // Symbolic targets pass without any unit test.
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null,null);
            case FUNCTION:
            case FREQUENZ:
            case LAPLACE:
            case OMEGA:
                if (erg instanceof CalcNumerical) {
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.OK,null, erg.rechenEinheit());
                } else if (erg instanceof CalcSymbol) {
                    CalcSymbol sym = (CalcSymbol)erg;
                    CalcSymbol.EinheitsCheck checkresult = sym.checkEinheit(calcFunctionParams(),cp);
                    return checkresult;
                } else {
                    return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Ergebnis muss eine Funktion sein, ist aber keine!", erg.rechenEinheit());
                }
            // DEG, DATETIME, DATE, TIME, BOOLSCH and STRING have no case above, so they always
            // fail this check.
            default:
                return new CalcSymbol.EinheitsCheck(CalcSymbol.EinheitsCheck.RESULT.FALSCH,"Einheitencheck konnte nicht durchgeführt werden, da die Zieleinheit ungültig ist!",null);
        }

    }

    /**
     * Checks whether the notation of the entered value fits complexMode; a value that cannot
     * become a Complex fails. Each case lists the input notations that fail, and any notation not
     * listed passes. So kart accepts any cartesian form, pol any polar form, and poldeg any polar
     * form except the rad ones. polrad accepts polrad, polirad and poljrad; poli accepts poli,
     * polideg and polirad; polj accepts polj, poljdeg and poljrad. standard and maxima as targets
     * accept everything.
     */
    public boolean checkComplexMode(CalcErgebnis e) {
        Complex CEin = null;
        try {
            CEin = e.toComplex();
        } catch (Exception ex) {
            return false;
        }
        switch(complexMode) {
            case kart:
                switch (CEin.printmode) {
                    case polideg:
                    case polirad:
                    case poljdeg:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case karti:
                switch (CEin.printmode) {
                    case kart:
                    case kartj:
                    case polideg:
                    case polirad:
                    case poljdeg:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case kartj:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case polideg:
                    case polirad:
                    case poljdeg:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case polideg:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polirad:
                    case poljdeg:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case polirad:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polideg:
                    case poljdeg:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case poljdeg:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polideg:
                    case polirad:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case poljrad:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polideg:
                    case polirad:
                    case poljdeg:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case pol:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case standard:
                        return false;
                }
                break;
            case poldeg:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polirad:
                    case poljrad:
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case poli:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case poljdeg:
                    case poljrad:
                    case pol    :
                    case poldeg :
                    case polj   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case polj:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polideg:
                    case polirad:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polrad :
                    case standard:
                        return false;
                }
                break;
            case polrad:
                switch (CEin.printmode) {
                    case kart:
                    case karti:
                    case kartj:
                    case polideg:
                    case poljdeg:
                    case pol    :
                    case poldeg :
                    case poli   :
                    case polj   :
                    case standard:
                        return false;
                }
                break;
        }
        return true;
    }

    @JsonIgnore
    public OPTMODE getPreviewmode() {
        if (calc) return OPTMODE.FULL;
        return OPTMODE.NONE;
    }

    /**
     * Vergleich von Vektoren bei der Bewertung: "set" (Mengendarstellung) vergleicht als Menge,
     * "list" (Liste von Ergebnissen) ohne Beachtung der Reihenfolge, sonst als Vektor.
     */
    @JsonIgnore
    public VECTORMODE getVectormode() {
        if (printmode==PRINTMODE.SET)  return VECTORMODE.SET;
        if (printmode==PRINTMODE.LIST) return VECTORMODE.MULTISET;
        return VECTORMODE.VECTOR;
    }

    public String calcSuchmuster() {
        if (suchmuster==null) return "";
        return suchmuster;
    }

    @JsonIgnore
    public boolean isSuchMuster() { return suchmuster != null;}

    public boolean testSchuelereingabeSuchmuster(String eingabe) {
        // Without a search pattern every input fails, and an empty pattern accepts every input.
        // Otherwise the compiled pattern must be found in the input; because getSuchmusterRegExp
        // anchors it with ^\s* and $, find amounts to a whole-input match that allows leading
        // blanks. If no alternative compiles, the input fails. The pattern is rebuilt on every
        // call.
        if (isSuchMuster()) {
            if (suchmuster.trim().length()==0) return true;
            Pattern p = getSuchmusterRegExp();
            if (p!=null) {
                Matcher m = p.matcher(eingabe);
                if (m.find()) return true;
            }
        }
        return false;
    }

    /**
     * Builds one alternation of all physical constant names plus %-prefixed words. For names a and
     * b the result is ((a)|(b)|(\%[a-zA-Z0-9]+)).
     */
    private static final String PConst() {
        VarHash v = Calculate.getConstants(Calculate.CONST.PHYSIC);
        String re = "";
        for (String n : v.keySet()) {
            if (re.length()==0) re+="(("+n;
            else re += ")|("+n;
        }
        re += ")|(\\%[a-zA-Z0-9]+))";
        return re;
    }

    /**
     * Builds one regular expression from the search pattern, which must not be null. '#' separates
     * alternatives. Each alternative is either a token set starting with '[' or a template in
     * which letters such as R, Z, V and C stand for number, variable and complex classes.
     * Alternatives that do not compile are dropped, the rest are joined as ((a)|(b)) and anchored,
     * and null is returned when none is left.
     */
    @JsonIgnore
    public Pattern getSuchmusterRegExp() {
        Vector<String> ret = new Vector<>();
        // "\#" is first replaced by a marker so that split("#") cuts only at unescaped '#'. The
        // marker is turned back into '#' in each alternative, so "R\#2#V" gives the alternatives
        // "R#2" and "V".
        String[] sm = suchmuster.trim().replaceAll("\\\\#","\\\\RAUTERAUTERAUTE").split("#"); // unterscheidung zwischen "\#" und "#"
        for (String s:sm) {
            s = s.replaceAll("\\\\RAUTERAUTERAUTE","#").trim();
            String regexp = "";
            char[] sa = s.toCharArray();
            // Token-set form: everything after '[' up to ']' lists allowed tokens, and the input
            // must be a sequence of them, so "[V+]" matches "a+b+c". Blanks in the list are
            // dropped and are not allowed in the input.
            if (s.startsWith("[")) {  // sonderverarbeitung von etwas
                Vector<String> elements = new Vector<>();
                for (int i=1;i<sa.length;i++) {
                    char c = sa[i];
                    switch (sa[i]) {
                        case ' ':
                            break;
                        case '$':
                        case '*':
                        case '+':
                        case ',':
                        case '-':
                        case '.':
                        case '^':
                            elements.add("\\"+c);
                            break;
                        case '&':
                            if (i+1<sa.length && sa[i+1]=='&') {
                                i++;
                                elements.add("&&");
                            } else {
                                elements.add("&");
                            }
                            break;
                        case '|':
                            if (i+1<sa.length && sa[i+1]=='|') {
                                i++;
                                elements.add("\\|\\|");
                            } else {
                                elements.add("\\|");
                            }
                            break;
                        // Either parenthesis admits both '(' and ')' as tokens.
                        case '(':
                        case ')':
                            elements.add("\\(");
                            elements.add("\\)");
                            break;
                        case 'C':   // komplexe Zahl
                            elements.add("((((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])|([ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*[ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\([+\\-]?\\s*[ij]?\\*?\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\*?[ij]?\\s*\\))|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\s*[ij]?\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*[ij]?\\s*)|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*arg((\\(\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\))|(\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*)))|((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))");
                            break;
                        case 'E':   // funktionsname oder Einheiten (inkl. Einheitenpräfixen)
                            elements.add("(('[^']*')|([a-zA-Z\\$€°\\%]+[a-zA-Z0-9\\$€°\\%]*))");
                            break;
                        case 'G':
                            // G exists only in the token-set form and, unlike R, requires an
                            // exponent, as in 1.5e3.
                            elements.add("\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)");
                            break;
                        case 'K':   // physikalische Konstanten
                            elements.add(PConst());
                            break;
                        // N and Z share one class here: a positive integer without sign or leading
                        // zero. A sign has to be listed as its own token.
                        case 'N':   // natürlich ganze Zahl
                        case 'Z':
                            elements.add("[1-9]\\d*");
                            break;
                        case 'R':   // reelle Zahl
                            elements.add("\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?");
                            break;
                        case 'V':   // Variable
                            elements.add("[a-zA-Z][a-zA-Z_0-9]*");
                            break;
                        case '\\':
                            if (i + 1 < sa.length) {  // render den nächsten character
                                i++;
                                elements.add("\\" + sa[i]);
                            }
                            break;
                        case ']':
                            // Text after ']' is a comma list of function names. For "[V]sin,cos"
                            // the added tokens are \), ",", sin\( and cos\(. i is moved past the
                            // end so nothing after ']' is read as a token.
                            String functs = s.substring(i+1).trim();
                            if (functs.length()>0) {
                                elements.add("\\)");
                                elements.add(",");  // mehr als 1 Argument ist erlaubt
                                for (String f : functs.split(",")) {
                                    f = f.trim();
                                    if (f.length()>0) elements.add(f+"\\(");
                                }
                            }
                            i=sa.length;
                            break;
                        default:
                            elements.add(""+c);
                            break;
                    }
                }
                // Tokens are joined as ((t1)|(t2)|...)+ with empty tokens skipped. An empty list
                // leaves regexp empty, and that alternative is later ignored.
                for (String e:elements) {
                    if (e.length()>0) {
                        if (regexp.length()<1) {   // erstes Element
                            regexp = "(("+e;
                        } else {
                            regexp = regexp + ")|("+e;
                        }
                    }
                }
                if (regexp.length()>0) {
                    regexp = regexp + "))+";
                }
            } else { // standard
                // Template form: characters are translated one by one, and the result must match
                // the whole input. { and } make a group, closed by }? for optional, }+? for one or
                // more, or }*? for any number. Regex specials are escaped, and blanks in the
                // template are dropped, while blanks in the input are allowed after most elements.
                for (int i = 0; i < sa.length; i++) {
                    char c = sa[i];
                    switch (sa[i]) {
                        case '{':
                            regexp = regexp + "(";
                            break;
                        case '}':
                            if (i + 1 < sa.length && sa[i + 1] == '?') {
                                i++;
                                regexp = regexp + ")?";
                            } else if (i + 2 < sa.length && sa[i + 1] == '+' && sa[i + 2] == '?') {
                                i = i + 2;
                                regexp = regexp + ")+";
                            } else if (i + 2 < sa.length && sa[i + 1] == '*' && sa[i + 2] == '?') {
                                i = i + 2;
                                regexp = regexp + ")*";
                            } else {
                                regexp = regexp + ")";
                            }
                            break;
                        case ' ':
                            // leerzeichen sind egal
                            break;
                        case '$':
                        case '(':
                        case ')':
                        case '*':
                        case ',':
                        case '.':
                        case '[':
                        case ']':
                        case '^':
                            regexp = regexp + "\\" + c;
                            break;
                        case '&':
                            if (i + 1 < sa.length && sa[i + 1] == '&') {
                                i++;
                                regexp = regexp + "&&";
                            } else {
                                regexp = regexp + "&";
                            }
                            break;
                        case '+':
                        case '-':

                            // A + or - directly before Z, R or C is dropped, because those classes
                            // begin with an optional sign. "Z+Z" becomes [+-]?\d+\s*[+-]?\d+\s*,
                            // which matches "3+4" with the second class taking "+4".
                            if (i + 1 < sa.length && (sa[i+1] == 'Z'|| sa[i+1] == 'R' || sa[i+1] == 'C')) {   // + oder - ist Bestandteil einer reellen Zahl
                                // wurde schon im Folgeelement abgearbeitet
                            } else {
                                regexp = regexp + "\\"+c;
                            }
                            break;
                        case 'C':   // komplexe Zahl
                            regexp = regexp + "[+-]?((((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])|([ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*[ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\([+\\-]?\\s*[ij]?\\*?\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\*?[ij]?\\s*\\))|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\s*[ij]?\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*[ij]?\\s*)|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*arg((\\(\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\))|(\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*)))|((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))";
                            break;
                        case 'E':   // funktionsname oder Einheiten (inkl. Einheitenpräfixen)
                            regexp = regexp + "(('[^']*')|([a-zA-Z\\$€°\\%]+[a-zA-Z0-9\\$€°\\%]*))";
                            break;
                        case 'K':   // physikalische Konstanten
                            regexp = regexp + PConst();
                            break;
                        case 'N':   // natürlich ganze Zahl
                            regexp = regexp + "[1-9]\\d*";
                            break;
                        case 'R':   // reelle Zahl inkl. -Zeichen
                            regexp = regexp + "[+-]?\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?";
                            break;
                        case 'V':   // Variable
                            regexp = regexp + "[a-zA-Z][a-zA-Z_0-9]*";
                            break;
                        case 'Z':   // Zahl
                            regexp = regexp + "[+-]?\\d+";
                            break;
                        case '\\':
                            if (i+1<sa.length) {  // render den nächsten character
                                i++;
                                regexp = regexp + "\\" + sa[i];
                            }
                            break;
                        default:
                            regexp = regexp + c;
                            break;
                    }
                    // nach jedem Element optionale Leerzeichen zulassen, außer nach Klammern und |
                    if (!regexp.endsWith("\\s*") &&  !regexp.endsWith(")") && !regexp.endsWith("(") && !regexp.endsWith("|")) regexp = regexp + "\\s*";
                }
            }
            try {
                // Each alternative is test-compiled on its own, so one bad alternative, such as
                // one with an unclosed {, is dropped without losing the others.
                Pattern.compile("^" + regexp + "$");
                ret.add(regexp);                            // nur die gültigen Pattern zulassen
            } catch (Exception ex) {
            }
        }
        try {
            String s = "";
            for (String r : ret) {
                if (r.length()>0) {
                    if (s.length()<1) s = "(("+r;
                    else s+=")|("+r;
                }
            }
            if (s.length()<=0) return null;
            s+="))";
            // Leading blanks are allowed by ^\s*. Trailing blanks depend on whether the
            // alternative ends in \s*.
            return Pattern.compile("^\\s*" + s + "$");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only FUNCTION targets pick a per-parameter target. The first parameter whose unit has the
     * dimension of e yields a new target built from that unit text, with formelzeichen set to the
     * parameter name; a parameter whose unit text fails to parse is skipped, and without a match
     * an empty target is used. Complex mode, force, print mode and the same PrintPrecision object
     * are carried over. Other modes return this target itself.
     */
    @JsonIgnore
    public ZielEinheit getZielEinheit(RechenEinheit e) {
        if (mode==MODE.FUNCTION) {
            ZielEinheit ret = new ZielEinheit();
            for (FunctionParameter f: functionParams) {
                if (f.getEinheit().equalsDimension(e)) {
                    try {
                        ret = new ZielEinheit(f.getEinheitString().toString());
                        ret.formelzeichen = f.getName();
                    } catch (Exception ex) {
                        continue;
                    }
                    break;
                }
            }
            ret.complexMode = complexMode;
            ret.force = force;
            ret.printmode = printmode;
            ret.printPrec = printPrec;
            return ret;
        }
        return this;
    }

    public void addDatasets(List<LettoDatasetDefinition> ds) {
        // Only FUNCTION targets gain parameters. A dataset becomes a new parameter named after it
        // when its unit parses to a non-dimensionless unit whose dimension no existing parameter
        // has yet. Of two datasets with the same dimension only the first is added, and errors for
        // single datasets are ignored.
        if (ds==null) return;
        // Dataset-Variablen für die Auswahl hinzufügen
        if (mode==MODE.FUNCTION) {
            for (LettoDatasetDefinition dsd:ds) {
                try {
                    String name = dsd.getName();
                    String eh = dsd.getEinheit();
                    ZielEinheit zeds = new ZielEinheit(eh);
                    Einheit dseinheit = zeds.getEinheit();
                    if (dseinheit!=null && !dseinheit.equalsDimension(Einheit.EINS)) {
                        boolean found = false;
                        for (FunctionParameter f:functionParams) {
                            if (f.getEinheit().equalsDimension(dseinheit)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) functionParams.add(new FunctionParameter(name,dseinheit));
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Complex notation can be chosen only for NORMAL and EINHEIT targets, the two modes whose
     * toString writes complexMode.
     */
    @JsonIgnore
    public boolean isComplexModeEdit() { return mode == MODE.NORMAL|| mode == MODE.EINHEIT; }

    /**
     * Returns the first display unit whose calculation unit equals that of e, or null if none
     * does. The order of einheiten therefore decides between entries with equal units.
     */
    @JsonIgnore
    public ViewEinheit getViewEinheit(CalcPhysical e) {
        RechenEinheitNumeric r = e.rechenEinheit();
        for (ViewEinheit v:einheiten) {
            if (r.equals(v.recheneinheit)) return v;
        }
        return null;
    }

    public void addViewEinheit(String einheitString) {
        addViewEinheit(einheitString,false);
    }
    /**
     * Fügt den einheitString den Parametern hinzu
     * @param einheitString
     * @param onlynew         diese Einheit soll nur hinzugefügt werden, wenn die Dimension nicht schon vorhanden ist
     */
    public void addViewEinheit(String einheitString, boolean onlynew) {
        // Accepts several units separated by ',' or ';', each optionally prefixed '=' for FORCE,
        // and skips units that fail to parse. The dimensionless unit is not added, because the
        // two-argument overload filters it out.
        if (einheitString==null) return;
        einheitString = einheitString.trim();
        for (String eh:einheitString.split("[,;]")) {
            eh=eh.trim();
            try {
                FORCEMODE force = FORCEMODE.DIMENSION;
                if (eh.startsWith("=")) {
                    force = FORCEMODE.FORCE;
                    eh = eh.substring(1);
                }
                Einheit e = Einheit.parseEinheit(eh);
                if (onlynew) {
                    for (ViewEinheit ve:einheiten) {
                        if (ve.einheit.equalsDimension(e)) return;
                    }
                }
                addViewEinheit(e,force);
            } catch (Exception ignored) {}
        }
    }

    public void addViewEinheit(Einheit einheit) {
        // The dimensionless unit is not added. Other units are appended with EINHEIT force.
        if (!einheit.equals(Einheit.EINS)) {
            einheiten.add(new ViewEinheit(einheit));
        }
    }

    public void addViewEinheit(Einheit einheit, FORCEMODE force) {
        if (!einheit.equals(Einheit.EINS)) {
            einheiten.add(new ViewEinheit(einheit,force));
        }
    }

    @JsonIgnore
    public static String getWertMitEinheit(CalcErgebnis val, ZielEinheit ze, boolean inTex, boolean calcToSI) {
        // Strings are returned unchanged in both output forms. Other values print as TeX or as
        // text, formatted through ze.
        if (val instanceof CalcString)         return val.toString();
        return (inTex ? val.toTex(ze) : val.toString(ze));
    }

    /**
     * These getters return the stored objects themselves, so changes made through them affect this
     * target.
     */
    public Vector<ViewEinheit> getEinheiten() { return einheiten; }
    public FORCEMODE      getForce() { return force; }
    public MODE           getMode() { return mode; }
    public OPTMODE        getOptmode() { return optmode; }
    public OPTMODE        getOptmodeLoesung() { return optmodeLoesung; }
    public CONSTMODE      getConstMode() { return constMode; }
    public COMPLEXMODE    getComplexMode() { return complexMode; }
    public DATASETCONSTMODE getDatasetConstMode() { return datasetConstMode; }
    public Vector<Item>   getConsts() { return consts; }
    public Vector<Item>   getDatasetConsts() { return datasetConsts; }
    public boolean        isBlacklistActive() { return blacklistActive; }
    public String         getOperatorList() { return operatorList; }
    public String         getSuchmuster() { return suchmuster; }
    public Vector<FunctionParameter> getFunctionParams() { return functionParams; }
    public PrintPrecision getPrintPrec() { return printPrec; }
    public PRINTMODE      getPrintmode() { return printmode; }
    public POLYNOMMODE    getPolynommode() { return polynommode; }
    public boolean        isSimpleterm() { return simpleterm; }
    public boolean        isCalc() { return calc; }
    public String         getFormelzeichen() { return formelzeichen; }
    public boolean        isOnlyNumber() { return onlyNumber; }
    public boolean        isMaxima() { return maxima; }
    /**
     * The TeX dialect is stored inside printPrec, so setPrintPrec replaces it along with the
     * precision.
     */
    @JsonIgnore public TexDialekt getTexDialekt() { return printPrec.texDialekt; }

    public void setEinheiten(Vector<ViewEinheit> einheiten) { this.einheiten = einheiten; }
    public void setEinheitString(String einheitString) { this.einheitString = einheitString; }
    public void setMode(MODE mode) { this.mode = mode; }
    public void setOptmode(OPTMODE optmode) { this.optmode = optmode; }
    public void setOptmodeLoesung(OPTMODE optmodeLoesung) { this.optmodeLoesung = optmodeLoesung; }
    public void setConstMode(CONSTMODE constMode) { this.constMode = constMode; }
    public void setComplexMode(COMPLEXMODE complexMode) { this.complexMode = complexMode; }
    public void setDatasetConstMode(DATASETCONSTMODE datasetConstMode) { this.datasetConstMode = datasetConstMode; }
    public void setConsts(Vector<Item> consts) { this.consts = consts; }
    public void setDatasetConsts(Vector<Item> datasetConsts) { this.datasetConsts = datasetConsts; }
    public void setBlacklistActive(boolean blacklistActive) { this.blacklistActive = blacklistActive; }
    public void setOperatorList(String operatorList) { this.operatorList = operatorList; }
    public void setSuchmuster(String suchmuster) { this.suchmuster = suchmuster; }
    public void setFunctionParams(Vector<FunctionParameter> functionParams) { this.functionParams = functionParams; }
    public void setPrintPrec(PrintPrecision printPrec) { this.printPrec = printPrec; }
    public void setPrintmode(PRINTMODE printmode) { this.printmode = printmode; }
    public void setPolynommode(POLYNOMMODE polynommode) { this.polynommode = polynommode; }
    public void setSimpleterm(boolean simpleterm) { this.simpleterm = simpleterm; }
    public void setCalc(boolean calc) { this.calc = calc; }
    public void setFormelzeichen(String formelzeichen) { this.formelzeichen = formelzeichen; }
    public void setOnlyNumber(boolean onlyNumber) { this.onlyNumber = onlyNumber; }
    public void setMaxima(boolean maxima) { this.maxima = maxima; }
    public void setTexDialekt(TexDialekt texDialekt) { printPrec.texDialekt = texDialekt; }


    /**
     * One display unit with its enforcement. The two-argument constructor turns a null or
     * DIMENSION force into EINHEIT, so an entry built that way is FORCE or EINHEIT, and it derives
     * recheneinheit once from the unit. setEinheit changes only einheit, not recheneinheit, which
     * is the field getViewEinheit compares.
     */
    public static class ViewEinheit {
        public Einheit einheit;
        public FORCEMODE force;
        public RechenEinheitNumeric recheneinheit;

        public ViewEinheit(Einheit einheit, FORCEMODE force) {
            this.einheit = einheit;
            if (force == null) {
                this.force = FORCEMODE.EINHEIT;
            } else {
                this.force = (force==FORCEMODE.FORCE?FORCEMODE.FORCE:FORCEMODE.EINHEIT);
            }
            if (einheit!=null) {
                this.recheneinheit = new RechenEinheitNumeric(einheit);
            } else {
                this.recheneinheit = null;
            }
        }

        public ViewEinheit(Einheit einheit) {
            this(einheit,FORCEMODE.EINHEIT);
        }

        @Override
        public String toString() {
            // Requires a non-null unit, which entry 0 from the default ZielEinheit constructor
            // lacks. A forced unit is written with a leading '='.
            return (force==FORCEMODE.FORCE?"=":"") + einheit.toString();
        }

        public Einheit getEinheit() {
            return einheit;
        }

        public FORCEMODE getForce() {
            return force;
        }

        public RechenEinheitNumeric getRecheneinheit() {
            return recheneinheit;
        }

        public void setEinheit(Einheit einheit) {
            this.einheit = einheit;
        }

        public void setForce(FORCEMODE force) {
            this.force = force;
        }

        public void setRecheneinheit(RechenEinheitNumeric recheneinheit) {
            this.recheneinheit = recheneinheit;
        }

        public ViewEinheit() {

        }
    }

    /**
     * DIMENSION, EINHEIT and FORCE correspond to no sign, '?' and '=' in a specification. Help and
     * display texts are looked up as resources under FORCEMODE.<name> and FORCEMODE.TEXT.<name>.
     * getGeneralHelp puts them in an HTML table and skips entries whose text and help are both
     * empty.
     */
    public enum FORCEMODE {
        DIMENSION,
        EINHEIT,
        FORCE;
        @Override
        public String toString() { return super.toString(); }
        public String getHelp(){ return ServerConfiguration.service.Res("FORCEMODE."+(this.toString())); }
        public String getText(){
            return ServerConfiguration.service.Res("FORCEMODE.TEXT."+this.toString());
        }
        public static String getGeneralHelp() {
            String resname = "FORCEMODE.GENERAL";
            String ret = ServerConfiguration.service.Res(resname)+"<br>";
            ret += "<table><tr><td>"+ ServerConfiguration.service.Res("Modus")+"</td><td>"+ ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            for (FORCEMODE o:values()) {
                if (o.getText().length()>0 || o.getHelp().length()>0) ret += "<tr><td>"+o.getText()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret += "</table>";
            return ret;
        }
    }

    /**
     * Declaration order matters, because ge compares ordinals: FULL.ge(TRIG) is true and
     * NONE.ge(ORDER) is false. The text form is "symbol" plus the lowercase name, with SYMBOLIC
     * written as "symbolic". parse reverses this for input in any case and returns null for
     * unknown text.
     */
    public enum OPTMODE {
        NONE,
        ORDER,
        NUMERIC,
        SYMBOLIC,
        POLYNOM,
        BRUCH,
        NORMBRUCH,
        TRIG,
        EXP,
        LOG,
        FULL,
        BOOLSCH;
        /**
         * MAXIMA is an alias of BRUCH, not a separate constant, so it prints and parses as
         * "symbolbruch".
         */
        public static final OPTMODE MAXIMA = BRUCH;
        public boolean ge(OPTMODE m) {
            return this.ordinal()>=m.ordinal();
        }
        @Override
        public String toString() {
            String ret ="symbol"+super.toString().toLowerCase();
            if (ret.equals("symbolsymbolic")) ret ="symbolic";
            return ret;
        }
        public static OPTMODE parse(String s) {
            for (OPTMODE o:values()) if (o.toString().length()>0 && o.toString().equals(s.toLowerCase())) return o;
            return null;
        }
        public String getText(){
            String resname = "OPTMODE.TEXT."+super.toString();
            return ServerConfiguration.service.Res(resname);
        }
        public String getHelp(){ String resname = "OPTMODE."+(super.toString());
            return ServerConfiguration.service.Res(resname);
        }
        public static String getGeneralHelp() {
            String resname = "OPTMODE.GENERAL";
            String ret = ServerConfiguration.service.Res(resname)+"<br>";
            ret += "<table><tr><td>"+ ServerConfiguration.service.Res("Modus")+"</td><td>"+ ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            for (OPTMODE o:values()) {
                ret += "<tr><td>"+o.getText()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret += "</table>";
            return ret;
        }
    }

    /**
     * STANDARD is an alias of MATH. parse compares the names with the uppercased input and returns
     * null for unknown names.
     */
    public enum CONSTMODE {
        NONE,
        COMPLEX,
        MATH,
        ALL,
        SELECT;
        static public CONSTMODE STANDARD = MATH;
        static public CONSTMODE parse(String s) {
            for (CONSTMODE m:values()) if (m.toString().length()>0 && m.toString().equals(s.toUpperCase())) return m;
            return null;
        }
        public String getHelp(){ String resname = "CONSTMODE."+(this.toString());
            return ServerConfiguration.service.Res(resname);
        }
        public  String getText(){ String resname = "CONSTMODE.TEXT."+this.toString();
            return ServerConfiguration.service.Res(resname);
        }
        public static String getGeneralHelp() {
            String resname = "CONSTMODE.GENERAL";
            String ret = ServerConfiguration.service.Res(resname)+"<br>";
            ret += "<table><tr><td>"+ ServerConfiguration.service.Res("Modus")+"</td><td>"+ ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            for (CONSTMODE o:values()) {
                ret += "<tr><td>"+o.getText()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret += "</table>";
            return ret;
        }
    }

    /**
     * STANDARD is an alias of ALL, so toString writes only "constvarsnone" or a constvars(...)
     * list. parse works like CONSTMODE.parse.
     */
    public enum DATASETCONSTMODE {
        ALL,  //Standard (Alle Datasetconsts)
        NONE, // alle DatasetConsts entfernen
        SELECT;  // ausgewählte DatasetConsts
        static public DATASETCONSTMODE STANDARD = ALL;
        static public DATASETCONSTMODE parse(String s) {
            for (DATASETCONSTMODE m:values()) if (m.toString().length()>0 && m.toString().equals(s.toUpperCase())) return m;
            return null;
        }
        public String getHelp(){ String resname = "DATASETCONSTMODE."+(this.toString());
            return ServerConfiguration.service.Res(resname);
        }
        public  String getText(){ String resname = "DATASETCONSTMODE.TEXT."+this.toString();
            return ServerConfiguration.service.Res(resname);
        }
        public static String getGeneralHelp() {
            String resname = "DATASETCONSTMODE.GENERAL";
            String ret = ServerConfiguration.service.Res(resname)+"<br>";
            ret += "<table><tr><td>"+ ServerConfiguration.service.Res("Modus")+"</td><td>"+ ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            for (DATASETCONSTMODE o:values()) {
                ret += "<tr><td>"+o.getText()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret += "</table>";
            return ret;
        }
    }

    /**
     * A selectable name with a set flag and an optional help text. Items order by name, and clone
     * is a field-by-field copy.
     */
    public static class Item implements Comparable<Item>, Cloneable {
        private boolean set;
        private String name;
        private String help;

        public boolean isSet() { return set; }

        public void    setSet(boolean set) { this.set = set; }

        public String getName() {
            return name;
        }

        public Item(boolean set, String name) {
            this(set,name,"");
        }

        public Item(boolean set, String name, String help) {
            this.set = set;
            this.name = name;
            this.help = help;
        }

        @Override
        public int compareTo(Item item) {
            return name.compareTo(item.name);
        }

        @Override
        public String toString() { return name; }

        @Override
        public Item clone() throws CloneNotSupportedException {
            return (Item)super.clone();
        }

        public String getHelp() {
            return help;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setHelp(String help) {
            this.help = help;
        }

        public Item() {
        }
    }

    public enum POLYNOMMODE {
        pnNORMAL,
        pnPN,
        pnPN1,
        pnF1,
        pnF1F,
        pnFn,
        pnFnF,
        pnF1i,
        pnF1Fi,
        pnFni,
        pnFnFi,
        pnN1,
        pnN1F,
        pnZ1,
        pnZ1F,
        pnNn,
        pnNnF,
        pnZn,
        pnZnF,
        pnN1i,
        pnN1Fi,
        pnZ1i,
        pnZ1Fi,
        pnNni,
        pnNnFi,
        pnZni,
        pnZnFi;
        /**
         * Trims the input and compares case-insensitively with the constant names, so "pnfn" gives
         * pnFn. Unknown text gives pnNORMAL, never null.
         */
        public static POLYNOMMODE parse(String s) {
            for (POLYNOMMODE o:values()) if (o.toString().length()>0 && o.toString().equalsIgnoreCase(s.trim())) return o;
            return pnNORMAL;
        }
    }

    /**
     * Set by the options line, einheit, input, frac, set and list. SET and LIST also choose the
     * vector comparison returned by getVectormode.
     */
    public enum PRINTMODE {
        NORMAL,   // normale Ausgabe
        LINE,     // Ausgabe in einer Zeile

        INPUT,     // Eingabe-Input zurückgeben

        EINHEIT,   // Darstellung in der Recheneinheit ohne Umrechnung zur Ziel-Einheit

        SET,      // Mengendarstellung (gibt es mehrere Lösungen, dann werden sie in {,,}})
        FRAC,     // Darstellung des Brucheds in einer Matrix (ohne Mengenklammern)

        LIST      // zahlen/Ergebnisse werden durch ; getrennt
    }

    public enum VECTORMODE {
        VECTOR,   // Vergleich als Vektor, die Reihenfolge zählt
        SET,      // Vergleich als Menge, Reihenfolge und Mehrfache egal
        MULTISET  // Vergleich ohne Beachtung der Reihenfolge, Mehrfache zählen
    }

    /**
     * The constructor matches these names case-insensitively, so "KARTI" selects karti. isKart is
     * true for the three cartesian names only. checkComplexMode has no case for standard or maxima
     * as a target.
     */
    public enum COMPLEXMODE {
        standard,

        pol,   // Amplitude  e^(i*fi)
        poli,  // Amplitude  e^(fi*i)
        polj,  // Amplitude  e^(fi*j)
        kart,  // Realteil + i*Imperteil
        karti, // Realteil + i*Imperteil
        kartj, // Realteil + j*Imperteil
        poldeg,
        polrad,
        polirad,
        polideg,
        poljrad,
        poljdeg,

        maxima;
        public String getHelp(){ String resname = "COMPLEXMODE."+(this.toString());
            return ServerConfiguration.service.Res(resname);
        }
        public  String getText(){ String resname = "COMPLEXMODE.TEXT."+this.toString();
            return ServerConfiguration.service.Res(resname);
        }
        public static String getGeneralHelp() {
            String resname = "COMPLEXMODE.GENERAL";
            String ret = ServerConfiguration.service.Res(resname)+"<br>";
            ret += "<table><tr><td>"+ ServerConfiguration.service.Res("Modus")+"</td><td>"+ ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            for (COMPLEXMODE o:values()) {
                if (o.getText().length()>0 || o.getHelp().length()>0) ret += "<tr><td>"+o.getText()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret += "</table>";
            return ret;
        }
        public boolean isKart() {
            if (this==kart || this==karti || this==kartj) return true;
            return false;
        }
    }

    public enum MODE {
        NORMAL,    // Darstellung in Mode

        EINHEIT,   // Darstellung als Zahl, Einheit wird mit angegeben
        COLOR,     // Darstellung als Farbcode xxxxxx
        IP,        // Darstellung als IpAdresse
        HEX,
        BIN,
        DEG,       // Darstellung als Winkel in Grad, Minuten, Sekunden
        DATETIME,  // Darstellung als Datum und Zeit (Format in modeParam)
        DATE,      // Darstellung als Datum (Format in modeParam)
        TIME,      // Darstellung als Zeit (Format in modeParam)

        RATIONAL,
        LONG,
        FLOAT,

        SYMBOL,    //Darstellung als Termdarstellung

        FUNCTION,
        LAPLACE,
        OMEGA,
        FREQUENZ,
        BOOLSCH,
        STRING;    // Text, wird als Text verglichen
        /**
         * true für die Modi, in denen das Ergebnis ein symbolischer Ausdruck ist
         */
        public boolean symbolic() {
            return this==SYMBOL || this==FUNCTION || this==LAPLACE || this==OMEGA || this==FREQUENZ;
        }
        @Override
        public String toString() { return super.toString().toLowerCase(); }
        /**
         * An exact lowercase name wins. Otherwise text starting with "symbol", such as
         * "symbolfull", gives SYMBOL, empty text gives NORMAL, and anything else, such as "kV" or
         * "3", gives EINHEIT, which leaves it to the unit branch of the ZielEinheit constructor.
         */
        public static MODE parse(String s) {
            for (MODE m:values()) if (m.toString().length()>0 && m.toString().equals(s.toLowerCase())) return m;
            if (s.toLowerCase().startsWith("symbol")) return SYMBOL;
            if (s.length()==0) return NORMAL;
            return EINHEIT;
        }
        public String getHelp(){ String resname = "EHMODE."+(super.toString());
            return ServerConfiguration.service.Res(resname);
        }
        public  String getText(){ String resname = "EHMODE.TEXT."+super.toString();
            return ServerConfiguration.service.Res(resname);
        }
        /**
         * Unlike the other help tables, this one has a command column holding the lowercase name
         * that a specification uses.
         */
        public static String getGeneralHelp() {
            String resname = "EHMODE.GENERAL";
            String ret = ServerConfiguration.service.Res(resname)+"<br>";
            ret += "<table><tr><td>"+ ServerConfiguration.service.Res("Modus")+"</td><td>"+ ServerConfiguration.service.Res("Kommando")+"</td><td>"+ ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            for (MODE o:values()) {
                ret += "<tr><td>"+o.getText()+"</td><td>"+o.toString()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret += "</table>";
            return ret;
        }
    }
}
