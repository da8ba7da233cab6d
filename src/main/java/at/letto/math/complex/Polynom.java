/*
 * Represents a real polynomial in one named variable in two forms. One is a coefficient array
 * whose last entry is 1, with a separate factor k; the other is a list of roots with
 * multiplicities, with the same factor k. The flags isa and isx record which forms are currently
 * filled, and calcA and calcNullstellen build the missing one on demand, either by multiplying the
 * root factors or by repeated Newton search and deflation through div. Arithmetic, evaluation and
 * derivatives are static methods that return new Polynom objects, and the instance methods
 * delegate to them; operations on two polynomials require equal variable names.
 */
package at.letto.math.complex;

import at.letto.math.Werte;
import at.letto.math.einheiten.PrintPrecision;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

public class Polynom implements Cloneable {
	/**
	 * a[i] is the coefficient of the i-th power, and the value is k times the sum of a[i]·x^i; the
	 * array constructors make the last entry 1.
	 */
	private @Getter @Setter double[] a;					/** Koeffizienten des normierten Polynoms, k stellt den linearen Faktor dar */
	private @Getter @Setter Nullstelle[] nullstellen;		/** Polynom als Produkt seiner Nullstellen : k stellt den linearen Faktor dar */
	private @Getter @Setter double k;			/** Faktor der normierten Polynome                     */
	private @Getter @Setter boolean isa;		/** Es gibt normiertes Polynom                         */
	private @Getter @Setter boolean isx;		/** Es gibt Polynom als Produkt seiner Nullstellen     */
	public @Getter @Setter String varName;			/** Variablenname                                      */

	/**
	 * Trailing zero coefficients are dropped, then every lower coefficient is divided by the
	 * highest one, which becomes k. Example: (x, 2, 4) gives k=4 and a={0.5, 1}, i.e. 4x+2. An
	 * all-zero input ends with n=0, k=0 and a={1}, which is how the zero polynomial is stored.
	 */
	public Polynom(String varName,double... a) {
		int n=a.length-1;
		while (n>0 && a[n]==0) n--;
		this.a= new double[n+1];
		k=a[n];
		if (k==1 || k==0) { for (int i=0;i<n;i++) this.a[i]=a[i]; }
		else              { for (int i=0;i<n;i++) this.a[i]=a[i]/k; }
		this.a[n]=1;
		isa=true;
		isx=false;
		this.varName=varName;
	}

	/**
	 * Builds k·x^potenz with all lower coefficients zero; potenz 0 gives the constant k.
	 */
	public Polynom(String varName,double k,int potenz) {
		if (potenz < 0) {
			throw new RuntimeException("Die Potenz bei einem Polynom muss immer größer als 0 sein!!");
		}
		a = new double[potenz+1];
		this.k = k;
		for(int i=0; i< potenz; i++) a[i]=0;
		a[potenz]=1;
		isa=true;
		isx=false;
		this.varName=varName;
	}

	/**
	 * The constant lives in k alone, with a={1}.
	 */
	public Polynom(String varName,double a) {
		this.a= new double[1];
		this.a[0]=1;
		k=a;
		isa=true;
		isx=false;
		this.varName=varName;
	}

	/**
	 * A root that isEqual an earlier one is merged into it by adding the multiplicities, so
	 * nullstellen holds distinct roots; the coefficient form stays unset until calcA is called.
	 */
	public Polynom(String varName, double k, Nullstelle... nullstellen) {
		int nanz=0;
		this.k=k;
		Nullstelle rett[] = new Nullstelle[nullstellen.length];
		for (int i=0;i<nullstellen.length;i++) {
			Nullstelle n = nullstellen[i];
			boolean find=false;
			for (int j=0;j<nanz;j++) if (rett[j].isEqual(n)) {
				rett[j] = new Nullstelle(rett[j].var,rett[j].getC(),rett[j].getAnzahl()+n.anzahl);
				find=true;
			}
			if (!find) {
				rett[nanz] = n;
				nanz++;
			}
		}
		this.nullstellen = new Nullstelle[nanz];
		for (int i=0; i<nanz;i++) this.nullstellen[i]=rett[i];
		isa=false;
		isx=true;
		this.varName=varName;
	}

    /**
     * K muss im Polynom extra gespeichert werden:
     * neues Polynom mit gewünschtem K
     *
     * @param k zusätzlicher Faktor
     * @return Das zurückgegebene Polynom (ext. Polynom mit neu gesetztem K)
     */
    public Polynom toPolynomWithK(double k){
        try {
            Polynom ret = clone();
            ret.k=k;
            return ret;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Polynommultiplikator kann nicht gesetzt werden, da das Polynom nicht geklont werden kann!!");
        }
    }

