package at.letto.math.complex;

import at.letto.math.einheiten.PrintPrecision;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A root with a multiplicity (anzahl) and the name of its variable. A complex root stands for its
 * conjugate pair and is expanded as a quadratic factor.
 */
@Getter
@Setter
@NoArgsConstructor
public class Nullstelle implements Cloneable, Comparable {

    private Complex c;
    public int anzahl;
    public String var;

    /**
     * Nullstelle konstruieren durch Angabe der Nullstelle als reelle double Zahl
     *
     * @param var Variable
     * @param x   Nullstelle
     */
    public Nullstelle(String var, double x) {
        this.var=var;
        this.c = new Complex(x);
        this.anzahl = 1;
    }
    public Nullstelle(String var, double x, int n) {
        this.var=var;
        this.c = new Complex(x);
        this.anzahl = n;
    }
    public Nullstelle(String var, Complex c) {
        this.var=var;
        this.c = c.get();
        this.anzahl = 1;
    }
    public Nullstelle(String var, Complex c, int n) {
        this.var=var;
        this.c = c.get();
        this.anzahl = n;
    }
    /**
     * Takes the entry at (0,0) of the result of Complex.qGlng(a, b, c) as the root.
     */
    public Nullstelle(String var, double a, double b, double c) {
        this.var=var;
        //Nullstellenberechnung
        this.c = Complex.qGlng(a, b, c).get(0,0);
        anzahl = 1;
    }
    public Nullstelle(String var, double a, double b, double c, int n) {
        this.var=var;
        //Nullstellenberechnung
        this.c = Complex.qGlng(a, b, c).get(0,0);
        anzahl = n;
    }
    /**
     * Root of a·x + b. With a = 0 this gives an infinite or NaN root instead of an exception.
     */
    public Nullstelle(String var, double a, double b) {
        this.var=var;
        //Nullstellenberechnung
        this.c = new Complex(-b / a);
        this.anzahl = 1;
    }
    public Nullstelle(String var, double a, double b, int n) {
        this.var=var;
        //Nullstellenberechnung
        this.c = new Complex(-b / a);
        this.anzahl = n;
    }
    @Override
    public Nullstelle clone() throws CloneNotSupportedException {
        Nullstelle ret = (Nullstelle) super.clone();
        // super.clone copies only the reference, so c is replaced with its own clone.
        ret.c = this.c.clone();
        return ret;
    }
    // Hilfsfunktionen
    /**
     * Nullstelle konstruieren aus Werten der Regelungstechnik
     *
     * @param D  Dämpfungsfaktor
     * @param wn Kreisfrequenz
     * @return
     */
    public static Nullstelle Dwn(String var, double D, double wn) {
        // erzeugen einer Nullstelle aus D und wn
        return new Nullstelle(var, 1, 2 * D * wn, wn * wn);
    }
    /**
     * Root at -1/T. For example, T = 0.5 gives -2, and calcT turns that back into 0.5.
     */
    public static Nullstelle T(String var, double T) {
        // erzeugen einer Nullstelle aus T
        return new Nullstelle(var, -1 / T);
    }

    // Inkrement/Dekrement der Anzahl
    public Nullstelle anzInc(int n) {
        // Returns a new instance and leaves this one unchanged. The count is not bounded, so
        // anzDec can take it to zero or below.
        return new Nullstelle(var, this.c, anzahl + n);
    }
    public Nullstelle anzDec(int n) {
        return new Nullstelle(var, this.c, anzahl - n);
    }

