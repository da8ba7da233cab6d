package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.tex.Tex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Bruch zweier ganzer Zahlen Z/N. Der Bruch bleibt so, wie er eingegeben wurde (6/8 bleibt 6/8),
 * gekürzt wird erst mit kuerzen bzw. beim Optimieren ab OPTMODE.NUMERIC.
 * @see CalcNumber
 */
@Getter
@Setter
@NoArgsConstructor
public class CalcRational extends CalcNumber {

    /** Zähler */
    private long Z;
    /** Nenner */
    private long N;

    public CalcRational(long Z, long N) {
        this.Z = Z;
        this.N = N;
    }

    /** ganze Zahl als Bruch Z/1 */
    public CalcRational(long Z) {
        this(Z, 1);
    }

    /**
     * Bruch, der den double-Wert bis auf die relative Genauigkeit 2E-15 annähert (wie ratepsilon
     * in Maxima, Kettenbruchentwicklung), z.B. 0.75 ergibt 3/4 und -2.5 ergibt -5/2.
     */
    public CalcRational(double d) {
        // z1/n1 is the current convergent of the continued fraction and z0/n0 the one before,
        // seeded with 1/0 and 0/1. For 0.75 the terms are 0, 1, 3 and the convergents are 0/1,
        // 1/1, 3/4. For -2.5, floor gives -3 first and then 2, so -3/1 and then -5/2, with a
        // positive denominator.
        long z0 = 0, n0 = 1, z1 = 1, n1 = 0;
        double x = d;
        for (int i = 0; i < 64; i++) {
            double a = Math.floor(x);
            // Abbruch bevor Zähler oder Nenner zu groß für long werden
            if (Math.abs(a) > 1E15 || Math.abs(a * n1 + n0) > 1E15 || Math.abs(a * z1 + z0) > 1E15) break;
            long z2 = (long) a * z1 + z0;
            long n2 = (long) a * n1 + n0;
            z0 = z1; n0 = n1;
            z1 = z2; n1 = n2;
            // Relative stop criterion. For d = 0 it needs an exact hit, which 0/1 gives on the
            // first pass.
            if (Math.abs(d - (double) z1 / n1) <= Math.abs(d) * 2E-15) break;
            // The next term comes from the reciprocal of the remainder.
            x = 1 / (x - a);
        }
        // If the first term already exceeds 1E15 in magnitude, the loop stops before any step and
        // the seed 1/0 is kept.
        this.Z = z1;
        this.N = n1;
    }

    /**
     * Kürzt den Bruch, der Nenner wird positiv. Ist der Nenner danach 1, wird die ganze Zahl als
     * CalcLong geliefert.
     */
    public CalcNumerical kuerzen(CalcParams cp) {
        long g = CalcLong.ggT(Z, N);
        long z = Z / g, n = N / g;
        // Whatever sign ggT returns, this moves the sign into the numerator, so 6/-8 becomes -3/4.
        if (n < 0) { z = -z; n = -n; }
        if (n == 1) return new CalcLong(z);
        return new CalcRational(z, n);
    }

