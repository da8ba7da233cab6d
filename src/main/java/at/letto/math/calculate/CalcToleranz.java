/*
 * Holds a tolerance value and a mode, relative or absolute, and decides whether two doubles or two
 * vectors count as equal. The string constructor accepts forms such as "%5", "5%", "a0.1", "1e-6",
 * a number followed by an angle, prefix or unit, or a bare number. Absolute values given with a
 * unit are scaled by that unit's factor, and angles are converted to radians. The other
 * constructors take the value directly, read it from a DTO, or derive it in parseCalcErgebnis from
 * a calculation result. equals and equalsVector compare according to the stored mode.
 */
package at.letto.math.calculate;

import at.letto.math.Werte;
import at.letto.math.dto.ToleranzDto;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.EinheitenVielfache;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.enums.TOLERANZMODE;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.lang.Math.PI;
import static java.lang.Math.sqrt;

public class CalcToleranz {

    private TOLERANZMODE mode;
    private double toleranz;

    public String maxima;

    public String subQuestionName;

    public CalcToleranz(String tol) {
        if (tol == null) tol = "";
        tol = tol.trim();
        // Defaults to 1% relative. The default stays whenever the text is empty or cannot be
        // parsed.
        toleranz = 0.01;
        mode = TOLERANZMODE.RELATIV;
        if (tol != null && !tol.isEmpty()) {
            if (tol.startsWith("%")) {
                tol = tol.substring(1);
                // "%5" gives a relative tolerance of 0.05.
                try { toleranz = Double.parseDouble(tol)/100; }
                catch (Exception e) {}
            }
            else if (tol.endsWith("%")) {
                // "5 %" gives 0.05 too; the space before the percent sign is trimmed.
                tol = tol.substring(0,tol.length()-1).trim();
                try { toleranz = Double.parseDouble(tol)/100; }
                catch (Exception e) {}
            }
            else if (tol.startsWith("a")) {
                // "a0.1" gives an absolute 0.1. An unparsable number keeps 0.01 but still switches
                // to absolute.
                tol = tol.substring(1);
                try { toleranz = Double.parseDouble(tol); } catch (Exception e) {}
                mode = TOLERANZMODE.ABSOLUT;
            }
            else if (tol.matches("1[eE]-\\d+")) {
                // "1e-6" is taken directly as a relative fraction, not as a percentage.
                try { toleranz = Double.parseDouble(tol); } catch (Exception e) {}
                mode = TOLERANZMODE.RELATIV;
            }
            else {
                Matcher m;
                // A number, possibly with a comma decimal and an exponent, followed by a unit, an
                // angle sign or the letter a. Such input always ends up absolute, or keeps the
                // defaults if it fails.
                if ((m=Pattern.compile("^\\s*(?<val>[+-]?\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?)\\s*(?<einheit>[a-zA-Z'°/].*)$")
                        .matcher(tol)).find()) {
                    try {
                        double d = Werte.parseWert(m.group("val").trim());
                        String e = m.group("einheit").trim();
                        switch (e) {
                            case "°": {
                                mode = TOLERANZMODE.ABSOLUT;
                                // Degrees become radians: "0.5°" gives 0.5*π/180 ≈ 0.008727.
                                toleranz = d * PI / 180;
                                return;
                            }
                            case "'": {
                                mode = TOLERANZMODE.ABSOLUT;
                                // Arc minutes: "30'" is the same 0.008727.
                                toleranz = d * PI / 180 / 60;
                                return;
                            }
                            case "''": {
                                mode = TOLERANZMODE.ABSOLUT;
                                toleranz = d * PI / 180 / 60 / 60;
                                return;
                            }
                            case "a": {
                                mode = TOLERANZMODE.ABSOLUT;
                                toleranz = d;
                                return;
                            }
                        }
                        // A bare SI prefix symbol multiplies the value by the prefix factor.
                        for (EinheitenVielfache ev : EinheitenVielfache.SI.all) {
                            String evs = ev.getBezeichner();
                            if (evs.length() > 0) {
                                if (e.equals(evs)) {
                                    mode = TOLERANZMODE.ABSOLUT;
                                    toleranz = d * ev.getFaktor();
                                    return;
                                }
                            }
                        }
                        // The unit may be wrapped in single quotes, which are removed. The single
                        // ' and '' cases were already handled above.
                        if (e.startsWith("'")) {
                            e = e.substring(1);
                            if (e.endsWith("'")) {
                                e = e.substring(0, e.length()-1);
                            }
                            e = e.trim();
                        }
                        try {
                            // The value is scaled by the unit's factor. Mode and value change only
                            // after the unit parses, so a failure keeps the defaults.
                            Einheit eh = Einheit.parseEinheit(e);
                            mode = TOLERANZMODE.ABSOLUT;
                            toleranz = d * eh.calcFaktor();
                            return;
                        } catch (Exception e2) { return; }
                    } catch (Exception f) { return; }
                }
                else if ((m=Pattern.compile("^\\s*(?<val>[+-]?\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?)\\s*$")
                        .matcher(tol)).find()) {
                    // A bare number is a relative fraction: "0.05" means 5%.
                    try { toleranz = Werte.parseWert(tol); } catch (Exception ef) {}
                }
            }
        }
    }

