/*
 * Turns a student's answer, typed as text or as LaTeX, into a CalcErgebnis value and scores it
 * against the expected value. Every parseAnswer overload ends in the five-argument
 * String/ValidationInfoDto/ZielEinheit version. That version normalises the text, then picks a
 * parser from the ZielEinheit mode and the types the ValidationInfoDto allows. scoreAnswer handles
 * the string and empty cases, inserts constants and turns matrices into vectors of row vectors. It
 * then hands off to scoreVector, which recurses per element, or to scoreWert, which compares
 * single values and charges unitPenalty for unit errors. validate and parseEingabeTex reuse
 * parseAnswer for input checks and previews. parseAnswer and scoreWert can change the mode and
 * optmode of the ZielEinheit they receive, and callers that share it keep those changes.
 */
package at.letto.math.calculate;

import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.Calculate.CONST;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.score.CalcErgebnisParser;
import at.letto.math.calculate.score.parseResult.CalcErgebnisParseResult;
import at.letto.math.calculate.score.parseResult.ComplexParseResult;
import at.letto.math.calculate.score.parseResult.DoubleParseResult;
import at.letto.math.calculate.score.parseResult.NumericalParseResult;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolBruch;
import at.letto.math.calculate.symbolic.SymbolInfix;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.TexDialekt;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.FORCEMODE;
import at.letto.math.einheiten.ZielEinheit.MODE;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;
import at.letto.math.einheiten.ZielEinheit.PRINTMODE;
import at.letto.math.enums.CALCMODE;
import at.letto.math.parser.Element;
import at.letto.math.parser.Klammer;
import at.letto.math.parser.Separator;
import at.letto.math.texparser.TexParser;
import at.letto.tools.Cmd;
import at.letto.tools.Datum;
import at.letto.tools.enums.Score;
import at.letto.tools.tex.Tex;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Toole Klasse für das Parsen und Scoren von Schülerantworten
 */
public class ScoreTools {

    /**
     * Art der Einheitenprüfung:
     * NORMAL - nur Dimension wird geprüft,
     * FORCE - Einheit ohne Präfix muss übereinstimmen,
     * FORCEPREFIX - Einheit inklusive Präfix muss übereinstimmen
     */
    private enum EHforce {
        /**
         * scoreWert maps the ZielEinheit force setting EINHEIT to FORCE and FORCE to FORCEPREFIX.
         * It stays at NORMAL when the unit named in the ZielEinheit has a different dimension from
         * the expected value, or when reading that unit throws.
         */
        NORMAL, FORCE, FORCEPREFIX;
    }

    /**
     * überladene Methode für parseAnswer((null,serverEingabe, wert, ze, vorschau, question)
     * @param serverEingabe
     * @param wert
     * @param ze
     * @param vorschau
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswer(String serverEingabe, CalcErgebnis wert, ZielEinheit ze, boolean vorschau, CalcParamsQuestionInfo question) {
        // A null LaTeX text makes the four-argument route in the tex-aware overload parse the
        // plain server input.
        return parseAnswer(null,serverEingabe, wert, ze, vorschau, question);
    }

    /**
     * @param texEingabe
     * @param serverEingabe
     * @param wert
     * @param ze
     * @param vorschau
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswer(String texEingabe,String serverEingabe, CalcErgebnis wert, ZielEinheit ze, boolean vorschau, CalcParamsQuestionInfo question) {
        // Only the ValidationInfoDto of the expected value is used here, to decide which input
        // types are allowed; the value itself plays no part in parsing.
        ValidationInfoDto vi = wert.getValidationInfo();
        return parseAnswer(texEingabe,serverEingabe, vi, ze, vorschau, question);
    }

    /**
     * @param serverEingabe
     * @param vi
     * @param ze
     * @param vorschau
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswer(String serverEingabe, ValidationInfoDto vi, String ze, boolean vorschau, CalcParamsQuestionInfo question) {
        // A null target-unit string gives a default ZielEinheit; any other string is handed to the
        // ZielEinheit(String) constructor.
        return parseAnswer(serverEingabe, vi, (ze==null?new ZielEinheit():new ZielEinheit(ze)), vorschau, question);
    }

    /**
     * @param texEingabe
     * @param serverEingabe
     * @param vi
     * @param ze
     * @param vorschau
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswer(String texEingabe,String serverEingabe, ValidationInfoDto vi, ZielEinheit ze, boolean vorschau, CalcParamsQuestionInfo question) {
        // When LaTeX text is present it takes priority and serverEingabe is ignored; only a null
        // or empty LaTeX text falls back to the plain string.
        if (texEingabe==null || texEingabe.length()<1)
            return parseAnswer(serverEingabe, vi, ze, vorschau, question);
        else
            return parseLaTeXAnswer(texEingabe, vi, ze, vorschau, question);
    }

    /**
     * Parst die Schülereingabe als LaTeX Term
     * @param texEingabe    Als Text eingegebene LaTeX-Formel
     * @param vi            Validation Info
     * @param ze            Zieleinheit
     * @param vorschau      Vorschau Modus
     * @param question      Question Info
     * @return               CalcErgebnis
     */
    public static CalcErgebnis parseLaTeXAnswer(String texEingabe, ValidationInfoDto vi, ZielEinheit ze, boolean vorschau, CalcParamsQuestionInfo question) {
        if (texEingabe!=null && texEingabe.length()>0) {
            try {
                // TexParser turns the LaTeX into the calculator's own text syntax, and every
                // rewrite below works on that string.
                String formel = TexParser.parseToString(texEingabe);
                formel = formel.trim();
                if (vi.isCalcComplexEinheit() || vi.isCalcDoubleEinheit()) {
                    Matcher m;
                    // For unit-valued answers, a trailing token after the last space that has no
                    // braces or quotes gets wrapped in single quotes to mark it as a unit. For
                    // example, "5 kg" becomes "5 'kg'".
                    if ((m = Pattern.compile("^([^\\{\\}']*\\s)([^\\{\\}\\s']+)$").matcher(formel)).find()) formel = m.group(1) + "'" + m.group(2) + "'";
                    // Braces left over from the LaTeX translation become single quotes. For
                    // example, "3 {m}" skips the rule above because of its braces and then becomes
                    // "3 'm'".
                    formel = formel.replaceAll("[\\{\\}]", "'");
                }
                // Symbolic answers get the same brace-to-quote rewrite, but without the
                // trailing-token rule used for units.
                if (vi.isCalcSymbol()) formel = formel.replaceAll("[\\{\\}]", "'");
                // Parentheses around a plain integer exponent are dropped, so "x^(2)" becomes
                // "x^2".
                formel = formel.replaceAll("\\^\\((\\d+)\\)", "^$1");
                // A degree sign written as an exponent is pulled down, so "30^(°)" becomes "30°".
                formel = formel.replaceAll("\\^\\((°)\\)", "$1");
                //Beispiel: sqrt((100-u)*(-1)/u) darf nicht in sqrt(((100-u)*(-1)/u)) überführt werden
                Pattern p = Pattern.compile("^(?<pre>.*)\\(\\((?<m>[^\\(\\)]+)\\)\\)(?<post>.*)$");
                Matcher m;
                while ((m = p.matcher(formel)).find()) formel = m.group("pre")+"("+m.group("m")+")"+m.group("post");
                // The rewritten formula is then parsed like any typed answer, with the same
                // validation info, ZielEinheit and preview flag.
                CalcErgebnis e = parseAnswer(formel, vi, ze, vorschau, question);
                return e;
            } catch (Exception e) {
            }
        }
        // Reached both for null or empty LaTeX and for any exception thrown during the rewrites or
        // the parse above.
        return new CalcError("LaTeX-Ausdruck kann nicht geparst werden!");
    }

    /**
     * Parst einen LaTeX Anfrageterm
     * @param tex LaTex-Formel als String
     * @return Ergebnis als CalcErgebnis
     */
    public static CalcErgebnis parseLaTeXAnswer(String tex) {
        // Tries two readings of the LaTeX, both in preview mode with no question info. The first
        // is a number with unit in NORMAL mode; the second is a symbolic formula.
        try {
            ValidationInfoDto vdto = new ValidationInfoDto();
            // The result is discarded. Only an exception thrown here matters, because it goes to
            // the catch and returns "latex parser error" before either parse attempt runs.
            TexParser.parseToString(tex);
            ZielEinheit ze = new ZielEinheit();
            vdto.setCalcPhysical(true);
            vdto.setCalcDoubleEinheit(true);
            ze.setMode(ZielEinheit.MODE.NORMAL);
            CalcErgebnis e = parseLaTeXAnswer(tex, vdto, ze, true, null);
            // Only a CalcPhysical result counts as success for the numeric reading; any other
            // result, including an error, leads to the symbolic attempt.
            if (e instanceof CalcPhysical) return e;
            //wenn vereinfacht nicht geht, dann probiere als Formel
            ze.setMode(ZielEinheit.MODE.SYMBOL);
            // A fresh ValidationInfoDto is needed so the physical and double-unit flags from the
            // first attempt do not carry over. The same ZielEinheit object is reused with its mode
            // switched to SYMBOL.
            vdto = new ValidationInfoDto();
            vdto.setCalcSymbol(true);
            e = parseLaTeXAnswer(tex, vdto, ze, true, null);
            if (e instanceof CalcError) return e;
            // Whatever the symbolic attempt yields is returned, including an error value.
            return e;
        }catch(Exception ex) {
            return new CalcError("latex parser error");
        }
    }


