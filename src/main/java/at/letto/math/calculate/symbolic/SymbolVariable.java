/*
 * Models a named variable as a leaf of a symbolic expression tree. Most operations resolve the
 * variable by looking its name up in a caller-supplied map (VarHash, unit map or UnitHash);
 * unbound names mostly stay symbolic and are returned unchanged. The exceptions are the names
 * "true" and "false", which become booleans, and the unit and polynomial conversions, which throw
 * when the name is unknown or does not match. TeX output turns trailing digits and
 * underscore-separated parts into nested subscripts and replaces Greek letter names through a
 * static lookup table. That table is built lazily on first use.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** eine Variable                                                                                                        */
@Getter @Setter @NoArgsConstructor
public class SymbolVariable extends CalcSymbol {
    /**
     * Pairs of plain name and TeX command. Entries are matched only as whole names or as the part
     * before a numeric suffix, never as substrings.
     */
    private static final String[][] GS = new String[][] {{"alpha","\\alpha "},{"beta","\\beta "},{"gamma","\\gamma "},{"delta","\\delta "},{"epsilon","\\epsilon "},
                                                {"phi","\\varphi "},{"pi","\\pi "},{"omega","\\omega "},{"zeta","\\zeta "},{"eta","\\eta "},{"theta","\\vartheta "},
                                                {"iota","\\iota "},{"kappa","\\kappa "},{"lamda","\\lambda "},{"mu","\\mu "},{"nu","\\nu "},{"xi","\\xi "},{"rho","\\varrho "},
                                                {"sigma","\\sigma "},{"tau","\\tau "},{"chi","\\chi "},{"psi","\\psi "},{"Gamma","\\Gamma "},{"Delta","\\Delta "},
                                                {"Theta","\\Theta "},{"Lamda","\\Lambda "},{"Xi","\\Xi "},{"Pi","\\Pi "},{"Phi","\\Phi "},{"Psi","\\Psi "},{"Omega","\\Omega "},
                                                {"inf", "\\infty"},{"Infinity", "\\infty"},{"NegativeInfinity", "-\\infty"},{"NegInfinity", "-\\infty"},{"ninf", "-\\infty"}
                                               };
    /**
     * Lookup map built from GS on first use. Each reader calls setGSH before reading it.
     */
    private static HashMap<String,String> GSH=null;
    protected String name;

    public SymbolVariable(String name) {
        this.name = name;
    }

    /** ob die Variable in der Funktion enthalten ist */
    @Override
    public boolean containsVar(String name) {
        if (this.name.equals(name) ) return true;
        else return false;
    }

    /** Variable ausgeben */
    @Override
    public String toString(PrintPrecision printPrec) {
        return name;
    }
    /** Variable ausgeben */
    @Override
    public String toString(ZielEinheit ze)  {
        // Side effect on the caller's object: clears its onlyNumber flag, because the output is a
        // symbol rather than a number.
        ze.onlyNumber=false;
        return name;
    }
    @Override
    public boolean hasEinheit() { return false; }

    /**
     * Fills GSH only once. Later calls see a non-null map and return immediately.
     */
    private static void setGSH() {
        if (GSH==null) {
            GSH = new HashMap<>();
            for (String[] s : GS)
                GSH.put(s[0], s[1]);
        }
    }

    /**
     * Names without a table entry are returned unchanged, so "x" stays "x" while "alpha" becomes
     * "\alpha ".
     */
    protected static String getGreekSymbolTex( String s) {
        setGSH();
        if (GSH.containsKey(s)) return GSH.get(s);
        return s;
    }

    /**
     * Splits a trailing digit run off as a subscript, e.g. "beta12" gives "\beta _{12}". A name
     * made only of digits does not match, because the regex needs a non-digit before the digits.
     */
    private static String toTexIndGreek( String s) {
        Matcher m;
        if ((m = Pattern.compile("^(.*[^\\d])(\\d+)$").matcher(s)).find()) {
            String bez = m.group(1);
            String ind = (bez.endsWith("_") ? "" : "_") + "{" + m.group(2) + "}";
            return getGreekSymbolTex(bez)+ind;
        }
        return getGreekSymbolTex(s);
    }

    /** Variable wird auf Tex-String abgebildet */
    @Override
    public String toTex(PrintPrecision printPrec) {
        setGSH();
        Matcher m;
        // Handles a name, a number, an underscore, then a number or "abs"/"arg" as a double
        // subscript. For example, "x1_2" gives bez "x" and returns "x_{1_{2}}", and "U1_abs"
        // returns "U_{1_{abs}}".
        if ((m = Pattern.compile("^([^_]*[^_\\d])(\\d+)_(\\d+|abs|arg)$").matcher(name)).find()) {
            String bez = m.group(1);
            String ind = (bez.endsWith("_") ? "" : "_") + "{" + m.group(2)+"_{"+m.group(3)+"}}";
            return getGreekSymbolTex(bez)+ind;
        }
        // Each further underscore part opens another subscript level, and the closing braces are
        // collected in fin. For example, "alpha_max" gives "\alpha _{max}", and "U_a1" gives
        // "U_{a_{1}}" because the digits of a part open one extra level.
        if (name.contains("_")) {
            String n[] = name.split("_");
            String result="";
            String fin = "";
            for (int i=0; i<n.length; i++) {
                if (i>0) {
                    result +=  "_{";
                    fin += "}";
                }
                String s = n[i];
                if ((m = Pattern.compile("^(.*[^\\d])(\\d+)$").matcher(s)).find()) {
                    String bez = getGreekSymbolTex(m.group(1));
                    String ind = m.group(2);
                    result += bez + "_{" + ind;
                    fin += "}";
                } else {
                    result += getGreekSymbolTex(n[i]);
                }
            }
            result = result+fin;
            return result;
        }
        // Reached only for names without an underscore, so a trailing digit run becomes a single
        // subscript, e.g. "phi0" gives "\varphi _{0}".
        if ((m = Pattern.compile("^(.*[^\\d])(\\d+)$").matcher(name)).find()) {
            String bez = m.group(1);
            String ind = (bez.endsWith("_") ? "" : "_") + "{" + m.group(2) + "}";
            return getGreekSymbolTex(bez)+ind;
        }
        return getGreekSymbolTex(name);
    }
    /** Variable wird auf Tex-String abgebildet */
    @Override
    public String toTex(ZielEinheit ze) {
        ze.onlyNumber=false;
        return toTex(ze.getPrintPrec());
    }

