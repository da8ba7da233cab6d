/*
 * Represents a rational function as a numerator polynomial z over a denominator polynomial n in
 * one shared variable. Each arithmetic method builds a new instance. The instance methods delegate
 * to static counterparts, which combine the two polynomials by cross-multiplication without
 * cancelling, so degrees grow until kuerzen removes common zeros and poles. Evaluation at a
 * complex point combines the numerator and denominator values. The string output normalizes both
 * polynomials around their lowest nonzero coefficient and pulls the scaling into one leading
 * factor.
 */
package at.letto.math.complex;

import at.letto.math.Werte;
import at.letto.math.einheiten.PrintPrecision;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class 	BruchRat implements Cloneable {
    /**
     * Numerator; its zeros are the function's zeros, and isnull tests only this polynomial.
     */
    @Getter @Setter private Polynom z;
    /**
     * Denominator; its zeros are reported as poles by calcPolstellen.
     */
    @Getter @Setter private Polynom n;
    /**  Konstruktor  */
    public BruchRat(String varName, double Z) { z=new Polynom(varName,Z); n=new Polynom(varName,1);  }
    public BruchRat(Polynom Z) { try { z=Z.clone();n=new Polynom(Z.varName,1); }
                                 catch (CloneNotSupportedException e) {throw new RuntimeException("Ein Polynom kann nicht geklont" +
                                     " weren, Polynombruch ist nicht erzeugbar!!");}}
    /**
     * Both polynomials must use the same variable name, otherwise a RuntimeException is thrown
     * before anything is assigned; clone failures are rethrown unchecked.
     */
    public BruchRat(Polynom Z, Polynom N)  { try {if (!Z.varName.equals(N.varName)) throw new RuntimeException("gebrochen Rationale Funktion ist nur erzeugbar, wenn die gleiche Funktionsvariable verwendet wird!!!!"); z=Z.clone(); n=N.clone(); }
                                              catch (CloneNotSupportedException e) { throw new RuntimeException("Ein Polynom kann nicht geklont" +
                                                  " weren, Polynombruch ist nicht erzeugbar!!"); }}

    /**   Status der gebrochen Rationalen Funktion  */
    @JsonIgnore
    public boolean isKausal() { return n.grad()>z.grad(); }
    /**
     * Equal degrees of numerator and denominator count as direct, while isKausal above requires a
     * strictly higher denominator degree.
     */
    @JsonIgnore
    public boolean isDirekt() { return n.grad()==z.grad(); }
    @JsonIgnore
    public boolean  isnull() { return z.isnull();  }

    @Override
    public BruchRat clone() {
        // Goes through the two-argument constructor, so both polynomials pass through
        // Polynom.clone.
        return new BruchRat(z,n);
    }

    /**  setzt eine neue Funktionsvariable in den Funktionen  */
    @JsonIgnore
    public BruchRat setVarName(String varName) {
        // Works on a clone and returns it; this instance's fields keep referring to their original
        // polynomials.
        BruchRat br = clone();
        br.z.setVarName(varName);
        br.n.setVarName(varName);
        return br;
    }

    /**  Hilfsfunktionen für den Zugriff auf die Polynominteren Elemente der Funktion (Zaller, Nuller)
     * alle Nullstellen der gebrochen Rationalen Funktion  */
    public Nullstelle[] calcPolstellen() { return n.calcNullstellen(); }
    public Nullstelle[] calcNullstellen() { return z.calcNullstellen(); }
    /**  liefert die reellen Koeffizienten der Funktion  */
    public double[] calcZa() { return z.calcA(); }
    public double[] calcNa() { return n.calcA(); }
    /**  liefert die im Polynom vorkommende varName  */
    public String calcVarName() { return z.varName; }

    /**   liefert true zurück, wenn die Funktion gleich 1 ist  */
    @JsonIgnore
    public boolean isEins() {
        // Only a constant numerator and denominator qualify, and their values, each scaled by its
        // factor K, must have a ratio within 1e-15 of 1; 2/2 passes, 2/1 does not.
        if ((z.grad()==0) && (n.grad()==0) &&
                        (Math.abs(z.calcA(0) * z.getK() / n.calcA(0) / n.getK() - 1)<1e-15)) return true;
        return false;
        }

    /**   Ausgabe Funktionen für STRING   */
    public String toString() { return toStringPolynom(calcVarName(),new PrintPrecision()); }
    public String toString(PrintPrecision printPrec) { return toStringPolynom(calcVarName(),printPrec); }
    public String toString(String s, PrintPrecision printPrec) { return toStringPolynom(s ,printPrec); }
    public String toTex() {
        String sp = toStringPolynom(calcVarName(),new PrintPrecision());
        // The plain form separates numerator and denominator by '/'. One piece has no denominator
        // and two pieces become a fraction. Any other count, as when the denominator gets both a
        // variable power and a bracket, is returned as plain text.
        String[] s= sp.split("/");
        switch(s.length) {
            case 1:
                return s[0];
            case 2:
                return "\\frac{"+s[0]+"}{"+s[1]+"}";
            default:
                return sp;
        }
    }
    public String toStringPolynom(String s, PrintPrecision printPrec) {
        // Works on copies of the coefficient arrays, indexed by power of the variable, because the
        // normalizing divisions below overwrite them.
        double[] z = Arrays.copyOf(this.z.calcA(), this.z.calcA().length);
        double[] n = Arrays.copyOf(this.n.calcA(), this.n.calcA().length);
        double k = this.z.getK() / this.n.getK();
        int xz = -1;
        // Scans downwards, so xz ends at the lowest power with a nonzero coefficient; an all-zero
        // numerator prints as 0.
        for (int i = z.length - 1; i >= 0; i--) {
            if (z[i] != 0) xz = i;
        }
        if (xz == -1) return "0";
        // alle z Werte durch z[xz] dividieren, um einen Z-Zähler Funktionswert 1 bei xz zu bekommen
        double f = z[xz];
        for (int i = 0; i < z.length; i++) z[i] /= f;
        // den Koeffizienten bei xz in k übernehmen
        k *= f;
        int xn = -1;
        for (int i = n.length - 1; i >= 0; i--) {
            if (n[i] != 0) xn = i;
        }
        // A denominator with no nonzero coefficient prints as inf.
        if (xn == -1) return "inf";
        // alle n Werte durch n[xn] dividieren, um einen Nenner-Koeffizienten 1 bei xn zu bekommen
        f = n[xn];
        for (int i = 0; i < n.length; i++) n[i] /= f;
        // den Koeffizienten bei xn aus k herausdividieren
        k /= f;

        String ret = "";
        // The output is k, then the factored-out power of the variable, then the remaining
        // polynomial in brackets starting with 1. For example, numerator coefficients [0, 2, 4]
        // give xz=1 and f=2, so k is doubled and the numerator reads as k s(1+2s).
        ret = Werte.doubleToString(k, printPrec, false);
        if (z.length > 1) {
            if (xz == 1) {
                ret += s;
            } else if (xz> 1) {
                ret += s+"^"+xz;
            }
            if (z.length > (xz - 1)) {
                ret += "(";
                for (int i = xz; i < z.length; i++) {
                    double w = z[i];
                    String ws = Werte.doubleToString(w, printPrec, false);
                    int pot = i - xz;
                    if (pot == 0) {
                        ret += ws;
                    } else {
                        // Terms whose printed value is 0 are dropped, and a printed 1 is written
                        // only as the variable; negative values carry their own sign.
                        if (!ws.equals("0")) {
                            if (w > 0) ret += "+";
                            if (!ws.equals("1")) ret += ws;
                            ret += s;
                            if (pot > 1) ret += "^" + pot;
                        }
                    }
                }
                ret += ")";
                // A bracket holding only the constant 1 is removed.
                if (ret.endsWith("(1)")) {
                    ret = ret.substring(0, ret.length() - 3);
                }
            }
        }

        // The denominator follows the same scheme, with each part introduced by '/'.
        if (n.length > 1) {
            if (xn == 1) {
                ret += "/"+s;
            } else if (xn> 1) {
                ret += "/" + s + "^" + xn;
            }
            if (n.length > (xn - 1)) {
                ret += "/(";
                for (int i = xn; i < n.length; i++) {
                    double w = n[i];
                    String ws = Werte.doubleToString(w, printPrec, false);
                    int pot = i - xn;
                    if (pot == 0) {
                        ret += ws;
                    } else {
                        if (!ws.equals("0")) {
                            if (w > 0) ret += "+";
                            if (!ws.equals("1")) ret += ws;
                            ret += s;
                            if (pot > 1) ret += "^" + pot;
                        }
                    }
                }
                ret += ")";
                if (ret.endsWith("(1)")) {
                    ret = ret.substring(0, ret.length() - 3);
                }
                // If the denominator reduced to a bracket of 1 with no variable power, the
                // dangling slash is cut off.
                if (ret.endsWith("/")) {
                    ret = ret.substring(0, ret.length() - 1);
                }
            }
        }

        return ret;
    }
    /**   vier Ausgabefunktionen für Polynome (zusammen mit der gebrochen Rationalen Funktion)  */
    public String toStringPolynomFaktorisiert(String s, int ziffern) { return "";}
    public String toStringPolynomNullstellen(String s, int ziffern) { return ""; }
    public String toStringPolynomNorm(String s, int ziffern) { return ""; }



    /**  kürzt die Funktion  */
    public BruchRat   kuerzen() {
        // Zeros and poles at equal positions cancel by multiplicity. A zero of multiplicity 2
        // meeting a pole of multiplicity 1 keeps multiplicity 1 while the pole drops to 0. Equal
        // multiplicities remove both.
        Nullstelle[] nz=z.calcNullstellen();
        Nullstelle[] nn=n.calcNullstellen();
        //die Nullstellen und die Polstellen einander gegenseitig kürzen
        for (int iz=0;iz<nz.length;iz++)
            for (int in=0;in<nn.length;in++)
                if (nz[iz].isEqual(nn[in]))
                    if (nz[iz].getAnzahl()>nn[in].getAnzahl())
                        {nz[iz]=nz[iz].anzDec(nn[in].getAnzahl()); nn[in]=nn[in].anzDec(nn[in].anzahl);}
                    else
                    if (nz[iz].getAnzahl()<nn[in].getAnzahl())
                        {nn[in]=nn[in].anzDec(nz[iz].getAnzahl()); nz[iz]=nz[iz].anzDec(nz[iz].anzahl);}
                    else
                        {nz[iz]=nz[iz].anzDec(nz[iz].anzahl); nn[in]=nn[in].anzDec(nn[in].anzahl);}

        //freistehende Werte aus den beiden Arrays entfernen
        Nullstelle[] ret=new Nullstelle[nz.length];
        // Entries whose multiplicity fell to 0 are compacted out into arrays of exact length,
        // first for the numerator and then for the denominator.
        int retanz=0;
        for (int i=0;i<nz.length;i++)  if (nz[i].anzahl>0) {ret[retanz]=nz[i]; retanz++;}
        Nullstelle[] retz=new Nullstelle[retanz];
        for (int i=0;i<retanz;i++)  retz[i]=ret[i];

        ret=new Nullstelle[nn.length];
        retanz=0;
        for (int i = 0; i< nn.length; i++)  if (nn[i].anzahl>0) {ret[retanz]=nn[i]; retanz++;}
        Nullstelle[] retn=new Nullstelle[retanz];
        for (int i=0;i<retanz;i++)  retn[i]=ret[i];

        //bestimmen der z- und n-Koeffizienten
        Polynom Za=new Polynom(z.varName,z.getK(),retz);
        // Both polynomials are rebuilt from the surviving roots with their original factors K. The
        // result then carries the quotient of the factors on the numerator and 1 on the
        // denominator.
        Polynom Na=new Polynom(z.varName,n.getK(),retn);
        //retrurn der gekürzten Funktion
        return new BruchRat(Za.toPolynomWithK(z.getK()/Na.getK()),Na.toPolynomWithK(1));
        }

    /**  Operationen mit gebrochen Rationalen Funktionen   */
    public BruchRat mul(BruchRat B)  { return mul(this,B);  }
    public BruchRat mul(Polynom p)   { return mul(this,new BruchRat(p)); }
    public BruchRat div(BruchRat B)  { return div(this,B);  }
    public BruchRat add(BruchRat B)  { return add(this,B);  }
    /**
     * A constant is first turned into the fraction d/1 in the same variable.
     */
    public BruchRat add(double d)    { return add(this,new BruchRat(z.varName,d)); }
    public BruchRat add(Polynom p)   { return add(this,new BruchRat(p)); }
    public BruchRat sub(BruchRat B)  { return sub(this,B);  }
    public BruchRat subst(BruchRat B) {return subst(this,B);}
    public BruchRat neg()            { return neg(this);    }
    public BruchRat inv()            { return inv(this);    }
    public BruchRat mulxn(int n)     { return mulxn(this,n);}
    public BruchRat mul(double k)    { return mul(this,k);  }
    public BruchRat[] PBZ()          { return PBZ(this);    }

    /**  Funktionen für den Wertezugriff   */
    public Complex cwert(Complex c) { return z.cwert(c).div(n.cwert(c)); }
    public double  cArg(Complex c)  { return z.cArg(c)-n.cArg(c);}
    public double  cArgDeg(Complex c) { return cArg(c)*180/Math.PI;}
    public double  cAbs(Complex c)  { return z.cAbs(c)/n.cAbs(c);}
    /**  Potenz des Bruches   */
    public BruchRat pot(long potenz) {
        // Exponents above 100 are rejected and 0 yields 1/1. A negative exponent inverts first and
        // recurses with the positive value. A positive one multiplies repeatedly without
        // cancelling, so potenz 3 takes two multiplications.
        if (potenz>100) throw new RuntimeException("Polynome können nur bis Grad 100 verarbeitet werden!!!");
        if (potenz==0) return new BruchRat(new Polynom(calcVarName(),1),new Polynom(calcVarName(),1));
        else if (potenz<0) {
            BruchRat k=inv();
            return k.pot(-potenz); }
        else {
            BruchRat ret=clone();
            for (int i=1;i<potenz;i++) ret=ret.mul(this);
            return ret;}
    }
    /**   Maximale Graderkennung der beiden Polynome (von Z und N)  */
    public int    grad() { return Integer.max(z.grad(),n.grad());}

/**   Statische Funktionen für die Operationen mit komplexen Funktionen
 *                         C(z)   c       mit C(z)=Z(z)/N(z)                                                          */
public static BruchRat mul(BruchRat B1, BruchRat B2) {return new BruchRat(B1.z.mul(B2.z),B1.n.mul(B2.n));            }
public static BruchRat div(BruchRat B1, BruchRat B2) {return new BruchRat(B1.z.mul(B2.n),B1.n.mul(B2.z));            }
/**
 * Uses the product of the denominators as the common denominator without cancelling, e.g. 1/s +
 * 1/(s+1) becomes (s+1+s)/(s(s+1)).
 */
public static BruchRat add(BruchRat B1, BruchRat B2) {return new BruchRat(B1.z.mul(B2.n).add(B2.z.mul(B1.n)),
                                                                          B1.n.mul(B2.n));                            }
public static BruchRat sub(BruchRat B1, BruchRat B2) {return new BruchRat(B1.z.mul(B2.n).sub(B2.z.mul(B1.n)),
                                                                          B1.n.mul(B2.n));                            }
public static BruchRat neg(BruchRat B1)              {return new BruchRat(B1.z.mul(-1),B1.n);                         }
public static BruchRat inv(BruchRat B1)              {return new BruchRat(B1.n,B1.z);                                 }
/**
 * Substitutes S into numerator and denominator separately, then divides the two results, which
 * cross-multiplies them.
 */
public static BruchRat subst(BruchRat B, BruchRat S) {return subst(B.z,S).div(subst(B.n,S) );                         }
public static BruchRat subst(Polynom P, BruchRat S)  {
    if (!P.varName.equals(S.z.varName)) throw new RuntimeException("gebrochen Rationale Funktion ist nur erzeugbar, wenn die gleiche Funktionsvariable verwendet wird!!!!");
    // Builds a0 + a1·S + a2·S² + … from P's coefficients, starting from the constant term over 1,
    // then multiplies by P's factor K. P's variable must match S's numerator variable.
    BruchRat ret=new BruchRat(new Polynom(P.varName,P.calcA(0)),new Polynom(P.varName,1));
    for (int i=1;i<=P.grad();i++) ret=ret.add(S.pot(i).mul(P.calcA(i)));
    ret=ret.mul(P.getK()); return ret;
    }
/**
 * Only the numerator is passed to Polynom.mulxn; the denominator is kept.
 */
public static BruchRat mulxn(BruchRat B, int n)      {return new BruchRat(B.z.mulxn(n),B.n);                         }
/**
 * Scaling affects only the numerator.
 */
public static BruchRat mul(BruchRat B, double k)     {return new BruchRat(B.z.mul(k),B.n);                           }
public static BruchRat[] PBZ(BruchRat B)  { BruchRat[] ret=new BruchRat[0];
           return ret; }
}
