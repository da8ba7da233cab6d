/*
 * Holds one row of a complex linear system: a coefficient matrix a, a right-hand side b and a row
 * number nr. Each operation is applied to both sides, so the equation stays equivalent across
 * elimination steps.
 */
package at.letto.math.complex;

public class CGleichung{
    protected CMatrix a;
    protected CMatrix b;
    protected int nr;
    /** Konstruktor **/
    public CGleichung(CMatrix a, CMatrix b, int nr) {this.a=a.get(); this.b=b.get(); this.nr=nr;}
    public CGleichung(CMatrix a, Complex b, int nr) {this.a=a.get(); this.b=new CMatrix(b); this.nr=nr;}

    public void mult(double k) { a=a.prod(k); b=b.prod(k); }
    public void mult(Complex k) { a=a.prod(k); b=b.prod(k); }
    public void add(CGleichung g) { a=a.add(g.a); b=b.add(g.b); }
    public void sub(CGleichung g) { a=a.sub(g.a); b=b.sub(g.b); }
    public void add(CGleichung g,double k ) { a=a.add(g.a.prod(k)); b=b.add(g.b.prod(k)); }
    public void add(CGleichung g,Complex k ) { a=a.add(g.a.prod(k)); b=b.add(g.b.prod(k)); }
    public void sub(CGleichung g,Complex k ) { a=a.sub(g.a.prod(k)); b=b.sub(g.b.prod(k)); }
    public String toString() { return "G->"+a+""+b+""+nr+"<-G";}
}
