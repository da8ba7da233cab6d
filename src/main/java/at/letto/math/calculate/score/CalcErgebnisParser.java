/*
 * Turns typed answer text into a typed CalcErgebnis value, wrapped in a parse result that records
 * whether parsing worked. parseCalcErgebnis tries the narrower forms in a fixed order and returns
 * the first success: quoted string, long, boolean, rational, real with optional unit, complex in
 * cartesian or polar form, algebra if enabled, symbol, and finally plain string. The public regex
 * fragments are joined into the patterns of the parse methods. parseDouble and checkEinheit are
 * shared helpers for number text and unit pairing. Exceptions and Errors are caught and turned
 * into failed results; the class keeps no mutable state.
 */
package at.letto.math.calculate.score;

import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.score.parseResult.CalcErgebnisParseResult;
import at.letto.math.calculate.score.parseResult.ComplexParseResult;
import at.letto.math.calculate.score.parseResult.DoubleParseResult;
import at.letto.math.calculate.score.parseResult.ListParseResult;
import at.letto.math.calculate.score.parseResult.NumericalParseResult;
import at.letto.math.calculate.score.parseResult.SymbolParseResult;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.ZielEinheit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static; the regex constants are the only fields.
 */
public class CalcErgebnisParser {
    /**
     * N is an unsigned integer, V a lone sign and Z an optionally signed integer.
     */
    public static final String N = "\\d+";
    public static final String V = "[+\\-]";
    public static final String Z = "[+\\-]?\\d+";
    /**
     * R is an unsigned decimal such as 2.5; the V-suffixed variants below accept the same text
     * with an optional leading sign.
     */
    public static final String R = "\\d+(\\.\\d+)?";
    public static final String RV = "[+\\-]?\\d+(\\.\\d+)?";
    /**
     * RB is an unsigned fraction such as 3/4, which parseDouble divides out to 0.75.
     */
    public static final String RB = "\\d+/\\d+";
    /**
     * RE is exponent notation such as 2.5e-3.
     */
    public static final String RE = "\\d+(\\.\\d+)?[eE][+\\-]?\\d+";
    public static final String REV = "[+\\-]?\\d+(\\.\\d+)?[eE][+\\-]?\\d+";
    /**
     * RP is power-of-ten notation such as 2.5 * 10^3, which parseDouble rewrites to 2.5e3.
     */
    public static final String RP = "\\d+(\\.\\d+)?\\s*\\*\\s*10\\^[+\\-]?\\d+";
    public static final String RPV = "[+\\-]?\\d+(\\.\\d+)?\\s*\\*\\s*10\\^[+\\-]?\\d+";
    /**
     * Rarg and RA hold the same alternation of R, RB, RE and RP as one group; RAV adds an optional
     * sign in front.
     */
    public static final String Rarg = "(\\d+(\\.\\d+)?|\\d+/\\d+|\\d+(\\.\\d+)?[eE][+\\-]?\\d+|\\d+(\\.\\d+)?\\s*\\*\\s*10\\^[+\\-]?\\d+)";
    public static final String RA = "(\\d+(\\.\\d+)?|\\d+/\\d+|\\d+(\\.\\d+)?[eE][+\\-]?\\d+|\\d+(\\.\\d+)?\\s*\\*\\s*10\\^[+\\-]?\\d+)";
    public static final String RAV = "[+\\-]?(\\d+(\\.\\d+)?|\\d+/\\d+|\\d+(\\.\\d+)?[eE][+\\-]?\\d+|\\d+(\\.\\d+)?\\s*\\*\\s*10\\^[+\\-]?\\d+)";

    /**
     * EHend captures a unit as group ehe at the very end of the input: empty, a token that starts
     * with 1 or a letter and has no whitespace, or any text in single quotes.
     */
    public static final String EHend = "\\s*(?<ehe>|[1a-zA-Z][^\\s]*|'[^']*')$";

    /**
     * Characters allowed after the first character of an unquoted unit.
     */
    public static final String EHzeichen = "[a-zA-Z0-9*/+\\-\\^]";
    /**
     * The first unit letter may not be lowercase e, i, j or uppercase E, so the e of 3e5 or the j
     * of 4j is never read as a unit.
     */
    public static final String EHohneE = "\\s*(?<eh>|[a-df-hk-zA-DF-Z]"+EHzeichen+"*|'[^']*')\\s*";
    public static final String EH2ohneE = "\\s*(?<eh2>|[a-df-hk-zA-DF-Z]"+EHzeichen+"*|'[^']*')\\s*";
    /**
     * Same shape as the two patterns above, but the unit may start with any letter.
     */
    public static final String EHmitE = "\\s*(?<eh>|[a-zA-Z]"+EHzeichen+"*|'[^']*')\\s*";
    public static final String EH2mitE = "\\s*(?<eh2>|[a-zA-Z]"+EHzeichen+"*|'[^']*')\\s*";
    /**
     * Matches only whitespace and leaves group eh empty; parseCalcComplex switches to these forms
     * once it has split the unit off, so inner patterns can't read a second unit.
     */
    public static final String EHleer = "\\s*(?<eh>)";
    public static final String EH2leer = "\\s*(?<eh2>)";