    /**
     * parse the ServerEingabe and return the calculation result
     * @param serverEingabe
     * @param vi
     * @param ze  Zieleinheit
     * @param vorschau    Preview
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswer(String serverEingabe, ValidationInfoDto vi, ZielEinheit ze, boolean vorschau, CalcParamsQuestionInfo question) {
        CalcParams cp;
        // In STRING mode the raw input is returned before any trimming or character replacement;
        // scoreAnswer compares strings itself.
        if (ze.getMode().equals(MODE.STRING)) return new CalcString(serverEingabe);
        // serverEingabe must not be null in non-STRING modes, because this trim runs outside the
        // try block. Runs of whitespace collapse to a single space.
        serverEingabe = serverEingabe.trim().replaceAll("\\s+", " ");
        // The euro sign becomes the word Euro, and superscript two and three become exponents, so
        // "5 m²" becomes "5 m^2".
        serverEingabe = serverEingabe.replaceAll("\u20AC", "Euro").replaceAll("\u00b2", "^2").replaceAll("\u00b3", "^3");
        // The dot operator character is read as ordinary multiplication.
        serverEingabe = serverEingabe.replaceAll("\u22C5", "*");
        if (ze.isSimpleterm()) {
            //Parsen der Schülereingabe mit der Vorgabe "Simple Term"
            //1. 3r -> 3*r
            Pattern p = Pattern.compile("^(.*\\d)([a-zA-Z].*)$");
            // Each pass rebuilds the matcher on the new string, until no digit stands directly
            // before a letter. For example, "3r+2s" becomes "3r+2*s" and then "3*r+2*s".
            for (Matcher m = p.matcher(serverEingabe); m.find(); m = p.matcher(serverEingabe)) serverEingabe = m.group(1) + "*" + m.group(2);
            //3ab -> 3*a*b
            serverEingabe = simpleTermVars(serverEingabe);
        }
        if (ze.getPrintmode()==PRINTMODE.FRAC) {
            // In fraction print mode a mixed number written as "1{2/3}" becomes "1 2/3", which the
            // pGemischt pattern further down recognises.
            serverEingabe = serverEingabe.replaceAll("\\{", " ").replaceAll("\\}", "").replaceAll(" +", " ");
        }else if (vi.isCalcVector() || vi.isCalcMatrix()) {
            // For vector and matrix answers, braces are accepted as brackets, so "{1,2}" becomes
            // "[1,2]".
            serverEingabe = serverEingabe.replaceAll("\\{", "\\[").replaceAll("\\}", "\\]");
        }
        // An answer that is empty after normalisation becomes an empty CalcString, which
        // scoreAnswer treats as no answer.
        if (serverEingabe.length()==0) return new CalcString("");
        CalcErgebnis eingabe;
        try {
            // Parameter Optimieren vorbereiten
            if (vorschau) cp = new CalcParams(ze.getPreviewmode(), CALCMODE.EQUALS, new CalcToleranz(), question);
            else cp =  new CalcParams(ze.getOptmode(), CALCMODE.EQUALS, new CalcToleranz(), question);
            // This changes the caller's ZielEinheit: once isSuchMuster is true, the mode stays
            // SYMBOL for later calls on the same object.
            if (ze.isSuchMuster()) ze.setMode(MODE.SYMBOL);
            // Parsen der Eingabe Schülereingabe
            String pref="0x";
            switch (ze.getMode()) {
                case BIN:
                    pref = "0b";
                case HEX: {
                    try {
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        // Input that already carries the prefix is parsed as written; otherwise
                        // the prefix is added first, so "ff" in HEX mode is parsed as "0xff". A
                        // result that is not a CalcLong fails the cast and ends in the integer
                        // error.
                        if (serverEingabe.startsWith(pref)) {
                            CalcLong e = (CalcLong) CalcErgebnis.parse(serverEingabe, cp);
                            return e;
                        }
                        CalcLong e = (CalcLong) CalcErgebnis.parse(pref + serverEingabe, cp);
                        return e;
                    } catch (Exception e) {
                        return new CalcError("keine ganze Zahl!");
                    }
                }
                case COLOR: {
                    try {
                        // Werte.parseFarbCode turns the colour code into a double. scoreWert later
                        // compares that double with the target within tolerance.
                        double d = Werte.parseFarbCode(serverEingabe);
                        return new CalcDouble(d);
                    } catch (Exception e) {
                        return new CalcError("kein gültiger Farbcode!");
                    }
                }
                case IP: {
                    try {
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        CalcString ip = new CalcString(serverEingabe);
                        // The whitespace-free text must pass CalcString.isIP; otherwise the answer
                        // is rejected before any conversion.
                        if (!ip.isIP()) return new CalcError("keine IP-Adresse!");
                        // The full IP value is used. scoreWert compares it with the full target
                        // value, so both sides compare consistently.
                        long ipEingabe = ip.toLong();
                        return new CalcLong(ipEingabe);
                    } catch (Exception e) {
                        return new CalcError("keine IP-Adresse!");
                    }
                }
                case DEG: {
                    try {
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        // An angle answer must contain a degree sign. Text without one, or text
                        // that makes Winkel throw, ends in the angle error.
                        if (serverEingabe.contains("°")) {
                            CalcDoubleEinheit w = Winkel.deg(Winkel.degMix(serverEingabe));
                            return w;
                        }
                    } catch (Exception e) {
                    }
                    return new CalcError("kein Winkel!");
                }
                case DATETIME: {
                    try {
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        // DATETIME, DATE and TIME each check their own format and then convert
                        // with Datum.toDateInteger. scoreWert compares the resulting longs
                        // exactly.
                        if (Datum.isDateTime(serverEingabe)) {
                            long d = Datum.toDateInteger(serverEingabe);
                            return new CalcLong(d);
                        }
                    } catch (Exception e) {
                    }
                    return new CalcError("kein Datum und Zeitwert!");
                }
                case DATE: {
                    try {
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        if (Datum.isDate(serverEingabe)) {
                            long d = Datum.toDateInteger(serverEingabe);
                            return new CalcLong(d);
                        }
                    } catch (Exception e) {
                    }
                    return new CalcError("kein Datum!");
                }
                case TIME: {
                    try {
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        if (Datum.isTime(serverEingabe)) {
                            long d = Datum.toDateInteger(serverEingabe);
                            return new CalcLong(d);
                        }
                    } catch (Exception e) {
                    }
                    return new CalcError("kein Zeitwert!");
                }
                case RATIONAL: {
                    try {
                        if (!vorschau) {
                            // For grading, a fraction is only brought into order and not
                            // evaluated, so its written form survives for the numerator and
                            // denominator checks.
                            cp = cp.setOptmode(OPTMODE.ORDER);
                        }
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        // Under FORCE only an optional sign plus an integer or an integer fraction
                        // passes. For example, "-3/4" passes but "0.75" and "3/4*1" fall to the
                        // error. Without FORCE any expression is parsed.
                        if (ze.getForce()!=FORCEMODE.FORCE || serverEingabe.trim().matches("^[+\\-]?\\s*\\d+\\s*(/\\s*\\d+)?$")) {
                            CalcErgebnis e = CalcErgebnis.parse(serverEingabe, cp);
                            if (e instanceof CalcRational) {
                                CalcRational r = (CalcRational) e;
                                // Without FORCE, a graded fraction is reduced with kuerzen. Under
                                // FORCE it is returned without calling kuerzen, so scoreWert's
                                // numerator and denominator comparison sees the form the student
                                // typed.
                                if (!ze.isForcemodeForce() && !vorschau) return r.kuerzen(cp.setOptmode(OPTMODE.NUMERIC));
                                // In preview, the fraction is reduced only when the preview level
                                // is at least NUMERIC.
                                if (vorschau && ze.getPreviewmode().ge(OPTMODE.NUMERIC)) return r.kuerzen(cp.setOptmode(OPTMODE.NUMERIC));
                                return r;
                            } else if (e instanceof CalcLong) return new CalcRational(e.toLong());
                            else if (e instanceof SymbolBruch) {
                                SymbolBruch b = (SymbolBruch) e;
                                // A symbolic fraction counts only when both numerator and
                                // denominator are integers; any other shape falls through to the
                                // rational-number error.
                                if (b.getN() instanceof CalcLong && b.getZ() instanceof CalcLong) {
                                    CalcRational r = new CalcRational(b.getZ().toLong(), b.getN().toLong());
                                    return r;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    return new CalcError("keine rationale Zahl als ganzzahliger Bruch!");
                }
                case LONG: {
                    try {
                        // Integer answers are graded without optimisation, so the parsed structure
                        // stays as typed.
                        if (!vorschau) cp = cp.setOptmode(OPTMODE.NONE);
                        serverEingabe = serverEingabe.replaceAll("\\s+", "");
                        if (ze.getForce() == FORCEMODE.FORCE) {
                            //FALL FORCE: -> nur ParseLong
                            try {
                                // Under FORCE only Long.parseLong syntax counts: "42" and "-7"
                                // pass, while "0x2a", "6*7" and values beyond the long range give
                                // the integer error.
                                long e = Long.parseLong(serverEingabe.trim());
                                return new CalcLong(e);
                            } catch (Exception e) {
                                return new CalcError("keine ganze Zahl!");
                            }
                        } else {
                            //FALL nicht Force -> dann einfach parsen
                            CalcErgebnis e = CalcErgebnis.parse(serverEingabe, cp);
                            return e;
                        }
                    } catch (Exception e) {
                        return new CalcError("keine ganze Zahl!");
                    }
                }
                case SYMBOL:
                case FUNCTION:
                case OMEGA:
                case LAPLACE:
                case FREQUENZ: {
                    VarHash vars = new VarHash();
                    // When numbers or physical values are allowed, grading optimises at the
                    // ZielEinheit level with symbolic mode off, and the physical constants table
                    // is loaded. Otherwise no optimisation is done and no constants are set.
                    if (vi.isCalcNumber() || vi.isCalcPhysical()) {
                        if (!vorschau) cp = cp.setOptmode(ze.getOptmode()).setSymbolicMode(false);
                        vars = Calculate.getConstants(CONST.PHYSIC);
                    } else {
                        if (!vorschau) cp = cp.setOptmode(OPTMODE.NONE);
                    }
                    try {
                        CalcErgebnis e = Calculate.calculate(serverEingabe, vars, cp);
                        if (vi.isCalcPolynom()) {
                            try {
                                // For polynomial answers the parsed expression is wrapped as a
                                // CalcPolynom in the configured variable and unit. If building
                                // that wrapper throws, the plain expression is returned instead.
                                RechenEinheitNumeric re = new RechenEinheitNumeric(Einheit.parseEinheit(vi.getPolynomRechenEinheit()));
                                e = new CalcPolynom(e, vi.getPolynomVarName(), re);
                                return e;
                            } catch (Exception e1) {
                                return e;
                            }
                        }
                        return e;
                    } catch (Exception e) {
                        return new CalcError("Ausdruck kann nicht geparst werden!");
                    }
                }
                case FLOAT: {
                    // FLOAT switches grading optimisation off and then falls through into the
                    // NORMAL/EINHEIT block without a break.
                    if (!vorschau) cp = cp.setOptmode(OPTMODE.NONE);
                }

                case NORMAL:
                case EINHEIT: {
                    // Order matters here: the isCalc check on the next line runs last and raises
                    // the level to FULL, overriding this NONE for non-symbolic answers.
                    if (!vorschau && vi.isNumeric() && !vi.isCalcSymbol()) cp = cp.setOptmode(OPTMODE.NONE);
                    if (ze.isCalc() && !vi.isCalcSymbol()) cp = cp.setOptmode(OPTMODE.FULL);
                    // In fraction print mode a simple number, fraction or mixed number becomes a
                    // three-element vector of whole part, numerator and denominator. Overflowing
                    // numbers make parseLong throw, and the input then goes to the general parsers
                    // below.
                    if (ze.getPrintmode()==PRINTMODE.FRAC) {
                        serverEingabe = serverEingabe.trim();
                        Pattern
                                pZahl = Pattern.compile("^(?<g>[\\+\\-]?\\d+)$"),
                                pBruch = Pattern.compile("^(?<z>[\\+\\-]?\\d+)\\s*\\/\\s*(?<n>\\d+)$"),
                                pGemischt = Pattern.compile("^(?<g>[\\+\\-]?\\d+)\\s+(?<z>[\\+\\-]?\\d+)\\s*\\/\\s*(?<n>\\d+)$");
                        Matcher m;
                        if ((m = pZahl.matcher(serverEingabe)).find()) {
                            try {
                                // A plain integer becomes [g, 0, 1], so "5" gives [5, 0, 1].
                                return new CalcVector(new CalcLong(Long.parseLong(m.group("g"))),new CalcLong(0L), new CalcLong(1L) );
                            } catch (Exception e2) { }
                        } else if ((m = pGemischt.matcher(serverEingabe)).find()) {
                            try {
                                long g = Long.parseLong(m.group("g"));
                                long z = Long.parseLong(m.group("z"));
                                long n = Long.parseLong(m.group("n"));
                                // The numerator takes the sign of the whole part, so "-2 3/4"
                                // gives [-2, -3, 4] and both parts point the same way.
                                return new CalcVector(new CalcLong(g), new CalcLong(z*(g<0?-1:1)), new CalcLong(n));
                            } catch (Exception e2) { }
                        } else if ((m = pBruch.matcher(serverEingabe)).find()) {
                            try {
                                long z = Long.parseLong(m.group("z"));
                                long n = Long.parseLong(m.group("n"));
                                // A fraction without a whole part gets the CalcLong.NULL constant
                                // in the first slot, so "3/4" gives [NULL, 3, 4].
                                return new CalcVector(CalcLong.NULL, new CalcLong(z), new CalcLong(n));
                            } catch (Exception e2) { }
                        }
                    }
                    serverEingabe = serverEingabe.replaceAll("\\s+", " ");
                    try {
                        // Text answers are returned unparsed, after the whitespace collapse on the
                        // line above.
                        if (vi.isCalcString()) {
                            return new CalcString(serverEingabe);
                        }
                        // Eingabe je nach erlaubtem Typ mit dem passenden Parser prüfen
                        CalcErgebnisParseResult pruf;

                        // The typed parsers run in a fixed order: algebra, complex, boolean, long,
                        // rational, then double and complex. The first one that can parse the
                        // input decides the result type.
                        if (vi.isCalcVector() || vi.isCalcMatrix()) {
                            pruf = CalcErgebnisParser.parseCalcAlgebra(serverEingabe);
                            if (pruf.isParseable()) return pruf.getE();
                        }

                        if (vi.isCalcComplex() || vi.isCalcComplexEinheit()) {
                            ComplexParseResult pruc = CalcErgebnisParser.parseCalcComplex(serverEingabe);
                            if (pruc.isParseable()) return pruc.getE();
                        }

                        if (vi.isCalcBoolean()) {
                            NumericalParseResult pruBo = CalcErgebnisParser.parseCalcBoolean(serverEingabe);
                            if (pruBo.isParseable()) return pruBo.getE();
                        }

                        if (vi.isCalcLong()) {
                            NumericalParseResult pruL = CalcErgebnisParser.parseCalcLong(serverEingabe);
                            if (pruL.isParseable()) return pruL.getE();
                        }

                        if (vi.isCalcRational()) {
                            NumericalParseResult pruR = CalcErgebnisParser.parseCalcRational(serverEingabe);
                            if (pruR.isParseable()) return pruR.getE();
                        }

                        // Integer and rational answers also accept a double and then a complex
                        // value. For example, "2.5" in an integer field comes back as a double,
                        // and scoreWert then compares it numerically.
                        if (vi.isCalcLong() || vi.isCalcRational() || vi.isCalcDouble() || vi.isCalcDoubleEinheit()) {
                            DoubleParseResult pruDo = CalcErgebnisParser.parseCalcDouble(serverEingabe);
                            if (pruDo.isParseable()) return pruDo.getE();

                            ComplexParseResult pruCo = CalcErgebnisParser.parseCalcComplex(serverEingabe);
                            if (pruCo.isParseable()) return pruCo.getE();
                        }

                        // Vectors, matrices, symbols and calc-mode answers go through the general
                        // expression parser with the prepared CalcParams.
                        if (vi.isCalcVector() || vi.isCalcMatrix() || vi.isCalcSymbol() || ze.isCalc()) {
                            eingabe = CalcErgebnis.parse(serverEingabe, cp);
                            if (eingabe instanceof SymbolInfix) {
                                SymbolInfix sp = (SymbolInfix) eingabe;
                                // A top-level product of a numeric factor and a value with a unit
                                // is optimised numerically during grading, so the two multiply
                                // into a single value. For example, "2*(3 m)" becomes one length.
                                if (sp.operator.equals("*") && sp.ParamSize()==2) {
                                    CalcErgebnis e1 = ((SymbolInfix) eingabe).getParam(0).removeVZPrefix();
                                    CalcErgebnis e2 = ((SymbolInfix) eingabe).getParam(1);
                                    if(e1.isNumeric() && e2 instanceof CalcDoubleEinheit) {
                                        if (!vorschau) {
                                            eingabe = eingabe.optimize(null, new CalcParams(OPTMODE.NUMERIC));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other answers must be a plain CalcNumerical. If parsing fails only
                            // because of a decimal comma, as in "3,5", a dedicated hint is
                            // returned instead of the generic error.
                            eingabe = CalcNumerical.parse(serverEingabe);
                            if(eingabe == null && CalcNumerical.parse(serverEingabe.replace(",",".")) != null ) {
                                return new CalcError("Keine gültige Zahl! Verwenden Sie Punkt statt Beistrich!!");
                            }
                        }
                        // Optimieren für die Vorschau
                        if (vorschau && ze.getPreviewmode()!=OPTMODE.NONE) {
                            eingabe = eingabe.optimize(new VarHash(),  cp);
                        }
                        return eingabe;
                    } catch (Exception e) {
                        return new CalcError("Ausdruck kann nicht geparst werden!");
                    }
                }
                case STRING:
                default: {
                }
            }
            // STRING mode is handled at the top of the method, so only modes without a case block
            // reach this line and get an empty CalcString.
            return new CalcString("");
        } catch (Exception e) {
            // Any exception outside the per-mode handlers gives an empty CalcString rather than a
            // CalcError.
            return new CalcString("");
        }
    }

    /**
     * überladene Methode für Validation Info
     *
     * @param serverEingabe
     * @param vi
     * @param ze
     * @param vorschau
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswerValidationInfo(String serverEingabe, ValidationInfoDto vi, String ze, boolean vorschau, LettoQuestion question) {
        // Hands the call on unchanged; the LettoQuestion is passed where the question-info
        // parameter is expected.
        return parseAnswer(serverEingabe, vi, ze, vorschau, question);
    }

    /**
     * überladene Methode für Validation Info
     *
     * @param serverEingabe
     * @param vi
     * @param ze
     * @param vorschau
     * @param question
     * @return
     */
    public static CalcErgebnis parseAnswerValidationInfo(String serverEingabe, ValidationInfoDto vi, ZielEinheit ze, boolean vorschau, LettoQuestion question) {
        // Same as the string variant, but with a ready ZielEinheit.
        return parseAnswer(serverEingabe, vi, ze, vorschau, question);
    }
  
    
    
