package at.letto.math.complex;

import at.letto.math.Werte;
import at.letto.math.calculate.score.CalcErgebnisParser;
import at.letto.math.calculate.score.parseResult.ComplexParseResult;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit.COMPLEXMODE;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

/**
 * Komplexe Zahl aus Real- und Imaginärteil. printmode legt nur die Darstellung fest (kartesisch
 * mit i oder j, polar in Grad oder Radiant, Maxima), nicht den Wert.
 */
public class Complex {

    /**
     * ZERO is one shared instance. Its printmode field is public and has a setter, so a change to
     * it reaches every user of ZERO.
     */
    public static final Complex ZERO = new Complex();

    @Getter private double real;
    @Getter private double imag;

    /** Darstellungsform beim Ausgeben, wird von ZielEinheit.checkComplexMode geprüft */
    @Setter public COMPLEXMODE printmode = COMPLEXMODE.standard;

    public Complex() {
        this(0.0, 0.0);
    }
    public Complex(double re) {
        this(re, 0.0);
    }
    public Complex(double re, double im) {
        this.real = re;
        this.imag = im;
    }
    public Complex(double re, COMPLEXMODE printmode) {
        this(re, 0.0, printmode);
    }
    public Complex(double re, double im, COMPLEXMODE printmode) {
        this(re, im);
        this.printmode = printmode;
    }
    /**
     * Polarform: Betrag und Winkel, der Winkel in Radiant (rad=true) oder in Grad.
     */
    public Complex(double abs, double arg, boolean rad) {
        this(abs, arg, rad, COMPLEXMODE.standard);
    }
    public Complex(double abs, double arg, boolean rad, COMPLEXMODE printmode) {
        // Degrees are turned into radians before cos and sin. For example, abs 2 at 90 degrees
        // gives real ≈ 1.2E-16 and imag 2, so polar input rarely lands exactly on an axis.
        if (!rad) arg = arg * Math.PI / 180.0;
        this.real = abs * Math.cos(arg);
        this.imag = abs * Math.sin(arg);
        this.printmode = printmode;
    }

    /** Kopie mit gleicher Darstellungsform */
    public Complex get() {
        return new Complex(real, imag, printmode);
    }

    @Override
    public Complex clone() {
        return get();
    }

    /**
     * Liest eine komplexe Zahl in den Schreibweisen der Schülereingabe, z.B. "3+4i", "2-j*5",
     * "5 arg 30°", "5*e^(j*30°)" oder "3+4*%i".
     */
    public static Complex parse(String s) {
        ComplexParseResult res = CalcErgebnisParser.parseCalcComplex(s);
        if (!res.isParseable()) throw new RuntimeException(s + " kann nicht als komplexe Zahl gelesen werden!");
        return res.getE().toComplex();
    }