    /**
     * Order decides the type: long runs before boolean, so 1 and 0 become CalcLong; rational runs
     * before double, so 3/4 stays exact; double runs before complex, so a plain real is
     * CalcDouble. A null input throws NullPointerException at the first trim.
     */
    public static CalcErgebnisParseResult parseCalcErgebnis(String inp,boolean algebra) {
        CalcErgebnisParseResult res;
        // Text in double quotes, at least two characters long, yields its inner text as a string
        // without further parsing, so "12" stays the string 12.
        if(inp.trim().length() >= 2 && inp.trim().startsWith("\"") && inp.trim().endsWith("\"")) return parseCalcString(inp.trim().substring(1,inp.trim().length()-1));
        if((res = parseCalcLong(inp.trim())).isParseable()) return res;
        if ((res = parseCalcBoolean(inp.trim())).isParseable()) return res;
        if ((res = parseCalcRational(inp.trim())).isParseable()) return res;
        if ((res = parseCalcDouble(inp.trim())).isParseable()) return res;
        if ((res = parseCalcComplex(inp.trim())).isParseable()) return res;
        // Algebra parsing is tried only when the caller asks for it.
        if(algebra)if ((res = parseCalcAlgebra(inp.trim())).isParseable()) return res;
        if ((res = parseCalcSymbol(inp.trim())).isParseable()) return res;
        // Gets the untrimmed input, so the string result keeps surrounding whitespace.
        if ((res = parseCalcString(inp)).isParseable()) return res;
        return NumericalParseResult.fail();
    }

    /**
     * Algebra parsing is on by default.
     */
    public static CalcErgebnisParseResult parseCalcErgebnis(String inp) { return parseCalcErgebnis(inp,true); }



    /**
     * Hands the text to CalcErgebnis.parse and succeeds only if that yields a CalcSymbol; every
     * other result or any thrown exception or Error gives a failed result.
     */
    public static SymbolParseResult parseCalcSymbol(String inp) {
        try {
            CalcErgebnis e = CalcErgebnis.parse(inp);
            if (e instanceof CalcSymbol) return new SymbolParseResult(e, true);
        } catch(Exception | Error ex){}
        return SymbolParseResult.fail();
    }

    /**
     * Succeeds for any non-null text, the empty text included.
     */
    public static NumericalParseResult parseCalcString(String inp) {
        if (inp != null) return new NumericalParseResult(new CalcString(inp), true);
        return NumericalParseResult.fail();
    }

    /**
     * true, 1 and high, and false, 0 and low, match in any case. The single letters H and L match
     * only in uppercase, so h fails.
     */
    public static NumericalParseResult parseCalcBoolean(String inp) {
        try {
            inp = inp.trim();
            switch(inp.toLowerCase()) {
                case "true":
                case "1":
                case "high":
                    return new NumericalParseResult(new CalcBoolean(true), true);
                case "false":
                case "0":
                case "low":
                    return new NumericalParseResult(new CalcBoolean(false), true);
                default:
                    if (inp.equals("H")) return new NumericalParseResult(new CalcBoolean(true), true);
                    else if (inp.equals("L")) return new NumericalParseResult(new CalcBoolean(false), true);
            }
        } catch (Exception | Error ex) {}
        return NumericalParseResult.fail();
    }

