/*
 * Resolves a variable reference, a name optionally followed by ',' or ';' and a target unit, and
 * renders its value for the requested HTMLMODE. GUI, XML and TEXT skip resolution and echo the
 * reference in braces. Other modes unescape and split the reference, then look the name up first
 * in the question's variables and then in the passed VarHash. They then derive the target unit and
 * print precision and optimize matrices and complex values. A final switch formats the result, and
 * unresolved names fall back to the name, mostly in braces.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoDatasetDefinition;
import at.letto.globalinterfaces.LettoFile;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.html.HTMLMODE;
import at.letto.tools.html.HTMLtool;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

@Getter
// Variablen im FOrmat <var>Variablenname</var> oder <var>Variablenname;Einheit</var>
public class HTMLvariable extends HTMLnode {

    /**
     * The reference as stored, possibly XML-escaped, for example "U;kV".
     */
    protected String          var;
    
    /** Pattern zum Suchen von Variablenname und Einheit: Variablenname;Einheit */
    static public Pattern P_VAREINHEIT = Pattern.compile("^(?<var>[^\\,;]+)[\\,;](?<einheit>.*)$");

    public HTMLvariable(HTMLparent p, String n) {
        super(p);
        var = n;
    }

    protected HTMLvariable clone(HTMLparent p) {
        return new HTMLvariable(p, var);
    }

    @Override
    public String toString(HTMLMODE modus, List<LettoFile> files, LettoQuestion q, VarHash h, boolean finf) {
        String ret="";
        CalcErgebnis v=null;
        ZielEinheit ze=null;
        // These modes output the stored reference unresolved, for example "{U;kV}".
        if (modus==HTMLMODE.GUI || modus==HTMLMODE.XML || modus==HTMLMODE.TEXT || modus==HTMLMODE.XML) {
            ret="{"+var+"}";
            return ret;
        }
        // This local shadows the field. Later fallbacks pick either the unescaped local or the raw
        // this.var.
        String var = HTMLtool.XMLToString(this.var);
        Matcher m;
        String varname;
        String einheit;
        if ((m=P_VAREINHEIT.matcher(var)).find()) {
            varname=m.group("var");
            einheit=m.group("einheit");
        } else {
            varname=var;
            einheit="";
        }
        // A unit that fails to parse leaves ze null, so the unit is taken from the VarHash below.
        try { if (einheit != null && einheit.trim().length() > 0) ze = new ZielEinheit(einheit); } catch (Exception e) {}
        // Zuerst in den Variablen der Frage suchen, danach in den übergebenen Variablen
        if (q!=null && q.getVars()!=null && q.getVars().containsKey(varname)) v=q.getVars().getErgebnis(varname);
        else if (h.containsKey(varname)) v=h.getErgebnis(varname);
        // v stays null when neither the question nor h knows the name, and the mode switch then
        // prints a fallback.
        if (v!=null) {
            // With no unit in the reference, the variable's own target unit from h is used, and
            // force mode DIMENSION is turned into EINHEIT.
            if (ze==null) {
                ze=h.getZielEinheit(varname);
                if (ze!=null && ze.getForce()==ZielEinheit.FORCEMODE.DIMENSION) ze.setForce(ZielEinheit.FORCEMODE.EINHEIT);
            } else {
                // With a unit given, a symbolic value that has no target unit of its own but has
                // both name_abs and name_arg entries borrows the unit of name_abs.
                ZielEinheit zeV=h.getZielEinheit(varname);
                CalcErgebnis cv = h.getErgebnis(varname);
                if (zeV==null && cv!=null && cv instanceof CalcSymbol) {
                    if (h.containsKey(varname+"_abs") && h.containsKey(varname+"_arg"))
                        zeV=h.getZielEinheit(varname+"_abs");
                }
                // When the given target unit has no unit of its own, the variable's unit and force
                // mode are copied into it.
                if (ze!=null && ze.getEinheit()==null || ze.getEinheitString().length()==0) {
                    if (zeV!=null && zeV.getEinheit()!=null) {
                        ze.setEinheit(zeV.getEinheit());
                        ze.setForce(zeV.getForce());
                    }
                    if (ze.getForce()==ZielEinheit.FORCEMODE.DIMENSION) ze.setForce(ZielEinheit.FORCEMODE.EINHEIT);
                }
            }
            // Any exception during optimization leaves v as it was before the failing call.
            try {
                // Matrices and vectors are optimized with OPTMODE.NONE so that no unit conversion
                // is applied.
                if (v instanceof SymbolFunction && ((SymbolFunction)v).getName().equals("matrix") || v instanceof CalcVector || v instanceof CalcMatrix ) {
                    // Matrizen dürfen nicht in EInheiten verwandelt werden!
                    v= v.optimize(h,new CalcParams(ZielEinheit.OPTMODE.NONE,CALCMODE.VIEW));
                } else {
                    // The value counts as complex only if it has at least one free variable and
                    // each one is i, j, name_abs or name_arg. For name "Z", {Z_abs, j} counts as
                    // complex, {Z_abs, R} does not, and no variables at all does not.
                    Vector<String> k=v.varsVector();
                    boolean iscomplex=false;
                    if (k.size()>0) {
                        iscomplex=true;
                        for(int i=0;i<k.size();i++) {
                            String s=k.get(i);
                            if (s.equals("i")) continue;
                            if (s.equals("j")) continue;
                            if (s.equals(varname+"_abs")) continue;
                            if (s.equals(varname+"_arg")) continue;
                            iscomplex=false;
                        }
                    }
                    if (iscomplex) {
                        // After full optimization, a non-standard complex mode from the question's
                        // dataset for this name is copied into the complex value's printmode.
                        v=v.optimize(h, new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.VIEW));
                        // V sollte beim Rechenschritt in die richtige Form gebracht worden sein. Also anwenden, falls CalcComplex oder CalcComplexEinheit
                        LettoDatasetDefinition md = q.getDataset(varname);
                        if (md!=null) {
                            ZielEinheit.COMPLEXMODE cm = md.getComplexMode();
                            if (cm!= ZielEinheit.COMPLEXMODE.standard) {
                                if (v instanceof CalcComplex) ((CalcComplex)v).toComplex().printmode=cm;
                                if (v instanceof CalcComplexEinheit) ((CalcComplexEinheit)v).toComplex().printmode=cm;
                            }
                        }
                    }
                }
            } catch (Exception e) {}
        }

        // Formatting below needs a target unit object, so an empty default is used when none was
        // found.
        if (ze==null) {
            ze=new ZielEinheit();
        }
        // Numeric values whose precision mode is NONE are printed with NORMAL precision at
        // Werte.PRINTPREC digits.
        if (v instanceof CalcNumerical) {
            // numerische Werte ohne Genauigkeitsangabe mit der Standardgenauigkeit ausgeben
            if (ze.getPrintPrec().mode== PrintPrecision.PRECISIONMODE.NONE) ze.setPrintPrec(new PrintPrecision(PrintPrecision.PRECISIONMODE.NORMAL, Werte.PRINTPREC));
        }

        switch(modus) {
            // These modes leave the result as the empty string.
            case XML:
            case CALC:
                break;
            case PLAINTEXT:
                if (v!=null) {
                    // Strings are printed without quotes. Other values are printed in text form
                    // and XML-escaped.
                    if (v instanceof CalcString) {
                        ret = ((CalcString)v).toStringUnquoted(ze);
                    } else {
                        ret = HTMLtool.StringToXML(v.toString(ze));
                    }
                } else {
                    if (modus==HTMLMODE.HTML || modus==HTMLMODE.XHTML) ret="{" + this.var +"}";
                    else ret="{"+var+"}";
                }
                break;
            case TEXA:
            case TEXD:
            case TEXF:
            case TEXI:
            case TEXS:
            case TEXSE:
            case TEXEN:
            case TEXN:
            case HTML:
            case XHTML:
                if (v!=null) {
                    if (v instanceof CalcString) {
                        ret = ((CalcString)v).toStringUnquoted(ze);
                    } else {
                        // Non-string values become inline TeX wrapped in dollar signs.
                        ret = "$" + v.toTex(ze)+"$";
                    }
                } else {
                    // When unresolved, HTML and XHTML show the stored reference, and the TeX modes
                    // show the unescaped one.
                    if (modus==HTMLMODE.HTML || modus==HTMLMODE.XHTML) ret="{" + this.var +"}";
                    else ret="{"+var+"}";
                }
                break;
            case TEXLIST:
            case XHTMLLIST:
            case XMLLIST:
                    // List modes print the bare value or the bare unescaped name, without braces.
                    if (v!=null) ret=v.toString(ze);
                    else ret=var;
                break;
            case FORMELXML:
                // FORMELXML falls back to the stored reference, while FORMEL below falls back to
                // the unescaped name.
                if (v!=null) ret=v.toTex(ze);
                else ret="{"+this.var+"}";
                break;
            case FORMEL:
                if (v!=null) ret=v.toTex(ze);
                else ret="{"+var+"}";
                break;
        }

        return ret;
    }
}
