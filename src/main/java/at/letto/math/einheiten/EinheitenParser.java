package at.letto.math.einheiten;

import at.letto.math.calculate.ParserCache;
import at.letto.math.einheiten.EinheitenVielfache.BITBYTE;
import at.letto.math.einheiten.EinheitenVielfache.SI;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tabelle aller bekannten Einheiten und physikalischen Dimensionen und Parser für Einheiten-Texte.<br>
 * Gelesen wird die Schreibweise, die Einheit.toString() und EinheitAbgeleitet.toString() erzeugen,
 * sowie übliche Formeln:                                                              <br>
 * km/h, m/s^2, kg*m^2/s^2, km/(h^2), s-1, 'kmh-1', V1A-1, kg m2 s-3, m^(1/2), m1/2, 1/s   <br>
 * Einheitenzeichen ohne Trennzeichen (kgm2s-2) werden in die längsten bekannten Einheiten zerlegt,
 * eine direkt angehängte Zahl ist die Potenz der letzten Einheit. Die Ziffer 1 trennt zwei
 * Einheiten, die sonst als eine Einheit gelesen würden (m1s = m*s, ms = Millisekunde).
 * Ein * oder Leerzeichen zwischen Einheiten ist eine Multiplikation, / dividiert durch den
 * nächsten Faktor, Klammern und einfache Hochkommas gruppieren.
 */
public class EinheitenParser {

    /** alle Einheiten nach ihrem Zeichen ohne Prefix (kg steht unter g) */
    private static final LinkedHashMap<String, GrundEinheit> einheiten = new LinkedHashMap<>();

    /** alle Basiseinheiten nach ihrem Zeichen und ihrer Darstellung mit Prefix (kg unter g und kg) */
    private static final HashMap<String, BasisEinheit> basisEinheiten = new HashMap<>();

    /** alle Dimensionen nach der SI-Darstellung ihrer Grundeinheit, die zuerst eingetragene ist die bevorzugte */
    private static final HashMap<String, Vector<PhysicalDimension>> SIdimensionHash = new HashMap<>();

    /** alle Dimensionen nach ihren Formelzeichen */
    private static final HashMap<String, Vector<PhysicalDimension>> formelzeichen = new HashMap<>();

    /** Vielfache für Pascal (hPa, kPa, MPa, ...) */
    private static final EinheitenVielfache[] PASCAL = {
            SI.y, SI.z, SI.a, SI.f, SI.p, SI.n, SI.u, SI.m,
            SI.EINS, SI.h, SI.k, SI.M, SI.G, SI.T, SI.P, SI.E, SI.Z, SI.Y
    };

    /** Formelzeichen mit Index, z.B. U1 oder R_L */
    private static final Pattern indexPattern = Pattern.compile("^([^_0-9]+)[_0-9].*$");

    /** Kilogramm, SI-Basiseinheit der Masse */
    public static final Einheit kg;

    /** Tonne */
    public static final Einheit t;