    /**
	 * Zerlegt mehrbuchstabige Variablen in Produkte einzelner Variablen (ab -> a*b), pi bleibt erhalten
     */
    private static String simpleTermVars(String s) {
        // The pattern finds the last run of two or more letters that has a non-letter before it
        // and is not followed by a letter or "(". This keeps function calls such as "sin(x)"
        // whole, and leaves a run at the very start of the string unsplit.
        Pattern p = Pattern.compile("^(.*[^a-zA-Z])([a-zA-Z][a-zA-Z]+)([^a-zA-Z\\(].*|$)");
        Matcher m = p.matcher(s);
        if (m.find()) {
            char[] v = m.group(2).toCharArray();
            String V =""+v[0];
            for (int i=1;i<v.length;i++) {
                // Inside a run the letters are joined with "*", except that an "i" right after a
                // "p" stays attached. For example, "2*pix" gives "pi*x": after "pi" the next
                // letter is split again.
                if (V.substring(V.length()-1,V.length()).equals("p") && v[i]=='i') V=V+v[i];
                else V=V+"*"+v[i];
            }
            // Both sides of the match are processed recursively, so every eligible letter run in
            // the expression gets split.
            s = simpleTermVars(m.group(1))+V+simpleTermVars(m.group(3));
        }
        return s;
    }

    /**
     * Antwort Bewerten
     * @param serverEingabeString   Schülereingabe als String
     * @param serverEingabe         Schülereingabe bereits geparst als CalcErgebnis
     * @param wert                  Sollwert
     * @param ze                    Zieleinheit
     * @param points                Punkte
     * @param toleranz              Toleranz
     * @param question              QuestionInfo
     * @param unitPenalty           Punkteabzug bei Einheitenfehler (EH nötig aber nicht vorhanden, falsche EH verwendet)
     * @param symbolicMode          Symbolischer Modus
     * @return
     */
    public static ScoreInfoDto scoreAnswer(String serverEingabeString, CalcErgebnis serverEingabe, CalcErgebnis wert, ZielEinheit ze, double points, CalcToleranz toleranz, LettoQuestion question,double unitPenalty, boolean symbolicMode) {
        // A null LaTeX text means the raw server string is used wherever scoreAnswer needs the
        // typed text.
        return scoreAnswer(null,serverEingabeString, serverEingabe, wert, ze, points, toleranz, question,unitPenalty, symbolicMode);
    }

