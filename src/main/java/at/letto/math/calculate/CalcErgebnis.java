package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.score.parseResult.CalcErgebnisParseResult;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolBruch;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.calculate.symbolic.SymbolPotenz;
import at.letto.math.calculate.symbolic.SymbolProdukt;
import at.letto.math.calculate.symbolic.SymbolSumme;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.dto.CalcErgebnisDto;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.TexDialekt;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCERGEBNISTYPE;
import at.letto.tools.JSON;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basisklasse aller Ergebnisse des Rechenbaums: Zahlen, Werte mit Einheiten, Vektoren, Matrizen,
 * Symbole und Fehler. Hier liegt das gemeinsame Verhalten: die Verteilung der Grundrechnungsarten
 * (Zahlen rechnen numerisch über CalcNumerical, alles andere wird zu SymbolSumme, SymbolProdukt,
 * SymbolBruch oder SymbolPotenz), die Umwandlungen, die Ausgabe mit einer ZielEinheit und die
 * Standardwerte für alle Methoden, die nicht jede Unterklasse selbst liefert.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class CalcErgebnis implements Comparable<CalcErgebnis>, Cloneable, CalcCalcable {

    /** zwischengespeicherter Vergleichsstring, wird von Unterklassen (SymbolBruch) befüllt */
    public String cs;

    /** optionale Zieleinheit, die am Ergebnis hängt */
    private ZielEinheit ze = null;

    /** Ergebnis des Syntax-Parsers der Eingabe, aus der dieser Wert entstanden ist */
    private CalcErgebnisParseResult calcErgebnisParseResult = null;

    /**
     * The base algebraType() only ever returns SKALAR or MATRIX.
     */
    public enum ALGEBRA_TYPE {
        SKALAR, VECTOR, MATRIX, ERROR;
    }

    /** Art, wie ein Text in parse(String, ParseMode) gelesen wird */
    public enum ParseMode {
        /** nur die Zahl am Beginn des Textes wird gelesen, der Rest (z.B. die Einheit) bleibt übrig */
        LOESUNG;
    }

    /** Ergebnis von parse(String, ParseMode): gelesener Wert und der nicht gelesene Rest */
    public static class ParseResult {
        /**
         * Null when no number was found at the start of the text.
         */
        public CalcErgebnis ergebnis;
        /**
         * The untrimmed input when nothing was read, otherwise the trimmed text after the number.
         */
        public String rest;

        public ParseResult(CalcErgebnis ergebnis, String rest) {
            this.ergebnis = ergebnis;
            this.rest = rest;
        }

        /** true, wenn der ganze Text gelesen wurde */
        public boolean keinRest() {
            // A null rest or a rest of only whitespace counts as fully read.
            return rest == null || rest.trim().length() == 0;
        }
    }

    @Override
    public CalcErgebnis clone() throws CloneNotSupportedException {
        // This is a shallow copy from Object.clone. The clone shares the referenced ZielEinheit
        // and parse result with the original, so changing those objects affects both.
        return (CalcErgebnis) super.clone();
    }

    /* ================================================================================================================ */
    /* Parsen                                                                                                           */
    /* ================================================================================================================ */

    private static final String P_NUMBER = "\\d*\\.?\\d+([eE][+\\-]?\\d+)?";
    /**
     * Only one leading sign is taken, with spaces allowed around it. DOTALL lets the rest contain
     * line breaks.
     */
    private static final Pattern P_VZ = Pattern.compile("^\\s*(?<vz>[+\\-])\\s*(?<rest>.*)$", Pattern.DOTALL);
    /**
     * Numbers here have no sign of their own, and a trailing dot is not part of them: "5." reads 5
     * with rest ".". Polar form is magnitude arg angle, e.g. "5arg30°" or "(5 arg(-0.5))", and
     * only the angle may be signed.
     */
    private static final Pattern P_KOMPLEX_BW = Pattern.compile("^\\(?\\s*(?<b>" + P_NUMBER + ")\\s*[aA]rg\\s*\\(?\\s*(?<w>[+\\-]?" + P_NUMBER + ")\\s*(?<g>\u00b0?)\\s*\\)?\\s*\\)?");
    /**
     * Cartesian form is a real part, i or j, then an imaginary part, e.g. "3j4" or "(3 i 4)".
     * Neither part may carry a sign, so "3j-4" does not match.
     */
    private static final Pattern P_KOMPLEX_RI = Pattern.compile("^\\(?\\s*(?<r>" + P_NUMBER + ")\\s*[ij]\\s*(?<i>" + P_NUMBER + ")\\s*\\)?");
    /**
     * The exponent is required. "2.5" is left to P_KOMMAZAHL, and "2e3" is read here as a double.
     */
    private static final Pattern P_GLEITKOMMA = Pattern.compile("^([0-9]*\\.?[0-9]+[eE][+\\-]?[0-9]+)");
    /**
     * Only lowercase prefixes match: "0X1F" falls through to P_GANZZAHL and reads as 0 with rest
     * "X1F".
     */
    private static final Pattern P_HEX = Pattern.compile("^(0x[a-fA-F0-9]+)");
    private static final Pattern P_DUAL = Pattern.compile("^(0b[01]+)");
    private static final Pattern P_OKTAL = Pattern.compile("^(0o[0-7]+)");
    private static final Pattern P_KOMMAZAHL = Pattern.compile("^([0-9]*\\.[0-9]+)");
    private static final Pattern P_GANZZAHL = Pattern.compile("^([0-9]+)");

    /**
     * Liest die Zahl am Beginn von s (mit Vorzeichen, als Ganzzahl, Gleitkommazahl, Hex-, Binär- oder
     * Oktalzahl oder als komplexe Zahl in der Form "3j4" bzw. "5arg30°") und liefert den Rest des Textes
     * (z.B. die Einheit) getrennt zurück. Wird keine Zahl gefunden, ist ergebnis null und rest der ganze Text.
     */
    public static ParseResult parse(String s, ParseMode mode) {
        String t = s.trim();
        boolean neg = false;
        Matcher m = P_VZ.matcher(t);
        // After one sign is taken, "--5" leaves "-5", which no number pattern accepts, so the
        // result is no number.
        if (m.find()) {
            neg = m.group("vz").equals("-");
            t = m.group("rest");
        }
        CalcNumerical e = null;
        // The branch order matters. Complex forms come first, or "3j4" would read 3 with rest
        // "j4". The exponent form precedes the decimal form, or "2.5e3" would read 2.5 with rest
        // "e3". Prefixed forms precede integers, or "0x1F" would read 0. Decimals precede
        // integers, or "2.5" would read 2 with rest ".5".
        if ((m = P_KOMPLEX_BW.matcher(t)).find()) {
            // Winkel mit ° in Grad, sonst im Bogenmaß
            if (m.group("g").length() > 0)
                e = new CalcComplex(new Complex(Double.parseDouble(m.group("b")), Double.parseDouble(m.group("w")), false, ZielEinheit.COMPLEXMODE.poldeg));
            else
                e = new CalcComplex(new Complex(Double.parseDouble(m.group("b")), Double.parseDouble(m.group("w")), true, ZielEinheit.COMPLEXMODE.polrad));
        } else if ((m = P_KOMPLEX_RI.matcher(t)).find()) {
            e = new CalcComplex(new Complex(Double.parseDouble(m.group("r")), Double.parseDouble(m.group("i")), ZielEinheit.COMPLEXMODE.kart));
        } else if ((m = P_GLEITKOMMA.matcher(t)).find()) {
            e = new CalcDouble(Double.parseDouble(m.group(1)));
        } else if ((m = P_HEX.matcher(t)).find() || (m = P_DUAL.matcher(t)).find() || (m = P_OKTAL.matcher(t)).find()) {
            // The prefix stays in group 1 and is passed on together with the digits.
            e = new CalcLong(new CalcString(m.group(1)).toLong());
        } else if ((m = P_KOMMAZAHL.matcher(t)).find()) {
            e = new CalcDouble(Double.parseDouble(m.group(1)));
        } else if ((m = P_GANZZAHL.matcher(t)).find()) {
            // The integer is read as a BigInteger, so long digit strings do not overflow while
            // parsing.
            e = new CalcLong(new BigInteger(m.group(1)));
        }
        // Failure returns the original untrimmed text, unlike success, which returns a trimmed
        // rest.
        if (e == null) return new ParseResult(null, s);
        // The sign is applied to the whole value after reading, so "-3j4" negates both the real
        // and the imaginary part.
        if (neg) e = e.neg();
        // m is the matcher of the branch that succeeded, and its end is measured in t after the
        // sign. For example, "-12 mA" gives -12 with rest "mA".
        return new ParseResult(e, t.substring(m.end()).trim());
    }

    /** Berechnet einen Formeltext (auch Zahlen mit Einheiten) mit numerischer Optimierung */
    public static CalcErgebnis parse(String s) {
        return parse(s, new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
    }

    /** Berechnet einen Formeltext (auch Zahlen mit Einheiten) mit den angegebenen Rechenparametern, ohne Variablen einzusetzen */
    public static CalcErgebnis parse(String s, CalcParams cp) {
        // The VarHash is fresh and empty, so names in s remain unresolved.
        return Calculate.calculate(s, new VarHash(), cp);
    }

    /* ================================================================================================================ */
    /* Grundrechnungsarten                                                                                              */
    /* ================================================================================================================ */

    /** true, wenn beide Operanden ab NUMERIC direkt numerisch berechnet werden */
    private boolean numerisch(CalcParams cp, CalcErgebnis b) {
        // Both operands must be numeric and the mode at least NUMERIC. Below that, even 2+3
        // becomes an optimized SymbolSumme.
        return this instanceof CalcNumerical && b instanceof CalcNumerical && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC);
    }

    /** a + b: Zahlen werden ab NUMERIC berechnet, sonst entsteht eine optimierte SymbolSumme */
    public CalcErgebnis plus(CalcParams cp, CalcErgebnis b) {
        if (numerisch(cp, b)) return ((CalcNumerical) this).plus(cp, (CalcNumerical) b);
        Vector<CalcErgebnis> terms = new Vector<>();
        terms.add(this);
        terms.add(b);
        return newSymbolSumme(cp, terms);
    }

    /** a - b: Zahlen werden ab NUMERIC berechnet, sonst a + (-b) */
    public CalcErgebnis sub(CalcParams cp, CalcErgebnis b) {
        if (numerisch(cp, b)) return ((CalcNumerical) this).sub(cp, (CalcNumerical) b);
        // b.neg(cp) is used so that a symbolic b becomes the product -1*b rather than failing.
        return plus(cp, b.neg(cp));
    }

    /** Produkt mit allen Faktoren: nur Zahlen werden ab NUMERIC berechnet, sonst entsteht ein optimiertes SymbolProdukt */
    public CalcErgebnis mul(CalcParams cp, CalcErgebnis... faktoren) {
        // The product is computed only when every factor is numeric. A single symbolic factor
        // sends the whole product, numbers included, to SymbolProdukt.
        boolean num = cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && this instanceof CalcNumerical;
        for (CalcErgebnis f : faktoren) if (!(f instanceof CalcNumerical)) num = false;
        if (num) {
            CalcErgebnis ret = this;
            // Factors are applied left to right. If a vector product leaves ret non-numeric, the
            // remaining factors go through the general mul and are combined symbolically.
            for (CalcErgebnis f : faktoren) {
                // das Skalarprodukt zweier Vektoren kann symbolisch sein und wird daher direkt berechnet
                if (ret instanceof CalcNumerical r && r.isVector() && ((CalcNumerical) f).isVector()) ret = CalcNumerical.rechne(cp, '*', r, (CalcNumerical) f);
                else if (ret instanceof CalcNumerical r) ret = r.mul(cp, (CalcNumerical) f);
                else ret = ret.mul(cp, f);
            }
            return ret;
        }
        CalcErgebnis[] f = new CalcErgebnis[faktoren.length + 1];
        // this stays first, so the SymbolProdukt keeps the original factor order.
        f[0] = this;
        for (int i = 0; i < faktoren.length; i++) f[i + 1] = faktoren[i];
        return newSymbolProdukt(cp, f);
    }

    /** a / b: Zahlen werden ab NUMERIC berechnet, sonst entsteht ein optimierter SymbolBruch */
    public CalcErgebnis div(CalcParams cp, CalcErgebnis b) {
        if (numerisch(cp, b)) return ((CalcNumerical) this).div(cp, (CalcNumerical) b);
        return newSymbolBruch(cp, this, b);
    }

    /** a ^ e: Zahlen werden ab NUMERIC berechnet, sonst entsteht eine optimierte SymbolPotenz */
    public CalcErgebnis pow(CalcParams cp, CalcErgebnis e) {
        if (numerisch(cp, e)) return CalcNumerical.potenz(cp, (CalcNumerical) this, (CalcNumerical) e);
        return newSymbolPotenz(cp, this, e);
    }

    /** -a */
    public CalcErgebnis neg(CalcParams cp) {
        // Numbers are negated directly at any optimization mode, unlike in plus or mul.
        if (this instanceof CalcNumerical) return ((CalcNumerical) this).neg();
        return newSymbolProdukt(cp, new CalcLong(-1), this);
    }

    /** 1/a */
    public CalcErgebnis inv(CalcParams cp) {
        // 1/a of a number is computed even below NUMERIC.
        if (this instanceof CalcNumerical) return ((CalcNumerical) this).inv();
        return newSymbolBruch(cp, new CalcLong(1), this);
    }

    /** n-te Wurzel als Potenz mit dem Exponenten 1/n */
    public CalcErgebnis sqrt(CalcParams cp, int n) {
        // The exponent is the exact rational 1/n, so n=3 gives x^(1/3) rather than x^0.333.
        return pow(cp, new CalcRational(1L, n));
    }

    /* ================================================================================================================ */
    /* Fabriken für symbolische Knoten                                                                                  */
    /* ================================================================================================================ */

    /** Summe der Terme, optimiert; keine Terme ergeben 0, ein Term ist die Summe selbst */
    public static CalcErgebnis newSymbolSumme(CalcParams cp, Vector<CalcErgebnis> terms) {
        if (terms.size() == 0) return new CalcLong(0);
        if (terms.size() == 1) return terms.get(0);
        CalcErgebnis[] t = terms.toArray(new CalcErgebnis[0]);
        return new SymbolSumme(cp, t).optimize(cp.setRekursiv(false));
    }

    /** Produkt der Faktoren, optimiert; keine Faktoren ergeben 1, ein Faktor ist das Produkt selbst */
    public static CalcErgebnis newSymbolProdukt(CalcParams cp, CalcErgebnis... faktoren) {
        if (faktoren.length == 0) return new CalcLong(1);
        if (faktoren.length == 1) return faktoren[0];
        return new SymbolProdukt(cp, faktoren).optimize(cp.setRekursiv(false));
    }

    /** Bruch Z/N, optimiert */
    public static CalcErgebnis newSymbolBruch(CalcParams cp, CalcErgebnis Z, CalcErgebnis N) {
        return new SymbolBruch(cp, Z, N).optimize(cp.setRekursiv(false));
    }

    /** Potenz b^e, optimiert */
    public static CalcErgebnis newSymbolPotenz(CalcParams cp, CalcErgebnis b, CalcErgebnis e) {
        return new SymbolPotenz(cp, b, e).optimize(cp.setRekursiv(false));
    }

    /** erster freier Variablenname mvx1, mvx2, ... für einen Wert, der in Maxima durch eine Variable ersetzt wird */
    public static String newMaximaVarName(VarHash vars) {
        // Names are tried from mvx1 upward, so the lowest free number is used. If mvx1 to
        // mvx999999 are all taken, this throws.
        for (int i = 1; i < 1000000; i++) {
            String name = "mvx" + i;
            if (!vars.containsKey(name)) return name;
        }
        throw new RuntimeException("Fehler! kann Maxima-Variable nicht erzeugen!");
    }

    /* ================================================================================================================ */
    /* Optimieren und Variablen                                                                                         */
    /* ================================================================================================================ */

    /** Werte sind bereits optimal */
    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        return this;
    }

    /** Optimieren mit den Variablen aus den Rechenparametern */
    public CalcErgebnis optimize(CalcParams cp) {
        // When cp.vars is null, an empty VarHash is used instead.
        return optimize(cp.vars != null ? cp.vars : new VarHash(), cp);
    }

    /** Werte enthalten keine Variablen */
    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        return this;
    }

    /** Variablen einsetzen und danach optimieren */
    public CalcErgebnis insertOptimize(VarHash vars, CalcParams cp) {
        // Variables are inserted first and then optimized with the same vars, so inserted values
        // can be combined.
        return insertVars(vars, cp).optimize(vars, cp);
    }

    /** Werte enthalten keine Variablen */
    @Override
    public void usedVars(HashSet<String> vars) {
    }

    /** alle verwendeten Variablen, sortiert */
    public Vector<String> varsVector() {
        HashSet<String> vars = new HashSet<>();
        usedVars(vars);
        // The names are sorted because a HashSet has no fixed order, which makes the result stable
        // between calls.
        Vector<String> ret = new Vector<>(vars);
        Collections.sort(ret);
        return ret;
    }

    /** alle verwendeten Variablen, sortiert */
    public Vector<String> varList() {
        return varsVector();
    }

    /** Werte enthalten keine Variablen */
    public boolean containsVar(String name) {
        return false;
    }

    /** true, wenn im Ausdruck Ergebnisse anderer Teilfragen (Variablen Q1, Q2, ...) vorkommen */
    public boolean hasQuestionAnswers(VarHash vars) {
        // Only names of exactly Q plus digits count: Q1 and Q12 match, but q1 and Q1a do not.
        for (String v : varsVector()) if (v.matches("^Q\\d+$")) return true;
        return false;
    }

    /**
     * Plain values have nothing to remove or replace, so these defaults return the object itself,
     * not a copy.
     */
    public CalcErgebnis entferneEinheit(CalcParams cp) {
        return this;
    }

    public CalcErgebnis replaceEinheitMitVar(VarHash v, CalcParams cp) {
        return this;
    }

    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return this;
    }

    public CalcErgebnis removeVZPrefix() {
        return this;
    }

    public CalcErgebnis removeVarnameUnderscore() {
        return this;
    }

    /**
     * Liste der Faktoren Z1*Z2*... / N1*N2*...: Index 0 enthält die Zähler-, Index 1 die Nennerfaktoren.
     * Summen werden nicht zerteilt.
     */
    public Vector<Vector<CalcErgebnis>> getTermList(CalcParams cp) {
        Vector<Vector<CalcErgebnis>> ret = new Vector<>();
        ret.add(new Vector<>());
        ret.add(new Vector<>());
        if (this instanceof SymbolBruch b) {
            Vector<Vector<CalcErgebnis>> z = b.getZ().getTermList(cp);
            Vector<Vector<CalcErgebnis>> n = b.getN().getTermList(cp);
            ret.get(0).addAll(z.get(0));
            ret.get(1).addAll(z.get(1));
            // The denominator's numerator factors move down and its own denominator factors move
            // up. For example, a/(c/d) gives Z=[a,d] and N=[c].
            ret.get(1).addAll(n.get(0));
            ret.get(0).addAll(n.get(1));
        } else if (this instanceof SymbolProdukt p) {
            for (CalcErgebnis f : p.factors) {
                Vector<Vector<CalcErgebnis>> t = f.getTermList(cp);
                ret.get(0).addAll(t.get(0));
                ret.get(1).addAll(t.get(1));
            }
        } else {
            // Sums and all other nodes count as one single factor.
            ret.get(0).add(this);
        }
        return ret;
    }

    /**
     * Vergleichsstring für gleichnamige Terme und Faktoren: Zahlen haben alle denselben (leeren)
     * Vergleichsstring, bei einem Produkt zählt der numerische Faktor nicht mit (2*x und x sind gleichnamig).
     */
    @JsonIgnore
    public String getCompareString() {
        if (this instanceof CalcNumerical) return "";
        if (this instanceof SymbolProdukt p) {
            String ret = "";
            for (CalcErgebnis f : p.factors) {
                // Numeric factors are skipped, so 2*x and 3*x both give "x", and a product of
                // numbers only gives "".
                if (f instanceof CalcNumerical) continue;
                ret += (ret.length() > 0 ? "*" : "") + f.getCompareString();
            }
            return ret;
        }
        return toString();
    }

    /**
     * Zahlen werden nach ihrem Wert (bei Einheiten im SI-Wert, komplexe Zahlen nach Real- und dann
     * Imaginärteil) geordnet und stehen vor allen anderen
     * Ausdrücken, die nach ihrem Vergleichsstring geordnet werden.
     */
    @Override
    public int compareTo(CalcErgebnis o) {
        // Only a nonzero difference decides here. Equal values fall through to the text
        // comparison, so 1 and 1.0 are ordered by their strings.
        if (this instanceof CalcNumerical && o instanceof CalcNumerical) {
            try {
                Complex a = toComplex();
                Complex b = o.toComplex();
                int c = Double.compare(a.getReal(), b.getReal());
                if (c == 0) c = Double.compare(a.getImag(), b.getImag());
                // A value that cannot be converted is not an error here. It is then ordered like
                // any other expression.
                if (c != 0) return c;
            } catch (Exception ex) {
            }
        }
        // Only CalcNumber and CalcPhysical come first. Any other type sorts among the expressions.
        boolean z1 = this instanceof CalcNumber || this instanceof CalcPhysical;
        boolean z2 = o instanceof CalcNumber || o instanceof CalcPhysical;
        if (z1 && !z2) return -1;
        if (z2 && !z1) return 1;
        int c = getCompareString().compareTo(o.getCompareString());
        if (c != 0) return c;
        // The tie breaker is the full text, because the compare string drops numeric factors. 2*x
        // and 3*x differ only here.
        return toString().compareTo(o.toString());
    }

    /* ================================================================================================================ */
    /* Eigenschaften                                                                                                    */
    /* ================================================================================================================ */

    public ALGEBRA_TYPE algebraType() {
        if (this instanceof CalcMatrix) return ALGEBRA_TYPE.MATRIX;
        return ALGEBRA_TYPE.SKALAR;
    }

    /** Art des Ergebnisses für die Speicherung als Dto */
    public CALCERGEBNISTYPE calcErgebnisType() {
        return CALCERGEBNISTYPE.CALCULATE;
    }

    /** Vorzeichen des Wertes */
    public Complex.SIGNUM sig() {
        // A value that cannot become a Complex gives UNDEF instead of throwing, so isNull,
        // isNegativ and isPositiv are all false for it.
        try {
            return toComplex().sig();
        } catch (Exception ex) {
            return Complex.SIGNUM.UNDEF;
        }
    }

    @JsonIgnore
    public boolean isNull() {
        return sig() == Complex.SIGNUM.NULL;
    }

    @JsonIgnore
    public boolean isNegativ() {
        return sig() == Complex.SIGNUM.NEG;
    }

    @JsonIgnore
    public boolean isPositiv() {
        return sig() == Complex.SIGNUM.POS;
    }

    /** true, wenn der Wert eine Zahl mit dem Wert 1 ohne Einheit ist */
    @JsonIgnore
    public boolean isEins() {
        try {
            if (!isSkalarZahl(this) || !isEinheitenlos()) return false;
            Complex c = toComplex();
            // The comparison with 1.0 is exact, with no tolerance: 0.9999999 is not one.
            return c.isreal() && c.getReal() == 1.0;
        } catch (Exception ex) {
            return false;
        }
    }

    /** true, wenn der Wert eine Zahl mit dem Wert -1 ohne Einheit ist */
    @JsonIgnore
    public boolean isMinusEins() {
        try {
            if (!isSkalarZahl(this) || !isEinheitenlos()) return false;
            Complex c = toComplex();
            return c.isreal() && c.getReal() == -1.0;
        } catch (Exception ex) {
            return false;
        }
    }

    @JsonIgnore
    public boolean isNumeric() {
        return this instanceof CalcNumerical;
    }

    /** true für reelle Zahlen mit oder ohne Einheit */
    @JsonIgnore
    public boolean isDouble() {
        // Complex numbers, with or without a unit, are not included.
        return this instanceof CalcLong || this instanceof CalcRational || this instanceof CalcDouble || this instanceof CalcDoubleEinheit;
    }

    /** true, wenn im Ausdruck eine Gleitkommazahl vorkommt; exakte Zahlen sind keine Gleitkommazahlen */
    public boolean isFloatingPoint(VarHash vars) {
        return false;
    }

    /** Zahlen sind konstante gebrochen rationale Funktionen */
    @JsonIgnore
    public boolean isBruchRat() {
        return isSkalarZahl(this);
    }

    /** gerade Zahl? Zahlen ohne eigene Prüfung sind nicht gerade, bei allem anderen ist es unbekannt (null) */
    public Boolean isGerade() {
        // The base answers false for every number, 2 included. null means the answer is unknown.
        if (isSkalarZahl(this)) return false;
        return null;
    }

    public boolean hasAlgebra() {
        return false;
    }

    /** true, wenn im Ausdruck eine Einheit vorkommt */
    public boolean hasEinheit() {
        // The base only inspects numeric values, and every other expression answers false here.
        if (this instanceof CalcNumerical) return !isEinheitenlos();
        return false;
    }

    /** Vektoren und Matrizen sind einheitenlos, wenn alle Elemente einheitenlos sind */
    @JsonIgnore
    public boolean isEinheitenlos() {
        // Each element is checked in turn, so an empty vector or matrix counts as unit-free.
        if (this instanceof CalcNumericAlgebra a) {
            for (CalcErgebnis e : a.getElements()) if (!e.isEinheitenlos()) return false;
            return true;
        }
        RechenEinheitNumeric re = rechenEinheit();
        // A null unit counts the same as no unit.
        return re == null || re.isEins();
    }

    /** Einheit des Wertes für die Einheitenprüfung */
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return rechenEinheit();
    }

    /** ohne Einheit: Zahlwerte gelten als dimensionslos */
    public RechenEinheitNumeric rechenEinheit() {
        return RechenEinheit.EINS;
    }

    public Einheit originalEinheit() {
        return null;
    }

    /** Ausgabepriorität für die Klammersetzung: Werte ohne Einheit binden am stärksten */
    public int priority() {
        return 10000;
    }

    /** Zahlen werden in Wahrheitswerte umgewandelt: alles außer 0 ist wahr */
    public boolean toBoolean() {
        // Only 0 is false: 0.5 and -1 are true. Anything that is not a single number throws.
        if (isSkalarZahl(this)) return !isNull();
        throw new RuntimeException(this + " kann nicht in einen Wahrheitswert umgewandelt werden!");
    }

    /* ================================================================================================================ */
    /* Einheiten                                                                                                        */
    /* ================================================================================================================ */

    public boolean equalsEinheitDimension(Einheit e) {
        // Any failure while comparing counts as a different dimension.
        try {
            return rechenEinheit().equals(e);
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean equalsEinheitDimension(CalcErgebnis e) {
        try {
            return rechenEinheit().equals(e.rechenEinheit());
        } catch (Exception ex) {
            return false;
        }
    }

    public CalcErgebnis setEinheit(Einheit e, boolean ehforce) {
        return setEinheit(new RechenEinheitNumeric(e), e, ehforce);
    }

    /** reelle Zahlen werden zu Werten mit Einheit, bei anderen Ausdrücken kann keine Einheit gesetzt werden */
    public CalcErgebnis setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
        // Only single numbers get a unit. Vectors, matrices, polynomials and all other expressions
        // throw.
        if (isSkalarZahl(this)) return new CalcDoubleEinheit(toDouble(), re, e, ehforce);
        throw new RuntimeException("Von " + this + " kann die Einheit nicht gesetzt werden!");
    }

    /**
     * Zahlen haben ihre eigene Einheit; passt sie nicht zur gewünschten Einheit, ist das ein Einheitenfehler.
     */
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        RechenEinheit re = rechenEinheit();
        // A null targetUnit accepts any unit. Otherwise any difference from the value's own unit
        // throws.
        if (targetUnit != null && !targetUnit.equals(re)) throw new RuntimeException("Einheitenfehler bei approximateUnits!");
        return re;
    }

    /** Einheit eines Polynoms in der Variable varName, Zahlen liefern keine */
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        return null;
    }

    @JsonIgnore
    public ZielEinheit getZe() {
        return ze;
    }

    public void setZe(ZielEinheit ze) {
        this.ze = ze;
    }

    /** hängt die Zieleinheit an das Ergebnis an */
    public CalcErgebnis setZielEinheit(ZielEinheit ze) {
        // This changes this object, like setZe, but returns it so calls can be chained.
        this.ze = ze;
        return this;
    }

    public CalcErgebnisParseResult getCalcErgebnisParseResult() {
        return calcErgebnisParseResult;
    }

    public void setCalcErgebnisParseResult(CalcErgebnisParseResult calcErgebnisParseResult) {
        this.calcErgebnisParseResult = calcErgebnisParseResult;
    }

    /** Beschreibung der Art des Ergebnisses, nach der eine Eingabe geparst und geprüft wird */
    @JsonIgnore
    public ValidationInfoDto getValidationInfo() {
        // Each flag follows instanceof, so a value sets one flag for every listed class it
        // extends, not just its own.
        ValidationInfoDto vi = new ValidationInfoDto();
        vi.setCalcBoolean(this instanceof CalcBoolean);
        vi.setCalcComplex(this instanceof CalcComplex);
        vi.setCalcComplexEinheit(this instanceof CalcComplexEinheit);
        vi.setCalcDouble(this instanceof CalcDouble);
        vi.setCalcDoubleEinheit(this instanceof CalcDoubleEinheit);
        vi.setCalcError(this instanceof CalcError);
        vi.setCalcLong(this instanceof CalcLong);
        vi.setCalcMatrix(this instanceof CalcMatrix);
        vi.setCalcNumber(this instanceof CalcNumber);
        vi.setCalcPhysical(this instanceof CalcPhysical);
        vi.setCalcPolynom(this instanceof CalcPolynom);
        vi.setCalcRational(this instanceof CalcRational);
        vi.setCalcString(this instanceof CalcString);
        vi.setCalcSymbol(this instanceof CalcSymbol);
        vi.setCalcVector(this instanceof CalcVector);
        vi.setNumeric(isNumeric());
        if (this instanceof CalcPolynom p) {
            vi.setPolynomVarName(p.calcVarName());
            // The unit of the polynomial variable is sent as text, and only when it is set.
            if (p.getVarEinheit() != null) vi.setPolynomRechenEinheit(p.getVarEinheit().toString());
        }
        return vi;
    }

    /* ================================================================================================================ */
    /* Umwandlungen                                                                                                     */
    /* ================================================================================================================ */

    public double toDouble() {
        throw new RuntimeException(this + " kann nicht in einen Double-Wert umgewandelt werden!");
    }

    public long toLong() {
        return CalcLong.DoubleToLong(toDouble());
    }

    public BigInteger toBigInteger() {
        return CalcLong.DoubleToBigInteger(toDouble());
    }

    public Complex toComplex() {
        // The result is real only, with imaginary part 0.
        return new Complex(toDouble());
    }

    public Polynom toPolynom(String var) {
        return new Polynom(var, toDouble());
    }

    public BruchRat toBruchrat(String var) {
        return new BruchRat(var, toDouble());
    }

    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        return new CalcPolynom(new BruchRat(varName, toDouble()), varEinheit);
    }

    /** Dto mit dem Text oder (falls erlaubt) dem JSON des Ergebnisses */
    public CalcErgebnisDto toCalcErgebnisDto(boolean allowJson) {
        // Exactly one of text and JSON is set. The JSON carries the concrete class in "type"
        // (@JsonTypeInfo), which it needs to be read back as the right subclass.
        if (allowJson) return new CalcErgebnisDto(null, JSON.objToJson(this), calcErgebnisType());
        return new CalcErgebnisDto(toString(), null, calcErgebnisType());
    }

    /* ================================================================================================================ */
    /* Ausgabe                                                                                                          */
    /* ================================================================================================================ */

    public String toString(PrintPrecision p) {
        return toString();
    }

    /**
     * Ausgabe für eine Zieleinheit: steht der Wert allein (onlyNumber), wird er in die Zieleinheit bzw.
     * eine passende Anzeigeeinheit umgerechnet und im Komplexmodus der Zieleinheit ausgegeben.
     */
    public String toString(ZielEinheit ze) {
        // Without a ZielEinheit the plain text is used. Otherwise its print precision applies, or
        // the default when it has none.
        if (ze == null) return toString();
        return zielWert(ze).toString(printPrecision(ze));
    }

    public String toStringUnquoted() {
        return toString();
    }

    public String toStringUnquoted(ZielEinheit ze) {
        return toString(ze);
    }

    /** Text, wie er an Maxima übergeben wird */
    public String toMaximaString() {
        // The complex value is rewritten in the maxima complex mode. The new CalcComplex has no
        // unit, so only the number is passed on.
        if (this instanceof CalcComplex || this instanceof CalcComplexEinheit) {
            Complex c = toComplex();
            return new CalcComplex(new Complex(c.getReal(), c.getImag(), ZielEinheit.COMPLEXMODE.maxima)).toString(new PrintPrecision());
        }
        return toString();
    }

    public String toTex() {
        return toTex(new PrintPrecision());
    }

    public String toTex(PrintPrecision printPrec) {
        return toString(printPrec);
    }

    public String toTex(TexDialekt texDialekt) {
        PrintPrecision pp = new PrintPrecision();
        pp.texDialekt = texDialekt;
        return toTex(pp);
    }

    public String toTex(ZielEinheit ze) {
        if (ze == null) return toTex();
        return zielWert(ze).toTex(printPrecision(ze));
    }

    private static PrintPrecision printPrecision(ZielEinheit ze) {
        return ze.getPrintPrec() != null ? ze.getPrintPrec() : new PrintPrecision();
    }

    /**
     * Wert in der Form, in der er für die Zieleinheit ausgegeben wird: eine reelle oder komplexe Zahl
     * bekommt die Zieleinheit (oder eine Anzeigeeinheit gleicher Dimension) als Originaleinheit,
     * komplexe Zahlen den Komplexmodus der Zieleinheit. Alles andere bleibt unverändert.
     */
    private CalcErgebnis zielWert(ZielEinheit ze) {
        // The conversion needs onlyNumber and a single number. Anything else is printed as it is.
        if (!ze.onlyNumber || !isSkalarZahl(this)) return this;
        CalcErgebnis ret = this;
        try {
            Einheit eh = ze.getEinheit();
            boolean force = ze.getForce() == ZielEinheit.FORCEMODE.FORCE;
            RechenEinheitNumeric re = rechenEinheit();
            if (re == null) re = RechenEinheit.EINS;
            // A target unit of 1 counts as no target, so a display unit may be chosen instead.
            if (eh != null && eh.equals(Einheit.EINS)) eh = null;
            // If the target dimension does not match, e.g. target mA for a voltage, the target is
            // dropped and a display unit for a physical value is looked up.
            if (eh == null || !re.equals(eh)) {
                eh = null;
                if (this instanceof CalcPhysical p) {
                    ZielEinheit.ViewEinheit ve = ze.getViewEinheit(p);
                    if (ve != null) {
                        eh = ve.getEinheit();
                        // The force setting then comes from the display unit, not from the
                        // ZielEinheit.
                        force = ve.getForce() == ZielEinheit.FORCEMODE.FORCE;
                    }
                }
            }
            // Without FORCE the prefix is chosen from the absolute value. FORCE keeps the unit as
            // written, as "=mA" does.
            if (eh != null && ze.getPrintmode() != ZielEinheit.PRINTMODE.EINHEIT) {
                // ohne FORCE wird der passende Präfix der Zieleinheit gewählt
                if (!force) eh = eh.calcOptimalPrefixEinheit(toComplex().getAbs());
                // The original rechenEinheit stays and only the display unit is set, so the value
                // itself is not converted here.
                if (this instanceof CalcComplex || this instanceof CalcComplexEinheit)
                    ret = new CalcComplexEinheit(toComplex(), re, eh, force);
                else
                    ret = new CalcDoubleEinheit(toDouble(), re, eh, force);
            }
        } catch (Exception ex) {
            // Any failure prints the value unchanged instead of throwing. The complex mode below
            // is still applied.
            ret = this;
        }
        ZielEinheit.COMPLEXMODE cm = ze.getComplexMode();
        // null and standard keep the value's own complex mode.
        if (cm != null && cm != ZielEinheit.COMPLEXMODE.standard) {
            if (ret instanceof CalcComplex c) {
                Complex x = c.toComplex();
                ret = new CalcComplex(new Complex(x.getReal(), x.getImag(), cm));
            } else if (ret instanceof CalcComplexEinheit c) {
                Complex x = c.toComplex();
                // The unit, original unit and force flag are carried over, and only the complex
                // mode changes.
                ret = new CalcComplexEinheit(new Complex(x.getReal(), x.getImag(), cm), c.rechenEinheit(), c.originalEinheit(), c.isEhForce());
            }
        }
        return ret;
    }

    /* ================================================================================================================ */
    /* Vergleich                                                                                                        */
    /* ================================================================================================================ */

    /**
     * Zahlen werden über ihren (komplexen) Wert mit der Toleranz verglichen, gleiche Werte mit
     * verschiedener Einheit ergeben EinheitenErr. Alle anderen Ausdrücke werden über ihre
     * Textdarstellung verglichen.
     */
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // null never equals anything.
        if (s == null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (toleranz == null) toleranz = new CalcToleranz();
        // A named constant passed as the argument is compared by its value within tolerance.
        if (s instanceof SymbolKonstante k) s = k.wert;
        if (isSkalarZahl(this) && isSkalarZahl(s)) {
            try {
                // The value is checked first and the unit second, so the same number with a
                // different unit gives EinheitenErr, not NotEqual.
                if (equals(toComplex(), s.toComplex(), toleranz)) {
                    if (rechenEinheit().equals(s.rechenEinheit())) return CalcBewertung.EQUAL_WITH_EH.Equal;
                    return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
                }
            } catch (Exception ex) {
            }
            // A failed conversion counts as NotEqual.
            return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        }
        // The text comparison is exact: x+y and y+x differ unless they print the same.
        if (toString().equals(s.toString())) return CalcBewertung.EQUAL_WITH_EH.Equal;
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }

    /**
     * Vergleich zweier komplexer Zahlen als Punkte der Ebene: die Toleranz gilt für den Abstand, relativ
     * zum Betrag von c1 bzw. absolut. Ohne Toleranz wird die Standardtoleranz verwendet.
     */
    public static boolean equals(Complex c1, Complex c2, CalcToleranz toleranz) {
        if (toleranz == null) toleranz = new CalcToleranz();
        // The complex numbers are compared as 2D vectors (real, imaginary), so one tolerance
        // covers both parts together.
        return toleranz.equalsVector(new double[]{c1.getReal(), c1.getImag()}, new double[]{c2.getReal(), c2.getImag()});
    }

    /**
     * Vergleich zweier gebrochen rationaler Funktionen Z1/N1 und Z2/N2 über die Koeffizienten von Z1*N2
     * und Z2*N1, damit gleiche Funktionen auch ungekürzt gleich sind.
     */
    public static boolean equals(BruchRat b1, BruchRat b2, CalcToleranz toleranz) {
        if (toleranz == null) toleranz = new CalcToleranz();
        // Cross multiplication avoids cancelling. For example, 1/2 against 2/4 gives 1*4 and 2*2,
        // which are both 4.
        Polynom p = b1.getZ().mul(b2.getN());
        Polynom q = b2.getZ().mul(b1.getN());
        // n covers coefficients 0 to the higher degree, and each coefficient is scaled by getK of
        // its own polynomial.
        int n = Integer.max(p.grad(), q.grad()) + 1;
        double[] a1 = new double[n];
        double[] a2 = new double[n];
        for (int i = 0; i < n; i++) {
            a1[i] = p.calcA(i) * p.getK();
            a2[i] = q.calcA(i) * q.getK();
        }
        return toleranz.equalsVector(a1, a2);
    }

    /* ================================================================================================================ */
    /* Hilfsfunktionen                                                                                                  */
    /* ================================================================================================================ */

    /** true für einzelne Zahlen mit oder ohne Einheit (keine Vektoren, Matrizen, Polynome, Texte oder Wahrheitswerte) */
    static boolean isSkalarZahl(CalcErgebnis e) {
        // CalcPolynom is excluded even where it is a CalcPhysical.
        return e instanceof CalcNumber || (e instanceof CalcPhysical && !(e instanceof CalcPolynom));
    }

}