    static {
        // dimensionslos und Winkel
        dimension(Einheit.EINS.calcDimension());
        // The maps, PASCAL and indexPattern are declared above, so they are initialised before
        // this block. Base units must be entered before any si(...) call, because si parses
        // through einheiten.
        dimension(Einheit.WINKEL.calcDimension(), "alpha", "beta");

        // SI-Basiseinheiten
        BasisEinheit m   = basis(new BasisEinheit("l", "Länge", "m", "Meter", SI.Meter), "s", "d", "r");
        BasisEinheit kgB = basis(new BasisEinheit("m", "Masse", "g", "Gramm", "g", SI.k, 0.001, SI.Gramm));
        BasisEinheit s   = basis(new BasisEinheit("t", "Zeit", "s", "Sekunde"));
        BasisEinheit A   = basis(new BasisEinheit("I", "Stromstärke", "A", "Ampere"));
        // Temperature registers the symbol T before the time alias T below. getSIDimension("T")
        // without a unit therefore returns temperature.
        BasisEinheit K   = basis(new BasisEinheit("T", "Temperatur", "K", "Kelvin"));
        basis(new BasisEinheit("n", "Stoffmenge", "mol", "Mol"));
        basis(new BasisEinheit("Iv", "Lichtstärke", "cd", "Candela"));
        // Periodendauer und Zeitkonstante sind Zeiten
        alias(s.calcDimension(), "T", "tau");
        // Basisgrößen außerhalb des SI-Systems
        BasisEinheit bit = basis(new BasisEinheit("", "Information", "bit", "Bit", BITBYTE.all));
        basis(new BasisEinheit("", "Geld", "Euro", "Euro", SI.NurEINS));
        // kg is final and must be assigned exactly once in this block.
        kg = kgB;

        // abgeleitete SI-Einheiten
        einheit(new GrundEinheit("f", "Frequenz", "Hz", "Hertz", SI.EINS, 1, si("s-1"), SI.tausender));
        // Hertz is entered first, so Frequenz stays the preferred dimension for s-1 over
        // Kreisfrequenz.
        dimension(new PhysicalDimension("w", "Kreisfrequenz", si("s-1"), "\\omega"), "omega");
        einheit(new GrundEinheit("F", "Kraft", "N", "Newton", SI.EINS, 1, si("kg m s-2"), SI.tausender));
        GrundEinheit Pa = einheit(new GrundEinheit("p", "Druck", "Pa", "Pascal", SI.EINS, 1, si("kg m-1 s-2"), PASCAL));
        GrundEinheit J  = einheit(new GrundEinheit("W", "Energie", "J", "Joule", SI.EINS, 1, si("kg m2 s-2"), SI.tausender), "E");
        GrundEinheit W  = einheit(new GrundEinheit("P", "Leistung", "W", "Watt", SI.EINS, 1, si("kg m2 s-3"), SI.tausender));
        // VA and var reuse Watt's SI units. Because they are entered after W, Leistung stays
        // preferred for kg m2 s-3.
        einheit(new GrundEinheit("S", "Scheinleistung", "VA", "Voltampere", SI.EINS, 1, W.calcSIeinheit(), SI.tausender));
        einheit(new GrundEinheit("Q", "Ladung", "C", "Coulomb", SI.EINS, 1, si("s A"), SI.tausender));
        // Q is also Ladung's symbol. Without a unit, getSIDimension("Q") returns Ladung, the first
        // entry.
        einheit(new GrundEinheit("Q", "Blindleistung", "var", "Var", SI.EINS, 1, W.calcSIeinheit(), SI.tausender));
        einheit(new GrundEinheit("U", "Spannung", "V", "Volt", SI.EINS, 1, si("kg m2 s-3 A-1"), SI.tausender));
        einheit(new GrundEinheit("R", "Widerstand", "Ohm", "Ohm", SI.EINS, 1, si("kg m2 s-3 A-2"), "\\Omega", SI.tausender), "Z", "X");
        einheit(new GrundEinheit("G", "Leitwert", "S", "Siemens", SI.EINS, 1, si("kg-1 m-2 s3 A2"), SI.tausender), "Y");
        einheit(new GrundEinheit("C", "Kapazität", "F", "Farad", SI.EINS, 1, si("kg-1 m-2 s4 A2"), SI.tausender));
        einheit(new GrundEinheit("L", "Induktivität", "H", "Henry", SI.EINS, 1, si("kg m2 s-2 A-2"), SI.tausender));
        einheit(new GrundEinheit("Phi", "Magnetischer Fluss", "Wb", "Weber", SI.EINS, 1, si("kg m2 s-2 A-1"), SI.tausender));
        einheit(new GrundEinheit("B", "Magnetische Flussdichte", "T", "Tesla", SI.EINS, 1, si("kg s-2 A-1"), SI.tausender));

        // Größen ohne eigenen Einheitennamen
        dimension(new PhysicalDimension("A", "Fläche", si("m2")));
        PhysicalDimension volumen = dimension(new PhysicalDimension("V", "Volumen", si("m3")));
        dimension(new PhysicalDimension("v", "Geschwindigkeit", si("m s-1")));
        dimension(new PhysicalDimension("a", "Beschleunigung", si("m s-2")));
        dimension(new PhysicalDimension("rho", "Dichte", si("kg m-3"), "\\rho"));

        // weitere Einheiten in den Dimensionen von oben
        einheit(new GrundEinheit(m.calcDimension(), "ft", "Fuß", SI.EINS, 0.3048, m, "ft", SI.NurEINS));
        einheit(new GrundEinheit(s.calcDimension(), "min", "Minute", SI.EINS, 60, s, "min", SI.NurEINS));
        einheit(new GrundEinheit(s.calcDimension(), "h", "Stunde", SI.EINS, 3600, s, "h", SI.NurEINS));
        einheit(new GrundEinheit(s.calcDimension(), "d", "Tag", SI.EINS, 86400, s, "d", SI.NurEINS));
        t = einheit(new GrundEinheit(kgB.calcDimension(), "t", "Tonne", SI.EINS, 1000, kgB, "t", SI.tausender));
        einheit(new GrundEinheit(volumen, "l", "Liter", SI.EINS, 0.001, volumen.getGrundEinheit(), "l", SI.Liter));
        einheit(new GrundEinheit(Pa.calcDimension(), "bar", "Bar", SI.EINS, 1e5, Pa.calcSIeinheit(), "bar", SI.tausender));
        einheit(new GrundEinheit(J.calcDimension(), "eV", "Elektronenvolt", SI.EINS, 1.602176634e-19, J.calcSIeinheit(), "eV", SI.tausender));
        einheit(new GrundEinheit(bit.calcDimension(), "Byte", "Byte", SI.EINS, 8, bit, "Byte", BITBYTE.all));
        einheit(new GrundEinheitOffset(K.calcDimension(), "°C", "Grad Celsius", SI.EINS, 1, 273.15, K, "^{\\circ}C", SI.NurEINS));

        // Winkel
        einheit(new WinkelEinheit("rad", "Radiant", 1, "rad", SI.tausender));
        // The factor pi/180 is about 0.01745 rad per degree.
        einheit(new WinkelEinheit("°", "Grad", Math.PI / 180, "^{\\circ}", SI.NurEINS));

        // dimensionslose Einheiten
        einheit(new EinheitDimensionslos("%", "Prozent", 0.01, "\\%"));
        // dB ohne Bezug ist ein Verhältnis (SI-Wert = 10^(x/20)), mit Bezug wird der dB-Wert selbst gespeichert
        einheit(new EinheitdB("dB", "Dezibel", 20, "dB"));
        einheit(new EinheitdB("dB10", "Dezibel Leistungsverhältnis", 10, "1", "dB_{10}"));
        einheit(new EinheitdB("dB20", "Dezibel Amplitudenverhältnis", 20, "1", "dB_{20}"));
        einheit(new EinheitdB("dBW", "Dezibel Watt", 10, "W", "dBW"));
        einheit(new EinheitdB("dBm", "Dezibel Milliwatt", 10, "mW", "dBm"));
        einheit(new EinheitdB("dBu", "Dezibel Mikrowatt", 10, "uW", "dB\\mu"));
        einheit(new EinheitdB("dBV", "Dezibel Volt", 20, "V", "dBV"));
        einheit(new EinheitdB("dBmV", "Dezibel Millivolt", 20, "mV", "dBmV"));
        einheit(new EinheitdB("dBuV", "Dezibel Mikrovolt", 20, "uV", "dB\\mu V"));
    }

