/*
 * Converts a LaTeX answer either into an evaluated CalcErgebnis or into a formula string for the
 * math parser. For the string, replaceUnitTex first wraps units that follow numbers in
 * \left\{...\right\{. jlatexmath then parses the result, TexFormularToEAtom builds EAtom objects,
 * and toParserString serialises them. Failures yield a CalcError or the unchanged input.
 */
package at.letto.math.texparser;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.ScoreTools;
import at.letto.math.einheiten.ZielEinheit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.scilab.forge.jlatexmath.TeXFormula;

public class TexParser {

    public static CalcErgebnis parse(String tex) {
        try {
            final CalcErgebnis e = ScoreTools.parseLaTeXAnswer(tex);
            return e;
        } catch (Exception ex) {
            return new CalcError("latex parser error");
        }
    }

    /**
     * Wandelt einen TexString in einen mathematischen String um
     */
    public static String parseToString(final String tex) {
        try {
            final StringBuilder sb = new StringBuilder();
            replaceUnitTex(tex, sb);
            final String ntex = sb.toString();
            final TeXFormula formula = new TeXFormula(ntex);
            EAtom eatom = TexFormularToEAtom.toEatom(formula);

            //hier zunächst die Objekte abfangen, die ausgewertet werden
            String formel = eatom.toParserString();

            //schließlich noch die tex-Spezialzeichen bereinigen
            formel = formel.replaceAll("\\\\ ", " ");
            return formel;
        } catch (Exception e) {
            return tex;
        }
    }

    /**
     * Finds the first TeX spacing "\ " or "\," that is followed, after optional blanks, by a
     * non-blank character. Group 1 is the text before it and group 2 the text after the blanks.
     */
    private final static Pattern pFindUnitBlank=Pattern.compile("^(.*?)\\\\[ ,] *([^ ].*)$");
    /**
     * Matches a leading \frac whose numerator and denominator contain no braces, such as
     * "\frac{m}{s}", and captures the rest.
     */
    private final static Pattern pFindUnitFracSimple=Pattern.compile("^(\\\\frac\\{[^\\{\\}]*\\}\\{[^\\{\\}]*\\})(.*)$");
    private final static Pattern pFindUnitFrac=Pattern.compile("^\\\\frac\\{(.*)$");
    /**
     * A unit is a run of letters, digits, parentheses, €, $, % and ^. Group 2 holds the rest,
     * which is empty or starts with another character.
     */
    private static final Pattern pFindUnit=Pattern.compile("^([\\(\\)0-9a-zA-Z€\\$\\%\\^]+)([^\\(\\)0-9a-zA-Z€\\$\\%\\^].*|)$");

    /**
     * Appends formel to sb and wraps each unit that follows a number in \left\{ and \right\{. For
     * example, "5\ m" splits into "5" and "m", pFindUnit takes "m", and sb gets
     * "5\left\{m\right\{". Each recursive call drops at least one spacing token, so the recursion
     * ends.
     */
    public static void replaceUnitTex(final String formel,final StringBuilder sb) {
        Matcher m;
        if ((m=pFindUnitBlank.matcher(formel)).find()) {
            final String before=m.group(1);
            final String after =m.group(2);
            // Only text ending in ')', a digit or '.' counts as a number. Otherwise the spacing is
            // kept as "\ ", and a "\," is rewritten to that form.
            if (before.trim().matches("^.*[\\)0-9\\.]$")) {
                if ((m=pFindUnitFracSimple.matcher(after)).find()) {
                    sb.append(before);
                    final String unit=m.group(1);
                    final String rest=m.group(2);
                    sb.append("\\left\\{");
                    sb.append(unit);
                    sb.append("\\right\\{");
                    replaceUnitTex(rest,sb);
                } else if ((m=pFindUnitFrac.matcher(after)).find()) {
                    sb.append(before);
                    sb.append("\\ ");
                    replaceUnitTex(after,sb);
                } else if ((m=pFindUnit.matcher(after)).find()) {
                    final String unit=m.group(1);
                    final String rest=m.group(2);
                    sb.append(before);
                    sb.append("\\left\\{");
                    sb.append(unit);
                    sb.append("\\right\\{");
                    replaceUnitTex(rest,sb);
                } else {
                    sb.append(before);
                    sb.append("\\ ");
                    replaceUnitTex(after,sb);
                }
            } else {
                sb.append(before);
                sb.append("\\ ");
                replaceUnitTex(after,sb);
            }
        } else {
            sb.append(formel);
        }
    }

    /**
     * parseToString mit Auswertung und Zieleinheit
     */
    public static String parseToString(final String tex,final ZielEinheit ze) {
        try {
            return parse(tex).toString(ze);
        } catch (Exception e) {
            return tex;
        }
    }
}
