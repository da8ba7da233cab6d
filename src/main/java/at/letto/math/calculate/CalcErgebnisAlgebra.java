package at.letto.math.calculate;

import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolPrefix;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.TOLERANZMODE;

/**
 * In dieser Klasse sind die algebraischen Funktionen für Objekte vom Typ CalcErgebnis[] und CalcErgebnis[][] gespeichert.
 * Diese Objekte werden als Vektoren und Matrizen für das CAS-System verwendet.
 */
public class CalcErgebnisAlgebra {

    public static CalcErgebnis newVektor(CalcErgebnis...v) { return new CalcVector(v); }
    public static CalcErgebnis newMatrix(CalcErgebnis[][] M) { return new CalcMatrix(M); }


    /**
     * Skalarprodukt
     * @param cp
     * @param a
     * @param b
     * @return a * b
     */
    public static CalcErgebnis mul(CalcParams cp, CalcErgebnis[] a, CalcErgebnis[] b) {
        if (a.length==b.length) {
            // The sum starts with a[0]·b[0], so two empty vectors of equal length throw here.
            // Example: (1,2,3)·(4,5,6) = 4+10+18 = 32.
            CalcErgebnis ret = a[0].mul(cp,b[0]);
            for (int i=1; i<a.length; i++)
                ret = ret.plus(cp,a[i].mul(cp,b[i]));
            return ret;
        } else throw new RuntimeException("Vektor-Produkt ist nicht definiert für Vektoren verschiedener Länge !!");
    }

    /**
     * Vektor-Kreuzprodukt
     * @param cp
     * @param a
     * @param b
     * @return a x b
     */
    public static CalcErgebnis[] vectorEx (CalcParams cp, CalcErgebnis[] a, CalcErgebnis[] b) {
        // For 3 components this is the usual cross product, e.g. (1,0,0)×(0,1,0) = (0,0,1).
        if (a.length==3 && b.length==3) {
            CalcErgebnis[] ret = new CalcErgebnis[3];
            ret[0] = a[1].mul(cp, b[2]).sub(cp, a[2].mul(cp, b[1]));
            ret[1] = a[2].mul(cp, b[0]).sub(cp, a[0].mul(cp, b[2]));
            ret[2] = a[0].mul(cp, b[1]).sub(cp, a[1].mul(cp, b[0]));
            return ret;
        } else if (a.length==2 && b.length==2) {
            CalcErgebnis[] ret = new CalcErgebnis[1];
            ret[0] = a[0].mul(cp, b[1]).sub(cp, a[1].mul(cp, b[0]));
            return ret;
        } else if (a.length==1 && b.length==1) {
            CalcErgebnis[] ret = new CalcErgebnis[1];
            ret[0] = a[0].mul(cp, b[0]);
            return ret;
        } else {
            throw new RuntimeException("Ex Produkt ist nicht definiert !!");
        }
    }