    /** trägt eine Basiseinheit mit ihrer Dimension ein */
    private static BasisEinheit basis(BasisEinheit e, String... weitereFormelzeichen) {
        // The unit is stored under the bare symbol and under toString(), so both g and kg find the
        // mass base unit.
        basisEinheiten.put(e.getZeichen(), e);
        basisEinheiten.put(e.toString(), e);
        return einheit(e, weitereFormelzeichen);
    }

    /** trägt eine Einheit und ihre Dimension ein */
    private static <T extends GrundEinheit> T einheit(T e, String... weitereFormelzeichen) {
        // A later unit with the same symbol replaces the earlier one. It keeps the earlier place
        // in the iteration order used by einheit(String).
        einheiten.put(e.getZeichen(), e);
        dimension(e.calcDimension(), weitereFormelzeichen);
        return e;
    }

    /** trägt eine Dimension unter ihrer SI-Darstellung und ihren Formelzeichen ein, wenn sie noch nicht eingetragen ist */
    private static PhysicalDimension dimension(PhysicalDimension d, String... weitereFormelzeichen) {
        String si = d.getGrundEinheit().calcSIString();
        Vector<PhysicalDimension> dv = SIdimensionHash.computeIfAbsent(si, k -> new Vector<>());
        // Only the identical object counts as entered. An equal but separate dimension is added
        // again, and its formula symbols are entered twice.
        for (PhysicalDimension x : dv) if (x == d) return d;
        dv.add(d);
        alias(d, d.getFormelZeichen());
        alias(d, weitereFormelzeichen);
        return d;
    }