    public CalcToleranz(ToleranzDto toleranzDto) {
        this.toleranz = toleranzDto.getToleranz();
        this.mode = toleranzDto.getMode();
    }

    public CalcToleranz() {
        // The no-argument default, 1e-10 relative, is much tighter than the 1% default of the
        // string constructor.
        toleranz = 1e-10;
        mode = TOLERANZMODE.RELATIV;
    }

    public CalcToleranz(double toleranz) {
        // Negative input is stored as its absolute value.
        this.toleranz = toleranz<0 ? -toleranz :toleranz ;
        this.mode = TOLERANZMODE.RELATIV;
    }

    public CalcToleranz(double toleranz, TOLERANZMODE mode) {
        this.toleranz = toleranz<0 ? -toleranz :toleranz ;
        this.mode = mode;
    }

    public ToleranzDto toDto() { return new ToleranzDto(toleranz,mode); }

    public static CalcToleranz parseCalcErgebnis(CalcErgebnis e) {
        // String results are parsed as tolerance text. Other results are relative when they have
        // no unit and absolute when they do.
        if (e instanceof CalcString) {
           return new CalcToleranz(e.toStringUnquoted());
        } else {
            if (e.isEinheitenlos())
                return new CalcToleranz(e.toDouble(),TOLERANZMODE.RELATIV);
            else
                return new CalcToleranz(e.toDouble(),TOLERANZMODE.ABSOLUT);
        }
    }

    public TOLERANZMODE getMode() {
        return mode;
    }

    public double getToleranz() {
        return toleranz;
    }

    public boolean absolut() {
        return mode == TOLERANZMODE.ABSOLUT;
    }

    public boolean relativ() {
        return mode == TOLERANZMODE.RELATIV;
    }

    @Override
    public String toString() {
        // Prints the value followed by the name of the mode.
        String ret = Werte.doubleToString(toleranz, new PrintPrecision(), false);
        ret += mode.toString();
        return ret;
    }

    public boolean equals(double w1, double w2) {
        // Infinite or NaN input throws. equalsVector returns false for the same input, except for
        // a single element.
        if (!Double.isFinite(w1) || !Double.isFinite(w2)) throw new RuntimeException("Werte unendlich oder undefiniert");
        // Exact equality returns true first, which also covers two zeros.
        if (w1==w2) return true;
        double t;
        if (absolut()) {
            // Absolute: with 0.1, the values 1.0 and 1.05 are equal.
            t = w2-w1;
            if (Math.abs(t) <= Math.abs(getToleranz())) return true;
        } else {
            // With w1 as reference and equal to zero, the relative error is undefined, so only a
            // w2 below 1e-20 counts as equal.
            if (w1==0d) {
                if (Math.abs(w2)<1E-20) return true;
                return false;
            }
            // The error is relative to w1, so the order of the arguments matters. With 0.01,
            // w1=100 and w2=101 gives 0.01 and is equal, but w1=99 and w2=100 gives about 0.0101
            // and is not.
            t = Math.abs((w2-w1)/w1);
            double tol = getToleranz();
            if (t <= tol) return true;
        }
        return false;
    }

    public boolean equalsVector(double[] w1, double[] w2) {
        if (w1.length != w2.length)
            return false;
        if (w1.length == 0)
            return true;
        // A single element goes through the scalar equals, which throws on infinite input instead
        // of returning false.
        if (w1.length == 1)
            return equals(w1[0], w2[0]);
        // der Betrag des Differenzvektors wird mit der Toleranz verglichen
        int dim = w1.length;
        double[] diff = new double[dim];
        double bw1 = 0, bw2 = 0, bdiff = 0;
        double t;
        for (int i = 0; i<w1.length; i++) {
            if (!Double.isFinite(w1[i]) || !Double.isFinite(w2[i]))
                return false;
            diff[i] = w2[i] - w1[i];
            bw1 += w1[i]*w1[i];
            bw2 += w2[i]*w2[i];
            bdiff += diff[i]*diff[i];
        }
        // Euclidean norms: w1=(3,4) and w2=(3,4.05) give bdiff=0.05 and bw1=5, so the relative
        // error is 0.01. bw2 is used only in the zero check below.
        bw1 = sqrt(bw1); bw2 = sqrt(bw2); bdiff = sqrt(bdiff);
        if (absolut()) {
            if (bdiff <= Math.abs(getToleranz())) return true;
        } else {
            if (bw1 == 0d) {
                if (Math.abs(bw2)<1E-20) return true;
                return false;
            }
            // relative Abweichung bezogen auf den Betrag von w1
            t = bdiff/bw1;
            if (t <= getToleranz()) return true;
        }
        return false;
    }

}
