/*
 * Renders an embedded formula node. In modes other than GUI, XML and TEXT it evaluates the formula
 * against the question's variables and formats the result for the requested output mode.
 * Evaluation normalizes the text, splits off an optional target-unit part after ';' or ',', then
 * picks a path by prefix: ':' computes without optimization and with variables that match physical
 * constants removed, 'opt:' optimizes fully, and any other formula is optimized symbolically
 * unless the Maxima code marks that variable noopt. If evaluation throws, or in GUI, XML and TEXT
 * modes, the formula is shown as {=formula}.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.ParserCache;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.html.HTMLMODE;
import at.letto.tools.html.HTMLtool;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

@Getter
public class HTMLcalculate extends HTMLnode {
    /**
     * Source text of the formula; it passes through HTMLtool.XMLToString before evaluation.
     */
    private String formel;
    public HTMLcalculate(HTMLparent parent,String formel) {
        super(parent);
        this.formel=formel;
    }

    @Override
    protected HTMLcalculate clone(HTMLparent parent) {
        HTMLcalculate ret = new HTMLcalculate(parent,formel);
        return ret;
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash vars, boolean newline) {
        String ret = "";
        CalcErgebnis wert = null;
        ZielEinheit ze = new ZielEinheit();
        boolean isCalculatedOK = false;
        // In these modes nothing is computed, and the switch below prints the formula unevaluated.
        if (modus==HTMLMODE.GUI || modus==HTMLMODE.XML || modus==HTMLMODE.TEXT) { // Nicht rechnen nur ausgeben!
        } else {
            // This local shadows the field, so the normalized text is seen only inside this block;
            // the {=...} fallbacks in the switch print the field's original text.
            String formel = HTMLtool.XMLToString(this.formel);
            // Replaces the euro sign with the word Euro and the superscript digits ² and ³ with
            // the exponent syntax ^2 and ^3.
            formel = formel.replaceAll("€","Euro").replaceAll("²","^2").replaceAll("³","^3");

            // Einheiten-Spezifikation abtrennen
            try {
                Matcher m;
                // The expression runs up to the first ';' and the rest is the unit spec, e.g.
                // "a*b;mm" gives expression "a*b" and unit "mm". The ',' split is tried only when
                // there is no ';'.
                if ((m=Pattern.compile("^(?<ausdruck>[^;]+);(?<einheit>.*)$", Pattern.MULTILINE | Pattern.DOTALL).matcher(formel)).find()) {
                    ze = new ZielEinheit(m.group("einheit"));
                    formel = m.group("ausdruck");
                } else if ((m=Pattern.compile("^(?<ausdruck>[^\\,]+)\\,(?<einheit>.*)$", Pattern.MULTILINE | Pattern.DOTALL).matcher(formel)).find()) {
                    ze = new ZielEinheit(m.group("einheit"));
                    formel = m.group("ausdruck");
                }
            } catch (Exception ignored) {}

            try {
                if (formel.startsWith(":")) {
                    CalcParams cp=new CalcParams(ZielEinheit.OPTMODE.NONE, CALCMODE.VIEW,q);
                    ////////////////////////////////////////////////////
                    // Variablen, die gleich den physikalischen Konstanten
                    // sind, nicht übernehmen
                    VarHash dsN = new VarHash();
                    // A variable whose string form equals the physical constant of the same name
                    // is left out of dsN, so the calculation does not see it as a variable. A
                    // lookup that throws skips only that variable.
                    VarHash Cv = Calculate.getConstants(Calculate.CONST.PHYSIC);
                    for (String v : vars.keySet()) {
                        try {
                            if (Cv.containsKey(v)) {
                                if (Cv.getString(v).equals(vars.getString(v))) continue;
                            }
                            dsN.put(v,vars.getErgebnis(v));
                        } catch (Exception ignored) {}
                    }
                    // substring(1) drops the ':' prefix.
                    CalcErgebnis wert1 = ParserCache.getCache().calculate(formel.substring(1), dsN, cp);
                    wert=wert1.optimize(dsN,cp.setCalcMode(CALCMODE.VIEW));
                } else if (formel.startsWith("opt:")) {
                    CalcParams cp=new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.VIEW,q);
                    // substring(4) drops "opt:"; unlike the ':' path, all variables are passed.
                    CalcErgebnis wert1 = ParserCache.getCache().calculate(formel.substring(4), vars, cp);
                    wert=wert1.optimize(vars,cp.setCalcMode(CALCMODE.VIEW));
                } else {
                    ////////////////////////////////////////////
                    // ist die Formel eine Variable, die im Maxima-Code
                    // mit noopt definiert wird, so wird nicht optimiert
                    boolean noopt = false;
                    // The noopt search runs only when the whole formula is exactly a variable
                    // name.
                    if (vars.containsKey(formel)) {
                        // Only if vars contains formel => compare with >> formel : noopt( expression );
                        String maxima = q.getMaxima();
                        // A question without Maxima code is treated as having an empty script.
                        if (maxima == null) maxima = "";
                        String[] ms = maxima.replaceAll("\\r","").split("\\n");
                        // Quoting makes regex metacharacters in the variable name match literally.
                        String quoted = Pattern.quote(formel);
                        // Scans from the last line upward. Setting i=0 on a match ends the loop
                        // after this pass. A line such as "x : noopt(a+b)" or "noopt(x : ...)"
                        // marks x.
                        for (int i = ms.length - 1; i >= 0; i--) {
                            String ml = ms[i];
                            Pattern p = Pattern.compile("^((\\s*noopt\\s*\\(\\s*"+quoted+"\\s*:.*)|(\\s*"+quoted+"\\s*:\\s*noopt\\s*\\(.*))$");
                            if (p.matcher(ml).find()) {
                                i=0;
                                noopt=true;
                            }
                        }
                    }
                    // Symbolic optimization is the default, and a noopt variable is shown without
                    // optimization.
                    CalcParams cp=new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC, CALCMODE.VIEW,q);
                    if (noopt) {
                        cp=new CalcParams(ZielEinheit.OPTMODE.NONE, CALCMODE.VIEW,q);
                    }
                    cp=cp.setSymbolicMode(q.isUseSymbolicMode());
                    cp=cp.setVars(vars);
                    CalcErgebnis wert1 = Calculate.calculate(formel, vars, cp);
                    // Math constants are substituted unless the complex mode is maxima or
                    // standard.
                    if (ze.getComplexMode()!= ZielEinheit.COMPLEXMODE.maxima && ze.getComplexMode()!= ZielEinheit.COMPLEXMODE.standard) {
                        // mathematische Konstanten einsetzen
                        wert = wert1.insertVars(Calculate.getConstants(Calculate.CONST.MATH), cp).optimize(vars,cp.setCalcMode(CALCMODE.VIEW));
                    } else {
                        wert = wert1.optimize(vars,cp.setCalcMode(CALCMODE.VIEW));
                    }
                    try {
                        // Any polynomial mode other than pnNORMAL turns the result into a
                        // polynomial; if that fails, the optimized value is kept.
                        if (ze.getPolynommode() != ZielEinheit.POLYNOMMODE.pnNORMAL) {
                            wert = CalcPolynom.newCalcPolynom(wert);
                        }
                    } catch (Exception ignored){}
                }
                // Reached only if no step above threw.
                isCalculatedOK = true;
            } catch (Exception ex) {
                isCalculatedOK = false;
            }
        }
        switch (modus) {
            case GUI:
            case XML:
            case TEXT:
                ret = "{=" + formel + "}";
                break;


            case XHTMLLIST:
            case XMLLIST:
            case TEXLIST:
                if (isCalculatedOK) {
                    // List modes output the value unquoted and without XML escaping.
                    ret = wert.toStringUnquoted(ze);
                } else {
                    ret = "{=" + formel + "}";
                }
                break;

            case XHTML:
            case HTML:
                if (isCalculatedOK) {
                    // Strings are output as escaped text, and other values as escaped TeX between
                    // dollar signs. If toTex fails, toString is tried, and if that also fails a
                    // fixed error text is used.
                    if (wert instanceof CalcString) {
                        ret = HTMLtool.StringToXML(((CalcString) wert).toStringUnquoted(ze));
                    } else {
                        try {
                            ret = "$" + HTMLtool.StringToXML(wert.toTex(ze)) + "$";
                        } catch (Exception ex) {
                            try {
                                ret = "[toTex Error in:"+HTMLtool.StringToXML(wert.toString(ze))+"]";
                            } catch (Exception ex1) {
                                ret = "[Error in toTex from {=+"+HTMLtool.StringToXML(formel)+"}";
                            }
                        }
                    }
                } else {
                    ret = "{=" + HTMLtool.StringToXML(formel) + "}";
                }
                break;
            // Plain text uses toString with the target unit, escaped for XML.
            case PLAINTEXT:
                if (isCalculatedOK) {
                    if (wert instanceof CalcString) {
                        ret = HTMLtool.StringToXML(((CalcString) wert).toStringUnquoted(ze));
                    } else {
                        try {
                            ret = HTMLtool.StringToXML(wert.toString(ze));
                        } catch (Exception ex) {
                            ret = "[Error in toString from {=+"+HTMLtool.StringToXML(formel)+"}";
                        }
                    }
                } else {
                    ret = "{=" + HTMLtool.StringToXML(formel) + "}";
                }
                break;

            // TeX modes put TeX between dollar signs without XML escaping.
            case TEXN:
            case TEXA:
            case TEXF:
            case TEXD:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXI:
                if (isCalculatedOK) {
                    if (wert instanceof CalcString) {
                        ret = ((CalcString) wert).toStringUnquoted(ze);
                    } else {
                        try {
                            ret = "$" + wert.toTex(ze) + "$";
                        } catch (Exception ex) {
                            ret = "-Error in toTex from {=" + formel + "}-";
                        }
                    }
                } else {
                    ret = "{=" + formel + "}";
                }
                break;

            case CALC:
                if (isCalculatedOK) {
                    ret = wert.toString(ze);
                } else {
                    ret = "{=" + formel + "}";
                }
                break;
            // FORMEL outputs bare TeX without dollar signs or escaping; FORMELXML below is the
            // same TeX, escaped.
            case FORMEL:
                if (isCalculatedOK) {
                    try {
                        ret = wert.toTex(ze);
                    } catch (Exception ex) {
                        ret = "-Error in toTex from {=" + formel + "}-";
                    }
                } else {
                    ret = "{=" + formel + "}";
                }
                break;
            case FORMELXML:    // zur anzeige im GUI zur kontrolle!!!!
                if (isCalculatedOK) {
                    try {
                        ret = HTMLtool.StringToXML(wert.toTex(ze));
                    } catch (Exception ex) {
                        ret = "-Error in toTex from {=" + formel + "}-";
                    }
                } else {
                    ret = "{=" + formel + "}";
                }
                break;
        }
        // A mode that no case lists returns the empty string.
        return ret;
    }


}