    /** trägt weitere Formelzeichen einer Dimension ein */
    private static void alias(PhysicalDimension d, String... zeichen) {
        // Null and empty symbols are skipped, e.g. the empty symbol of Information.
        for (String z : zeichen)
            if (z != null && z.length() > 0) formelzeichen.computeIfAbsent(z, k -> new Vector<>()).add(d);
    }

    /** liest eine SI-Einheit für den Aufbau der Tabelle */
    private static Einheit si(String einheit) {
        return parseSIEinheitWithoutCache(einheit);
    }

    /**
     * leeres Einheiten-Array, z.B. für new EinheitAbgeleitet(mult, EH())
     * @return Array ohne Einheiten
     */
    public static Einheit[] EH() {
        return new Einheit[0];
    }

    /**
     * liefert die Basiseinheit zu einem Einheitenzeichen
     * @param einheit Zeichen der Basiseinheit z.B. m, g oder kg
     * @return Basiseinheit oder null wenn sie unbekannt ist
     */
    public static BasisEinheit getBasisEinheit(String einheit) {
        return basisEinheiten.get(einheit);
    }

    /**
     * liefert die physikalische Dimension zu einem Formelzeichen
     * @param formelzeichen Formelzeichen z.B. U, I, U1 oder R_L (ein Index nach _ oder einer Ziffer wird ignoriert)
     * @return erste Dimension mit diesem Formelzeichen oder null
     */
    public static PhysicalDimension getSIDimension(String formelzeichen) {
        return getSIDimension(formelzeichen, null);
    }

    /**
     * liefert die physikalische Dimension zu einem Formelzeichen, die zur Einheit passt
     * @param formelzeichen Formelzeichen z.B. U, I, U1 oder R_L (ein Index nach _ oder einer Ziffer wird ignoriert)
     * @param einheit       Einheit, deren Dimension gesucht wird, bei null die erste Dimension mit diesem Formelzeichen
     * @return Dimension oder null, wenn es keine zum Formelzeichen und zur Einheit passende gibt
     */
    public static PhysicalDimension getSIDimension(String formelzeichen, Einheit einheit) {
        if (formelzeichen == null) return null;
        Vector<PhysicalDimension> dv = EinheitenParser.formelzeichen.get(formelzeichen);
        // An exact entry wins over the index rule. Only otherwise do U1 and R_L fall back to U and
        // R.
        if (dv == null) {
            Matcher m = indexPattern.matcher(formelzeichen);
            if (m.find()) dv = EinheitenParser.formelzeichen.get(m.group(1));
        }
        if (dv == null) return null;
        // A vector is only created together with an add, so get(0) never hits an empty vector.
        if (einheit == null) return dv.get(0);
        for (PhysicalDimension d : dv) if (einheit.equalsDimension(d)) return d;
        return null;
    }

    /**
     * @return alle Dimensionen nach der SI-Darstellung ihrer Grundeinheit, die erste ist die bevorzugte
     */
    public static HashMap<String, Vector<PhysicalDimension>> getSIdimensionHash() {
        return SIdimensionHash;
    }

