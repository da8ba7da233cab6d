package at.letto.math;

import at.letto.ServerConfiguration;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Funktionen um Maxima und speziell wxmaxima - Ausdruecke aufzubereiten
 */
public class MaximaTools {
    /**
     * Rpre is greedy, so find() binds to the last match in the text. Earlier matches stay in pre
     * and are handled by the recursive call on pre. The text before a match must be empty or end
     * in a character that is not a letter, digit or dot, so "x2 m" or "1.5 m" cannot match from
     * the 2 or the 5 alone.
     */
    private static String Rpre="^(?<pre>(?:.*[^a-zA-Z0-9\\.])?)";
    /**
     * The text after a unit must be empty or start with a character other than a letter, digit,
     * single quote or degree sign. This way a bare unit is always taken as a whole word.
     */
    private static String Rsuf="(?<suf>(?:[^a-zA-Z0-9\\'\u00b0].*)?)$";
    /**
     * A bare unit starts with a letter or ° and goes on with letters, digits or °, so "m2" is one
     * unit, while "/" or "^" ends it.
     */
    private static String REinheitN="(?<einheit>[a-zA-Z\u00b0][a-zA-Z0-9\u00b0]*)";
    /**
     * A quoted unit keeps its quotes in the group, e.g. "'m/s'", and may hold any character except
     * a quote.
     */
    private static String REinheitHK="(?<einheit>\\'[^\\']*\\')";
    private static String REnumber="(\\d*\\.?\\d+[eE][+\\-]?\\d+)";
    /**
     * The exponent form is tried first, and backtracking falls back to the plain form when no unit
     * follows it. For "2e3" with no unit, the REN stage sees number "2" and unit "e3", which the
     * e/E-digit test then rejects.
     */
    private static String Rnumber="((\\d*\\.?\\d+[eE][+\\-]?\\d+)|(\\d*\\.?\\d+))";
    /**
     * A number in brackets such as "( 2.5 )" is also accepted, and its brackets go into the parsed
     * text.
     */
    private static String Rreal="("+Rnumber+"|\\(\\s*"+Rnumber+"\\s*\\))";
    /**
     * A degree angle is a signed number followed by ° or '°', optionally in brackets, e.g. "-30°"
     * or "( 45 '°' )".
     */
    private static String RargGrad="([+\\-]?"+Rnumber+"\\s*(\u00b0|'\u00b0')|\\(\\s*[+\\-]?"+Rnumber+"\\s*(\u00b0|'\u00b0')\\s*\\))";
    private static String Rarg="([+\\-]?"+Rnumber+"|\\(\\s*[+\\-]?"+Rnumber+"\\s*\\))";
    /**
     * This is a magnitude, then "arg" or "Arg", then an angle without a degree sign, optionally in
     * brackets, e.g. "5 arg 0.5" or "(5 Arg -1)".
     */
    private static String Rcomplex="("+Rnumber+"\\s*[aA]rg\\s*"+Rarg+"|\\(\\s*"+Rnumber+"\\s*[aA]rg\\s*"+Rarg+"\\s*\\))";
    private static String RcomplexGrad="("+Rnumber+"\\s*[aA]rg\\s*"+RargGrad+"|\\(\\s*"+Rnumber+"\\s*[aA]rg\\s*"+RargGrad+"\\s*\\))";