    /**
     * Tries three forms in turn: 0b binary or 0x hex through CalcErgebnis.parse, then a dotted IP
     * address, then a decimal long. Any failure falls through to the next form, and the last
     * failure gives a failed result.
     */
    public static NumericalParseResult parseCalcLong(String inp) {
        try {
            inp = inp.trim();
            // matches() must cover the whole text and the prefix is lowercase only, so 0x1G and
            // 0X1F fail this test.
            if(inp.matches("^0b[01]+") || inp.matches("^0x[0-9a-fA-F]+")) {
                try {
                    CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NONE);
                    // Whitespace is removed before parsing. If parse yields a non-CalcLong, the
                    // cast throws, which is caught, and the next forms are tried.
                    CalcErgebnis e = (CalcLong) CalcErgebnis.parse(inp.replaceAll("\\s+", ""), cp);
                    return new NumericalParseResult(e, true);
                } catch(Exception exx) {}
            }
            try {
                // Whitespace is removed before the IP test, so spaced-out address text is still
                // recognised.
                CalcString ip = new CalcString(inp.replaceAll("\\s+", ""));
                if(ip.isIP()) {
                    // Keeps the low 32 bits of the IP value, since 0xffffffff is 2^32-1.
                    CalcErgebnis e = new CalcLong(ip.toLong()&0xffffffffL);
                    return new NumericalParseResult(e, true);
                }
            } catch(Exception ex) {}
            // Long.parseLong accepts an optional sign but rejects decimals and values outside the
            // long range; its NumberFormatException is caught below.
            CalcErgebnis e = new CalcLong(Long.parseLong(inp));
            if (e != null) return new NumericalParseResult(e, true);
        } catch (Exception | Error ex) {}
        return NumericalParseResult.fail();
    }


    /**
     * Accepts only unsigned integers on both sides, with spaces allowed around the slash: 3 / 4
     * gives CalcRational(3,4). A signed fraction such as -3/4 does not match here and is left to
     * parseCalcDouble. Numbers too large for a long throw and give a failed result.
     */
    public static NumericalParseResult parseCalcRational(String inp) {
        Matcher m;
        try {
            inp = inp.trim();
            if((m = Pattern.compile("^(?<Z>"+N+")\\s*/\\s*(?<N>"+N+")$").matcher(inp)).find()) {
                long Z = Long.parseLong(m.group("Z"));
                long N = Long.parseLong(m.group("N"));
                CalcErgebnis e = new CalcRational(Z,N);
                if (e != null) return new NumericalParseResult(e, true);
            }
        } catch (Exception | Error ex) {}
        return NumericalParseResult.fail();
    }

    /**
     * Reads an optional sign, an optional number in any of the four number forms, and an optional
     * unit that doesn't start with e, i, j or E. Because the number is optional, a text with only
     * a unit gives value 0.0 with that unit if the unit parses. Example: -2.5e3 V gives sign -,
     * number text 2.5e3 and unit V, so the value is -2500.0.
     */
    public static DoubleParseResult parseCalcDouble(String inp) {
        Matcher m;
        try {
            CalcErgebnis e;
            if ((m = Pattern.compile("^(?<v>[+\\-]?)\\s*(?<r>("+R+"|"+RB+"|"+RE+"|"+RP+")?)"+EHohneE+"$").matcher(inp)).find()) {
                String r = m.group("r");
                String v = m.group("v");
                String eh = m.group("eh");
                r = r == null ? "" : r.trim();
                eh = eh == null ? "" : eh.trim();
                v = v == null ? "" : v.trim();
                ZielEinheit.COMPLEXMODE mode = ZielEinheit.COMPLEXMODE.kart;

                for(;r.startsWith("(") && r.endsWith(")");r = r.substring(1,r.length()-1).trim());
                // Strips single quotes around the unit, so 'm/s' is parsed as m/s.
                for(;eh.startsWith("'") && eh.endsWith("'");eh = eh.substring(1,eh.length()-1).trim());
                double real = r.length() > 0 ? parseDouble(r) * (v.equals("-") ? -1 : 1) : 0.0;

                if(eh.length() > 0) {
                    // An unknown unit throws, which is caught below and gives a failed result.
                    Einheit einheit = Einheit.parseEinheit(eh);
                    e = new CalcDoubleEinheit(real, einheit);
                } else {
                    e = new CalcDouble(real);
                }
                // The raw number text r is returned alongside the value.
                if (e != null) return new DoubleParseResult(r, e, true);
            }
        } catch (Exception | Error ex) {}
        return DoubleParseResult.fail();
    }

    /**
     * Builds a CalcAlgebraParser on the text and returns its result field. Anything thrown gives a
     * failed list result.
     */
    public static CalcErgebnisParseResult parseCalcAlgebra(String inp) {
        try {
            CalcAlgebraParser cap = new CalcAlgebraParser(inp);
            return cap.result;
        } catch(Exception | Error e) {
            return ListParseResult.fail();
        }
    }

    /**
     * Parses a complex number with an optional unit. It first tries to split off a unit that
     * applies to the whole value, then matches the remaining text against cartesian, polar-arg and
     * exponential patterns. The five real and pure-imaginary patterns always run, and a later
     * match replaces an earlier one. Each pattern after those runs only while nothing has parsed.
     */
    public static ComplexParseResult parseCalcComplex(String inp) {
        Matcher m;
        inp = inp.trim();
        while (inp.startsWith("(") && inp.endsWith(")")) inp = inp.substring(1, inp.length() - 1).trim();
        ComplexParseResult result = ComplexParseResult.fail();
        try {
            String eh = null;
            Einheit einheit = null;
            // Local unit patterns; they are swapped for the empty forms once a unit has been split
            // off the whole value.
            String EH = "\\s*(?<eh>|[a-df-hk-zA-DF-Z]"+EHzeichen+"*|'[^']*')\\s*";
            String EH2 = "\\s*(?<eh2>|[a-df-hk-zA-DF-Z]"+EHzeichen+"*|'[^']*')\\s*";
            // Case like (3+4j) V: the bracketed part is the number and the rest is the unit. An
            // unknown unit here fails the whole parse at once.
            if ((m = Pattern.compile("^\\((?<nr>.*)\\)"+EHend).matcher(inp)).find()) {
                eh = m.group("ehe");
                eh = eh == null ? "" : eh.trim();
                while (eh.startsWith("'") && eh.endsWith("'")) eh = eh.substring(1,eh.length()-1).trim();
                if (eh.length() > 0) {
                    try {einheit = Einheit.parseEinheit(eh);} catch (Exception ev) {}
                    if (einheit == null) return result;
                }
                inp = m.group("nr").trim();
                while (inp.startsWith("(") && inp.endsWith(")")) inp = inp.substring(1, inp.length() - 1).trim();
                EH = EHleer;
                EH2 = EH2leer;
            } else if ((m = Pattern.compile("^(?<nr>.*)\\s"+EHend).matcher(inp)).find()) {
                eh = m.group("ehe");
                eh = eh == null ? "" : eh.trim();
                while (eh.startsWith("'") && eh.endsWith("'")) eh = eh.substring(1,eh.length()-1).trim();
                if (eh.length() > 0) {
                    try {einheit = Einheit.parseEinheit(eh);} catch (Exception ev) {}
                    if (einheit != null) {
                        inp = m.group("nr").trim();
                        while (inp.startsWith("(") && inp.endsWith(")")) inp = inp.substring(1, inp.length() - 1).trim();
                        EH = EHleer;
                        EH2 = EH2leer;
                    }
                }
            }

            // Komplexe Zahl
            if ((m = Pattern.compile("^(?<v>[+\\-]?)\\s*(?<r>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "$").matcher(inp)).find()) {
                // Pure real such as -2.5 or 3 V, stored with mode kart.
                result = parseComplexReal(m.group("v"), m.group("r"), m.group("eh"));
            }
            // Pure imaginary with the unit before i or j, such as 4 V j or 4*%i. An empty
            // magnitude counts as 1, so j alone is 0+1j.
            if ((m = Pattern.compile("^(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "\\s*\\*?\\s*%?(?<ij>[ji])$").matcher(inp)).find()) {
                result = parseComplexKarthesisch("", "", "", m.group("vim"), m.group("im"), m.group("eh"), m.group("ij"));
            }
            // Pure imaginary with the unit after i or j, such as 4j V.
            if ((m = Pattern.compile("^(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\s*\\*?\\s*%?(?<ij>[ji])" + EH + "$").matcher(inp)).find()) {
                result = parseComplexKarthesisch("", "", "", m.group("vim"), m.group("im"), m.group("eh"), m.group("ij"));
            }
            // Pure imaginary with i or j first, such as -j4 or j 2.5.
            if ((m = Pattern.compile("^(?<vim>[+\\-]?)\\s*%?(?<ij>[ji])\\s*\\*?\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "$").matcher(inp)).find()) {
                result = parseComplexKarthesisch("", "", "", m.group("vim"), m.group("im"), m.group("eh"), m.group("ij"));
            }
            // Pure imaginary as j*-4, where the sign follows the multiplication.
            if ((m = Pattern.compile("^%?(?<ij>[ji])\\s*\\*\\s*(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "$").matcher(inp)).find()) {
                result = parseComplexKarthesisch("", "", "", m.group("vim"), m.group("im"), m.group("eh"), m.group("ij"));
            }
            if (!result.isParseable()) {
                // Real part first with j*im, such as 3 + j*4. checkEinheit rejects a unit on the
                // real part when the imaginary part has none.
                if ((m = Pattern.compile("^(?<vre>[+\\-]?)\\s*(?<re>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "(?<vim>[+\\-]?)\\s*%?(?<ij>[ji])\\s*\\*\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH2 + "$").matcher(inp)).find() && checkEinheit(m.group("eh"), m.group("eh2"))) {
                    result = parseComplexKarthesisch(m.group("vre"), m.group("re"), m.group("eh"), m.group("vim"), m.group("im"), m.group("eh2"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Real part first with the imaginary unit before i or j, such as 3 V + 4 V j or
                // 3+4j.
                if ((m = Pattern.compile("^(?<vre>[+\\-]?)\\s*(?<re>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH2 + "\\*?\\s*?%?(?<ij>[ji])$").matcher(inp)).find() && checkEinheit(m.group("eh"), m.group("eh2"))) {
                    result = parseComplexKarthesisch(m.group("vre"), m.group("re"), m.group("eh"), m.group("vim"), m.group("im"), m.group("eh2"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Real part first with the imaginary unit after i or j, such as 3 V + 4j V.
                if ((m = Pattern.compile("^(?<vre>[+\\-]?)\\s*(?<re>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\*?\\s*?%?(?<ij>[ji])" + EH2 + "$").matcher(inp)).find() && checkEinheit(m.group("eh"), m.group("eh2"))) {
                    result = parseComplexKarthesisch(m.group("vre"), m.group("re"), m.group("eh"), m.group("vim"), m.group("im"), m.group("eh2"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Imaginary part first, such as 4j + 3. The unit groups are swapped in the call
                // because eh belongs to the imaginary part here.
                if ((m = Pattern.compile("^(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "\\*?%?(?<ij>[ji])\\s*(?<vre>[+\\-]?)\\s*(?<re>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH2 + "$").matcher(inp)).find() && checkEinheit(m.group("eh"), m.group("eh2"))) {
                    result = parseComplexKarthesisch(m.group("vre"), m.group("re"), m.group("eh2"), m.group("vim"), m.group("im"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Imaginary part first with its unit after i or j, such as 4j V + 3 V.
                if ((m = Pattern.compile("^(?<vim>[+\\-]?)\\s*(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\*?%?(?<ij>[ji])\\s*" + EH + "(?<vre>[+\\-]?)\\s*(?<re>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH2 + "$").matcher(inp)).find() && checkEinheit(m.group("eh"), m.group("eh2"))) {
                    result = parseComplexKarthesisch(m.group("vre"), m.group("re"), m.group("eh2"), m.group("vim"), m.group("im"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Form j*im + re with a sign before j and another before the number, such as -j*-4
                // + 3.
                if ((m = Pattern.compile("^(?<vim1>[+\\-]?)\\s*%?(?<ij>[ji])\\s*\\*\\s*(?<vim2>[+\\-]?)(?<im>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "(?<vre>[+\\-]?)\\s*(?<re>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH2 + "$").matcher(inp)).find()) {
                    String vim1 = m.group("vim1");
                    vim1 = vim1 == null ? "" : vim1.trim();
                    String vim2 = m.group("vim2");
                    vim2 = vim2 == null ? "" : vim2.trim();
                    // Combines the two signs: a minus before j flips the sign of the number, so
                    // -j*-4 gives + and -j*4 gives -.
                    if (vim1.equals("-")) vim2 = vim2.equals("-") ? "+" : "-";
                    // Here eh is the imaginary unit, so a unit on the imaginary part alone fails
                    // the parse.
                    if (!checkEinheit(m.group("eh"), m.group("eh2"))) return result;
                    result = parseComplexKarthesisch(m.group("vre"), m.group("re"), m.group("eh2"), vim2, m.group("im"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Polar form with the unit before arg, such as 5 V arg 30°, 5 arg(30°) or 5
                // arg((-30)).
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "\\s*arg(?<arg>(\\(\\s*" + RAV + "°?\\s*\\)|\\(\\s*\\(\\s*" + RAV + "°?\\s*\\)\\s*\\)|\\s*" + RAV + "°?))\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolar(m.group("vabs"), m.group("abs"), m.group("arg"), m.group("eh"));
                }
            }
            if (!result.isParseable()) {
                // Polar form with the unit after the angle, such as 5 arg 30° V.
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\s*arg(?<arg>(\\(\\s*" + RAV + "°?\\s*\\)|\\(\\s*\\(\\s*" + RAV + "°?\\s*\\)\\s*\\)|\\s*" + RAV + "°?))" + EH + "\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolar(m.group("vabs"), m.group("abs"), m.group("arg"), m.group("eh"));
                }
            }
            if (!result.isParseable()) {
                // Exponential form with i or j before the angle, such as 5*e^j30° or 5exp-j0.5,
                // with the unit placed before e.
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "\\s*(\\*\\s*%?e\\s*\\^|\\*?exp)((?<varg>[+\\-]?)\\%?(?<ij>[ji])\\*?(?<arg>" + Rarg + "°?))\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolar(m.group("vabs"), m.group("abs"), m.group("varg"), m.group("arg"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Exponential form with i or j after the angle, such as 5*e^30°j.
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "\\s*(\\*\\s*%?e\\s*\\^|\\*?exp)((?<varg>[+\\-]?)(?<arg>" + Rarg + "°?))\\*?\\%?(?<ij>[ji])\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolar(m.group("vabs"), m.group("abs"), m.group("varg"), m.group("arg"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Exponential form with i or j before the angle and the unit at the end, such as
                // 5*e^j30° V.
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\s*(\\*\\s*%?e\\s*\\^|\\*?exp)((?<varg>[+\\-]?)\\%?(?<ij>[ji])\\*?(?<arg>" + Rarg + "°?))" + EH + "\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolar(m.group("vabs"), m.group("abs"), m.group("varg"), m.group("arg"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Exponential form with i or j after the angle and the unit at the end.
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\s*(\\*\\s*%?e\\s*\\^|\\*?exp)((?<varg>[+\\-]?)(?<arg>" + Rarg + "°?))\\*?\\%?(?<ij>[ji])" + EH + "\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolar(m.group("vabs"), m.group("abs"), m.group("varg"), m.group("arg"), m.group("eh"), m.group("ij"));
                }
            }
            if (!result.isParseable()) {
                // Exponent in parentheses, such as 5*e^(j*30°) or 5 exp(30° j).
                // parseComplexPolarIj extracts the i or j and the sign from the bracket text.
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)" + EH + "\\s*(\\*\\s*%?e\\s*\\^|\\*?exp)(?<arg>(\\(\\s*\\%?[ji]\\s*\\*?\\s*" + RAV + "°?\\s*\\)|\\(\\s*" + RAV + "°?\\s*\\*?\\%?[ji]\\s*\\)|\\(\\s*[+\\-]?\\s*\\%?[ji]\\s*\\*?\\s*" + RA + "°?\\s*\\)|\\(\\s*\\%?[ji]\\s*\\*?\\s*\\(\\s*" + RAV + "°?\\s*\\)\\s*\\)\\(\\s*\\(\\s*" + RAV + "°?\\s*\\)\\s*\\*?\\s*\\%?[ji]\\s*\\)))\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolarIj(m.group("vabs"), m.group("abs"), m.group("arg"), m.group("eh"));
                }
            }
            if (!result.isParseable()) {
                if ((m = Pattern.compile("^(?<vabs>[+\\-]?)(?<abs>(" + R + "|" + RB + "|" + RE + "|" + RP + ")?)\\s*(\\*\\s*%?e\\s*\\^|\\*?exp)(?<arg>(\\(\\s*\\%?[ji]\\s*\\*?\\s*" + RAV + "°?\\s*\\)|\\(\\s*" + RAV + "°?\\s*\\*?\\%?[ji]\\s*\\)|\\(\\s*[+\\-]?\\s\\%?[ji]\\s*\\*?\\s*" + RA + "°?\\s*\\)|\\(\\s*\\%?[ji]\\s*\\*?\\s*\\(\\s*" + RAV + "°?\\s*\\)\\s*\\)\\(\\s*\\(\\s*" + RAV + "°?\\s*\\)\\s*\\*?\\s*\\%?[ji]\\s*\\)))" + EH + "\\s*$").matcher(inp)).find()) {
                    result = parseComplexPolarIj(m.group("vabs"), m.group("abs"), m.group("arg"), m.group("eh"));
                }
            }
            // A unit split off the whole value is applied last. If the inner result is a
            // CalcPhysical, it is marked as not parseable. Otherwise the complex value is
            // rewrapped in CalcComplexEinheit with that unit.
            if (einheit != null && result.isParseable()) {
                if (result.getE() instanceof CalcPhysical) {
                    result = result.createWithParseable(false);
                } else {
                    result = result.createWithE(new CalcComplexEinheit(result.getE().toComplex(), einheit));
                }
            }
        } catch (Exception |Error ex) {}
        return result;
    }

    /**
     * Turns one number token into a double. A bare fraction such as 3/4 is divided out, with no
     * spaces allowed around the slash. Other text has its whitespace removed and *10^ and E
     * rewritten to e, so 2.5 * 10^3 becomes 2.5e3, which is 2500.0. Unparseable text throws
     * NumberFormatException, which callers catch.
     */
    public static double parseDouble(String inp) {
        Matcher m;
        inp = inp.trim();
        if ((m = Pattern.compile("^(?<Z>"+N+")/(?<N>"+N+")$").matcher(inp)).find())
            return Double.parseDouble(m.group("Z")) / Double.parseDouble(m.group("N"));
        inp = inp.replaceAll("\\s","");
        inp = inp.replaceAll("\\*10\\^","e");
        inp = inp.replaceAll("E","e");
        // Drops brackets around an exponent, so 1e(-3) becomes 1e-3.
        if(inp.contains("e(") && inp.endsWith(")")) inp = inp.substring(0,inp.length()-1).replaceAll("e\\(", "e");
        double d = Double.parseDouble(inp);
        return d;
    }

    /**
     * After quotes are stripped, returns false only when the first unit is set and the second is
     * empty. So a unit only on the last written part is allowed and is later applied to both
     * parts, while a unit only on the first part is rejected.
     */
    private static boolean checkEinheit(String e1,String e2) {
        e1 = e1==null?"":e1.trim();
        e2 = e2==null?"":e2.trim();
        while (e1.startsWith("'") && e1.endsWith("'")) e1 = e1.substring(1,e1.length()-1).trim();
        while (e2.startsWith("'") && e2.endsWith("'")) e2 = e2.substring(1,e2.length()-1).trim();
        if(e1.length() > 0 && e2.length() == 0) return false;
        return true;
    }

    /**
     * Builds a cartesian complex number from sign, magnitude and unit texts for each part. A j
     * yields mode kartj; i or empty yields karti. The raw re and im texts and the mode are
     * returned with the value, or with null on failure.
     */
    private static ComplexParseResult parseComplexKarthesisch(String vre, String re, String ehre, String vim, String im, String ehim, String ij) {
        CalcErgebnis e;
        // An imaginary magnitude that is present but empty, as in j alone, means 1. A null im
        // stays empty and gives imaginary part 0.
        if (im != null && im.trim().length() == 0) im = "1";
        re = re == null ? "" : re.trim();
        im = im == null ? "" : im.trim();
        ehre = ehre == null ? "" : ehre.trim();
        ehim = ehim == null ? "" : ehim.trim();
        vre = vre == null ? "" : vre.trim();
        vim = vim == null ? "" : vim.trim();
        ij = ij == null ? "" : ij.trim();
        ZielEinheit.COMPLEXMODE mode = ij.equalsIgnoreCase("j") ? ZielEinheit.COMPLEXMODE.kartj : ZielEinheit.COMPLEXMODE.karti;
        while (re.startsWith("(") && re.endsWith(")")) re = re.substring(1, re.length() - 1).trim();
        while (im.startsWith("(") && im.endsWith(")")) im = im.substring(1, im.length() - 1).trim();
        while (ehre.startsWith("'") && ehre.endsWith("'")) ehre = ehre.substring(1,ehre.length()-1).trim();
        while (ehim.startsWith("'") && ehim.endsWith("'")) ehim = ehim.substring(1,ehim.length()-1).trim();
        try {
            double real = re.length() > 0 ? parseDouble(re) * (vre.equals("-") ? -1 : 1) : 0.0;
            double imag = im.length() > 0 ? parseDouble(im) * (vim.equals("-") ? -1 : 1) : 0.0;
            Complex c = new Complex(real, imag, mode);
            if (ehim.length() <= 0 && ehre.length() <= 0) {
                e = new CalcComplex(c);
            } else {
                Einheit einheitReal,einheitImag;
                // With two units each part keeps its own unit. With one unit, both parts use it.
                if(ehim.length() > 0 && ehre.length() > 0) {
                    einheitReal = Einheit.parseEinheit(ehre);
                    einheitImag = Einheit.parseEinheit(ehim);
                } else if(ehre.length() > 0) {
                    einheitReal = einheitImag = Einheit.parseEinheit(ehre);
                } else {
                    einheitReal = einheitImag = Einheit.parseEinheit(ehim);
                }
                // Passes the real value through einheitReal.wertToSIwert and then
                // einheitImag.SIwertToWertMitEinheit, so the single unit einheitImag can be
                // attached to both parts.
                real = einheitImag.SIwertToWertMitEinheit(einheitReal.wertToSIwert(real));
                // Units of different dimension give a failed result with no value.
                if(!einheitReal.equalsDimension(einheitImag)) return ComplexParseResult.karthesisch(re,im,mode,null, false);
                c = new Complex(real, imag, mode);
                e = new CalcComplexEinheit(c,einheitImag);
            }
            return ComplexParseResult.karthesisch(re,im,mode,e, true);
        } catch (Exception ex) {}
        return ComplexParseResult.karthesisch(re,im,mode,null, false);
    }

    /**
     * Builds a complex number with only a real part, mode kart and an optional unit. An unknown
     * unit or a bad number gives a failed result that keeps the number text.
     */
    private static ComplexParseResult parseComplexReal(String v, String r, String eh) {
        CalcErgebnis e;
        r = r == null ? "" : r.trim();
        eh = eh == null ? "" : eh.trim();
        v = v == null ? "" : v.trim();
        ZielEinheit.COMPLEXMODE mode = ZielEinheit.COMPLEXMODE.kart;
        while (r.startsWith("(") && r.endsWith(")")) r = r.substring(1, r.length() - 1).trim();
        while (eh.startsWith("'") && eh.endsWith("'")) eh = eh.substring(1,eh.length()-1).trim();
        try {
            double real = r.length() > 0 ? parseDouble(r) * (v.equals("-") ? -1 : 1) : 0.0;
            Complex c = new Complex(real, mode);
            if(eh.length() > 0) {
                Einheit einheit = Einheit.parseEinheit(eh);
                e = new CalcComplexEinheit(c, einheit);
            } else {
                e = new CalcComplex(c);
            }
            return ComplexParseResult.karthesisch(r,"",mode,e, true);
        } catch (Exception ex) {}
        return ComplexParseResult.karthesisch(r,"",mode,null, false);
    }


    /**
     * Handles angle text from the arg forms. It removes outer parentheses and takes a leading sign
     * off as varg, so (-30°) becomes sign - and angle 30°, with no i or j.
     */
    private static ComplexParseResult parseComplexPolar(String vabs, String abs, String arg, String eh) {
        arg = arg.trim();
        while (arg.startsWith("(") && arg.endsWith(")")) arg = arg.substring(1, arg.length() - 1).trim();
        String v = "";
        if (arg.startsWith("-")) {
            v = "-";
            arg = arg.substring(1).trim();
        }
        if (arg.startsWith("+")) {
            v = "+";
            arg = arg.substring(1).trim();
        }
        return parseComplexPolar(vabs, abs, v, arg, eh, "");
    }

    /**
     * Handles a bracketed exponent such as (j*30°). It records the i or j, with j winning if both
     * appear, removes it with any % in front, and then unwraps parentheses. Each round of
     * unwrapping takes a leading sign and drops a leading or trailing *.
     */
    private static ComplexParseResult parseComplexPolarIj(String vabs, String abs, String arg, String eh) {
        String ij = "";
        String v = "";
        // Drops a * left at the end of the unit text by the pattern.
        if (eh.endsWith("*")) eh = eh.substring(0, eh.length() - 1);
        if (arg.contains("i")) ij = "i";
        if (arg.contains("j")) ij = "j";
        arg = arg.replaceAll("\\%?[ij]", "").trim();
        // Example: (-j*30°) becomes (-*30°), then -*30° with sign -, then 30°. For (j*-30°) the
        // sign is only reached after the * is dropped, so it stays in the text and parseDouble
        // reads -30.
        while (arg.startsWith("(") && arg.endsWith(")")) {
            arg = arg.substring(1, arg.length() - 1).trim();
            if (arg.startsWith("-")) {
                arg = arg.substring(1).trim();
                v = "-";
            }
            if (arg.startsWith("+")) {
                arg = arg.substring(1).trim();
                v = "+";
            }
            if (arg.startsWith("*")) arg = arg.substring(1).trim();
            if (arg.endsWith("*")) arg = arg.substring(0, arg.length() - 1).trim();
        }
        return parseComplexPolar(vabs, abs, v, arg, eh, ij);
    }

    /**
     * Builds a polar complex number from the absolute value and the angle, with an optional unit.
     * A ° mark chooses a degree mode and its absence a radian mode; i, j or neither picks the
     * variant.
     */
    private static ComplexParseResult parseComplexPolar(String vabs, String abs, String varg, String arg, String eh, String ij) {
        CalcErgebnis e;
        abs = abs == null ? "" : abs.trim();
        arg = arg == null ? "" : arg.trim();
        eh = eh == null ? "" : eh.trim();
        vabs = vabs == null ? "" : vabs.trim();
        varg = varg == null ? "" : varg.trim();
        ij = ij == null ? "" : ij.trim();
        while (abs.startsWith("(") && abs.endsWith(")")) abs = abs.substring(1, abs.length() - 1).trim();
        while (arg.startsWith("(") && arg.endsWith(")")) arg = arg.substring(1, arg.length() - 1).trim();
        while (eh.startsWith("'") && eh.endsWith("'")) eh = eh.substring(1,eh.length()-1).trim();
        ZielEinheit.COMPLEXMODE mode;
        if (arg.endsWith("°"))
            mode = ij.equalsIgnoreCase("j") ? ZielEinheit.COMPLEXMODE.poljdeg : ij.equalsIgnoreCase("i") ? ZielEinheit.COMPLEXMODE.polideg : ZielEinheit.COMPLEXMODE.poldeg;
        else
            mode = ij.equalsIgnoreCase("j") ? ZielEinheit.COMPLEXMODE.poljrad : ij.equalsIgnoreCase("i") ? ZielEinheit.COMPLEXMODE.polirad : ZielEinheit.COMPLEXMODE.polrad;

        try {
            double absolut = abs.length() > 0 ? parseDouble(abs) * (vabs.equals("-") ? -1 : 1) : 0.0;
            // Degrees are converted to radians: 30° gives 30·π/180, about 0.5236. The angle sign
            // is applied after the conversion.
            double argument = arg.length() > 0 ? (arg.endsWith("°") ? parseDouble(arg.substring(0, arg.length() - 1).trim()) * Math.PI / 180.0 : parseDouble(arg)) * (varg.equals("-") ? -1 : 1) : 0.0;
            Complex c = new Complex(absolut, argument, true, mode);
            c.setPrintmode(mode);
            if(eh.length() > 0) {
                Einheit einheit = Einheit.parseEinheit(eh);
                e = new CalcComplexEinheit(c, einheit);
            } else {
                e = new CalcComplex(c);
            }
            // The returned angle text omits the ° mark, so 30° is reported as 30 and the degree
            // unit is carried by the mode.
            if(arg.endsWith("°")) {
                arg = arg.substring(0,arg.length()-1).trim();
            }
            return ComplexParseResult.polar(abs,arg,mode,e,true);
        } catch (Exception ex) {}
        return ComplexParseResult.polar(abs,arg,mode,null, false);
    }
}