    /**
     * Skalar * Vektor
     * @param cp
     * @param k Skalar
     * @param v Vektor
     * @return k * v
     */
    public static CalcErgebnis[] mul(CalcParams cp, CalcErgebnis k, CalcErgebnis[] v) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int z=0; z<v.length; z++) ret[z] = k.mul(cp, v[z]);
        return ret;
    }

    /**
     * Vektor * skalar
     * @param cp
     * @param v Vektor
     * @param k skalar
     * @return v * k
     */
    public static CalcErgebnis[] mul(CalcParams cp, CalcErgebnis[] v, CalcErgebnis k) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int z=0; z<v.length; z++) ret[z] = v[z].mul(cp, k);
        return ret;
    }

    /**
     * Skalar * Matrix
     * @param cp
     * @param k Skalar
     * @param M Matrix
     * @return skalar * Matrix
     */
    public static CalcErgebnis[][] mul(CalcParams cp, CalcErgebnis k, CalcErgebnis[][] M) {
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(M)];
        for (int z=0; z<getZeilen(M); z++) for (int s=0; s<getSpalten(M); s++) ret[z][s] = k.mul(cp, M[z][s]);
        return ret;
    }

    /**
     * Matrix * skalar
     * @param cp
     * @param M Matrix
     * @param k skalar
     * @return Matrix * skalar
     */
    public static CalcErgebnis[][] mul(CalcParams cp, CalcErgebnis[][] M, CalcErgebnis k) {
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(M)];
        for (int z=0; z<getZeilen(M); z++) for (int s=0; s<getSpalten(M); s++) ret[z][s] = M[z][s].mul(cp, k);
        return ret;
    }


    /**
     * Vektor * Matrix
     * @param cp
     * @param v Vektor als Zeilenvektor
     * @param M Matrix
     * @return v * M: Vektor
     */
    public static CalcErgebnis[] mul(CalcParams cp, CalcErgebnis[] v, CalcErgebnis[][] M) {
        if (v.length!=getZeilen(M)) throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        // For an empty vector the input array itself is returned, not a new one.
        if (v.length==0) return v;
        CalcErgebnis[] ret = new CalcErgebnis[getSpalten(M)];
        for (int s=0; s<getSpalten(M); s++) {
            CalcErgebnis x = v[0].mul(cp, M[0][s]);
            for (int z=1; z<getZeilen(M); z++) x = x.plus(cp, v[z].mul(cp, M[z][s]));
            ret[s] = x;
        }
        return ret;
    }

    /**
     * Matrix * Vektor
     * @param cp
     * @param M Matrix
     * @param v Vektor als Spaltenvektor
     * @return M * v
     */
    public static CalcErgebnis[] mul(CalcParams cp, CalcErgebnis[][] M, CalcErgebnis[] v) {
        if (v.length!=getSpalten(M)) throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        // For an empty vector the input array itself is returned, not a new one.
        if (v.length==0) return v;
        CalcErgebnis[] ret = new CalcErgebnis[getZeilen(M)];
        for (int z=0; z<getZeilen(M); z++) {
            CalcErgebnis x = M[z][0].mul(cp, v[0]);
            for (int s=1; s<getSpalten(M); s++) x = x.plus(cp, M[z][s].mul(cp, v[s]));
            ret[z] = x;
        }
        return ret;
    }

    /**
     * Matrix * Matrix
     * @param cp
     * @param M Matrix
     * @param N Matrix
     * @return M * N
     */
    public static CalcErgebnis[][] mul(CalcParams cp, CalcErgebnis[][] M, CalcErgebnis[][] N) {
        if (getZeilen(N)!=getSpalten(M)) throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        // Each entry starts from the product at index 0, so with an inner dimension of 0 there
        // would be no term to start the sum.
        if (getSpalten(M)==0) throw new RuntimeException("Die Dimension 0 ist nicht erlaubt bei einer Matrixmultiplikation!!");
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(N)];

        for (int z=0; z<getZeilen(M); z++)
            for (int s=0; s<getSpalten(N); s++) {
                CalcErgebnis x = M[z][0].mul(cp, N[0][s]);
                for (int i=1; i<getSpalten(M); i++) x = x.plus(cp, M[z][i].mul(cp, N[i][s]));
                ret[z][s] = x;
            }
        return ret;
    }


    /**
     * Skalar + Vektor
     * @param cp
     * @param x
     * @param v
     * @return x + v
     */
    public static CalcErgebnis[] add(CalcParams cp, CalcErgebnis x, CalcErgebnis[] v) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int z=0; z<v.length; z++) ret[z] = v[z].plus(cp, x);
        return ret;
    }

    /**
     * Vektor + Skalar
     * @param cp
     * @param v
     * @param x
     * @return v + x
     */
    public static CalcErgebnis[] add(CalcParams cp, CalcErgebnis[] v, CalcErgebnis x) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int z=0; z<v.length; z++) ret[z] = v[z].plus(cp, x);
        return ret;
    }

    /**
     * Skalar + Matrix
     * @param cp
     * @param x
     * @param M
     * @return x + M
     */
    public static CalcErgebnis[][] add(CalcParams cp, CalcErgebnis x, CalcErgebnis[][] M) {
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(M)];
        for (int z=0; z<getZeilen(M); z++) for (int s=0; s<getSpalten(M); s++) ret[z][s] = x.plus(cp, M[z][s]);
        return ret;
    }

    /**
     * Vektor + Matrix (Zeilen- oder Spaltenmatrix)
     * @param cp
     * @param v Vektor
     * @param M Matrix
     * @return v+M
     */
    public static CalcErgebnis[][] add(CalcParams cp, CalcErgebnis[] v, CalcErgebnis[][] M) {
        // A single-row matrix is checked first, so for a 1×1 matrix with a vector of length 1 the
        // row form is used. The result keeps the shape of M.
        if (getZeilen(M)==1 && getSpalten(M)==v.length) {
            CalcErgebnis[][] ret = new CalcErgebnis[1][getSpalten(M)];
            for (int s=0; s<getSpalten(M); s++) ret[0][s] = v[s].plus(cp, M[0][s]);
            return ret;
        } else if (getSpalten(M)==1 && getZeilen(M)==v.length) {
            CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][1];
            for (int z=0; z<getZeilen(M); z++) ret[z][0] = v[z].plus(cp, M[z][0]);
            return ret;
        } else {
            throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        }
    }

    /**
     * Vektor + Vektor
     * @param cp
     * @param v
     * @param w
     * @return v + w
     */
    public static CalcErgebnis[] add(CalcParams cp, CalcErgebnis[] v, CalcErgebnis[] w) {
        if (v.length!=w.length) throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int z=0; z<v.length; z++) ret[z] = v[z].plus(cp, w[z]);
        return ret;
    }

    /**
     * Matrix + Skalar
     * @param cp
     * @param M
     * @param x
     * @return  M + x
     */
    public static CalcErgebnis[][] add(CalcParams cp, CalcErgebnis[][] M, CalcErgebnis x) {
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(M)];
        for (int z=0; z<getZeilen(M); z++) for (int s=0; s<getSpalten(M); s++) ret[z][s] = M[z][s].plus(cp, x);
        return ret;
    }

    /**
     * Matrix (Zeilen- oder Spaltenmatrix) + Vektor
     * @param cp
     * @param M Matrix
     * @param v Vektor
     * @return M + v
     */
    public static CalcErgebnis[][] add(CalcParams cp, CalcErgebnis[][] M, CalcErgebnis[] v) {
        // A single-row matrix is checked first, so for a 1×1 matrix with a vector of length 1 the
        // row form is used. The result keeps the shape of M.
        if (getZeilen(M)==1 && getSpalten(M)==v.length) {
            CalcErgebnis[][] ret = new CalcErgebnis[1][getSpalten(M)];
            for (int s=0; s<getSpalten(M); s++) ret[0][s] = M[0][s].plus(cp, v[s]);
            return ret;
        } else if (getSpalten(M)==1 && getZeilen(M)==v.length) {
            CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][1];
            for (int z=0; z<getZeilen(M); z++) ret[z][0] = M[z][0].plus(cp, v[z]);
            return ret;
        } else {
            throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        }
    }

    /**
     * Matrix + Matrix
     * @param cp
     * @param M
     * @param N
     * @return M + N
     */
    public static CalcErgebnis[][] add(CalcParams cp, CalcErgebnis[][] M, CalcErgebnis[][] N) {
        if (getZeilen(M)!=getZeilen(N) || getSpalten(M)!=getSpalten(N)) throw new RuntimeException("Die Dimension passt nicht zusammen!!");
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(M)];
        for (int z=0; z<getZeilen(M); z++) for (int s=0; s<getSpalten(M); s++) ret[z][s] = M[z][s].plus(cp, N[z][s]);
        return ret;
    }

    /**
     * Optimiert bezüglich weiterer Verarbeitung numerische Vorzeichen.
     * Ein Präfix vor einem numerischen Wert wird dabei numerisch ausgewertet.
     * @param e CalcErgebnis
     * @return preProcessed CalcErgebnis
     */
    private static CalcErgebnis removeVZPrefix(CalcErgebnis e) {
        // A prefix around a plain number is evaluated numerically first, so that both sides are
        // compared as numbers. This uses its own numeric parameters and not the caller's.
        if (e instanceof SymbolPrefix x && x.getParam() instanceof CalcNumerical) return x.optimize(new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
        return e;
    }

    /**
     * Vergleich zweier CalcErgebnis Objekte
     * @param x1 Objekt 1
     * @param x2 Objekt 2
     * @return Bewertung
     */
    public static CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis x1, CalcErgebnis x2, CalcToleranz toleranz) {
        CalcBewertung.EQUAL_WITH_EH erg = removeVZPrefix(x1).equals(removeVZPrefix(x2), toleranz);
        return erg;
    }

    /**
     * Vergleich zweier Vektoren
     * @param w1 Objekt 1
     * @param w2 Objekt 2
     * @return Bewertung
     */
    public static CalcBewertung.EQUAL_WITH_EH equals(CalcVector w1, CalcVector w2, CalcToleranz toleranz) {
        CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;

        // Die Dimensionen müssen übereinstimmen
        if (w1.getDimension()!=w2.getDimension()) return CalcBewertung.EQUAL_WITH_EH.NotEqual;

        // Falls es sich um numerische Objekte handelt, ist die absolute Toleranz zu berücksichtigen -> diese relativ zum größten Betrag bestimmen
        CalcToleranz absolut = toleranz;
        boolean ehfixok = false;
        try {
            if (w1.isNumeric() && w2.isNumeric()) {
                double norm = Double.max(Math.abs(w1.norm().toDouble()),Math.abs(w2.norm().toDouble()));
                if (!toleranz.absolut()) absolut = new CalcToleranz(toleranz.getToleranz() * norm, TOLERANZMODE.ABSOLUT);
            }
            Einheit e1 = w1.getGemeinsameEinheit();
            Einheit e2 = w2.getGemeinsameEinheit();
            // If both vectors have a common unit of the same dimension, unit errors of single
            // components are ignored.
            if (e1!=null && e2!=null && e1.equalsDimension(e2)) ehfixok = true;

        } catch (Exception ignored) {
            absolut = toleranz;
        }
        for (int i=0; i<w1.getDimension(); i++) {
            CalcErgebnis x1 = w1.get(i);
            CalcErgebnis x2 = w2.get(i);
            CalcBewertung.EQUAL_WITH_EH erg = equals(x1,x2, absolut);
            // EinheitenErr only marks the result and the loop goes on, so a later Error or
            // NotEqual still wins. The first Error or NotEqual ends the comparison at once.
            switch (erg) {
                case Equal -> {
                }
                case EinheitenErr -> {if (!ehfixok) ret =  CalcBewertung.EQUAL_WITH_EH.EinheitenErr;}
                case Error -> {return CalcBewertung.EQUAL_WITH_EH.Error;}
                case NotEqual -> {return CalcBewertung.EQUAL_WITH_EH.NotEqual;}
            }
        }
        return ret;
    }

    /**
     * Vergleich zweier Matrizen
     * @param w1 Objekt 1
     * @param w2 Objekt 2
     * @return Bewertung
     */
    public static CalcBewertung.EQUAL_WITH_EH equals(CalcMatrix w1, CalcMatrix w2, CalcToleranz toleranz) {
        CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;

        // Die Dimensionen müssen übereinstimmen
        if (w1.getSpalten()!= w2.getSpalten() || w1.getZeilen()!=w2.getZeilen()) return CalcBewertung.EQUAL_WITH_EH.NotEqual;

        // Falls es sich um numerische Objekte handelt, ist die absolute Toleranz zu berücksichtigen -> diese relativ zum größten Betrag bestimmen
        CalcToleranz absolut = toleranz;
        boolean ehfixok = false;
        try {
            if (w1.isNumeric() && w2.isNumeric()) {
                double norm = Double.max(Math.abs(w1.norm().toDouble()),Math.abs(w2.norm().toDouble()));
                if (!toleranz.absolut()) absolut = new CalcToleranz(toleranz.getToleranz() * norm, TOLERANZMODE.ABSOLUT);
            }
            Einheit e1 = w1.getGemeinsameEinheit();
            Einheit e2 = w2.getGemeinsameEinheit();
            if (e1!=null && e2!=null && e1.equalsDimension(e2)) ehfixok = true;

        } catch (Exception ignored) {
            absolut = toleranz;
        }

        for (int z=0; z< w1.getZeilen(); z++) {
            for (int s=0; s<w1.getSpalten(); s++) {
                CalcErgebnis x1 = w1.get(z,s);
                CalcErgebnis x2 = w2.get(z,s);
                CalcBewertung.EQUAL_WITH_EH erg = equals(x1,x2, absolut);
                switch (erg) {
                    case Equal -> {
                    }
                    case EinheitenErr -> {
                        if (!ehfixok) ret = CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
                    }
                    case Error -> {
                        return CalcBewertung.EQUAL_WITH_EH.Error;
                    }
                    case NotEqual -> {
                        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
                    }
                }
            }
        }
        return ret;
    }

    /** Vektor zu Zeilenmatrix
     * @param v Vector
     * @return Zeilenmatrix
     */
    public static CalcErgebnis[][] toZeilenVektor(CalcErgebnis[] v) {
        // The elements are cloned, so the matrix does not share element objects with v.
        CalcErgebnis[][] ret = new CalcErgebnis[1][v.length];
        for (int s=0; s<v.length; s++) {
            try {
                ret[0][s] = v[s].clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Clone wird von "+v[s]+" nicht unterstützt -> Abbruch");
            }
        }
        return ret;
    }

    /** Vektor zu Spaltenmatrix
     * @param v Vector
     * @return Spaltenmatrix
     */
    public static CalcErgebnis[][] toSpaltenVektor(CalcErgebnis[] v) {
        CalcErgebnis[][] ret = new CalcErgebnis[v.length][1];
        for (int z=0; z<v.length; z++) {
            try {
                ret[z][0] = v[z].clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Clone wird von "+v[z]+" nicht unterstützt -> Abbruch");
            }
        }
        return ret;
    }

    public static boolean isQuadratisch(CalcErgebnis[][] M) { return getZeilen(M)==getSpalten(M); }


    public static boolean isZeilenVector(CalcErgebnis[][] M) { return getZeilen(M)==1; }


    public static boolean isSpaltenVector(CalcErgebnis[][] M) { return getSpalten(M)==1; }


    /**
     * An empty matrix is never the identity. Diagonal entries must be one and all other entries
     * zero.
     */
    public static boolean isEins(CalcErgebnis[][] M) {
        if (getZeilen(M)!=getSpalten(M)) return false;
        if (getZeilen(M)<1) return false;
        for (int z=0; z<getZeilen(M); z++)
            for (int s=0; s<getSpalten(M); s++)
                if (z==s) {
                    if (!M[z][s].isEins()) return false;
                } else {
                    if (!M[z][s].isNull()) return false;
                }
        return true;
    }


    /**
     * For a matrix with zero rows the loops never run and the result is true.
     */
    public static boolean isNull(CalcErgebnis[][] M) {
        for (int z=0; z<getZeilen(M); z++)
            for (int s=0; s<getSpalten(M); s++)
                if(!M[z][s].isNull()) return false;
        return true;
    }

    /**
     * The column count is read from row 0, so a matrix with zero rows throws
     * ArrayIndexOutOfBoundsException here. Every method that calls getSpalten needs at least one
     * row.
     */
    public static int getSpalten(CalcErgebnis[][] M) { return M[0].length; }

    public static int getZeilen(CalcErgebnis[][] M) { return M.length; }

    /**
     * Element-wise clone. If an element does not support clone, the whole copy aborts with a
     * RuntimeException.
     */
    public static CalcErgebnis[] clone(CalcErgebnis[] v) {
        CalcErgebnis[] ret = new CalcErgebnis[v.length];
        for (int i=0; i<v.length; i++)
            try {
                ret[i] = v[i].clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("Clone wird von "+v[i]+" nicht unterstützt -> Abbruch");
            }
        return ret;
    }


    /**
     * The size is taken from the row count and from the length of row 0, so all rows must be at
     * least as long as row 0.
     */
    public static CalcErgebnis[][] clone(CalcErgebnis[][] M) {
        CalcErgebnis[][] ret = new CalcErgebnis[getZeilen(M)][getSpalten(M)];
        for (int z=0; z<getZeilen(M); z++)
            for (int s=0; s<getSpalten(M); s++)
                try {
                    ret[z][s] = M[z][s].clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException("Clone wird von "+M[z][s]+" nicht unterstützt -> Abbruch");
                }
        return ret;
    }


    /**
     * Diese Methode löst das LGS basis(x) = erweiterung auf.
     *
     * @param cp Parameter, welche angeben wie die Berechnung ausgeführt werden sollte
     * @param Basis Systemmatrix des LGS
     * @param Erweiterung Erweiterung/Lösungen des LGS
     * @return Lösung des LGS
     */
    public static CalcErgebnis[][] gauss(CalcParams cp, CalcErgebnis[][] Basis, CalcErgebnis[][] Erweiterung) {
        // Both inputs are cloned because elimination overwrites A and B in place, and the caller's
        // arrays must stay unchanged.
        CalcErgebnis[][] A = clone(Basis);
        CalcErgebnis[][] B = clone(Erweiterung);

        if (!isQuadratisch(A)) throw new RuntimeException("Gauss nur mit quadratischen Basismatrix verwendbar!");
        if (getZeilen(A)!=getZeilen(B)) throw new RuntimeException("Erweiterung der Matrix hat falsche Dimension!");

        int dim = getZeilen(A);

        for (int z=0; z<dim; z++) {
            // falls Element z,z null ist -> eine darunterliegende Zeile mit Element != null so skaliert dazuaddieren, dass das Pivot-Element 1 wird
            if (A[z][z].isNull()) {
                int fz = -1;
                for (int z1=z+1; z1<dim; z1++) if (!A[z1][z].isNull()) { fz=z1; z1=dim; }
                // If no row at or below z has a non-zero entry in column z, the system has no
                // unique solution.
                if (fz==-1) throw new RuntimeException("singuläre Matrix - Gauss ist nicht anwendbar!");
                CalcErgebnis fakt = A[fz][z].inv(cp);
                // The columns left of z are already zero in rows z and below, so A starts at s=z.
                // B has no such structure and is always updated over all its columns.
                for (int s=z; s<getSpalten(A); s++) A[z][s] = A[z][s].plus(cp,A[fz][s].mul(cp,fakt));
                for (int s=0; s<getSpalten(B); s++) B[z][s] = B[z][s].plus(cp,B[fz][s].mul(cp,fakt));
            } else {
                // 1 als Pivot-Element herstellen
                CalcErgebnis fakt = A[z][z].inv(cp);
                for (int s=z; s<getSpalten(A); s++) A[z][s] = A[z][s].mul(cp,fakt);
                for (int s=0; s<getSpalten(B); s++) B[z][s] = B[z][s].mul(cp,fakt);
            }

            // alle Elemente unter dem Pivot-Element auf null stellen
            for (int z1=z+1; z1<dim; z1++) {
                if (A[z1][z].isNull()) continue;
                CalcErgebnis fakt = A[z1][z];
                // fakt must be read before this loop, because the step s=z overwrites A[z1][z]
                // with zero. Reading A[z1][z] inside the loop would use the already cleared value
                // for the later columns.
                for (int s=z; s<getSpalten(A); s++) A[z1][s] = A[z1][s].sub(cp,A[z][s].mul(cp,fakt));
                for (int s=0; s<getSpalten(B); s++) B[z1][s] = B[z1][s].sub(cp,B[z][s].mul(cp,fakt));
            }
        }

        // alle Elemente über den Pivot-Elementen auf null stellen
        for (int z=dim-1; z>=0; z--)
            for (int z1=z-1; z1>=0; z1--) {
                CalcErgebnis fakt = A[z1][z];
                for (int s=z; s<getSpalten(A); s++) A[z1][s] = A[z1][s].sub(cp,A[z][s].mul(cp,fakt));
                for (int s=0; s<getSpalten(B); s++) B[z1][s] = B[z1][s].sub(cp,B[z][s].mul(cp,fakt));
            }

        return B;
    }


    /**
     * Diese Methode berechnet die Inverse Matrix zu M mit Hilfe des Gauss-Algorithmus
     *
     * @param cp Berechnungs-parameter
     * @param M Matrix in Array-Form
     * @return die inverse Matrix
     */
    public static CalcErgebnis[][] invMatrix(CalcParams cp, CalcErgebnis[][] M) {
        if (!isQuadratisch(M) || getZeilen(M)<=0) throw new RuntimeException("Matrix kann nicht invertiert werden, da sie nicht quadratisch ist!!");
        // Solving M·X = E with the identity E as the right-hand side gives X = M⁻¹.
        return gauss (cp, M, CalcMatrix.getEinheitsmatrix(M.length).toArrayMatrix());
    }


    /**
     * Diese Methode löst das LGS basis(x) = erweiterung auf.
     *
     * @param cp Parameter, welche angeben wie die Berechnung ausgeführt werden sollte
     * @param Basis Systemmatrix des LGS
     * @param Erweiterung Erweiterung/Lösungen des LGS
     * @return Lösung des LGS
     */
    public static CalcErgebnis[][] gauss(CalcParams cp, CalcErgebnis[][] Basis, CalcErgebnis[] Erweiterung) {
        // The right-hand side becomes a single-column matrix, so the solution is returned as a
        // dim×1 matrix, not as a vector.
        return gauss (cp, Basis, toSpaltenVektor(Erweiterung));
    }


}