    /**
     * Antwort Bewerten
     * @param texEingabe    LaTeX-Formel als String
     * @param serverEingabeString   Schülereingabe als String
     * @param serverEingabe         Schülereingabe bereits geparst als CalcErgebnis
     * @param wert                  Sollwert
     * @param ze                    Zieleinheit
     * @param points                Punkte
     * @param toleranz              Toleranz
     * @param question              QuestionInfo
     * @param unitPenalty           Punkteabzug bei Einheitenfehler (EH nötig aber nicht vorhanden, falsche EH verwendet)
     * @param symbolicMode          Symbolischer Modus
     * @return                      ScoreInfoDto
     */
    public static ScoreInfoDto scoreAnswer(String texEingabe, String serverEingabeString, CalcErgebnis serverEingabe, CalcErgebnis wert, ZielEinheit ze, double points, CalcToleranz toleranz,
                                           CalcParamsQuestionInfo question,double unitPenalty, boolean symbolicMode) {
        //Check String-Value
        if (ze.getMode().equals(MODE.STRING)) {
            // String mode compares trimmed texts, with or without case, as the ZielEinheit asks.
            // Two empty strings count as a match, and any mismatch gives zero points with status
            // NichtEntschieden.
            if (ze.stringCaseSensitive())  {
                if (serverEingabeString.trim().equals(wert.toStringUnquoted().trim())) return new ScoreInfoDto(serverEingabe, ze, points, points, Score.OK);
            } else {
                if (serverEingabeString.trim().equalsIgnoreCase(wert.toStringUnquoted().trim())) return new ScoreInfoDto(serverEingabe, ze, points, points, Score.OK);
            }
            return new ScoreInfoDto(serverEingabe, ze, 0, points, Score.NichtEntschieden);
        }
        CalcParams cp;
        // Underscores are removed from the raw text and from variable names on both sides, so
        // "x_1" and "x1" compare as the same variable.
        serverEingabeString = serverEingabeString.replaceAll("_", ""); //remove underscores
        serverEingabe = serverEingabe.removeVarnameUnderscore();
        wert = wert.removeVarnameUnderscore();
        if (toleranz==null) toleranz = new CalcToleranz();
        // The penalty is capped at 1.0, so a unit error never costs more than the full points. For
        // example, 1.5 becomes 1.0 and a unit error then scores 0.
        unitPenalty = (unitPenalty>1.0? 1.0:unitPenalty);
        //Fälle mit leeren Eingaben

        if (wert instanceof CalcString) {
            // An empty expected string accepts only an empty answer, which earns full points; any
            // non-empty answer scores zero.
            if (wert.toStringUnquoted().trim().length()==0) {
                if (serverEingabeString.trim().length()==0) return new ScoreInfoDto(new CalcString(""), ze, points, points, Score.OK);
                ScoreInfoDto ret = new ScoreInfoDto(serverEingabe, ze, 0, points,Score.NichtEntschieden);
                return ret;
            }
            // A non-empty expected string that matches the answer's unquoted text exactly scores
            // full points; otherwise grading goes on below.
            if (wert.toStringUnquoted().equals(serverEingabe.toStringUnquoted())) return new ScoreInfoDto(serverEingabe, ze, points, points, Score.OK);
        } else if (wert instanceof CalcVector && ((CalcVector)wert).getDimension()==0) {
            // An empty expected vector accepts only an empty answer or "[]".
            if (serverEingabeString.trim().length()!=0 && !serverEingabeString.trim().equals("[]")) {
                ScoreInfoDto ret = new ScoreInfoDto(serverEingabe, ze, 0, points,Score.NichtEntschieden);
                return ret;
            }
            return new ScoreInfoDto(new CalcString(""), ze, points, points, Score.OK);
        }

        // Schülerantwort ist evtl leer bzw null
        if (serverEingabe==null || serverEingabe instanceof CalcError || (serverEingabe instanceof CalcString && ((CalcString)serverEingabe).toStringUnquoted().length()==0)) return new ScoreInfoDto(null, 0d, points, Score.NichtEntschieden);
        try {
            cp = new CalcParams(ze.getOptmode(),CALCMODE.EQUALS,toleranz,question);
            cp = cp.setSymbolicMode(symbolicMode);
            // Symbolic mode is switched off when isSuchMuster is set or when the expected value is
            // floating point; both checks can only turn it off.
            if (ze.isSuchMuster()) cp = cp.setSymbolicMode(false);
            if (wert.isFloatingPoint(new VarHash())) cp = cp.setSymbolicMode(false);
            boolean wertok=true;
            if (wert == null || wert instanceof CalcError) wertok = false;
            VarHash vars = ze.getConstants();
            // In symbolic mode the constants pi and e are replaced by the names %pi and %e instead
            // of numbers, so they stay as symbols in the comparison.
            if (symbolicMode) {
                for (String vname : vars.keySet()) {
                    switch (vname) {
                        case "pi": vars.put(vname, "%pi");
                            break;
                        case "e":  vars.put(vname, "%e");
                            break;
                    }
                }
            }

            // vars[a] = a*b -> b soll nicht ersetzt werden:
            if (!serverEingabe.isNumeric()) {
                if (wert instanceof CalcSymbol) {
                    CalcSymbol ws = (CalcSymbol)wert;
                    Vector<String> varList = ws.varList();
                    for (String vname: varList) if (vars.containsKey(vname)) vars.remove(vname);
                }

                // The symbolic modes always insert the constants and optimise the answer. NORMAL
                // does so only when the target is not numeric, and then only brings the terms into
                // order; a numeric target in NORMAL mode leaves the answer untouched.
                switch (ze.getMode()) {
                    case FUNCTION:
                    case FREQUENZ:
                    case LAPLACE:
                    case OMEGA:
                    case SYMBOL:
                        serverEingabe = serverEingabe.insertVars(vars, cp).optimize(vars,cp);
                        break;
                    case NORMAL:
                        if (!wert.isNumeric()) {
                            cp = cp.setOptmode(OPTMODE.ORDER);
                            serverEingabe = serverEingabe.insertVars(vars, cp).optimize(vars,cp);
                            break;
                        }
                }
            }
            // Matrices are rebuilt as vectors of row vectors on both sides, so the vector path can
            // grade them. For example, a 2x2 matrix becomes [[a,b],[c,d]].
            if (wert instanceof CalcMatrix) {
                CalcMatrix matrix = (CalcMatrix)wert;
                Vector<CalcErgebnis> m = new Vector<>();
                for (int z=0;z<matrix.getZeilen();z++) {
                    Vector<CalcErgebnis> zv = new Vector<>();
                    for (int sp=0;sp<matrix.getSpalten();sp++) {
                        zv.add(matrix.get(z, sp));
                    }
                    m.add(new CalcVector(zv));
                }
                wert = new CalcVector(m);
            }

            if (serverEingabe instanceof CalcMatrix) {
                CalcMatrix matrix = (CalcMatrix)serverEingabe;
                Vector<CalcErgebnis> m = new Vector<>();
                for (int z=0;z<matrix.getZeilen();z++) {
                    Vector<CalcErgebnis> zv = new Vector<>();
                    for (int sp=0;sp<matrix.getSpalten();sp++) {
                        zv.add(matrix.get(z, sp));
                    }
                    m.add(new CalcVector(zv));
                }
                serverEingabe = new CalcVector(m);
            }

            if (wert instanceof CalcVector && serverEingabe instanceof CalcVector) {
                String s = serverEingabeString.trim();
                // With LaTeX input the raw server string is not the student's typing, so the text
                // form of the parsed value is split into element strings instead.
                if (texEingabe!=null && texEingabe.trim().length()>0) s = serverEingabe.toString();
                if (!s.startsWith("[")) s = "[" + s + "]";
                Vector<Object> ses = parseVektorKlammern(s);
                // Both vectors are optimised before element-wise grading. If optimisation does not
                // return a CalcVector, the cast throws and the catch reports a system parser
                // error.
                CalcVector we = (CalcVector) wert.optimize(new VarHash(), cp);
                CalcVector se = (CalcVector) serverEingabe.optimize(new VarHash(), cp);
                return scoreVector(ses, se, we, ze, cp, wertok,points,toleranz,unitPenalty);
            }
            return scoreWert(serverEingabeString, serverEingabe, wert, ze, cp,wertok,points,toleranz,unitPenalty);
        } catch (Exception e) {
            String.format("Eingabe: %s, EingabeCalc: %s, Sollwert: %s, Zieleinheit: %s, Punkte: %s, Toleranz: %s, Penalty: %s, Symbolic: %s",
                    serverEingabeString,serverEingabe.toString(),wert.toString(),ze.toString(), ""+points,toleranz.toString(),""+unitPenalty,""+symbolicMode);
            // Any exception during grading gives zero points with status PARSERFEHLER_SYSTEM.
            return new ScoreInfoDto(serverEingabe, ze, 0, points, Score.PARSERFEHLER_SYSTEM); //exceptions
        }
    }

    // 2 CalcErgebnis sind gleich?
    private static boolean equals(CalcErgebnis serverEingabe, CalcErgebnis wert, ZielEinheit ze, CalcParams cp, CalcToleranz toleranz) {
        // This counts as equality only when scoring with one point and a 0.5 penalty gives status
        // OK, so a result with a unit error counts as not equal. sortNoDuplicate uses it to find
        // duplicates.
        String serverEingabeString = serverEingabe.toString();
        if (wert instanceof CalcVector && serverEingabe instanceof CalcVector) {
            String s = serverEingabeString.trim();
            if (!s.startsWith("[")) s = "[" + s + "]";
            Vector<Object> ses = parseVektorKlammern(s);
            ScoreInfoDto info = scoreVector(ses,(CalcVector)serverEingabe,(CalcVector)wert,ze, cp,true, 1d, toleranz,0.5);
            return info.getStatus()==Score.OK;
        } else {
            ScoreInfoDto info = scoreWert(serverEingabeString,serverEingabe, wert,ze, cp, true, 1d, toleranz,0.5);
            return info.getStatus()==Score.OK;
        }
    }

