/*
 * Holds a fraction as an int numerator z and denominator n. The two-argument constructor reduces
 * it to lowest terms with a positive denominator, and every arithmetic method builds its result
 * through that constructor. Arithmetic returns new instances and leaves the receiver unchanged.
 * Instances from the no-argument constructor or the setters are not reduced.
 */
package at.letto.math.einheiten;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class Rational implements Comparable<Rational> {
    @Getter
    @Setter
    private int z;    // Zähler
    @Getter
    @Setter
    private int n;    // Nenner

    /**
     * Euclid's algorithm on absolute values, e.g. ggT(12,-18) -> ggT(12,18) -> ggT(18,12) ->
     * ggT(12,6) -> ggT(6,0) = 6.
     */
    private static int ggT(int a,int b) {
        if (a<0) a=-a;
        if (b<0) b=-b;
        if (b==0) return a; else return ggT(b,a%b);
    }

    /**
     * Copies both fields as they are, without reducing.
     */
    @Override
    public Rational clone() {
        Rational ret=new Rational();
        ret.n=n;
        ret.z=z;
        return ret;
    }

    public Rational(long z) {
        this.z=(int)z;
        this.n=1;
    }

    /**
     * Both longs are narrowed to int by the cast before reducing, so values outside the int range
     * wrap; e.g. (4,-6) becomes -2/3.
     */
    public Rational(long z, long n) {
        this.z=(int)z;
        this.n=(int)n;
        normalisieren();
    }

    /**
     * Cross-multiplies in int arithmetic and only then reduces, e.g. 1/2 + 1/3 = (1*3 + 2*1)/(2*3)
     * = 5/6.
     */
    public Rational add(Rational x) {return new Rational(z*x.n+n*x.z, n*x.n);}
    public Rational mul(Rational x) {return new Rational(z*x.z, n*x.n);}
    /**
     * Dividing by a zero value puts 0 in the denominator, so the constructor throws.
     */
    public Rational div(Rational x) {return new Rational(z*x.n, n*x.z);}
    public Rational sub(Rational x) {return new Rational(z*x.n-n*x.z, n*x.n);}

    public Rational add(int x) {return new Rational(z+n*x, n);}
    public Rational mul(int x) {return new Rational(z*x, n);}
    public Rational div(int x) {return new Rational(z, n*x);}
    public Rational sub(int x) {return new Rational(z-n*x, n);}

    /**
     * Inverting zero throws for the same reason.
     */
    public Rational inv() {return new Rational(n, z);}
    public Rational neg() {return new Rational(-z, n);}

    /**
     * The sign moves to the numerator first so that n is positive afterwards; because n is then at
     * least 1, k is at least 1 and the divisions cannot fail. A zero numerator gives k = n and the
     * result 0/1.
     */
    private void normalisieren() {
        z=(n<0)?(-z):z;
        n=(n<0)?(-n):n;
        if (n==0) throw new RuntimeException("Nenner einer Rationalen Zahl ist Null!");
        int k=ggT((z<0)?(-z):z, n);
        z/=k;
        n/=k;
    }

    @JsonIgnore
    public boolean isBruch() {return n!=1;}

    @JsonIgnore
    public boolean isNull() {return z==0;}

    @JsonIgnore
    public boolean isNotNull() {return z!=0;}

    /**
     * Compares the fields directly, so it is true for 1/1 and also for any unreduced fraction
     * whose fields are equal.
     */
    @JsonIgnore
    public boolean isEins() {return z==n;}

    public double toDouble() {return ((double)z)/n;}

    @Override
    public String toString() {
        if (n==1) return ""+z;
        return ""+z+"/"+n;
    }

    @Override
    public int compareTo(Rational o) {
        // Identical fields give 0; otherwise the double quotients decide, e.g. 1/3 against 1/2
        // gives -1.
        if (this.z==o.z && this.n==o.n) return 0;
        else if ((double)z/n>(double)o.z/o.n) return 1; else return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Rational) return (compareTo((Rational)o)==0);
        return false;
    }
}