    /**
     * Liest eine Einheit über den Cache des Parsers
     * @param einheit Einheiten-Text z.B. km/h
     * @return Einheit, bei null oder leerem Text die Einheit EINS
     */
    public static Einheit parseSIEinheit(String einheit) {
        if (einheit == null) return Einheit.EINS;
        return ParserCache.getCache().getEinheit(einheit);
    }

    /**
     * Liest eine Einheit ohne den Cache
     * @param einheit Einheiten-Text z.B. km/h
     * @return Einheit, bei null oder leerem Text die Einheit EINS
     * @throws RuntimeException wenn der Text keine gültige Einheit ist
     */
    public static Einheit parseSIEinheitWithoutCache(String einheit) {
        if (einheit == null) return Einheit.EINS;
        LinkedHashMap<String, SubEinheit> se = new Leser(einheit).lese();
        Vector<SubEinheit> sv = new Vector<>();
        // Exponents that cancel are dropped: m/m gives m^0 and thus EINS.
        for (SubEinheit x : se.values()) if (x.getPotenz().isNotNull()) sv.add(x);
        if (sv.size() == 0) return Einheit.EINS;
        // A single unit with exponent 1, e.g. km, is returned as itself, not wrapped in an
        // EinheitAbgeleitet.
        if (sv.size() == 1 && sv.get(0).getPotenz().isEins()) return sv.get(0).getEinheit();
        return new EinheitAbgeleitet(sv);
    }

    /**
     * Zerlegt eine Folge von Einheitenzeichen in bekannte Einheiten, die längsten zuerst
     * @param s            Zeichenfolge z.B. kgm
     * @param kombinierbar  nur Einheiten, die mit anderen kombinierbar sind
     * @return Einheiten oder null, wenn die Folge nicht zerlegbar ist
     */
    private static Vector<GrundEinheit> zerlege(String s, boolean kombinierbar) {
        // This tries the longest prefix first and backtracks: for kgm it tries kgm, then kg with
        // rest m. An empty rest ends the recursion with an empty vector, while null means no split
        // exists.
        if (s.length() == 0) return new Vector<>();
        for (int l = s.length(); l > 0; l--) {
            GrundEinheit e = einheit(s.substring(0, l));
            if (e != null && (!kombinierbar || e.kombinierbar())) {
                Vector<GrundEinheit> rest = zerlege(s.substring(l), kombinierbar);
                if (rest != null) {
                    rest.add(0, e);
                    return rest;
                }
            }
        }
        return null;
    }

    /**
     * Einheit zu einem Zeichen mit oder ohne Prefix, das Zeichen ohne Prefix hat Vorrang
     * @param z Zeichen z.B. m, km, g, mA
     * @return Einheit oder null
     */
    private static GrundEinheit einheit(String z) {
        GrundEinheit e = einheiten.get(z);
        // The exact symbol is tried before any prefix reading, so a symbol that also looks like
        // prefix plus unit keeps its own meaning.
        if (e != null) return (GrundEinheit) e.getEinheitMitPrefix(SI.EINS);
        for (GrundEinheit g : einheiten.values()) {
            // The prefix must be non-empty. Units are tried in insertion order, and the first
            // whose symbol ends z with one of its listed prefixes wins; e.g. mA is A with prefix
            // m.
            if (z.length() > g.getZeichen().length() && z.endsWith(g.getZeichen())) {
                String p = z.substring(0, z.length() - g.getZeichen().length());
                for (EinheitenVielfache v : g.getVielfache())
                    if (p.equals(v.getBezeichner())) return (GrundEinheit) g.getEinheitMitPrefix(v);
            }
        }
        return null;
    }

    /** Zeichen, die in einem Einheitenzeichen vorkommen */
    private static boolean isEinheitZeichen(char c) {
        // Digits are not symbol characters, so a digit after letters is read as an exponent.
        return Character.isLetter(c) || c == '°' || c == '%' || c == '$' || c == '€';
    }