    /**
     * Ob Nullstelle komplex ist
     *
     * @return
     */
    @JsonIgnore
    public boolean isComplex() {
        return !this.c.isreal();
    }
    /**
     * Ob Nullstellen gleich sind
     *
     * @param n
     * @return
     */
    public boolean isEqual(Nullstelle n) {
        // Exact equality decides first. Otherwise every factor must match within a relative 0.001,
        // e.g. [4.002, -2, 1] against [4, -2, 1] counts as equal.
        if (c.isequal(n.c)) return true;
        double[] a = this.calcFaktors();
        double[] b = n.calcFaktors();
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (Math.abs(a[i] / b[i] - 1) > 0.001) return false;
        }
        return true;
    }
    /**
     * Gibt den Grad der Nullstelle zurück
     *
     * @return
     */
    public int calcGrad() {
        // A complex root counts twice because it stands for a conjugate pair.
        if (this.isComplex()) return 2 * anzahl; else return anzahl;
    }

    /**
     * Gibt Nullstelle als Polynom zurück
     *
     * @return
     */
    public Polynom calcPolynom() {
        // Coefficients go in ascending powers. For example, c = -1+2i gives [5, 2, 1], meaning x²
        // + 2x + 5, and a real root of -3 gives [3, 1], meaning x + 3.
        if (this.isComplex()) return new Polynom(var, new double[]{c.getAbs() * c.getAbs(), -2 * c.getReal(), 1}); else return new Polynom(var, new double[]{-c.getReal(), 1});
    }
    /**
     * Gibt Nullstelle als Complex zurück
     *
     * @return
     */
    public Complex calcComplex() {
        return c.get();
    }

    /**
     * Gibt Koeffizienten der Nullstelle als array double zurück
     *
     * @return
     */
    public double[] calcFaktors() {
        if (this.isComplex()) {
            double[] a = new double[3];
            a[2] = 1;
            a[1] = -2 * this.c.getReal();
            a[0] = this.c.getReal() * this.c.getReal() + this.c.getImag() * this.c.getImag();
            return a;
        } else {
            double[] a = new double[2];
            a[1] = 1;
            a[0] = -this.c.getReal();
            return a;
        }
    }

    /**
     * Gibt Dämpfungsfaktor der Nullstelle zurück
     *
     * @return
     */
    public double calcD() {
        // For example, c = -1+2i gives 1/√5 ≈ 0.447.
        return -this.c.getReal() / c.getAbs();
    }
    /**
     * Gibt Kreisfrequenz der Nullstelle zurück
     *
     * @return
     */
    public double calcWn() {
        if (this.isComplex()) {
            return c.getAbs();
        } else {
            return -this.c.getReal();
        }
    }
    /**
     * Gibt Zeitkonstante der Nullstelle zurück
     *
     * @return
     */
    public double calcT() {
        if (this.isComplex()) {
            // A complex pair has no single time constant, so 0 is returned.
            return 0;
        } else {
            return -1 / this.c.getReal();
        }
    }
    public String toString() {
        return toString(new PrintPrecision());
    }

    public String toString(PrintPrecision printPrec) {
        String s = "";
        // The exponent is shown only when the multiplicity is above 1, e.g. "(x+3)^2".
        if (anzahl > 1) s = "^" + anzahl;
        return "(" + this.calcPolynom().toString(printPrec) + ")" + s;
    }

    /**
     * Berechnet den Winkel der Funktion
     *
     * @param x
     * @return
     */
    public double cArg(Complex x) {
        if (this.isComplex()) {
            // Evaluates the factor at x, here x² − 2·Re·x + |c|², and returns its argument. cAbs
            // uses the same factor and returns its magnitude.
            return x.mul(x).add(x.mul(-2 * this.c.getReal())).add(this.c.getReal() * this.c.getReal() + this.c.getImag() * this.c.getImag()).getArg();
        } else {
            return x.add(-this.c.getReal()).getArg();
        }
    }
    /**
     * Berechnet den Betrag der Funktion
     *
     * @param x
     * @return
     */
    public double cAbs(Complex x) {
        if (this.isComplex()) {
            return x.mul(x).add(x.mul(-2 * this.c.getReal())).add(this.c.getReal() * this.c.getReal() + this.c.getImag() * this.c.getImag()).getAbs();
        } else {
            return x.add(-this.c.getReal()).getAbs();
        }
    }
    /**
     * Vergleich über die Kreisfrequenz
     *
     * @param o
     * @return
     */
    public int compareTo(Object o) {
        if (o instanceof Nullstelle) {
            // Sorts by calcWn. Any other object always compares as -1.
            return Double.compare(this.calcWn(), ((Nullstelle) o).calcWn());
        } else return -1;
    }
}