	@JsonIgnore
	public boolean isnull() {
		// k==0 is the case the array constructor produces for all-zero input.
		if ((grad()==0 && a[0]==0) || k==0) return true;
		return false;
	}

	@JsonIgnore
	public boolean isEins() {
		// A constant counts as one when k·a[0] differs from 1 by less than 1e-15.
		if ((grad()==0) && (Math.abs(a[0]*k-1)<1e-15)) return true;
		return false;
	}

	@Override
	public Polynom clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so both arrays and each root are copied here to
		// keep the clone independent of this polynomial.
		Polynom ret = (Polynom) super.clone();
		if (a!=null) {
			ret.a = new double[a.length];
			for (int i=0; i<a.length; i++) ret.a[i]=a[i];
		}
		if (nullstellen!=null) {
			ret.nullstellen = new Nullstelle[nullstellen.length];
			for (int i=0; i<nullstellen.length; i++) ret.nullstellen[i]=nullstellen[i].clone();
		}
		return ret;
	}

	public int grad() {
		if (isa) { return a.length-1; }
		else if (isx) {
			int grad=0;
			for (int i=0;i<nullstellen.length;i++) grad+=nullstellen[i].calcGrad();
			return grad;
		}
		// With neither form set the degree is 0.
		return 0;
	}
	
	/**
	 * Conversion is lazy: once built, the other form is kept and both flags stay true, so later
	 * calls reuse it; null is returned when neither form is set. calcA(i) gives 0 outside the
	 * array, which lets add and sub pad the shorter polynomial.
	 */
	public double[] calcA() { if (!isa && isx) recalcFaktors(); if (isa)  return a; return null; }
	public double calcA(int i) { if (!isa && isx) recalcFaktors(); if (!isa) return 0; if (i>=0 && i<a.length) return a[i]; return 0; }	
	public Nullstelle[] calcNullstellen() { if (!isx && isa) recalcNullstellen(); if (isx)  return nullstellen; return null; }
	public Nullstelle calcNullstelle(int i) { if (!isx && isa) recalcNullstellen(); if (isx)  return nullstellen[i]; return null; }
	
	public String toTex() {
		return toString(new PrintPrecision());
	}
	
	@Override
	public String toString() {
		return toString(new PrintPrecision());
	}
	
	/**
	 * The coefficient form prints from the highest power down, multiplying each a[i] by k,
	 * omitting a coefficient of exactly 1, skipping zeros and writing negatives with a minus sign.
	 * Example: k=4, a={0.5, 1} with varName x prints "4x+2". The root form prints k unless it is
	 * 1, followed by each root's own text, or only k when there are no roots.
	 */
	public String toString(PrintPrecision printPrec) {
		String s="";
		if (isa) {
			if (a==null || a.length == 0) s="Polynomfehler-Grad negativ!!";
			else if (a.length==1) { s=""+Werte.doubleToString(k * a[0],printPrec, false); }
			else {
				String xs = varName + "^" + (a.length-1);
				if (a.length==2) xs = varName;
				double al = k * a[a.length-1];
				if (al==1) s=xs; 
				else s = Werte.doubleToString(al,printPrec, false) + xs;
				for (int i=a.length-2;i>0;i--) {
					double ai = a[i] * k;
					xs = varName + "^" + i;
					if (i==1) xs = varName;
					if (ai==1) s+="+"+xs;
					else if (ai!=0) {
						if (ai<0) { s+="-"+Werte.doubleToString(-ai,printPrec, false)+xs; }
						else {     s+="+"+Werte.doubleToString(ai,printPrec, false)+xs; }
					}
				}
				if (k * a[0]<0) s+="-"+Werte.doubleToString(-k * a[0],printPrec, false);
				else if (a[0]!=0) s+="+"+Werte.doubleToString(k * a[0],printPrec, false);
			}
		}
		else if (isx) {
			if (k!=1) s=""+k;
			if (nullstellen.length > 0) {
				for (int i=0;i<nullstellen.length;i++) s=s + nullstellen[i].toString(printPrec);
			} else { s=""+k; }
		}
		else { s+="(NaN)"; }
		return s;
	}

	public static void print(double[] a) { for (int i=0;i<a.length;i++)  System.out.print(a[i]+","); }
	public static void println(double[] a) { print(a); System.out.println("");	}
	
	private void recalcFaktors() {
		if (isx) {
			// Starts from the constant 1 and multiplies in each root's factor polynomial once per
			// unit of its multiplicity; k is not applied and stays separate.
			a = new double[1]; a[0]=1;
			for (int i=0; i<nullstellen.length; i++) {
				for (int j=1; j<=nullstellen[i].getAnzahl(); j++) {
					a = mul(a,nullstellen[i].calcFaktors()); 
				}
			}
		}
		isa=true;
	}

	private void recalcNullstellen() {
		int nanz=0;
		if (isa) {
			Nullstelle rett[] = new Nullstelle[a.length];
			Nullstelle n;
			// Each pass finds one root of the remaining polynomial p with newton and divides p by
			// that root's factor polynomial, discarding the remainder, until p is constant. A root
			// found again raises the multiplicity of the stored entry instead of adding a new one.
			for (double p[] = a; p!=null && p.length>1; p=div(p,n.calcFaktors()).ergebnis) {
				n=newton(varName,p);
				boolean find=false;
				for (int i=0;i<nanz;i++) if (rett[i].isEqual(n)) { rett[i] = rett[i].anzInc(1); find=true; }
				if (!find) {
					rett[nanz] = n;
					nanz++;
				}
			}
			nullstellen = new Nullstelle[nanz];
			for (int i=0; i<nanz;i++) nullstellen[i]=rett[i];
			isx=true;
		}
	}

	public Polynom ableitung(int n) { return ableitung(this, n); }
	public double	cAbs  (Complex c) { return cAbs(c, this); }
	public double	cArg  (Complex c) { return cArg(c, this); }
	public double cArgDeg(Complex c) { return cArg(c, this)*180/Math.PI; }
	public double	wert  (double x) { return wert(x, this); }
	public Complex cwert (Complex c) { return cwert(c, this); }

	public Polynom mul(Polynom p2) { return mul(this, p2); }
	public Polynom mul (double k) { return mul(this,k); }
	public Polynom mulxn (int n) { return mulxn(this,n); }
	public Polynom add(Polynom p2) { return add(this, p2); }
	public Polynom sub(Polynom p2) { return sub(this, p2); }
	public Polynom add(double x) { return add(this, x); }
	public Polynom sub(double x) { return sub(this, x); }

	/**
	 * Horner evaluation on the normalized coefficients, then scaled by k. Example: 4x+2
	 * (a={0.5,1}, k=4) at x=3 gives 1·3+0.5=3.5, times 4 is 14.
	 */
	public static double wert(double x, Polynom p) { return wert(x,p.calcA())*p.getK(); }
	public static double wert(double x, double[] a) {
		double ret = a[a.length-1];
		for (int i=a.length-2; i>=0; i--) ret = ret*x + a[i];
		return ret;
	}
	
	public static Complex cwert(Complex c, Polynom p) { return cwert(c,p.calcA()).mul(p.getK()); }
	/**
	 * The same Horner scheme in complex arithmetic: each step forms (Re+i·Im)(xRe+i·xIm)+a[i].
	 */
	public static Complex cwert(Complex c, double[] a) {
		double xRe = c.getReal();
		double xIm = c.getImag();
		double Im=0;
		double Re=a[a.length-1];
		for (int i=a.length-2; i>=0; i--) {
			// Z holds the new real part so that the old Re is still available when computing Im.
			double Z= Re*xRe - Im*xIm + a[i];
			Im= Re*xIm + Im*xRe;
			Re= Z;
		}
		return new Complex(Re,Im);
	}
	
	/**
	 * The argument is the sum of each root factor's argument times its multiplicity, plus π for
	 * negative k. This forces the root form, which may run the Newton search.
	 */
	public static double	cArg  (Complex c, Polynom p) { return cArg  (c, p.calcNullstellen()) + (p.getK()<0 ? Math.PI : 0); }
	public static double	cArg  (Complex c, Nullstelle[] n) {
		double ret=0;
		for (int i=0; i<n.length; i++) ret = ret + n[i].cArg(c)*n[i].getAnzahl(); 
		return ret;
	}

	/**
	 * The magnitude is the product of each root factor's magnitude raised to its multiplicity,
	 * times |k|.
	 */
	public static double	cAbs  (Complex c, Polynom p) { return   cAbs (c, p.calcNullstellen())*Math.abs(p.getK()); }
	public static double	cAbs  (Complex c, Nullstelle[] n) {
		double ret = 1;
		for (int i=0; i<n.length; i++) ret = ret * Math.pow(n[i].cAbs(c), n[i].getAnzahl()); 
		return ret;
	}
	
	/**
	 * Applies the first derivative n times by recursion; n must be at least 1 to reach the base
	 * case.
	 */
	public static Polynom ableitung(Polynom p, int n) {
		if (n==1) return ableitung(p);
		else      return ableitung(ableitung(p),n-1);
	}

	/**
	 * Differentiates the normalized coefficients, lets the constructor renormalize them, then
	 * multiplies the resulting k by the original k. Example: 4x+2 has {0.5,1}, which becomes {1},
	 * so k=1·4=4. A constant yields the zero polynomial.
	 */
	public static Polynom ableitung(Polynom p) {
		int n=p.grad();
		if (n>0) {
			Polynom ret=new Polynom(p.varName,ableitung(p.calcA()));
			ret.k *= p.getK();
			return ret;
		} else {
			return new Polynom(p.varName,0);
		}
	}
	
	public static double[] ableitung(double[] a, int n) {
		if (n==1) return ableitung(a);
		else     return ableitung(ableitung(a),n-1);
	}
	
	public static double[] ableitung(double[] a) {
		int n = a.length-1;
		if (n>0) {
			double[] ret = new double[n];
			// Example: {2,3,5} (5x²+3x+2) gives {3,10}.
			for (int i=n-1;i>=0;i--) ret[i]=a[i+1]*(i+1);
			return ret;
		} else {
			double[] ret = new double[1];
			ret[0]=0;
			return ret;
		}
	}

	public static Nullstelle newton(Polynom p) {
		return newton(p.varName,p.calcA());
	}
	
	/**
	 * Returns one root of the polynomial with coefficients a, not all of them. Degrees 1 and 2 go
	 * straight to Nullstelle constructors, a zero constant term gives the root 0, and arrays
	 * shorter than two give null. All other cases use complex Newton iteration from 1+i on a
	 * rescaled copy.
	 */
	public static Nullstelle newton(String var, double[] a) {
		double schwelle=1e-15;
		int i,j;

		boolean ok=false;
		boolean nan=false;

		if (a.length<2) return null;
		if (a.length==2) return new Nullstelle(var,a[1], a[0]);
		if (a.length==3) return new Nullstelle(var,a[2],a[1],a[0]);
		if (a[0]==0) return new Nullstelle(var,0.0);
		// Skalierung, damit die Nullstellen im Bereich um 1 liegen
		double f= Math.pow(Math.abs( a[0] ), 1.0/(a.length-1));	
		double fn=1;
		double[] b = new double[a.length];
		for (int is=a.length-1; is>=0; is--) { b[is]=a[is]*fn; fn/=f; }
		double[] ab=ableitung(b);
		Complex x = new Complex(1,1);
		Complex xa;
		Complex xf = x.get();
		Complex y;
		Complex dy;
		y=new Complex(1,-1);
		Complex yf = new Complex(1E100, 1E100);
		for (i=0, j=0; j<50 && !ok; i++) {
			// Neustart mit zufälligem Startwert bei fehlender Konvergenz
			if (i>500 || nan) {
				double r = Math.pow(10.0, 5-j%7);
				x=new Complex((Math.random()-0.5)*r, (Math.random()-0.5)*r);
				i=0; j++;
				schwelle*=2;
				nan=false;
			}
			xa=x.get();
			y=cwert(x,b);
			dy=cwert(x,ab);
			x=x.sub(y.div(dy));
			if ((Double.isNaN((x.getAbs())) || Double.isNaN(y.getAbs() ))) {	
				nan=true;
			}
			else if (y.getAbs() < yf.getAbs()) { 
				xf=x.get(); 
				yf=y.get();
				// Convergence needs both a step smaller than schwelle relative to |xa| and |y|
				// below schwelle.
				if (x.sub(xa).getAbs() < xa.getAbs()*schwelle && y.getAbs()<schwelle) ok=true;
			}
			if (yf.getAbs()<schwelle || j>50) ok=true;
		}
		xf=xf.mul(f);
		// A root whose imaginary part is below 0.001 times the magnitude of its real part is
		// returned as real; e.g. 2+0.001i becomes 2.
		if (Math.abs(xf.getReal())*0.001 > Math.abs(xf.getImag())) return new Nullstelle(var,xf.getReal());
		return new Nullstelle(var,xf);
	}
	
	/** Hilfsklasse zur Speicherung des Divisionsergebnisses */
	public static class DivisionsErgebnis {
		/** Polynom Divisionsergebnis  */
		public final double[] ergebnis;
		/** Polynom Divisionsrest      */
		public final double[] rest;
		public DivisionsErgebnis(double[] ergebnis, double[] rest) { this.ergebnis=ergebnis; this.rest=rest; }
	}
	
	/**
	 * Returns quotient and remainder coefficients. If a1 has lower degree, the quotient is {0} and
	 * the remainder is a1 itself. For equal degrees, an exact multiple gives the ratio and the
	 * remainder {0}, and a constant divisor simply scales a1. The general case relies on both
	 * leading coefficients being 1, as in the normalized arrays of this class.
	 */
	public static  DivisionsErgebnis div(double[] a1, double[] a2) {
		int n1=a1.length-1;
		int n2=a2.length-1;
		double[] divrest=a1;
		double[] ret=new double[1]; ret[0]=0;
		boolean ok=true;
		if (n1<n2) { ok=false; }
		else if (n1==n2) {
			double f=a1[n1]/a2[n1];
			for (int i=0;i<n1;i++) if (a1[i]/a2[i]!=f && !(a1[i]==0 && a2[i]==0)) ok=false;
			if (ok) { ret=new double[1]; ret[0]=f;  divrest=new double[1]; divrest[0]=0; }
		}
		else if (n2==0) { ret = mul(a1,1/a2[0]); divrest=new double[1]; divrest[0]=0; }
		else {
			// Divisionsergebnis vorbereiten
			ret=new double[n1-n2+1];
			// Quotient coefficients are found from the top down: ret[i] starts at a1[i+n2] and
			// subtracts a2[j] times the quotient coefficient at i+n2-j, with the top one taken as
			// 1. Example: {-1,0,1} ÷ {-1,1} gives ret[1]=1 and ret[0]=0-(-1)=1, i.e. x+1.
			for (int i=n1-n2; i>=0; i--) {
				ret[i] = a1[i+n2];
				for (int j=n2-1; j>=0; j--) {
					if      (i+n2-j == n1-n2) ret[i] -= a2[j];
					else if (i+n2-j < n1-n2) ret[i] -= a2[j]*ret[i+n2-j]; 
				}
			}
			// Divisionsrest
			int j,k;
			// Each remainder coefficient is a1[i] minus the terms of a2·quotient at power i; in
			// the example divrest[0]=-1-(-1·1)=0.
			divrest=new double[n2];
			for (int i=n2-1; i>=0; i--) {
				divrest[i]=a1[i];
				for (j=i, k=0; j>=0 && k<ret.length; j--, k++) divrest[i] -= a2[j]*ret[k];
			}
		}
		return new DivisionsErgebnis(ret,divrest);
	}

	/**
	 * Returns {quotient, remainder}. The quotient's k is p1.k/p2.k and the remainder's k is p1.k,
	 * each multiplied onto the factor the constructor extracts.
	 */
	public static  Polynom[] div(Polynom p1, Polynom p2) {
		if (!p1.varName.equals(p2.varName)) throw new RuntimeException("Polynomvariable muss bei Division gleich sein!!"); 
		DivisionsErgebnis erg = div(p1.calcA(),p2.calcA());
		Polynom[] ret = new Polynom[2];
		ret[0] = new Polynom(p1.varName,erg.ergebnis);
		ret[0].k *= p1.getK()/ p2.getK();
		ret[1] = new Polynom(p1.varName,erg.rest);
		ret[1].k *= p1.getK();
		return ret;
	}


	public static  Polynom mul(Polynom p1, Polynom p2) {
		if (!p1.varName.equals(p2.varName)) throw new RuntimeException("Polynomvariable muss bei Multiplikation gleich sein!!");
		// When both polynomials are in root form, copies of their root lists are concatenated and
		// the constructor merges equal roots; otherwise the normalized coefficient arrays are
		// multiplied and k is the product of both factors.
		if (p1.isx && p2.isx) {
			try {
				Nullstelle n[] = new Nullstelle[p1.nullstellen.length + p2.nullstellen.length];
				for (int i=0; i<p1.nullstellen.length; i++) {
					n[i] = p1.nullstellen[i].clone();
				}
				for (int i=p1.nullstellen.length; i<p1.nullstellen.length+p2.nullstellen.length; i++) {
					n[i] = p2.nullstellen[i-p1.nullstellen.length].clone();
				}
				return new Polynom(p1.varName, p1.getK()*p2.getK(),n);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException("Polynom kann nicht geklont werden, und deshalb auch nicht multipliziert!!");
			}
		} else {
			Polynom ret = new Polynom(p1.varName,mul(p1.calcA(), p2.calcA()));
			ret.k=p1.getK()*p2.getK();
			return ret;
		}
	}
	
	/**
	 * Convolution, where ret[i+j] collects a[i]·b[j]. Example: {1,1}·{-1,1} gives {-1,0,1}.
	 */
	public static  double[] mul(double[] a, double[] b) {
		int n1 = a.length;
		int n2 = b.length;
		double[] ret = new double[n1+n2-1];
		for (int i=0; i<n1; i++)
			for (int j=0; j<n2; j++) ret[i+j] += a[i]*b[j];
		return ret;
	}

	public static  double[] mul(double[] a, double k) {
		int n1 = a.length;
		double[] ret = new double[n1];
		for (int i=0; i<n1; i++) ret[i] = a[i]*k;
		return ret;
	}

	/**
	 * The constructor renormalizes the scaled coefficients, so a factor of 0 yields the stored
	 * zero polynomial.
	 */
	public static Polynom mul(Polynom p, double k) {
		return new Polynom(p.varName,mul(p.calcA(),p.getK()*k));
	}

	/**
	 * Multiplies by x^n, and n below 1 returns an unchanged copy. In root form the polynomial is
	 * multiplied by the coefficient polynomial x^n, so the result is in coefficient form. In
	 * coefficient form the array is shifted up by n zeros and k is kept.
	 */
	public static Polynom mulxn(Polynom p, int n) {
		try {
			Polynom ret = p.clone();
			if (n<1) return ret;
			if (p.isx) {
				ret = ret.mul(new Polynom(p.varName,1,n));
			} else if (p.isa) {
				double[] a;
				a = p.calcA();
				ret.a = new double[a.length+n];
				for (int i=0; i<n; i++) ret.a[i]=0;
				for (int i=0; i<a.length; i++) ret.a[i+n]=a[i];
			}
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Polynom kann nicht geklont werden, und deshalb auch nicht multipliziert!!");
		}	}
	
	/**
	 * Adds the k-scaled coefficients up to the higher degree, padding through calcA(i), then
	 * renormalizes; e.g. (4x+2)+x² gives {2,4,1} with k=1.
	 */
	public static  Polynom add(Polynom p1, Polynom p2) {
		if (!p1.varName.equals(p2.varName)) throw new RuntimeException("Polynomvariable muss bei Addition gleich sein!!");
		int n1=p1.grad();
		int n2=p2.grad();
		int n=n1;
		if (n2>n) n=n2;
		double[] a = new double[n+1];
		for (int i=0; i<n+1; i++) {
			a[i]=p1.calcA(i)*p1.getK() + p2.calcA(i)*p2.getK();
		}
		return new Polynom(p1.varName,a);
	}

	public static  Polynom sub(Polynom p1, Polynom p2) {
		if (!p1.varName.equals(p2.varName)) throw new RuntimeException("Polynomvariable muss bei Subtraktion gleich sein!!");
		int n1=p1.grad();
		int n2=p2.grad();
		int n=n1;
		if (n2>n) n=n2;
		double[] a = new double[n+1];
		for (int i=0; i<n+1; i++) { 
			a[i]=p1.calcA(i)*p1.getK() - p2.calcA(i)*p2.getK();
		}
		return new Polynom(p1.varName,a);
	}

	/**
	 * x is added to the constant term of the k-scaled coefficients before the constructor
	 * renormalizes them.
	 */
	public static  Polynom add(Polynom p1, double x) {
		double[] a = new double[p1.calcA().length];
		for (int i=0; i<a.length; i++) a[i]=p1.calcA()[i]*p1.k;
		a[0]=a[0]+x;
		return new Polynom(p1.varName,a);
	}

	public static  Polynom sub(Polynom p1, double x) {
		double[] a = new double[p1.calcA().length];
		for (int i=0; i<a.length; i++) a[i]=p1.calcA()[i]*p1.k;
		a[0]=a[0]-x;
		return new Polynom(p1.varName,a);
	}
	
	public class Term {
		int potenz = 0;
		double fakt = 0;
		public Term(double fakt, int potenz) {
			this.fakt = fakt;
			this.potenz = potenz;
		}
	}

	/**
	 * Leaves both forms unset, so isa and isx are false and toString yields "(NaN)".
	 */
	public Polynom() {
	}
}