    /**
     * Rekursiver Leser für einen Einheiten-Text. Ergebnis ist eine Liste von SubEinheiten nach der
     * Einheitendarstellung, gleiche Einheiten sind zusammengefasst.
     */
    private static class Leser {
        private final String s;
        /**
         * pos is the cursor into s. Every read method leaves it just behind what it consumed.
         */
        private int pos = 0;

        Leser(String s) {
            this.s = s;
        }

        private RuntimeException fehler(String info) {
            return new RuntimeException("Die Einheit " + s + " kann nicht gelesen werden: " + info);
        }

        LinkedHashMap<String, SubEinheit> lese() {
            // The top level ends only at the end of the text, so a stray ) there fails as an
            // unexpected character.
            return ausdruck((char) 0);
        }

        private void leer() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        /** Produkt und Quotient von Faktoren bis zum Zeichen ende (0 = Textende) */
        private LinkedHashMap<String, SubEinheit> ausdruck(char ende) {
            LinkedHashMap<String, SubEinheit> ret = new LinkedHashMap<>();
            boolean erster = true;
            while (true) {
                leer();
                if (pos >= s.length()) {
                    if (ende != 0) throw fehler("'" + ende + "' fehlt");
                    return ret;
                }
                char c = s.charAt(pos);
                if (c == ende) {
                    pos++;
                    return ret;
                }
                Rational vz = new Rational(1);
                // / negates only the next factor: m/s*kg is m·kg·s^-1. Factors with no operator
                // between them are multiplied.
                if (c == '*' || c == '/') {
                    // A leading * or / in a group is an error, so a reciprocal needs the leading 1
                    // as in 1/s.
                    if (erster) throw fehler(c + " am Anfang");
                    if (c == '/') vz = new Rational(-1);
                    pos++;
                    leer();
                }
                mul(ret, faktor(), vz);
                erster = false;
            }
        }

        /** Klammer, Einheitenfolge oder 1 mit optionaler Potenz */
        private LinkedHashMap<String, SubEinheit> faktor() {
            if (pos >= s.length()) throw fehler("Einheit fehlt am Ende");
            char c = s.charAt(pos);
            LinkedHashMap<String, SubEinheit> ret;
            if (c == '(') {
                pos++;
                ret = ausdruck(')');
            } else if (c == '\'') {
                pos++;
                // A quote closes at the next quote, so quoted groups cannot nest.
                ret = ausdruck('\'');
            } else if (Character.isDigit(c)) {
                int start = pos;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
                // Only the number 1 is allowed as a factor, and it adds no unit. 2/s throws.
                if (!s.substring(start, pos).equals("1")) throw fehler("Zahl " + s.substring(start, pos));
                ret = new LinkedHashMap<>();
            } else if (isEinheitZeichen(c)) {
                return einheitenfolge();
            } else throw fehler("unerwartetes Zeichen " + c);
            // Only ^ raises a group to a power: (m/s)^2 gives m2 s-2. In (m s)2 the 2 is read as a
            // factor and fails.
            Rational p = hochPotenz();
            if (p == null) return ret;
            LinkedHashMap<String, SubEinheit> r = new LinkedHashMap<>();
            mul(r, ret, p);
            return r;
        }

        /** Folge von Einheitenzeichen, eine Potenz gilt für die letzte Einheit */
        private LinkedHashMap<String, SubEinheit> einheitenfolge() {
            int start = pos;
            while (pos < s.length() && isEinheitZeichen(s.charAt(pos))) pos++;
            // Einheiten, deren Zeichen mit Ziffern endet (dB10, dB20)
            int ende = pos;
            while (ende < s.length() && Character.isDigit(s.charAt(ende))) ende++;
            // dB10 keeps its digits because dB10 is a registered key. dB2 is not a key, so it
            // reads as dB squared.
            if (ende > pos && einheiten.containsKey(s.substring(start, ende))) pos = ende;
            String name = s.substring(start, pos);
            Vector<GrundEinheit> folge = zerlege(name, false);
            if (folge == null) throw fehler(name + " ist unbekannt");
            Rational p = hochPotenz();
            Rational d = p == null ? direktePotenz() : null;
            if (d != null) p = d;
            if (p == null) p = new Rational(1);
            // nicht kombinierbare Einheiten stehen nur alleine ohne angehängte Potenz (°C-1 ist ° mal C-1)
            if (folge.size() > 1 || (d != null && !d.isEins())) {
                for (GrundEinheit e : folge)
                    if (!e.kombinierbar()) {
                        Vector<GrundEinheit> k = zerlege(name, true);
                        // If no split into combinable units exists, the first split is kept.
                        if (k != null) folge = k;
                        break;
                    }
            }
            LinkedHashMap<String, SubEinheit> ret = new LinkedHashMap<>();
            for (int i = 0; i < folge.size(); i++)
                mul(ret, folge.get(i), i == folge.size() - 1 ? p : new Rational(1));
            return ret;
        }