    /** Ab OPTMODE.NUMERIC wird gekürzt, darunter bleibt der Bruch wie eingegeben. */
    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) return kuerzen(cp);
        return this;
    }

    @Override public String toString() {
        return Z + "/" + N;
    }

    /** Bruch in TeX, ein negatives Vorzeichen steht vor dem Bruchstrich */
    @Override public String toTex(PrintPrecision printPrec) {
        // The check on Z keeps 0/-5 from printing as a negative zero.
        boolean neg = (Z < 0) != (N < 0) && Z != 0;
        String bruch = Tex.bruch("" + Math.abs(Z), "" + Math.abs(N));
        return neg ? "-" + bruch : bruch;
    }

    /** Ausgabe als Quotient: Priorität wie der Operator / */
    @Override public int priority() {
        return 50;
    }

    @Override public double toDouble() {
        // A zero denominator gives infinity by double division, or NaN for 0/0.
        return (double) Z / N;
    }

    @Override public Complex.SIGNUM sig() {
        if (Z == 0) return Complex.SIGNUM.NULL;
        // Z is tested first, so 0/0 counts as NULL, not INF.
        if (N == 0) return Complex.SIGNUM.INF;
        return (Z < 0) != (N < 0) ? Complex.SIGNUM.NEG : Complex.SIGNUM.POS;
    }

    @Override @JsonIgnore public boolean isEins() {
        // Compared unreduced, so 3/3 is one. The N check keeps 0/0 from counting.
        return N != 0 && Z == N;
    }

    @Override @JsonIgnore public boolean isMinusEins() {
        return N != 0 && Z == -N;
    }

    @Override public Boolean isGerade() {
        // nur ganzzahlige Brüche wie 4/2 können gerade sein
        return N != 0 && Z % N == 0 && (Z / N) % 2 == 0;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Vorzeichen und Kehrwert bleiben rational                                                 */
    /* ---------------------------------------------------------------------------------------- */

    @Override public CalcNumerical neg() {
        return new CalcRational(-Z, N);
    }

    @Override public CalcNumerical inv() {
        // No reduction is done, so 0/5 becomes 5/0.
        return new CalcRational(N, Z);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Rundung, Einheiten, Vergleich                                                            */
    /* ---------------------------------------------------------------------------------------- */

    /** Bruch oder ganze Zahl (im long-Bereich) als Bruch, sonst null */
    private static CalcRational rational(CalcNumerical b) {
        if (b instanceof CalcRational) return (CalcRational) b;
        // Any other number type yields null and is compared with the tolerance branches below.
        if (b instanceof CalcLong && ((CalcLong) b).checkIsLongValue()) return new CalcRational(b.toLong());
        return null;
    }

    /**
     * Brüche und ganze Zahlen werden exakt verglichen (3/4 ist gleich 6/8), alle anderen Zahlen
     * mit der Toleranz; bei Zahlen mit Einheit muss die Einheit EINS sein, sonst EinheitenErr.
     */
    @Override public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        if (toleranz == null) toleranz = new CalcToleranz();
        if (s1 == null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        // A symbolic constant is compared by its value.
        if (s1 instanceof SymbolKonstante) s1 = ((SymbolKonstante) s1).wert;
        try {
            CalcRational r = (s1 instanceof CalcNumerical) ? rational((CalcNumerical) s1) : null;
            if (r != null) {
                // Cross-multiplication in BigInteger means the product of two longs cannot
                // overflow. 3/4 against 6/8 gives 3*8 = 6*4 = 24.
                if (BigInteger.valueOf(Z).multiply(BigInteger.valueOf(r.N)).equals(BigInteger.valueOf(r.Z).multiply(BigInteger.valueOf(N))))
                    return CalcBewertung.EQUAL_WITH_EH.Equal;
            } else if (s1 instanceof CalcDouble) {
                if (toleranz.equals(toDouble(), s1.toDouble())) return CalcBewertung.EQUAL_WITH_EH.Equal;
            } else if (s1 instanceof CalcDoubleEinheit) {
                if (toleranz.equals(toDouble(), s1.toDouble())) {
                    // The value matches, but a unit other than EINS gives EinheitenErr instead of
                    // NotEqual.
                    if (s1.rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
                    else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
                }
            } else if (s1 instanceof CalcComplex) {
                Complex c = s1.toComplex();
                // A complex value only counts when isreal holds; then its real part is compared.
                if (c.isreal() && toleranz.equals(toDouble(), c.getReal())) return CalcBewertung.EQUAL_WITH_EH.Equal;
            } else if (s1 instanceof CalcComplexEinheit) {
                Complex c = s1.toComplex();
                if (c.isreal() && toleranz.equals(toDouble(), c.getReal())) {
                    if (s1.rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
                    else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
                }
            }
        } catch (Exception e) { }
        // Non-matching values and any exception from the branches above end here as NotEqual.
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }
}
