/*
 * Holds one equation of a polynomial linear system: a coefficient PMatrix a, a right-side PMatrix
 * b and a sequence number. The constructors reject operands whose polynomial variables differ and
 * store clones. Each arithmetic method replaces both a and b with the new PMatrix results, so both
 * sides always undergo the same operation.
 */
package at.letto.math.complex;

import java.util.Objects;

public class PGleichung {
    // Koeffizientenmatrix
    public PMatrix a;
    // Ergebnismatrix
    public PMatrix b;
    // Laufende Nummer der Gleichung
    public int nr;

    /**
     * Konstruktor für PolynomGleichung mit zwei PMatrizen
     *
     * @param a
     * @param b
     * @param nr
     */
    public PGleichung(PMatrix a, PMatrix b, int nr) {
        // Objects.equals also accepts two null variables as equal.
        if (!Objects.equals(a.getVar(), b.getVar())) {
            throw new RuntimeException("Gleichungssystem von Polynomfunktionen hat verschiedene Polynomvariable!");
        }
        this.a = a.clone();
        this.b = b.clone();
        this.nr = nr;
    }

    /**
     * Konstruktor für PolynomGleichung mit Matrix von Polynom und BruchRat für Ergebnis
     *
     * @param a
     * @param b
     * @param nr
     */
    public PGleichung(PMatrix a, BruchRat b, int nr) {
        if (!Objects.equals(a.getVar(), b.calcVarName())) {
            throw new RuntimeException("Gleichungssystem von Polynomfunktionen hat verschiedene Polynomvariable!");
        }
        this.a = a.clone();
        // The BruchRat right side is wrapped in a PMatrix so both sides use the same PMatrix
        // operations.
        this.b = new PMatrix(b);
        this.nr = nr;
    }

    public String getVar() {
        return this.a.getVar();
    }

    public void mult(double k) {
        a = a.prod(k);
        b = b.prod(k);
    }

    public void mult(BruchRat k) {
        a = a.prod(k);
        b = b.prod(k);
    }

    public void add(PGleichung g) {
        a = a.add(g.a);
        b = b.add(g.b);
    }

    public void sub(PGleichung g) {
        a = a.sub(g.a);
        b = b.sub(g.b);
    }

    public void add(PGleichung g, double k) {
        a = a.add(g.a.prod(k));
        b = b.add(g.b.prod(k));
    }

    public void add(PGleichung g, BruchRat k) {
        a = a.add(g.a.prod(k));
        b = b.add(g.b.prod(k));
    }

    public void sub(PGleichung g, BruchRat k) {
        a = a.sub(g.a.prod(k));
        b = b.sub(g.b.prod(k));
    }

    public String toString() {
        return "G->" + a + b + this.nr + "<-G";
    }
}