        /** Potenz nach ^, z.B. ^2, ^-1, ^(1/2), sonst null */
        private Rational hochPotenz() {
            int merke = pos;
            leer();
            if (pos < s.length() && s.charAt(pos) == '^') {
                pos++;
                leer();
                Rational p;
                if (pos < s.length() && s.charAt(pos) == '(') {
                    pos++;
                    leer();
                    p = direktePotenz();
                    leer();
                    // Inside the brackets only one signed number or fraction fits, with no space
                    // before the /. So ^(1/2) and ^(-1) work, but ^(1 / 2) fails.
                    if (p == null || pos >= s.length() || s.charAt(pos) != ')') throw fehler("Potenz in Klammer");
                    pos++;
                } else p = direktePotenz();
                if (p == null) throw fehler("Potenz nach ^ fehlt");
                return p;
            }
            // pos is restored when no ^ follows, so skipped spaces are given back. A space
            // therefore stops a direct exponent, and in m 2 the 2 fails as a factor.
            pos = merke;
            return null;
        }

        /** direkt folgende ganze oder rationale Zahl mit Vorzeichen, z.B. 2, -1, 1/2, sonst null */
        private Rational direktePotenz() {
            int start = pos;
            int i = pos;
            // A sign counts only directly before digits. A lone sign returns null without moving
            // pos.
            if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) i++;
            int ziffern = i;
            while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
            if (i == ziffern) return null;
            // A digit run outside the long range throws NumberFormatException instead of the
            // fehler message.
            long z = Long.parseLong(s.substring(start, i).replace("+", ""));
            long n = 1;
            // / belongs to the exponent only when a digit follows at once. So m1/2 is m^(1/2),
            // while kg1/s leaves / for the division.
            if (i + 1 < s.length() && s.charAt(i) == '/' && Character.isDigit(s.charAt(i + 1))) {
                int j = i + 1;
                while (j < s.length() && Character.isDigit(s.charAt(j))) j++;
                n = Long.parseLong(s.substring(i + 1, j));
                i = j;
            }
            pos = i;
            if (n == 0) throw fehler("Potenz mit Nenner 0");
            return new Rational(z, n);
        }

        /** multipliziert eine Einheit mit Potenz p in das Ergebnis */
        private static void mul(LinkedHashMap<String, SubEinheit> ret, GrundEinheit e, Rational p) {
            // Units are merged by calcEinheitString: m m gives m^2. The merged entry keeps the
            // first Einheit object and its place.
            String key = e.calcEinheitString();
            SubEinheit alt = ret.get(key);
            ret.put(key, new SubEinheit(alt == null ? e : alt.getEinheit(), alt == null ? p : alt.getPotenz().add(p)));
        }

        /** multipliziert alle Einheiten von x mit Potenz p in das Ergebnis */
        private static void mul(LinkedHashMap<String, SubEinheit> ret, LinkedHashMap<String, SubEinheit> x, Rational p) {
            // Each exponent is multiplied by p: (m s-1)^2 gives m2 s-2, and /(m s) with p = -1
            // gives m-1 s-1.
            for (SubEinheit se : x.values()) mul(ret, se.getEinheit(), se.getPotenz().mul(p));
        }
    }
}