    /**
     * Lösungen der quadratischen Gleichung a·x²+b·x+c=0 als Spaltenvektor (2×1). Bei negativer
     * Diskriminante ist die erste Lösung die mit positivem Imaginärteil.
     */
    public static CMatrix qGlng(double a, double b, double c) {
        // For D < 0, Math.abs below puts the root with the positive imaginary part first, even for
        // a < 0. Example a=1, b=2, c=5: D=-16, so the roots are -1+2i and -1-2i.
        double D = b * b - 4 * a * c;
        Complex x1, x2;
        if (D < 0) {
            double re = -b / (2 * a);
            double im = Math.sqrt(-D) / (2 * a);
            x1 = new Complex(re, Math.abs(im));
            x2 = new Complex(re, -Math.abs(im));
        } else {
            // q hat das Vorzeichen von b, damit bei der Summe keine Auslöschung auftritt
            double q = -0.5 * (b + (b < 0 ? -1 : 1) * Math.sqrt(D));
            // x1 comes from q and x2 from Vieta's c/q. Example a=1, b=-3, c=2: D=1, q=2, x1=2,
            // x2=1. b = 0 takes the + sign. a = 0 is not handled on its own and gives Infinity or
            // NaN through q/a.
            x1 = new Complex(q / a);
            // q is 0 only when b = 0 and D = 0; x2 then repeats q/a instead of dividing c by zero.
            x2 = (q != 0) ? new Complex(c / q) : new Complex(q / a);
        }
        return new CMatrix(x1, x2);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Arithmetik                                                                               */
    /* ---------------------------------------------------------------------------------------- */

    /** Darstellungsform eines Ergebnisses: die eigene, sonst die des zweiten Operanden */
    private COMPLEXMODE mode(Complex b) {
        // The left operand's mode wins unless it is standard. So standard + poldeg gives poldeg,
        // and polrad + poldeg gives polrad. Operations with a double keep the own mode.
        return printmode != COMPLEXMODE.standard ? printmode : b.printmode;
    }

    public Complex add(Complex b) {
        return new Complex(real + b.real, imag + b.imag, mode(b));
    }
    public Complex add(double b) {
        return new Complex(real + b, imag, printmode);
    }
    public Complex sub(Complex b) {
        return new Complex(real - b.real, imag - b.imag, mode(b));
    }
    public Complex sub(double b) {
        return new Complex(real - b, imag, printmode);
    }
    public Complex mul(Complex b) {
        return new Complex(real * b.real - imag * b.imag, real * b.imag + imag * b.real, mode(b));
    }
    public Complex mul(double b) {
        return new Complex(real * b, imag * b, printmode);
    }
    public Complex div(Complex b) {
        // n is |b|². For b = 0 the parts become NaN or Infinity, with no exception. Example
        // (1+2i)/(3+4i): n=25, result 0.44+0.08i.
        double n = b.real * b.real + b.imag * b.imag;
        return new Complex((real * b.real + imag * b.imag) / n, (imag * b.real - real * b.imag) / n, mode(b));
    }
    public Complex inv() {
        // Example 3+4i: n=25, inverse 0.12-0.16i. Zero gives NaN parts.
        double n = real * real + imag * imag;
        return new Complex(real / n, -imag / n, printmode);
    }
    public Complex neg() {
        return new Complex(-real, -imag, printmode);
    }
    public Complex conj() {
        return new Complex(real, -imag, printmode);
    }

    /** Betrag */
    @JsonIgnore
    public double getAbs() {
        // hypot avoids overflow and underflow of the squared parts.
        return Math.hypot(real, imag);
    }

    /** Winkel in Radiant im Bereich -pi bis pi */
    @JsonIgnore
    public double getArg() {
        // When real < 0 and imag is zero, the sign of the zero decides: +0.0 gives pi, -0.0 gives
        // -pi.
        return Math.atan2(imag, real);
    }

    /**
     * Vorzeichen: reelle Zahlen nach dem Realteil, echt komplexe Zahlen haben kein Vorzeichen
     * (UNDEF).
     */
    public SIGNUM sig() {
        // NaN is tested first because every comparison with NaN is false. isnull comes before
        // isreal because a zero would also pass isreal.
        if (Double.isNaN(real) || Double.isNaN(imag)) return SIGNUM.UNDEF;
        if (Double.isInfinite(real) || Double.isInfinite(imag)) return SIGNUM.INF;
        if (isnull()) return SIGNUM.NULL;
        if (!isreal()) return SIGNUM.UNDEF;
        if (real < 0) return SIGNUM.NEG;
        return SIGNUM.POS;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Tests                                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    /** Null, wenn beide Teile betragsmäßig unter 1E-200 liegen (wie CalcDouble) */
    public boolean isnull() {
        return Math.abs(real) < 1E-200 && Math.abs(imag) < 1E-200;
    }

    /**
     * Reell, wenn der Imaginärteil null ist oder gegenüber dem Realteil im Rundungsfehler
     * untergeht (relativ 1E-14 wie CalcDouble.equals), z.B. e^(i*pi) = -1.
     */
    public boolean isreal() {
        // Example e^(i*pi): imag ≈ 1.22E-16 and real is -1. Since 1.22E-16 <= 1E-14, it counts as
        // real. The relative test fails when real is 0, hence the absolute 1E-200 check.
        return Math.abs(imag) < 1E-200 || Math.abs(imag) <= 1E-14 * Math.abs(real);
    }

    public boolean isposreal() {
        return isreal() && real > 0;
    }

    /** exakte Gleichheit von Real- und Imaginärteil */
    public boolean isequal(Complex b) {
        // This is plain double ==. 0.0 equals -0.0, and a NaN part is never equal, not even to
        // itself.
        return real == b.real && imag == b.imag;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Funktionen                                                                               */
    /* ---------------------------------------------------------------------------------------- */

    public Complex exp() {
        double r = Math.exp(real);
        return new Complex(r * Math.cos(imag), r * Math.sin(imag), printmode);
    }
    /** natürlicher Logarithmus, Hauptwert */
    public Complex ln() {
        // Zero gives a real part of -Infinity, since log(0) is -Infinity.
        return new Complex(Math.log(getAbs()), getArg(), printmode);
    }
    /** Zehnerlogarithmus */
    public Complex log() {
        // The factor 1/ln(10) is about 0.4343.
        return ln().mul(1.0 / Math.log(10.0));
    }
    /** Hauptwert der Quadratwurzel */
    private Complex sqrt() {
        double r = Math.sqrt(getAbs());
        // Halving an angle in -pi..pi gives -pi/2..pi/2, so the root's real part is never
        // negative. For example, -4 gives about 2i.
        double w = getArg() / 2;
        return new Complex(r * Math.cos(w), r * Math.sin(w), printmode);
    }

    public Complex sin() {
        return new Complex(Math.sin(real) * Math.cosh(imag), Math.cos(real) * Math.sinh(imag), printmode);
    }
    public Complex cos() {
        return new Complex(Math.cos(real) * Math.cosh(imag), -Math.sin(real) * Math.sinh(imag), printmode);
    }
    public Complex tan() {
        return sin().div(cos());
    }
    public Complex cot() {
        return cos().div(sin());
    }
    /** asin(z) = -i·ln(i·z + sqrt(1-z²)) */
    public Complex asin() {
        Complex i = new Complex(0, 1);
        // The chain starts from i, whose mode is standard, so mode() passes this number's
        // printmode on to the result.
        return i.mul(this).add(new Complex(1).sub(mul(this)).sqrt()).ln().mul(i.neg());
    }
    /** acos(z) = pi/2 - asin(z) */
    public Complex acos() {
        // The constant has standard mode, so the result takes asin's printmode.
        return new Complex(Math.PI / 2).sub(asin());
    }
    /** atan(z) = i/2·ln((i+z)/(i-z)) */
    public Complex atan() {
        Complex i = new Complex(0, 1);
        return i.add(this).div(i.sub(this)).ln().mul(new Complex(0, 0.5));
    }
    /** acot(z) = atan(1/z) wie in Maxima */
    public Complex acot() {
        // Zero makes inv() return NaN parts, so the result here is NaN, unlike the double acot(0)
        // = pi/2.
        return inv().atan();
    }

    public Complex sinh() {
        return new Complex(Math.sinh(real) * Math.cos(imag), Math.cosh(real) * Math.sin(imag), printmode);
    }
    public Complex cosh() {
        return new Complex(Math.cosh(real) * Math.cos(imag), Math.sinh(real) * Math.sin(imag), printmode);
    }
    public Complex tanh() {
        return sinh().div(cosh());
    }
    public Complex coth() {
        return cosh().div(sinh());
    }
    /** asinh(z) = ln(z + sqrt(z²+1)) */
    public Complex asinh() {
        return add(mul(this).add(1).sqrt()).ln();
    }
    /** acosh(z) = ln(z + sqrt(z+1)·sqrt(z-1)) */
    public Complex acosh() {
        return add(add(1).sqrt().mul(sub(1).sqrt())).ln();
    }
    /** atanh(z) = ln((1+z)/(1-z))/2 */
    public Complex atanh() {
        // z = 1 divides by zero and gives NaN parts.
        return new Complex(1).add(this).div(new Complex(1).sub(this)).ln().mul(0.5);
    }
    /** acoth(z) = ln((z+1)/(z-1))/2 */
    public Complex acoth() {
        return add(1).div(sub(1)).ln().mul(0.5);
    }


    public static double cot(double x) {
        // x = 0 gives Infinity. tan(pi/2) is finite, so cot(pi/2) is about 6.1E-17 rather than 0.
        return 1.0 / Math.tan(x);
    }
    /** acot(x) = atan(1/x) wie in Maxima, acot(0) = pi/2 */
    public static double acot(double x) {
        // 1/0.0 is Infinity and atan of it is pi/2. -0.0 gives -pi/2, and negative x give results
        // in -pi/2..0.
        return Math.atan(1.0 / x);
    }
    public static double coth(double x) {
        return 1.0 / Math.tanh(x);
    }
    public static double asinh(double x) {
        // über den Betrag, damit für negative x keine Auslöschung entsteht
        double a = Math.abs(x);
        double r = Math.log(a + Math.sqrt(a * a + 1));
        return x < 0 ? -r : r;
    }
    /** für x kleiner 1 NaN */
    public static double acosh(double x) {
        return Math.log(x + Math.sqrt(x * x - 1));
    }
    public static double atanh(double x) {
        // x = 1 gives Infinity, x = -1 gives -Infinity, and |x| > 1 gives NaN from the log of a
        // negative.
        return 0.5 * Math.log((1 + x) / (1 - x));
    }
    public static double acoth(double x) {
        // x = 1 gives Infinity, x = -1 gives -Infinity, and |x| < 1 gives NaN.
        return 0.5 * Math.log((x + 1) / (x - 1));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Ausgabe                                                                                  */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * Priorität der Ausgabe für die Klammersetzung (siehe SymbolOperator.setKlammer): eine reelle
     * Zahl oder die Schreibweise "5arg30°" ist ein einzelner Wert (10000), "4i" und "5*e^(i*0.5)"
     * sind Produkte (50, negativ 45 wie negative Zahlen), "3+4i" ist eine Summe (40).
     */
    @JsonIgnore
    public int getPriority() {
        // The polar printmodes ignore the value: a real number in polirad still prints as a
        // product and gets 50.
        switch (printmode) {
            case poldeg:
            case polrad:
                return 10000;
            case pol:
            case poli:
            case polj:
            case polideg:
            case polirad:
            case poljdeg:
            case poljrad:
                return 50;
            default:
                if (isreal()) return 10000;
                // The order matters: a zero passes isreal first and gets 10000.
                if (isimag()) return imag < 0 ? 45 : 50;
                return 40;
        }
    }

    /** Realteil geht gegenüber dem Imaginärteil im Rundungsfehler unter */
    private boolean isimag() {
        return Math.abs(real) < 1E-200 || Math.abs(real) <= 1E-14 * Math.abs(imag);
    }

    @Override
    public String toString() {
        return toString(new PrintPrecision());
    }

    public String toString(PrintPrecision printPrec) {
        return toString(printPrec, false);
    }

    /**
     * Ausgabe in der Darstellungsform printmode:
     * <pre>
     *  standard, kart, karti   3+4i           kartj    3+4j           maxima   3+4*%i
     *  poldeg                  5arg53.13°     polrad   5arg0.9273
     *  pol, polirad            5*e^(i*0.9273) poli     5*e^(0.9273*i) polj     5*e^(0.9273*j)
     *  polideg                 5*e^(i*53.13°) poljdeg  5*e^(j*53.13°) poljrad  5*e^(j*0.9273)
     * </pre>
     * In TeX wird arg als \angle und e^(...) als e^{...} gesetzt.
     */
    public String toString(PrintPrecision printPrec, boolean tex) {
        switch (printmode) {
            case poldeg:  return polArg(printPrec, tex, true);
            case polrad:  return polArg(printPrec, tex, false);
            case pol:
            case polirad: return polExp(printPrec, tex, "i", false, true);
            case poli:    return polExp(printPrec, tex, "i", false, false);
            case polj:    return polExp(printPrec, tex, "j", false, false);
            case polideg: return polExp(printPrec, tex, "i", true, true);
            case poljdeg: return polExp(printPrec, tex, "j", true, true);
            case poljrad: return polExp(printPrec, tex, "j", false, true);
            case kartj:   return kart(printPrec, tex, "j");
            case maxima:  return kart(printPrec, tex, tex ? "i" : "*%i");
            default:      return kart(printPrec, tex, "i");
        }
    }

    private static String zahl(double d, PrintPrecision printPrec, boolean tex) {
        return Werte.doubleToString(d, printPrec, tex);
    }

    private String kart(PrintPrecision printPrec, boolean tex, String i) {
        // isreal is checked first, so zero or a negligible imaginary part prints as the real part
        // only.
        if (isreal()) return zahl(real, printPrec, tex);
        String im = zahl(Math.abs(imag), printPrec, tex);
        // i statt 1i, aber nicht in der Maxima-Form 1*%i
        if (im.equals("1") && !i.startsWith("*")) im = "";
        String vz = imag < 0 ? "-" : "+";
        // A pure imaginary value prints without the real part. For example, imag -4 gives -4i, or
        // -4*%i in maxima.
        if (isimag()) return (imag < 0 ? "-" : "") + im + i;
        return zahl(real, printPrec, tex) + vz + im + i;
    }

    private String winkel(PrintPrecision printPrec, boolean tex, boolean deg) {
        if (!deg) return zahl(getArg(), printPrec, tex);
        // Example: arg 0.9273 rad prints as 53.13°, since 0.9273·180/pi ≈ 53.13.
        return zahl(getArg() * 180 / Math.PI, printPrec, tex) + (tex ? "^{\\circ}" : "\u00b0");
    }

    private String polArg(PrintPrecision printPrec, boolean tex, boolean deg) {
        String b = zahl(getAbs(), printPrec, tex);
        String w = winkel(printPrec, tex, deg);
        if (tex) return b + "\\angle " + w;
        return b + "arg" + w;
    }

    private String polExp(PrintPrecision printPrec, boolean tex, String i, boolean deg, boolean iVorne) {
        String b = zahl(getAbs(), printPrec, tex);
        String w = winkel(printPrec, tex, deg);
        // iVorne puts the unit before the angle: i*0.9273 versus 0.9273*i.
        if (tex) return b + "\\cdot e^{" + (iVorne ? i + "\\cdot " + w : w + "\\cdot " + i) + "}";
        return b + "*e^(" + (iVorne ? i + "*" + w : w + "*" + i) + ")";
    }

    public enum SIGNUM {
        POS, NEG, NULL, INF, UNDEF, ERROR;
    }
}