    private static Pattern p_CE_N  	= Pattern.compile(Rpre+"(?<abs>"+Rreal+"\\s*)"+REinheitN+"\\s*[aA]rg\\s*(?<arg>("+RargGrad+"|"+Rarg+"))"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    private static Pattern p_CE_HK 	= Pattern.compile(Rpre+"(?<abs>"+Rreal+"\\s*)"+REinheitHK+"\\s*[aA]rg\\s*(?<arg>("+RargGrad+"|"+Rarg+"))"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    private static Pattern p_CEK_N  	= Pattern.compile(Rpre+"\\(\\s*(?<abs>"+Rreal+"\\s*)"+REinheitN+"\\s*\\)\\s*[aA]rg\\s*(?<arg>("+RargGrad+"|"+Rarg+"))"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    private static Pattern p_CEK_HK  	= Pattern.compile(Rpre+"\\(\\s*(?<abs>"+Rreal+"\\s*)"+REinheitHK+"\\s*\\)\\s*[aA]rg\\s*(?<arg>("+RargGrad+"|"+Rarg+"))"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Must run before p_CEN_N. There, "5 arg 30° V" would be read as "5 arg 30" with ° as its unit
     * and " V" left over, because REinheitN may start with a degree sign.
     */
    private static Pattern p_CGEN_N 	= Pattern.compile(Rpre+"(?<number>"+RcomplexGrad+"\\s*)"+REinheitN+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    private static Pattern p_CGEN_HK 	= Pattern.compile(Rpre+"(?<number>"+RcomplexGrad+"\\s*)"+REinheitHK+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    private static Pattern p_CEN_N 	= Pattern.compile(Rpre+"(?<number>"+Rcomplex+"\\s*)"+REinheitN+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    private static Pattern p_CEN_HK 	= Pattern.compile(Rpre+"(?<number>"+Rcomplex+"\\s*)"+REinheitHK+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Besides the Rpre rule, pre may not end in %, so the i of %i is never matched on its own.
     */
    private static Pattern p_Im_HK 	= Pattern.compile("^(?<pre>(?:.*[^a-zA-Z0-9\\.%])?)(?<im>(("+Rnumber+"\\s*\\*?)?\\s*(i|j|%i)|(i|j|%i)\\s*\\*?\\s*"+Rnumber+"|\\(\\s*("+Rnumber+"\\s*\\*?)?\\s*(i|j|%i)\\s*\\)|\\(\\s*(i|j|%i)\\s*\\*?\\s*"+Rnumber+"\\s*\\)))\\s*"+REinheitHK+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 	// 2*%i 'V'
    /**
     * In the first alternative, the bare i, j or %i must be followed by whitespace before the
     * unit. So "2*%i V" matches but "2*%iV" does not.
     */
    private static Pattern p_Im_N 	= Pattern.compile("^(?<pre>(?:.*[^a-zA-Z0-9\\.%])?)(?<im>(("+Rnumber+"\\s*\\*?)?\\s*(i|j|%i)\\s|(i|j|%i)\\s*\\*?\\s*"+Rnumber+"|\\(\\s*("+Rnumber+"\\s*\\*?)?\\s*(i|j|%i)\\s*\\)|\\(\\s*(i|j|%i)\\s*\\*?\\s*"+Rnumber+"\\s*\\)))\\s*"+REinheitN+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 	// 2*%i V
    private static Pattern p_REEN_N	= Pattern.compile(Rpre+"(?<number>"+REnumber+"\\s*)"+REinheitN+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 						// 1.23456e-3 ft
    private static Pattern p_REEN_HK	= Pattern.compile(Rpre+"(?<number>"+REnumber+"\\s*)"+REinheitHK+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 						// 1.23456e-3 'ft'
    private static Pattern p_REN_N		= Pattern.compile(Rpre+"(?<number>"+Rreal+"\\s*)"+REinheitN+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 								// 1.23456 ft
    private static Pattern p_REN_HK		= Pattern.compile(Rpre+"(?<number>"+Rreal+"\\s*)"+REinheitHK+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 							// 1.23456 'ft'
    /**
     * The greedy pre finds the last pair of double quotes. Quotes in pre are handled by the
     * recursive call, and the quoted text itself never reaches the unit stages.
     */
    private static Pattern p_ZK 		= Pattern.compile("^(?<pre>.*)\\\"(?<string>[^\\\"]*)\\\"(?<suf>.*)$", Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Here pre may hold anything, including other brackets. Because pre is greedy, the last ")"
     * followed by a unit is taken.
     */
    private static Pattern p_KE_N		= Pattern.compile("^(?<pre>.*)\\)\\s*"+REinheitN+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 					// (...) ft
    private static Pattern p_KE_HK		= Pattern.compile("^(?<pre>.*)\\)\\s*"+REinheitHK+Rsuf, Pattern.MULTILINE | Pattern.DOTALL); 					// (...) 'ft'

    /**
     * Entfernt alle einem String enthaltenen MaximaEinheiten, setzt dafuer Variablen ein und liefert sie zurueck
     * @param maxima : Maxima - Ausdriuck mit Einheiten
     * @param maximaVarsMitEH : Liefere alle ermittelten Variablen zurueck
     * @return Maximaausdruck mit ersetzten Einheiten
     */
    public static String maximaReplaceEinheitenUndKonstante(String maxima, VarHash maximaVarsMitEH) {
        // Carriage returns are dropped first so that CRLF input splits cleanly on "\n".
        // String.split also drops trailing empty lines, so "a\n\n" comes back as "a".
        maxima = maxima.replaceAll("\\r",""); // Zeilenenden aus Windows entfernen
        int i=0;
        String ret="";
        for (String ml: maxima.split("\n")) {
            if (i>0) ret+="\n";
            // Lines that start with // after trimming are copied unchanged. All other lines use
            // the caller's table, so new names continue from its current size.
            if (ml.trim().startsWith("//")) ret+=ml;
            else ret+=replaceStrings(ml,maximaVarsMitEH,false);
            i++;
        }
        return ret;
    }

    /**
     * Entferne die Maximaeinheiten und liefert sie zurueck
     * @param maxima : Maxima - Ausdruck mit Einheiten
     * @param maximaVarsMitEH : Liefere alle ermittelten Variablen zurueck
     * @return Maximaausdruck ohne Einheiten
     */
    public static String maximaRemoveUnits(String maxima, VarHash maximaVarsMitEH) {
        maxima = maxima.replaceAll("\\r",""); // Zeilenenden aus Windows entfernen
        int i=0;
        VarHash v = new VarHash();
        String ret="";
        for (String ml : maxima.split("\n")) {
            if (i>0) ret+="\n";
            if (ml.trim().startsWith("//")) ret+=ml;
            else ret+=replaceStrings(ml,v,true);
            i++;
        }
        // Entries are first gathered in a fresh table, so numbering restarts at MaxC0 on every
        // call, whatever the caller's table holds. They are then copied over under the same names,
        // skipping entries with no string form.
        for (String name: v.keySet()) {
            String s1= v.getString(name);
            if (s1!=null && s1!="") maximaVarsMitEH.put(name,v.getErgebnis(name));
        }
        return ret;
    }

    /**
     * Ersetzt alle im String enthaltenen Strings durch Programmvariable
     * @param maxima         Der Eingabe String
     * @param maximaVarsMitEH Rueckgabe Variable in die alle durch Programmvaraible ersetzten Konstante bzw. alle entfernten Einheiten eingetragen werden
     * @param remove    	 entferne Einheitem
     * @return               Der zurueckgegebene String
     */
    private static String replaceStrings(String maxima, VarHash maximaVarsMitEH, boolean remove) {
        // String literals are handled before any unit stage. When one is found, the method returns
        // from this branch, and the unit stages run only on the pieces before and after the
        // literal, through the recursive calls.
        Matcher match=p_ZK.matcher(maxima);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String s = match.group("string");
            // Quoted text made only of characters in Werte.stdASCiiChars stays in the expression
            // as a quoted string. Any other text becomes a CalcString entry, and the whole quoted
            // part is replaced by its name.
            Pattern p1=Pattern.compile("^" + Werte.stdASCiiChars + "*$", Pattern.MULTILINE | Pattern.DOTALL);
            pre= replaceStrings(pre,maximaVarsMitEH,remove);
            suf= replaceStrings(suf,maximaVarsMitEH,remove);
            if (p1.matcher(s).find()) maxima = pre+"\""+s+"\""+suf; // es liegt ein comment vor
            else {
                // Names are numbered by table size, and pre and suf are processed first, so their
                // entries take the lower numbers. With an empty table and two replaced literals,
                // the first gets MaxC0 and the second MaxC1. Names stay unique only while entries
                // are added and never removed.
                String name="MaxC"+maximaVarsMitEH.size();
                maxima = pre + name + suf;
                CalcErgebnis w = new CalcString(s);
                maximaVarsMitEH.put(name, w);
            }
            return maxima;
        }
        // From here each stage tries one pattern and, when nothing matches, hands the text on to
        // the next stage. All quoted-unit stages run first, then the same forms with bare units,
        // then hex, binary and dotted literals. Polar forms come before the real-number stages, so
        // "5 V arg 30°" is not cut into "5 V" and a leftover " arg 30°".
        return replaceCEK_HK(maxima,maximaVarsMitEH,remove);
    }

    /**
     * Ersetzt im String ein gefundenen berechneten Auddruck durch eine Maximavariable, die in die variablen eingetragen wird
     * oder veraendert den String, wenn remove = true entfernt die Einheit
     * @param pre Anfang des Strings
     * @param suf Ende des Strings
     * @param maximaVarsMitEH Variablen
     * @param w    Der bestimmte Ausdruck  in Programmvariable
     * @param remove entferne Einheiten
     * @return Der neue String
     */
    private static String maximaReplaceString( String pre, String suf, VarHash maximaVarsMitEH, CalcErgebnis w, boolean remove) {
        // The name is computed after the caller has processed pre and suf, so entries found there
        // already count. With an empty table, "1 'V'+2 'A'" becomes "MaxC0+MaxC1", with 1 'V'
        // stored as MaxC0, provided both parse to numeric values.
        String name="MaxC"+maximaVarsMitEH.size(); // das ist der Name fuer den Eintrag in Variablen
        // In remove mode the text gets the unit-free number instead of the name. The entry is
        // still stored with the original value and its unit, so the table lists every removed
        // unit.
        if (remove) {
            String m =pre;
            CalcErgebnis ohneEinheit = w.entferneEinheit(new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
            // The target unit is set to empty before the value is turned into text, so the
            // inserted string carries no unit.
            ohneEinheit.setZe(new ZielEinheit(""));
            String ws = ohneEinheit.toString();
            m+=ws;
            m+=suf;
            maximaVarsMitEH.put(name, w);
            return m;
        } else {
            maximaVarsMitEH.put(name, w);
            String m =pre+name+suf;
            return m;
        }
    }

    /**
     * Sucht eine komplexe Zahl in Polarform, deren Betrag mit der Einheit in Hochkommas geklammert ist
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCEK_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CEK_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String abs = match.group("abs");
            String arg = match.group("arg");
            String einheit = match.group("einheit").trim();
            pre= replaceCEK_HK(pre,maximaVarsMitEH,remove);
            suf= replaceCEK_HK(suf,maximaVarsMitEH,remove);
            // The pieces are rebuilt as magnitude, "arg", angle in brackets, then the unit, with
            // all whitespace removed. "(5 'V') arg 30°" becomes "(5arg30°)'V'".
            CalcErgebnis w=CalcErgebnis.parse(("("+abs+"arg"+arg+")"+einheit).replaceAll("\\s",""),new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            m=maximaReplaceString(pre,suf,maximaVarsMitEH,w,remove);
            return m;
        }
        return replaceCE_HK(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht eine komplexe Zahl in Polarform mit der Einheit in Hochkommas beim Betrag
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCE_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CE_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String abs = match.group("abs");
            String arg = match.group("arg");
            String einheit = match.group("einheit").trim();
            pre= replaceCE_HK(pre,maximaVarsMitEH,remove);
            suf= replaceCE_HK(suf,maximaVarsMitEH,remove);
            // Same rebuild when the unit follows the magnitude directly: "5 'V' arg 30°" also
            // becomes "(5arg30°)'V'".
            CalcErgebnis w=CalcErgebnis.parse(("("+abs+"arg"+arg+")"+einheit).replaceAll("\\s",""),new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            m=maximaReplaceString(pre,suf,maximaVarsMitEH,w,remove);
            return m;
        }
        return replaceCGEN_HK(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer komplexen Zahl in Polarform mit Winkel in Grad und einer Einheit in Hochkommas
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCGEN_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CGEN_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceCGEN_HK(pre,maximaVarsMitEH,remove);
            suf= replaceCGEN_HK(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            // Only a unit of exactly e or E is skipped, so Euler's number after a polar value is
            // not read as a unit.
            if (!einheit.toLowerCase().trim().matches("e")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    // Results that parse only as text or as an error leave the matched piece in
                    // place. Exceptions from the parser leave it in place too.
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceCEN_HK(m,maximaVarsMitEH,remove);
    }
    /**
     * Sucht nach einer komplexen Zahl in Polarform mit einer Einheit in Hochkommas
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCEN_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CEN_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceCEN_HK(pre,maximaVarsMitEH,remove);
            suf= replaceCEN_HK(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            if (!einheit.toLowerCase().trim().matches("e")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceIm_HK(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer rein imaginaeren Zahl mit einer Einheit in Hochkommas
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceIm_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_Im_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String im = match.group("im");
            String einheit = match.group("einheit").trim();
            pre= replaceIm_HK(pre,maximaVarsMitEH,remove);
            suf= replaceIm_HK(suf,maximaVarsMitEH,remove);
            try {
                // In the quoted stage, REinheitHK already includes the quotes, so this test leaves
                // the unit unchanged.
                if (!einheit.startsWith("'")) einheit="'"+einheit+"'";
                String ws = im.replaceAll("\\s", "").replaceAll("%i", "i").replaceAll("j", "i");
                Einheit eh = Einheit.parseEinheit(einheit);
                Complex c = CalcErgebnis.parse(ws, new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA).setSymbolicMode(false)).toComplex();
                CalcErgebnis w = new CalcComplexEinheit(c, eh);
                m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
            } catch (Exception e) {
                // nicht auswertbar: Ausdruck bleibt unveraendert
            }
            return m;
        }
        return replaceREEN_HK(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer reellen Zahl in Exponentialschreibweise mit einer Einheit in Hochkommas
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceREEN_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_REEN_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceREEN_HK(pre,maximaVarsMitEH,remove);
            suf= replaceREEN_HK(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            // A unit that is exactly e, E, i or j, or an e followed by digits such as e3 or e-3,
            // is never parsed as a unit. Such units are Euler's number, the imaginary unit, or an
            // exponent split off by backtracking. The matched piece is then kept as it was, and
            // only pre and suf carry conversions.
            if (!einheit.matches("^(e|E|i|j)") && !einheit.matches("^[eE]\\-?\\d+$")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceREN_HK(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer reellen Zahl mit einer Einheit in Hochkommas
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceREN_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_REN_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceREN_HK(pre,maximaVarsMitEH,remove);
            suf= replaceREN_HK(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            if (!einheit.matches("^(e|E|i|j)") && !einheit.matches("^[eE]\\-?\\d+$")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceKE_HK(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer Einheit in Hochkommas nach einer schliessenden Klammer
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceKE_HK(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_KE_HK.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String einheit = match.group("einheit").trim();
            pre= replaceKE_HK(pre,maximaVarsMitEH,remove);
            suf= replaceKE_HK(suf,maximaVarsMitEH,remove);
            try {
                if (!einheit.startsWith("'")) einheit="'"+einheit+"'";
                Einheit eh = Einheit.parseEinheit(einheit);
                CalcErgebnis w = new CalcDoubleEinheit(1.0, eh);
                // The pattern consumed the closing bracket, so it is put back with a
                // multiplication. "(a+b) 'V'" becomes "(a+b)*MaxC0", where MaxC0 holds 1.0 'V'.
                m = maximaReplaceString(pre + ")*", suf, maximaVarsMitEH, w, remove);
            } catch (Exception e) {
                // nicht auswertbar: Ausdruck bleibt unveraendert
            }
            return m;
        }
        return replaceCEK_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht eine komplexe Zahl in Polarform, deren Betrag mit der Einheit geklammert ist
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCEK_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CEK_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String abs = match.group("abs");
            String arg = match.group("arg");
            String einheit = match.group("einheit").trim();
            pre= replaceCEK_N(pre,maximaVarsMitEH,remove);
            suf= replaceCEK_N(suf,maximaVarsMitEH,remove);
            // The bare-unit form is rebuilt the same way: "(5 V) arg 30°" becomes "(5arg30°)V".
            CalcErgebnis w=CalcErgebnis.parse(("("+abs+"arg"+arg+")"+einheit).replaceAll("\\s",""),new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            m=maximaReplaceString(pre,suf,maximaVarsMitEH,w,remove);
            return m;
        }
        return replaceCE_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht eine komplexe Zahl in Polarform mit der Einheit beim Betrag
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCE_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CE_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String abs = match.group("abs");
            String arg = match.group("arg");
            String einheit = match.group("einheit").trim();
            pre= replaceCE_N(pre,maximaVarsMitEH,remove);
            suf= replaceCE_N(suf,maximaVarsMitEH,remove);
            CalcErgebnis w=CalcErgebnis.parse(("("+abs+"arg"+arg+")"+einheit).replaceAll("\\s",""),new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            m=maximaReplaceString(pre,suf,maximaVarsMitEH,w,remove);
            return m;
        }
        return replaceCGEN_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer komplexen Zahl in Polarform mit Winkel in Grad und Einheit
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCGEN_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CGEN_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceCGEN_HK(pre,maximaVarsMitEH,remove);
            suf= replaceCGEN_HK(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            if (!einheit.toLowerCase().trim().matches("e")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceCEN_N(m,maximaVarsMitEH,remove);
    }
    /**
     * Sucht nach einer komplexen Zahl in Polarform mit Einheit
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceCEN_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_CEN_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceCEN_N(pre,maximaVarsMitEH,remove);
            suf= replaceCEN_N(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            if (!einheit.toLowerCase().trim().matches("e")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceIm_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer rein imaginaeren Zahl mit Einheit
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceIm_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_Im_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String im = match.group("im");
            String einheit = match.group("einheit").trim();
            pre= replaceIm_N(pre,maximaVarsMitEH,remove);
            suf= replaceIm_N(suf,maximaVarsMitEH,remove);
            try {
                if (!einheit.startsWith("'")) einheit="'"+einheit+"'";
                // %i and j are turned into i and whitespace is dropped, so "2*%i " becomes "2*i".
                // Symbolic mode is switched off so that the parsed result can be converted to a
                // Complex.
                String ws = im.replaceAll("\\s", "").replaceAll("%i", "i").replaceAll("j", "i");
                Einheit eh = Einheit.parseEinheit(einheit);
                Complex c = CalcErgebnis.parse(ws, new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA).setSymbolicMode(false)).toComplex();
                CalcErgebnis w = new CalcComplexEinheit(c, eh);
                m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
            } catch (Exception e) {
                // nicht auswertbar: Ausdruck bleibt unveraendert
            }
            return m;
        }
        return replaceREEN_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer reellen Zahl in Exponentialschreibweise mit Einheit
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceREEN_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_REEN_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceREEN_N(pre,maximaVarsMitEH,remove);
            suf= replaceREEN_N(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            if (!einheit.matches("^(e|E|i|j)") && !einheit.matches("^[eE]\\-?\\d+$")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceREN_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer reellen Zahl mit Einheit
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceREN_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_REN_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String number = match.group("number");
            String einheit = match.group("einheit").trim();
            pre= replaceREN_N(pre,maximaVarsMitEH,remove);
            suf= replaceREN_N(suf,maximaVarsMitEH,remove);
            m=pre+number+einheit+suf;
            if (!einheit.matches("^(e|E|i|j)") && !einheit.matches("^[eE]\\-?\\d+$")) {
                try {
                    CalcErgebnis w = CalcErgebnis.parse((number + einheit).replaceAll("\\s", ""), new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
                    if (!(w instanceof CalcString) && !(w instanceof CalcError)) {
                        m = maximaReplaceString(pre, suf, maximaVarsMitEH, w, remove);
                    }
                } catch (Exception e) {
                    // nicht auswertbar: Ausdruck bleibt unveraendert
                }
            }
            return m;
        }
        return replaceKE_N(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht nach einer Einheit nach einer schliessenden Klammer
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen (Rueckgabewert enthaelt evtl. einen weiteren Eintrag = berechneter Ausdruck)
     * @param remove entferne Einheiten
     * @return  der neue String
     */
    private static String replaceKE_N(String m,VarHash maximaVarsMitEH, boolean remove) {
        Matcher match=p_KE_N.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            String einheit = match.group("einheit").trim();
            pre= replaceKE_N(pre,maximaVarsMitEH,remove);
            suf= replaceKE_N(suf,maximaVarsMitEH,remove);
            try {
                // Bare units from the N patterns have no quotes, so they are quoted before
                // Einheit.parseEinheit sees them.
                if (!einheit.startsWith("'")) einheit="'"+einheit+"'";
                Einheit eh = Einheit.parseEinheit(einheit);
                CalcErgebnis w = new CalcDoubleEinheit(1.0, eh);
                // Same as for quoted units: "(a+b) V" becomes "(a+b)*" followed by the name of an
                // entry holding 1.0 V.
                m = maximaReplaceString(pre+")*", suf, maximaVarsMitEH, w, remove);
            } catch (Exception e) {
                // nicht auswertbar: Ausdruck bleibt unveraendert
            }
            return m;
        }
        return replaceHexadezimal(m,maximaVarsMitEH,remove);
    }

    /**
     * Sucht im String nach einem Hexadezimalwert und ersetzt ihn durch den Dezimalwert
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen
     * @param remove entferne Einheiten
     * @return der neue String
     */
    private static String replaceHexadezimal(String m,VarHash maximaVarsMitEH, boolean remove) {
        // Hex, binary and dotted literals are rewritten in place. No table entry is made here, and
        // maximaVarsMitEH and remove are only handed on.
        Pattern p=Pattern.compile(Rpre+"(?<number>0x[0-9a-fA-F]+)"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher match=p.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            pre= replaceHexadezimal(pre,maximaVarsMitEH,remove);
            suf= replaceHexadezimal(suf,maximaVarsMitEH,remove);
            String number = match.group("number");
            // If parsing gives back the same text, nothing was converted. A message is logged and
            // the original m is returned, which drops the conversions already made in pre and suf
            // and ends the chain for this text.
            String newnumber= CalcErgebnis.parse(number,new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA)).toStringUnquoted();
            if (newnumber.equals(number)) {
                ServerConfiguration.service.Msg1("Fehler beim Finden von Hexadezialzahlen -> Abbruch ");
                return m;
            }
            m=pre+newnumber+suf;
            return m;
        } else return replaceBinaer(m,maximaVarsMitEH,remove);
    }
    /**
     * Sucht im String nach einem Binaerwert und ersetzt ihn durch den Dezimalwert
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen
     * @param remove entferne Einheiten
     * @return der neue String
     */
    private static String replaceBinaer(String m,VarHash maximaVarsMitEH, boolean remove) {
        Pattern p=Pattern.compile(Rpre+"(?<number>0b[01]+)"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher match=p.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            pre= replaceBinaer(pre,maximaVarsMitEH,remove);
            suf= replaceBinaer(suf,maximaVarsMitEH,remove);
            String number = match.group("number");
            String newnumber= CalcErgebnis.parse(number,new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA)).toStringUnquoted();
            if (newnumber.equals(number)) {
                ServerConfiguration.service.Msg1("Fehler beim Finden von Bin\u00e4rzahlen -> Abbruch ");
                return m;
            }
            m=pre+newnumber+suf;
            return m;
        } else return replaceIP(m,maximaVarsMitEH,remove);
    }
    /**
     * Sucht im String nach einer IP-Adresse und ersetzt sie durch ihren Zahlenwert
     * @param m String in welchem evt. ein Ausdruck gesucht werden soll
     * @param maximaVarsMitEH Variablen
     * @param remove entferne Einheiten
     * @return der neue String
     */
    private static String replaceIP(String m,VarHash maximaVarsMitEH, boolean remove) {
        // Each of the four parts is 1 to 3 decimal digits, up to two hex digits after 0x, or up to
        // eight bits after 0b. The decimal parts are not limited to 255 by this pattern.
        String n="(?:(?:[0-9]{1,3})|(?:0x[0-9a-fA-F]{1,2})|(?:0b[01]{1,8}))";
        Pattern p=Pattern.compile(Rpre+"(?<number>"+n+"\\."+n+"\\."+n+"\\."+n+")"+Rsuf, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher match=p.matcher(m);
        if (match.find()) {
            String pre=match.group("pre");
            String suf=match.group("suf");
            pre= replaceBinaer(pre,maximaVarsMitEH,remove);
            suf= replaceBinaer(suf,maximaVarsMitEH,remove);
            String number = match.group("number");
            // The dotted form is turned into one number by CalcString.toLong. If the text comes
            // back unchanged, a message is logged and m is returned as it was.
            String newnumber= ""+new CalcString(number).toLong();
            if (newnumber.equals(number)) {
                ServerConfiguration.service.Msg1("Fehler beim Finden von Zeichenketten ");
                return m;
            }
            m=pre+newnumber+suf;
            return m;
        } else return m;
    }

}