    /** finden welche Variablen in der Berechnung benötigt werden*/
    @Override
    public void usedVars(HashSet<String> vars) {
        vars.add(name); // Variable wird hinzugefügt
    }

    /** Optimierung */
    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        // The literal names "true" and "false" become boolean constants; every other name stays
        // symbolic.
        if (name.equals("true")) return new CalcBoolean(true);
        if (name.equals("false")) return new CalcBoolean(false);
        return this;
    }

    /** Variable austauschen */
    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        // A binding in vars takes precedence over the true/false literals. The bound result is
        // returned as given by getErgebnis.
        if (vars.containsKey(name)) {
            CalcErgebnis ret = vars.getErgebnis(name);
            return ret;
        }
        if (name.equals("true")) return new CalcBoolean(true);
        if (name.equals("false")) return new CalcBoolean(false);
        return this;
    }

    /** gibt an ob die Formel eine Zahl ist */
    @Override
    public boolean isFloatingPoint(VarHash vars) {
        if (vars.containsKey(name)) {
            // A variable bound to a "solvevalue" function counts as a number even though the bound
            // value is symbolic. Any other binding decides by itself, and an unbound variable is
            // never a number.
            if (vars.getErgebnis(name) instanceof SymbolFunction && ((SymbolFunction)vars.getErgebnis(name)).getName().equals("solvevalue")) return true;
            return vars.getErgebnis(name).isFloatingPoint(vars);
        }
        return false;
    }

    /** erzeugt aus der Formel ein Einheiten-Objekt*/
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException  {
        RechenEinheit e = vars.get(name);
        // There is no fallback unit: a name missing from the map always ends the unit calculation
        // with an exception.
        if (e==null) throw new RuntimeException("Variable "+name+" ist nicht als Parameter definiert und deshalb kann keine Einheit berechnet werden!");
        return e;
    }

    /** erzeugt aus dem Term einen Term ohne Einheit */
    @Override
    public CalcErgebnis entferneEinheit(CalcParams cp) {  return this; }
    /** erzeugt aus dem Term einen Term ohne Einheit */
    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {  return this; }

    /** prüft, ob die Termerzeugung gleich ist */
    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (!(s instanceof SymbolVariable))  return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        SymbolVariable x = (SymbolVariable)s;
        // Only the names are compared. The tolerance is not used, so two variables are either
        // fully equal or not equal.
        if (!this.name.equals(x.name))  return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        return CalcBewertung.EQUAL_WITH_EH.Equal;
    }

    @Override
    public boolean isBruchRat() { return true; }
    @Override
    public BruchRat toBruchrat(String var) throws FormelParserException {
        // Works only for the requested variable itself, as a fraction of two polynomials in it.
        // Any other name throws a RuntimeException rather than the declared FormelParserException.
        if (name.equals(var)) return new BruchRat(new Polynom(var,1.0,1), new Polynom(var,1.0));
        else throw new RuntimeException("SymbolPotenz: Polynom kann nicht erstellt werden, da der Variablenname falsch ist!");
    }

    @Override
    public int priority() {
        return 10000;
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return this;
    }

    @Override
    public Boolean isGerade() {
        return null;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // The variable becomes the degree-1 polynomial in varName, and varEinheit is passed as
        // both units of the result. A different name throws.
        if (name.equals(varName)) {
            BruchRat br = new BruchRat(new Polynom(varName,1.0,1));
            return new CalcPolynom(br, varEinheit, varEinheit);
        }
        else throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        return null;
    }

    @Override
    public SymbolVariable removeVarnameUnderscore() {
        // Returns a new instance, so the receiver keeps its name. For example, "a_1" becomes "a1".
        SymbolVariable sv = new SymbolVariable(name.replaceAll("_",""));
        return sv;
    }

    @Override
    public boolean hasAlgebra() { return false; }

    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        // Trims the name before any lookup, so " U" and "U" share one entry in units.vars.
        String n = this.name.trim();
        if (units.vars.containsKey(n)) {
            RechenEinheit re = units.vars.get(n);
            // A null target accepts whatever unit is already stored, including null.
            if (targetUnit == null) return re;
            // A name stored with a null unit takes the target unit from the first non-null
            // request. After that, only an equal target is accepted and any other target throws.
            if (re==null) {
                units.vars.put(n, targetUnit);
                return targetUnit;
            }
            if (targetUnit.equals(re)) return re;
            throw new RuntimeException("Einheitenfehler bei approximateUnits!");
        }
        // An empty name is never stored; the target unit is simply passed through.
        if (n.length()==0) return targetUnit;
        units.vars.put(n, targetUnit);
        return targetUnit;
    }
}