    /**
     * Sortierfunktion, die gleiche Werte löscht und sortiert
     * @param vect
     * @param ze
     * @param cp
     * @return
     */
    private static CalcVector sortNoDuplicate(CalcVector vect,ZielEinheit ze,CalcParams cp, CalcToleranz toleranz) {
        // Every element is cloned, and nested vectors are sorted and de-duplicated recursively
        // before the outer sort, so whole sets of sets compare consistently.
        CalcErgebnis[] ret = new CalcErgebnis[vect.getDimension()];
        for (int i=0;i<vect.getDimension();i++) {
            try {
                ret[i] = vect.get(i).clone();
                if (ret[i] instanceof CalcVector) ret[i] = sortNoDuplicate((CalcVector)ret[i],ze,cp,toleranz);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Sortieren ist nicht möglich!");
            }
        }
        // The sort relies on the natural ordering of the CalcErgebnis elements. Vectors with fewer
        // than two elements are returned right after sorting.
        Arrays.sort(ret);
        if (ret.length<2) return new CalcVector(ret);
        String last = ret[0].toString();
        CalcErgebnis lastErgebnis = ret[0];
        Vector<CalcErgebnis> ret2 = new Vector<>();
        try {
            ret2.add(ret[0].clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Sortieren ist nicht möglich!");
        }
        // Each element is compared only with the last one kept, so duplicates must be neighbours
        // after the sort. For example, [2, 1, 2] sorts to [1, 2, 2] and reduces to [1, 2].
        // Elements also count as duplicates when their text matches or when equals accepts them
        // within tolerance.
        for (int i=1;i<ret.length;i++) {
            try {
                String s = ret[i].toString();
                if (!s.equals(last) && (lastErgebnis==null || !equals(ret[i],lastErgebnis,ze,cp,toleranz))) {
                    ret2.add(ret[i].clone());
                    last = s;
                    lastErgebnis = ret[i];
                }
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Sortieren ist nicht möglich!");
            }
        }
        CalcVector r = new CalcVector(ret2);
        return r;
    }

    /**
     * Vektor Auswerten
     * @param serverEingabeString
     * @param serverEingabe
     * @param wert
     * @param ze
     * @param cp
     * @param wertok
     * @param points
     * @param toleranz
     * @param unitPenalty
     * @return
     */
    public static ScoreInfoDto scoreVector(Vector<Object> serverEingabeString, CalcVector serverEingabe, CalcVector wert, ZielEinheit ze,CalcParams cp,boolean wertok, double points, CalcToleranz toleranz,double unitPenalty) {
        // The fallback result is returned when the dimensions differ or when anything throws: zero
        // points and status NichtEntschieden.
        ScoreInfoDto nichtEntschieden = new ScoreInfoDto(serverEingabe, ze,0, points, Score.NichtEntschieden);
        try {
            // sev collects the answer elements in the order entered; each slot is later replaced
            // by the element as its sub-score returns it.
            Vector<CalcErgebnis> sev = new Vector<CalcErgebnis>();
            for (int i=0;i<serverEingabe.getDimension();i++) sev.add(serverEingabe.get(i));
            Score score = Score.NichtEntschieden;
            //prüfe, ob Set beim Sollwert verwendet werden soll:
            switch (ze.getVectormode()) {
                case SET: wert = sortNoDuplicate(wert,ze,cp,toleranz);
                    serverEingabe = sortNoDuplicate(serverEingabe,ze, cp, toleranz);
                    break;
                case MULTISET: wert = wert.sort();
                    serverEingabe = serverEingabe.sort();
                    break;
                default:
            }
            // Check
            if (wert.getDimension() == serverEingabe.getDimension()) {
                boolean compareAsVector = false ;
                //  Check Vektor als solcher
                if (wert.getDimension()>1 && ze.getVectormode()==ZielEinheit.VECTORMODE.VECTOR) {
                    try {
                        double[] wD = new double[wert.getDimension()];
                        double[] seD = new double[serverEingabe.getDimension()];
                        if (!(wert.get(0) instanceof CalcNumericAlgebra) && !(serverEingabe.get(0) instanceof CalcNumericAlgebra)) {
                            compareAsVector = true;
                            wD[0] =  wert.get(0).toDouble();
                            seD[0] =  serverEingabe.get(0).toDouble();
                            for (int i=1;i<wert.getDimension();i++) {
                                if (!wert.get(i).equalsEinheitDimension(wert.get(0))) compareAsVector = false;
                                if (wert.get(i) instanceof CalcNumericAlgebra) compareAsVector = false;
                                else wD[i] =  wert.get(i).toDouble();
                                if (!serverEingabe.get(i).equalsEinheitDimension(serverEingabe.get(0))) compareAsVector = false;
                                if (serverEingabe.get(i) instanceof CalcNumericAlgebra) compareAsVector = false;
                                else seD[i] =  serverEingabe.get(i).toDouble();
                            }
                        }
                        if (compareAsVector) {
                            if (toleranz.equalsVector(wD,seD)) {
                                // A whole-vector match whose first components differ in unit
                                // dimension gets EINHEITENFEHLER; a match without that difference
                                // is OK.
                                if (!wert.get(0).equalsEinheitDimension(serverEingabe.get(0))) {
                                    score = Score.EINHEITENFEHLER;
                                }
                                else score = Score.OK;
                            } else {
                                score = Score.NichtEntschieden;
                            }
                        }
                    } catch (Exception e) {
                        compareAsVector = false;
                    }
                }
                //  einzeln vergleichen
                if (!compareAsVector) {
                    // Element-wise grading starts at OK and can only get worse. A unit error
                    // downgrades OK to EINHEITENFEHLER, and any other failure sets
                    // NichtEntschieden, which no later element can undo.
                    score = Score.OK;
                    for (int i=0;i<serverEingabe.getDimension();i++) {
                        CalcErgebnis we = wert.get(i);
                        CalcErgebnis se = serverEingabe.get(i);
                        if (we instanceof CalcVector) {
                            if (se instanceof CalcVector) {
                                Vector<Object> ses = serverEingabeString;
                                // When the matching part of the split answer text is itself a
                                // vector, that part goes into the recursion; otherwise the whole
                                // text vector is passed down.
                                try  {ses = (Vector<Object>)ses.get(i);} catch (Exception e) {}
                                ScoreInfoDto subscore = scoreVector(ses,(CalcVector)se,(CalcVector)we,ze, cp, wertok, points,toleranz,unitPenalty);
                                //zuordnen einer neuen Elementen zum Vektor
                                if (score==Score.OK || score==Score.EINHEITENFEHLER) {
                                    if (subscore.getStatus()==Score.EINHEITENFEHLER) score = Score.EINHEITENFEHLER;
                                    else if (subscore.getStatus()!=Score.OK) score = Score.NichtEntschieden;
                                }
                                sev.set(i, subscore.getSchuelerErgebnis());
                            } else {
                                score = Score.NichtEntschieden;
                            }
                        } else {
                            String s = "";
                            // The text for element i is taken from slot i if present, else from
                            // slot 0, else from the whole text vector; it matters mainly for
                            // scoreWert's pattern check.
                            try {
                                s = (String)serverEingabeString.get(i);
                            } catch (Exception e) {
                                try {
                                    s = (String)serverEingabeString.get(0);
                                } catch (Exception e1) {
                                    s =  serverEingabeString.toString();
                                }
                            }
                            ScoreInfoDto subscore = scoreWert(s,se, we, ze, cp, wertok,points,toleranz,unitPenalty);
                            // neues Element in CalcVector
                            if (score==Score.OK || score==Score.EINHEITENFEHLER) {
                                if (subscore.getStatus()==Score.EINHEITENFEHLER) score = Score.EINHEITENFEHLER;
                                else if (subscore.getStatus()!=Score.OK) score = Score.NichtEntschieden;
                            }
                            sev.set(i, subscore.getSchuelerErgebnis());
                        }
                    }
                }
            } else {
                score = Score.NichtEntschieden;
            }
            // Score ausgeben
            double p = 0;
            // Points follow the overall status. For example, 4 points with penalty 0.25 give 3 for
            // EINHEITENFEHLER, and NichtEntschieden gives 0.
            switch (score) {
                case OK: p = points; break;
                case EINHEITENFEHLER: p = points*(1-unitPenalty); break;
                case NichtEntschieden:
                default:
            }
            return new ScoreInfoDto(new CalcVector(sev), ze, p, points, score);
        } catch (Exception ex) {
            return nichtEntschieden;
        }
    }

    /**
     *  Löst alle Klammern eines Elements auf
     * @param k     Element vom Typ Klammer
     * @return      vektor von Objekten
     */
    private static Vector<Object> parseVektorKlammer(Klammer k) {
        // Only arguments of brackets closed by "]" become nested lists. Any other element,
        // including a group in round parentheses, is kept as its trimmed text, and a single
        // argument without a separator gives a one-element list.
        Element a = k.getArgument();
        Vector<Object> ret = new Vector<Object>();
        if (a instanceof Separator) {
            for (Element e: ((Separator)a).getArguments()) {
                if (e instanceof Klammer && ((Klammer)e).getCloseText().equals("]")) {
                    ret.add(parseVektorKlammer((Klammer)e));
                } else {
                    ret.add(e.toString().trim());
                }
            }
        } else {
            ret.add(a.toString().trim());
        }
        return ret;
    }

    /**
     * Parst alle Klammern eines Terms
     * @param s  String mit Klammern
     * @return vektor von Objekten
     */
    public static Vector<Object> parseVektorKlammern(String s) {
        // If the whole term is a bracket closed by "]", its arguments are unpacked; otherwise the
        // result is a one-element list holding the whole text.
        Calculate parser = Calculate.getParser();
        Element e = parser.parse(s);
        if (e instanceof Klammer && ((Klammer)e).getCloseText().equals("]")) {
            Klammer k = (Klammer) e;
            return parseVektorKlammer(k);
        } else {
            Vector<Object> ret = new Vector<>();
            ret.add(e.toString().trim());
            return ret;
        }
    }

    /**
     * Vergleich eines einzelnen Wertes
     * @param serverEingabeString   Schülereingabe als String
     * @param serverEingabe         Schülereingabe als CalcErgebnis
     * @param wert                  Sollwert
     * @param ze                    Zieleinheit
     * @param cp                    Calc Parameter
     * @param wertok                Wert OK
     * @param points                Punkte
     * @param toleranz              Toleranz
     * @param unitPenalty           Strafe bei Einheiten Fehler
     * @return                      ScoreInfoDto
     */
    public static ScoreInfoDto scoreWert(String serverEingabeString,CalcErgebnis serverEingabe, CalcErgebnis wert, ZielEinheit ze, CalcParams cp,boolean wertok, double points, CalcToleranz toleranz,double unitPenalty) {
        // Shared fallback result for every failed check: zero points and status NichtEntschieden.
        ScoreInfoDto nichtEntschieden = new ScoreInfoDto(serverEingabe, ze,0, points, Score.NichtEntschieden);
        // With isSuchMuster set, the raw text, trimmed and with collapsed whitespace, must pass
        // the pattern test before any value is compared.
        if (ze.isSuchMuster() && !ze.testSchuelereingabeSuchmuster(serverEingabeString.trim().replaceAll("\\s+", " "))) return nichtEntschieden;
        //wenn numerisches Ergebnis immer zuerst klären ob ZE ist obwohl möglicherweise Form gefordert ist
        if (ze.getMode() == MODE.NORMAL) {
            // NORMAL mode changes the caller's ZielEinheit: its level is set to NUMERIC, and a
            // symbolic target switches its mode to SYMBOL, so the symbolic branch below grades it.
            ze.setOptmode(OPTMODE.NUMERIC);
            cp.setOptmode(ze.getOptmode());

            if (wert instanceof CalcSymbol && ze.isSuchMuster()) wert = wert.optimize(new VarHash(), cp);
            if (wert instanceof CalcSymbol) ze.setMode(MODE.SYMBOL);
        }
        // A numeric target in a symbolic mode is graded with a fresh ZielEinheit built from an
        // empty string instead of the caller's.
        if (wert instanceof CalcNumerical) {
            switch (ze.getMode()) {
                case FUNCTION:
                case FREQUENZ:
                case LAPLACE:
                case OMEGA:
                case SYMBOL:
                    ze = new ZielEinheit("");
            }
        }
        if (ze.forceNumberFormat || ze.forceComplexFormat) {
            // When a number or complex format is forced, the parse result stored on the value is
            // used, or else the raw text is parsed again. It must be parseable and pass the format
            // check of the ZielEinheit.
            CalcErgebnisParseResult result = serverEingabe.getCalcErgebnisParseResult();
            if (serverEingabe.getCalcErgebnisParseResult() == null) {
                result = CalcErgebnisParser.parseCalcErgebnis(serverEingabeString);
            }
            if (!result.isParseable() || !result.checkZieleinheit(ze)) {
                return nichtEntschieden;
            }
        }


        switch (ze.getMode()) {
            case BIN:
            case HEX: {
                try {
                    // BIN and HEX answers must equal the target as longs. An exception breaks out
                    // of the switch to the fallback result.
                    if (!wertok || serverEingabe.toLong()!=wert.toLong()) return nichtEntschieden;
                    return new ScoreInfoDto(serverEingabe, ze, points, points, Score.OK);
                } catch (Exception e) {}
            }
            break;
            case COLOR: {
                try {
                    double d;
                    // A colour target may be stored as a code string or as a number; both sides
                    // are compared as doubles within tolerance.
                    if (wertok && wert instanceof CalcString) d = Werte.parseFarbCode(wert.toString());
                    else d = wert.toDouble();
                    double e = serverEingabe.toDouble();
                    try {
                        if (!toleranz.equals(e, d)) return nichtEntschieden;
                        return new ScoreInfoDto(new CalcDouble(e), ze, points, points, Score.OK);
                    } catch (Exception ex) {
                        return nichtEntschieden;
                    }
                }catch (Exception e) {}
            }
            break;
            case IP: {
                try {
                    // IP addresses are compared as their full long values, with no tolerance.
                    long ipEingabe = serverEingabe.toLong();
                    long ipErg = wert.toLong();
                    if (ipEingabe != ipErg) return nichtEntschieden;
                    return new ScoreInfoDto(new CalcLong(ipEingabe), ze, points, points, Score.OK);
                } catch (Exception e) { }
            }
            break;
            case DEG: {
                try {
                    // Angles in DEG mode are compared as doubles within tolerance.
                    double degEingabe = serverEingabe.toDouble();
                    double degErg = wert.toDouble();
                    try {
                        if (!toleranz.equals(degEingabe, degErg)) return nichtEntschieden;
                        return new ScoreInfoDto(new CalcDouble(degEingabe), ze, points, points, Score.OK);
                    } catch (Exception e) { return nichtEntschieden; }
                } catch (Exception e) { }
            }
            break;
            case DATETIME: {
                try {
                    // DATETIME, DATE and TIME compare the long values from Datum exactly, with no
                    // tolerance.
                    long dEingabe = serverEingabe.toLong();
                    long dErg = wert.toLong();
                    if (dEingabe!=dErg) return nichtEntschieden;
                    return new ScoreInfoDto(new CalcLong(dEingabe), ze, points, points, Score.OK);
                } catch (Exception e) { }
            }
            break;
            case DATE: {
                try {
                    long dEingabe = serverEingabe.toLong();
                    long dErg = wert.toLong();
                    if (dEingabe!=dErg) return nichtEntschieden;
                    return new ScoreInfoDto(new CalcLong(dEingabe), ze, points, points, Score.OK);
                } catch (Exception e) {}
            }
            break;
            case TIME: {
                try {
                    long dEingabe = serverEingabe.toLong();
                    long dErg = wert.toLong();
                    if (dEingabe!=dErg) return nichtEntschieden;
                    return new ScoreInfoDto(new CalcLong(dEingabe), ze, points, points, Score.OK);
                } catch (Exception e) {}
            }
            break;
            case RATIONAL: {
                try {
                    CalcRational r2;
                    // The answer must be a CalcRational or a CalcLong, and the target likewise. A
                    // target of any other type means the question is set up wrong and is reported
                    // as ANGABEFEHLER_EH.
                    if (serverEingabe instanceof CalcRational) {
                        r2 = (CalcRational)serverEingabe;
                    }
                    else if (serverEingabe instanceof CalcLong) r2 = new CalcRational(serverEingabe.toLong());
                    else return nichtEntschieden;
                    if (!(serverEingabe instanceof CalcRational) && !(serverEingabe instanceof CalcLong && wertok)) return nichtEntschieden;
                    CalcRational r1;
                    if (wert instanceof CalcRational) {
                        r1 = (CalcRational)wert;
                    } else if (wert instanceof CalcLong) {
                        r1 = new CalcRational(wert.toLong());
                    }
                    else return new ScoreInfoDto(serverEingabe, ze, 0, points, Score.ANGABEFEHLER_EH); //exceptions
                    // Numerator and denominator are compared separately, so the written form
                    // matters. For example, 1/2 against 2/4 fails unless parsing already reduced
                    // the answer.
                    if (r1.getZ() != r2.getZ() || r1.getN() != r2.getN()) return nichtEntschieden;
                    return new ScoreInfoDto(r2, ze, points, points, Score.OK);
                } catch (Exception e) {
                }
            }
            break;
            case LONG: {
                try {
                    // Under FORCE the answer must already be a CalcLong equal to the target; any
                    // other type, or an invalid target, scores zero.
                    if (ze.getForce() == FORCEMODE.FORCE) {
                        if (serverEingabe instanceof CalcLong) {
                            long e = (serverEingabe).toLong();
                            if (wertok && e == wert.toLong())
                                return new ScoreInfoDto(new CalcLong(e), ze, points, points, Score.OK);
                        }
                        return nichtEntschieden;
                    } else {
                        CalcLong r2;
                        if (serverEingabe instanceof CalcLong) r2 = (CalcLong) serverEingabe;
                        else return nichtEntschieden;
                        if (!wertok) return nichtEntschieden; //Fachlicher Fehler -> kann nicht sein
                        CalcLong r1;
                        // Without FORCE, an integer target that is not a CalcLong is reported as
                        // ANGABEFEHLER_EH, not as a wrong answer.
                        if (wert instanceof CalcLong) r1 = (CalcLong) wert;
                        else return new ScoreInfoDto(serverEingabe, ze, 0, points, Score.ANGABEFEHLER_EH); //exceptions
                        if (r1.toLong() != r2.toLong()) return nichtEntschieden;
                        return new ScoreInfoDto(r2, ze, points, points, Score.OK);
                    }
                } catch (Exception e) { }
            }
            break;
            case FUNCTION:
            case FREQUENZ:
            case LAPLACE:
            case OMEGA:
            case SYMBOL: {
                if (ze.isSuchMuster()) {
                    cp = cp.setOptmode(OPTMODE.FULL);
                }
                if (wertok && (wert instanceof CalcSymbol)) {
                    CalcSymbol ES = (CalcSymbol)wert;
                    // The symbolic target compares itself with the answer and returns Equal,
                    // EinheitenErr, NotEqual or Error, which map to full points, reduced points or
                    // the numeric fallback below.
                    CalcBewertung bw = ES.equalsCalcErgebnis(serverEingabe, ze, cp);
                    switch (bw.getEqual()) {
                        case Equal:     return new ScoreInfoDto(bw.getEingabe(), ze, points, points, Score.OK);
                        case EinheitenErr: return new ScoreInfoDto(bw.getEingabe(), ze, points * (1d - unitPenalty), points, Score.EINHEITENFEHLER);
                        case Error:
                        case NotEqual: {
                            // At level NUMERIC or higher, answers that failed the symbolic check
                            // are compared again as numbers. Constants are inserted on both sides,
                            // both are fully optimised with symbolic mode off, and only Equal
                            // earns points.
                            if (ze.getOptmode().ge(OPTMODE.NUMERIC)) {
                                VarHash cv = ze.getConstants();
                                CalcErgebnis l1 = ES.insertVars(cv, cp).optimize(cv, cp.setSymbolicMode(false).setOptmode(OPTMODE.FULL));
                                CalcErgebnis e1 = serverEingabe.insertVars(cv, cp).optimize(cv, cp.setSymbolicMode(false).setOptmode(OPTMODE.FULL));
                                if (l1.equals(e1, toleranz) == CalcBewertung.EQUAL_WITH_EH.Equal) {
                                    return new ScoreInfoDto(bw.getEingabe(), ze, points, points, Score.OK);
                                }
                            }
                            return nichtEntschieden;
                        }
                    }
                    // Any other comparison status is reported as ANGABEFEHLER_EH; a target that is
                    // not symbolic or is marked invalid gets the same status below.
                    return new ScoreInfoDto(bw.getEingabe(),ze, 0, points, Score.ANGABEFEHLER_EH); //exceptions
                } else {
                    return new ScoreInfoDto(serverEingabe, ze, 0, points, Score.ANGABEFEHLER_EH); //exceptions
                }
            }
            case FLOAT:
            case NORMAL:
            case EINHEIT:
            {
                // The answer is compared after removeVZPrefix; the original serverEingabe is still
                // used for the string and polynomial checks.
                CalcErgebnis eingabe = serverEingabe.removeVZPrefix();
                Einheit EingabeEH=null;
                EHforce force = EHforce.NORMAL;
                try {
                    // A unit given in the ZielEinheit counts only when its dimension matches the
                    // target. Otherwise, or when reading it throws, force stays NORMAL and only
                    // dimensions are checked.
                    switch (ze.getForce()) {
                        case EINHEIT:
                            EingabeEH = ze.getEinheit();
                            if (EingabeEH.equalsDimension(wert.rechenEinheit())) force = EHforce.FORCE;
                            else EingabeEH = null;
                            break;
                        case FORCE:
                            EingabeEH = ze.getEinheit();
                            if (EingabeEH.equalsDimension(wert.rechenEinheit())) force = EHforce.FORCEPREFIX;
                            else EingabeEH = null;
                            break;

                    }
                } catch (Exception e) { }
                try {
                    boolean einheitIdent=false;
                    boolean einheitGleich=false;
                    boolean wertGleich=false;
                    // einheitIdent needs the typed unit to match the required one including its
                    // prefix, while einheitGleich ignores prefixes. For example, with m required,
                    // "5 km" gives ident false and gleich true.
                    if (EingabeEH!=null && eingabe.originalEinheit()!=null) einheitIdent = eingabe.originalEinheit().equals(EingabeEH);
                    if (EingabeEH!=null && eingabe.originalEinheit()!=null) einheitGleich = eingabe.originalEinheit().calcEinheitWithoutPrefix().equals(EingabeEH.calcEinheitWithoutPrefix());
                    boolean dimensionGleich;
                    // An integer zero target takes its unit dimension from the ZielEinheit, or
                    // uses the unit EINS when none is set.
                    if (wert instanceof CalcLong && wert.isNull()) {
                        Einheit e = ze.getEinheit();
                        if (e==null) e = Einheit.EINS;
                        RechenEinheit re = new RechenEinheitNumeric(e);
                        dimensionGleich = eingabe.rechenEinheit().equals(re);
                    }
                    else dimensionGleich = wert.rechenEinheit().equals(eingabe.rechenEinheit());
                    if (wert.rechenEinheit().toString().isEmpty() && eingabe.rechenEinheit().toString().isEmpty() && !wert.isNull()) {
                        // wenn beide ohne Einheit und Sollwert ist nicht Null muss Schüler ohne Einheit geantwortet haben!
                        dimensionGleich=true;
                    }

                    try {
                        // A complex comparison is used for any complex target, and for a real
                        // target when the answer is complex. For complex targets the ZielEinheit
                        // complex-mode rule must also hold.
                        if (((wert instanceof CalcDouble || wert instanceof CalcDoubleEinheit) && (eingabe instanceof CalcComplex || eingabe instanceof CalcComplexEinheit)) ||
                                ((wert instanceof CalcComplex || wert instanceof CalcComplexEinheit))) {
                            wertGleich = CalcErgebnis.equals(wert.toComplex(), eingabe.toComplex(), toleranz);
                            if (wertGleich && (wert instanceof CalcComplex || wert instanceof CalcComplexEinheit)) wertGleich = ze.checkComplexMode(eingabe);
                        } else if (wert instanceof CalcLong || wert instanceof CalcRational || wert instanceof CalcDouble || wert instanceof CalcDoubleEinheit) {
                            double dwert = wert.toDouble();
                            double deingabe = eingabe.toDouble();
                            // For degree answers a failed direct comparison is retried after
                            // Werte.normiereWinkel on both sides, so equivalent angle values can
                            // still match.
                            if (ze.getEinheitString().equals("°")) {
                                wertGleich = toleranz.equals(dwert, deingabe);
                                if (!wertGleich) {
                                    dwert = Werte.normiereWinkel(dwert);
                                    deingabe = Werte.normiereWinkel(deingabe);
                                    wertGleich = toleranz.equals(dwert, deingabe);
                                }
                            } else {
                                wertGleich = toleranz.equals(wert.toDouble(), deingabe);
                            }
                            // A CalcNumber answer under a forced unit is read in that unit and
                            // converted with wertToSIwert before the comparison. This result
                            // replaces the one computed above.
                            if (eingabe instanceof CalcNumber && force!=EHforce.NORMAL && EingabeEH!=null) {
                                wertGleich = toleranz.equals(wert.toDouble(), EingabeEH.wertToSIwert(eingabe.toDouble()));
                            }
                        } else if (wert instanceof CalcVector) {
                            if (eingabe instanceof CalcVector) {
                                // vector vergleich
                                switch (CalcErgebnisAlgebra.equals((CalcVector)wert, (CalcVector)eingabe, toleranz)) {
                                    case EinheitenErr: return new ScoreInfoDto(eingabe, ze, points*(1d-unitPenalty), points, Score.EINHEITENFEHLER);
                                    case Equal: return new ScoreInfoDto(eingabe, ze, points, points, Score.OK);
                                    default: return nichtEntschieden;
                                }
                            }
                            return nichtEntschieden;
                        } else if (wert instanceof CalcMatrix) {
                            if (eingabe instanceof CalcVector) {
                                // A vector answer is turned into a matrix for a matrix target; if
                                // that conversion throws, the answer stays a vector and scores
                                // zero.
                                try {eingabe=new CalcMatrix((CalcVector)eingabe);} catch (Exception e) {}
                            }
                            if (eingabe instanceof CalcMatrix) {
                                switch (CalcErgebnisAlgebra.equals((CalcMatrix)wert, (CalcMatrix)eingabe, toleranz)) {
                                    case EinheitenErr: return new ScoreInfoDto(eingabe, ze, points*(1d-unitPenalty), points, Score.EINHEITENFEHLER);
                                    case Equal: return new ScoreInfoDto(eingabe, ze, points, points, Score.OK);
                                    default:
                                        return nichtEntschieden;
                                }
                            }
                            return nichtEntschieden;
                        } else if (wert instanceof CalcString) {
                            // A text target compares with the answer as parsed, before
                            // removeVZPrefix.
                            if (serverEingabe.equals(wert)) return new ScoreInfoDto(eingabe, ze, points, points, Score.OK);
                            return nichtEntschieden;
                        } else if (wert instanceof CalcPolynom) {
                            // Polynomial targets compare themselves with the answer within
                            // tolerance: Equal earns full points and EinheitenErr reduced points.
                            CalcBewertung.EQUAL_WITH_EH bew = wert.equals(serverEingabe, toleranz);
                            if (bew == CalcBewertung.EQUAL_WITH_EH.Equal) return new ScoreInfoDto(eingabe, ze, points, points, Score.OK);
                            if (bew == CalcBewertung.EQUAL_WITH_EH.EinheitenErr)  return new ScoreInfoDto(eingabe, ze, points*(1d-unitPenalty), points, Score.EINHEITENFEHLER);
                            return nichtEntschieden;
                        } else return nichtEntschieden;
                    } catch (Exception ex) { }
                    if (!wertGleich) return nichtEntschieden; // wenn werte nicht gleich ist das Ergebnis immer falsch!!
                    // einheiten check
                    if (force==EHforce.FORCEPREFIX) {
                        if (einheitIdent) {
                            return new ScoreInfoDto(eingabe, ze, points, points, Score.OK);
                        } else {
                            if (eingabe instanceof CalcNumber) return new ScoreInfoDto(eingabe, ze, points*(1d-unitPenalty), points, Score.EINHEITENFEHLER);
                            return nichtEntschieden;
                        }
                    } else {
                        // FORCE accepts any prefix of the required unit and gives reduced points
                        // otherwise. Without force, only the unit dimension against the target
                        // decides between full and reduced points.
                        if (force==EHforce.FORCE) {
                            if (einheitGleich) return new ScoreInfoDto(eingabe, ze, points, points, Score.OK);
                            else return new ScoreInfoDto(eingabe, ze, points*(1d-unitPenalty), points, Score.EINHEITENFEHLER);
                        } else {
                            // einheiten check bei nicht FORCE
                            if (dimensionGleich)  return new ScoreInfoDto(eingabe, ze, points, points, Score.OK); // einheiten ident mit Sollwert
                            else return new ScoreInfoDto(eingabe, ze, points*(1d-unitPenalty), points, Score.EINHEITENFEHLER); // wert Stimmt, Einheitendimension stimmt nicht
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Reached when a mode branch breaks after an exception, or when the mode has no branch.
        return nichtEntschieden;
    }

    /**
     * Check ob ein Ausdruck aus der Art der Schülereingabe korrekt erkannt wurde
     * oder nicht für die Eingabemaske und Testausgaben
     * @param vi
     * @param ze
     * @return
     */
    public static String validationMessage(ValidationInfoDto vi, ZielEinheit ze) {
        // The mode chooses the message first. Only modes without a case fall back to the
        // validation flags, checked in a fixed order from integer through symbol, and the first
        // flag set wins.
        String msg = "Eingabe konnte nicht korrekt interpretiert werden!";
        switch (ze.getMode()) {
            case BIN:
            case HEX:
            case LONG:
                msg = "Dies ist keine gültige Ganzzahl: normal: 34, hex: 0x3F, 0x2d , Binär: 0b01000100, Farbcode: re-gr-bl";
                break;
            case COLOR:
                msg = "Dies ist kein gültiger Farbcode!";
                break;
            case IP:
                msg = "Dies ist keine gültige IP-Adresse!";
                break;
            case DEG:
                msg = "Dies ist kein gültiger Winkel (g°m's'')!";
                break;
            case DATETIME:
                msg = "Dies ist kein gültiger Datums-Zeitwert (YYYY-MM-DD hh:mm:ss)!";
                break;
            case DATE:
                msg = "Dies ist kein gültiges Datum (YYYY-MM-DD)!";
                break;
            case TIME:
                msg = "Dies ist keine gültige Zeit (hh:mm:ss)!";
                break;
            case RATIONAL:
                msg = "Dies ist keine gültiger ganzzahliger Bruch";
                break;
            case FUNCTION:
                msg = "Dies ist keine gültige Funktion in den geforderten Variablen!";
                break;
            case FREQUENZ:
                msg = "Dies ist keine gültige Funktion in der Variablen f!";
                break;
            case LAPLACE:
                msg = "Dies ist keine gültige Funktion in der Variablen s!";
                break;
            case OMEGA:
                msg = "Dies ist keine gültige Funktion in der Variablen w!";
                break;
            case SYMBOL:
                msg = "Der angegebene Ausdruck kann nicht korrekt interpretiert werden!";
                break;
            case EINHEIT:
                msg = "Dies ist keine gültige Zahl mit Einheit";
                break;
            default:
                if (vi.isCalcLong()) {
                    msg = "Dies ist keine gültige Ganzzahl: normal: 34, hex: 0x3F, 0x2d , Binär: 0b01000100, Farbcode: re-gr-bl";
                } else if (vi.isCalcRational()) {
                    msg = "Dies ist kein gültiger natürlicher Bruch";
                } else if (vi.isCalcDouble()) {
                    msg = "Dies ist keine gültige Zahl!";
                } else if (vi.isCalcDoubleEinheit()) {
                    msg = "Dies ist keine gültige Zahl mit Einheit";
                } else if (vi.isCalcComplex()) {
                    msg = "Dies ist keine gültige komplexe Zahl!";
                } else if (vi.isCalcComplexEinheit()) {
                    msg = "Dies ist keine gültige komplex Zahl mit Einheit";
                }
                else if (vi.isCalcVector()) {
                    msg = "Dies ist kein gültiger Vektor! Eingabeformat: [1,4,5]";
                }
                else if (vi.isCalcMatrix()) {
                    msg = "Dies ist keine gültige Matrix! Eingabeformat: [[1,4],[2,3]] oder matrix([2,3],[3,5])";
                }
                else if (vi.isCalcBoolean()) {
                    msg = "Dies ist keine gültiger boolscher Wert! gültige Werte: true,false,0,1,H,L,high,low";
                }
                else if (vi.isCalcSymbol()) {
                    msg = "Der angegebene Ausdruck kann nicht korrekt interpretiert werden!";
                }
        }
        return msg;
    }

    /**
     * Check ob ein Ausdruck aus der Art der Schülereingabe korrekt erkannt wurde
     * oder nicht für die Eingabemaske und Testausgaben
     * @param vi
     * @param ze
     * @return
     */
    public static String validationMessageMultilingual(ValidationInfoDto vi, ZielEinheit ze) {
        // Same selection as validationMessage, but returning message keys. When no mode or flag
        // matches, the plain German default text is returned instead of a key.
        String msg = "Eingabe konnte nicht korrekt interpretiert werden!";
        switch (ze.getMode()) {
            case BIN:
            case HEX:
            case LONG:
                msg = "err_question_val_ganzzahl";
                break;
            case COLOR:
                msg = "err_question_val_color";
                break;
            case IP:
                msg = "err_question_val_ip";
                break;
            case DEG:
                msg = "err_question_val_deg";
                break;
            case DATETIME:
                msg = "err_question_val_datetime";
                break;
            case DATE:
                msg = "err_question_val_date";
                break;
            case TIME:
                msg = "err_question_val_time";
                break;
            case RATIONAL:
                msg = "err_question_val_rational";
                break;
            case FUNCTION:
                msg = "err_question_val_function";
                break;
            case FREQUENZ:
                msg = "err_question_val_frequenz";
                break;
            case LAPLACE:
                msg = "err_question_val_laplace";
                break;
            case OMEGA:
                msg = "err_question_val_omega";
                break;
            case SYMBOL:
                msg = "err_question_val_symbol";
                break;
            case EINHEIT:
                msg = "err_question_val_einheit";
                break;
            default:
                if (vi.isCalcLong()) {
                    msg = "err_question_val_ganzzahl";
                } else if (vi.isCalcRational()) {
                    msg = "err_question_val_rational";
                } else if (vi.isCalcDouble()) {
                    msg = "err_question_val_number";
                } else if (vi.isCalcDoubleEinheit()) {
                    msg = "err_question_val_einheit";
                } else if (vi.isCalcComplex()) {
                    msg = "err_question_val_complex";
                } else if (vi.isCalcComplexEinheit()) {
                    msg = "err_question_val_complex_eh";
                } else if (vi.isCalcVector()) {
                    msg = "err_question_val_vector";
                } else if (vi.isCalcMatrix()) {
                    msg = "err_question_val_matrix";
                } else if (vi.isCalcBoolean()) {
                    msg = "err_question_val_boolsch";
                } else if (vi.isCalcSymbol()) {
                    msg = "err_question_val_symbol";
                }
        }
        return msg;
    }

    
    /**
     * Validieren einer Schülereingabe -> Tritt ein Fehler auf, wird die Fehlermeldung zurückgeliefert
     * @param value
     * @param vi
     * @param ze
     * @param q
     * @return
     */
    public static String validate(String value, ValidationInfoDto vi, String ze, LettoQuestion q) {
    	return validate(value, vi, (ze==null?new ZielEinheit():new ZielEinheit(ze)), q);
    }

    /**
     * The multilingual flag chooses message keys instead of German text for the input-type
     * message.
     */
    public static String validate(String value, ValidationInfoDto vi, String ze, LettoQuestion q, boolean multilingual) {
        return validate(value, vi, (ze==null?new ZielEinheit():new ZielEinheit(ze)), q, multilingual);
    }

    /**
     * Validieren einer Schülereingabe
     * -> verwendet validate(value, vi, ze, q,false)
     * @param value
     * @param vi
     * @param ze
     * @param q
     * @return
     */
    public static String validate(String value, ValidationInfoDto vi, ZielEinheit ze, LettoQuestion q) {
        return validate(value,vi,ze,q,false);
    }


    /**
     * Returns null when the input is acceptable or cannot be checked, and an error text otherwise.
     */
    public static String validate(String value, ValidationInfoDto vi, ZielEinheit ze, LettoQuestion q, boolean multilingual) {
        try {
            // "<n>" markers are removed first; blank or Cmd.isEmpty input is treated as
            // acceptable.
            value = value.replaceAll("<n>","");
            if (value.trim().length()==0) return null;
            if (Cmd.isEmpty(value)) return null;
            if (ze == null) ze = new ZielEinheit();
            CalcErgebnis e=null;
            // A "tex:" prefix marks LaTeX input, and only the text up to the first ";" is parsed.
            // For example, "tex:\frac{1}{2};rest" parses "\frac{1}{2}".
            if (value.startsWith("tex:")) {
                String texvalue = (value.substring("tex:".length())).split(";")[0];
                texvalue = texvalue.replaceAll("<n>","");
                if (texvalue.trim().length()==0) return null;
                e = parseLaTeXAnswer(texvalue,vi,ze,false,q);
            } else {
                e = parseAnswer(value, vi, ze,false, q);
            }
            // When errors are allowed, or when neither numbers nor physical values are expected,
            // every input is accepted. Only number and physical answers are actually checked.
            if(vi.isCalcError()) return null;
            if(vi.isCalcNumber() || vi.isCalcPhysical()) {
                if (e instanceof CalcNumber || e instanceof CalcPhysical) {
                    return null;
                } else if(e instanceof CalcError && ((CalcError)e).getMeldung().trim().length()>0) {
                    return ((CalcError)e).getMeldung();
                }
            }else return null;
            return (multilingual? validationMessageMultilingual(vi,ze):validationMessage(vi,ze));
        } catch (Exception ex) {
            // An exception during validation gives the generic German message, even when
            // multilingual keys were requested.
            return "Eingabe konnte nicht korrekt interpretiert werden!";
        }
    }
    
    /**
     * Parsen der Schülereingabe für die Formel-GUI
     * @param value
     * @param vi
     * @param ze
     * @param q
     * @param texDialekt
     * @return
     */
    public static String parseEingabeTex(String value, ValidationInfoDto vi, String ze, LettoQuestion q, TexDialekt texDialekt) {
    	return parseEingabeTex(value, vi, (ze==null?new ZielEinheit():new ZielEinheit(ze)), q, texDialekt);
    }

    /**
     * überladene Methode: Dialekt wird auf Default gesetzt
     * @param value
     * @param vi
     * @param ze
     * @param q
     * @return
     */
    public static String parseEingabeTex(String value, ValidationInfoDto vi, ZielEinheit ze, LettoQuestion q) {
        // Without a dialect argument the output uses MATHJAX.
        return parseEingabeTex(value, vi, ze, q, TexDialekt.MATHJAX);
    }

     /**
     * Parst die Schülereingabe zurück in einen Tex - String
     * @param value         String der Schülereingabe
     * @param ze            Zieleinheit
     * @param texDialekt    Tex Dialekt
     * @return
     */
    public static String parseEingabeTex(String value, ValidationInfoDto vi, ZielEinheit ze, LettoQuestion q, TexDialekt texDialekt) {
    	try {
	    	try {
	        	// In EINHEIT mode the ZielEinheit is replaced by a default one that keeps only the
	        	// print mode and calc flag. The caller's object is not changed, because only the
	        	// local reference is reassigned.
	        	if (ze == null) ze = new ZielEinheit();
	        	//Falls Zieleinheit EINHEIT -> zurücksetzen auf Default
	        	if (ze.getMode() == MODE.EINHEIT) {
		        	ZielEinheit.PRINTMODE pm = ze.getPrintmode();
		        	boolean calc = ze.isCalc();
		        	ze = new ZielEinheit();
		        	ze.setPrintmode(pm);
		        	ze.setCalc(calc);
	        	}
	        } catch (Exception ex) {}
	        switch (ze.getMode()) {
	            case BIN:
	            case HEX:
	            case COLOR:
	            case IP:
	            case DEG:
	            case DATETIME:
	            case DATE:
	            case TIME:
	            case LONG:
	            case FLOAT:
	            case BOOLSCH:
	                // These modes show the typed text as LaTeX via Tex.stringToTex, without
	                // parsing it.
	                return Tex.stringToTex(value);
	            case RATIONAL:
	            case FUNCTION:
	            case FREQUENZ:
	            case LAPLACE:
	            case OMEGA:
	            case SYMBOL:
	            case NORMAL:
	            case EINHEIT: {
	                // Expression modes are parsed in preview mode, so the display shows the
	                // preview-optimised value.
	                CalcErgebnis e = parseAnswer(value, vi, ze,true,q);
	                // A failed parse shows a single space instead of an error.
	                if (e==null || e instanceof CalcError) return " ";
	                String tex;
	                //wenn Physical und die Einheit vorher angegeben wurde, dann soll es mit dieser dargestellt werden
	                if (e instanceof CalcPhysical && ((CalcPhysical)e).getOriginalEinheit()!=null  && !ze.isCalc()) {
	                	ZielEinheit zex = new ZielEinheit("="+((CalcPhysical)e).getOriginalEinheit());
	                	zex.setTexDialekt(texDialekt);
	                	tex = e.toTex(zex);
	                } else {
		                tex = e.toTex(texDialekt);
	                }
	                // For MATHQUILL, \dfrac and \tfrac are rewritten to \frac.
	                if (texDialekt==TexDialekt.MATHQUILL) tex = tex.replaceAll("\\\\[dt]frac\\{", "\\\\frac\\{");	//Fix für Mathquill, da nur Frac unterstützt wird
	                // Empty output becomes a single space; the fallback and error paths of this
	                // method also return a single space.
	                if (tex.length()==0) tex=" ";
	                return tex;
	            }
	            case STRING:
	            default:
	                return " ";
	        }
    	} catch (Exception e) {}
    	return " ";
    }

}
