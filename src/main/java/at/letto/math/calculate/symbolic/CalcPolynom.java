package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Nullstelle;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Operator;
import at.letto.tools.tex.Tex;

import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Gebrochen rationale Funktion (Polynom) in einer Variablen als Zahlenwert.
 * Die Koeffizienten sind SI-Werte; rechenEinheit ist die Einheit des Funktionswertes,
 * varEinheit die Einheit der Variablen.
 */
@NoArgsConstructor
public class CalcPolynom extends CalcPhysical {

	/** die Funktion, ihr Variablenname ist der Name der Polynomvariable */
	@Getter
	private BruchRat bruchRat;
	/** Einheit der Polynomvariable */
	@Getter
	private RechenEinheitNumeric varEinheit;

	/** Polynom ohne Einheit des Funktionswertes */
	public CalcPolynom(BruchRat bruchRat, RechenEinheitNumeric varEinheit) {
		// The function value is dimensionless.
		this(bruchRat, varEinheit, RechenEinheit.EINS);
	}

	public CalcPolynom(BruchRat bruchRat, RechenEinheitNumeric varEinheit, RechenEinheitNumeric einheit) {
		this(bruchRat, varEinheit, null, einheit);
	}

	public CalcPolynom(BruchRat bruchRat, RechenEinheitNumeric varEinheit, Einheit originalEinheit, RechenEinheitNumeric einheit) {
		this.bruchRat = bruchRat;
		// A null unit becomes EINS, so mul, pot and printing never meet a null unit.
		this.varEinheit = varEinheit==null ? RechenEinheit.EINS : varEinheit;
		this.originalEinheit = originalEinheit;
		this.rechenEinheit = einheit==null ? RechenEinheit.EINS : einheit;
		// dimension follows the unit of the function value, not varEinheit.
		this.dimension = this.rechenEinheit.getDimension();
	}

	/**
	 * Erzeugt das Polynom eines Ausdrucks in der Variablen varName
	 * @param e Ausdruck, der nur die Variable varName enthalten darf
	 * @param varName Name der Polynomvariable
	 * @param varEinheit Einheit der Polynomvariable
	 */
	public CalcPolynom(CalcErgebnis e, String varName, RechenEinheitNumeric varEinheit) {
		// The expression does the conversion, and its result must not be null. Only its fields are
		// copied.
		CalcPolynom p = e.toCalcPolynom(varName, varEinheit==null ? RechenEinheit.EINS : varEinheit);
		this.bruchRat = p.bruchRat;
		this.varEinheit = p.varEinheit;
		this.originalEinheit = p.originalEinheit;
		this.rechenEinheit = p.rechenEinheit;
		this.dimension = p.dimension;
	}

	public CalcPolynom(CalcErgebnis e, String varName, Einheit varEinheit) {
		this(e, varName, new RechenEinheitNumeric(varEinheit));
	}

	/**
	 * Polynom eines Ausdrucks mit genau einer Variablen, die Einheit der Variable kommt aus
	 * einem enthaltenen Polynom, sonst ist sie eins
	 */
	public static CalcPolynom newCalcPolynom(CalcErgebnis e) {
		// An existing polynomial is returned as the same instance, not as a copy.
		if (e instanceof CalcPolynom p) return p;
		Vector<String> vars = e.varsVector();
		// An expression with no variable or with several variables cannot become a polynomial.
		if (vars.size()!=1) throw new RuntimeException("Polynom kann nicht erzeugt werden, der Ausdruck muss genau eine Variable enthalten!");
		return newCalcPolynom(e, vars.get(0));
	}

	/** Polynom eines Ausdrucks in der Variablen varName */
	public static CalcPolynom newCalcPolynom(CalcErgebnis e, String varName) {
		RechenEinheitNumeric re = e.calcPolynomEinheit(varName);
		// Without a contained polynomial to supply a unit, the variable is taken as dimensionless.
		if (re==null) re = RechenEinheit.EINS;
		return new CalcPolynom(e, varName, re);
	}

	/**
	 * Polynom aus den Koeffizienten von Zähler und Nenner, wie sie factfrompolynom liefert
	 * @param Z Zählerkoeffizienten, beginnend bei der Potenz 0
	 * @param N Nennerkoeffizienten, beginnend bei der Potenz 0
	 * @param varName Name der Polynomvariable
	 * @param varEinheit Einheit der Polynomvariable
	 */
	public static CalcPolynom newCalcPolynomVector(CalcVector Z, CalcVector N, String varName, RechenEinheitNumeric varEinheit) {
		if (varName==null) throw new RuntimeException("Polynomvariable fehlt!");
		if (varEinheit==null) varEinheit = RechenEinheit.EINS;
		// Both vectors need at least one element, because the unit is read from the last element
		// of each. The numbers are SI values, and their units come back only through re.
		double[] z = new double[Z.getDimension()];
		double[] n = new double[N.getDimension()];
		for (int i=0; i<z.length; i++) z[i] = Z.get(i).toDouble();
		for (int i=0; i<n.length; i++) n[i] = N.get(i).toDouble();
		// The coefficient of x^i carries the unit of the value times varEinheit^-i, so the unit of
		// the value is read from the highest coefficient of each side.
		RechenEinheitNumeric re = koeffizientEinheit(Z.get(z.length-1), varEinheit, z.length-1)
				.div(koeffizientEinheit(N.get(n.length-1), varEinheit, n.length-1));
		// Example: with a value in V and a variable in s, the x^2 coefficient in V/s^2 times s^2
		// gives V. A dimensionless constant denominator leaves V.
		BruchRat br = new BruchRat(new Polynom(varName, z), new Polynom(varName, n));
		return new CalcPolynom(br, varEinheit, re);
	}

	/**
	 * The unit of the coefficient times varEinheit^potenz. A coefficient without a unit counts as
	 * EINS.
	 */
	private static RechenEinheitNumeric koeffizientEinheit(CalcErgebnis k, RechenEinheitNumeric varEinheit, int potenz) {
		RechenEinheitNumeric re = k.rechenEinheit();
		if (re==null) re = RechenEinheit.EINS;
		return re.mul(varEinheit.pot(potenz));
	}

	/**
	 * Polynom aus Verstärkung, Nullstellen und Polstellen, wie sie nullfrompolynom liefert
	 * @param k Verstärkung, ihre Einheit ist die Einheit des Funktionswertes
	 * @param Z Nullstellen als Vektor oder eine einzelne Nullstelle
	 * @param N Polstellen als Vektor oder eine einzelne Polstelle
	 * @param varName Name der Polynomvariable
	 */
	public static CalcPolynom newCalcPolynomNullstellenVector(CalcNumerical k, CalcNumerical Z, CalcNumerical N, String varName) {
		// A single root or pole is wrapped as a one-element list.
		Vector<CalcErgebnis> zv = Z instanceof CalcVector v ? v.getElements() : vector(Z);
		Vector<CalcErgebnis> nv = N instanceof CalcVector v ? v.getElements() : vector(N);
		RechenEinheitNumeric varEinheit = RechenEinheit.EINS;
		// The variable unit comes from the first root, otherwise from the first pole, otherwise it
		// is EINS. The other values are not checked.
		if (zv.size()>0 && zv.get(0).rechenEinheit()!=null) varEinheit = zv.get(0).rechenEinheit();
		else if (nv.size()>0 && nv.get(0).rechenEinheit()!=null) varEinheit = nv.get(0).rechenEinheit();
		RechenEinheitNumeric re = k.rechenEinheit()==null ? RechenEinheit.EINS : k.rechenEinheit();
		// The gain goes only into the numerator; the denominator has leading factor 1. kuerzen
		// then cancels common roots.
		Polynom pz = new Polynom(varName, k.toDouble(), nullstellen(varName, zv));
		Polynom pn = new Polynom(varName, 1.0, nullstellen(varName, nv));
		BruchRat br = new BruchRat(pz, pn).kuerzen();
		return new CalcPolynom(br, varEinheit, re);
	}

	private static Vector<CalcErgebnis> vector(CalcErgebnis e) {
		Vector<CalcErgebnis> v = new Vector<>();
		v.add(e);
		return v;
	}

	/** A complex root stands for its conjugate pair, so only the root with positive imaginary part is taken. */
	private static Nullstelle[] nullstellen(String varName, Vector<CalcErgebnis> werte) {
		Vector<Nullstelle> ret = new Vector<>();
		for (CalcErgebnis w : werte) {
			Complex c = w.toComplex();
			// A complex root given only with a negative imaginary part is dropped.
			if (c.isreal()) ret.add(new Nullstelle(varName, c.getReal()));
			else if (c.getImag()>0) ret.add(new Nullstelle(varName, c));
		}
		return ret.toArray(new Nullstelle[0]);
	}

	/** @return der Name der Polynomvariable */
	public String calcVarName() {
		return bruchRat.calcVarName();
	}

	@Override
	public CalcPolynom clone() throws CloneNotSupportedException {
		// Only bruchRat is replaced by its own clone, so changes to it do not reach the original.
		CalcPolynom ret = (CalcPolynom) super.clone();
		ret.bruchRat = bruchRat.clone();
		return ret;
	}

	/** stellt ein Polynom mit anderem Variablennamen dar, das geht nur bei einer Konstanten */
	private BruchRat bruchRat(String varName) {
		// A constant does not contain its variable, so it can be renamed. A nonconstant polynomial
		// in another variable throws.
		if (varName.equals(calcVarName())) return bruchRat;
		if (bruchRat.grad()==0) return bruchRat.setVarName(varName);
		throw new RuntimeException("Polynome mit verschiedenen Variablen können nicht verknüpft werden!");
	}

	public CalcPolynom mul(CalcPolynom p) {
		// The product unit is the product of both units, and originalEinheit is dropped.
		return new CalcPolynom(bruchRat.mul(p.bruchRat(calcVarName())), varEinheit, rechenEinheit.mul(p.rechenEinheit));
	}

	/** Summe zweier Polynome mit gleicher Einheit */
	public CalcPolynom add(CalcPolynom p) {
		if (!rechenEinheit.equals(p.rechenEinheit)) throw new RuntimeException("Polynome mit verschiedenen Einheiten können nicht addiert werden!");
		Einheit oe = originalEinheit;
		// originalEinheit survives only when both summands have the same one.
		if (oe!=null && (p.originalEinheit==null || !oe.equals(p.originalEinheit))) oe = null;
		return new CalcPolynom(bruchRat.add(p.bruchRat(calcVarName())), varEinheit, oe, rechenEinheit);
	}

	@Override
	public CalcPolynom inv() {
		// Inverting changes the unit, so originalEinheit is dropped. neg keeps it because the unit
		// stays the same.
		return new CalcPolynom(bruchRat.inv(), varEinheit, rechenEinheit.inv());
	}

	@Override
	public CalcPolynom neg() {
		return new CalcPolynom(bruchRat.neg(), varEinheit, originalEinheit, rechenEinheit);
	}

	public CalcPolynom pot(long potenz) {
		return new CalcPolynom(bruchRat.pot(potenz), varEinheit, rechenEinheit.pot((int) potenz));
	}

	/** Zählerkoeffizienten mit der Verstärkung, beginnend bei der Potenz 0 */
	private double[] zaehler() {
		double[] za = bruchRat.calcZa();
		// The ratio of the two gains is folded into the numerator coefficients, so the printed
		// denominator carries no factor. Example: gains 6 and 2 triple the numerator coefficients.
		double k = bruchRat.getZ().getK()/bruchRat.getN().getK();
		double[] ret = new double[za.length];
		for (int i=0; i<za.length; i++) ret[i] = za[i]*k;
		return ret;
	}

	/**
	 * Polynom als Summe von Koeffizient*var^i mit der höchsten Potenz zuerst. Ein Koeffizient
	 * trägt die Einheit einheit*varEinheit^-i, so bleibt der Ausdruck wieder einlesbar.
	 */
	private String polynomString(double[] a, RechenEinheitNumeric einheit, PrintPrecision printPrec, boolean tex) {
		String var = tex ? new SymbolVariable(calcVarName()).toTex(printPrec) : calcVarName();
		String ret = "";
		// The highest power comes first, and zero coefficients are skipped. Example: a={0,1,-1}
		// with unit EINS in x prints "-x^2+x".
		for (int i=a.length-1; i>=0; i--) {
			if (a[i]==0) continue;
			// Example: a value in V with a variable in s gives the x^2 coefficient the unit V/s^2.
			RechenEinheitNumeric re = einheit.mul(varEinheit.pot(-i));
			String term;
			// A dimensionless coefficient of ±1 before a power of the variable prints only its
			// sign.
			if (i>0 && re.isEins() && (a[i]==1 || a[i]==-1)) {
				term = a[i]<0 ? "-" : "";
			} else {
				CalcNumerical k = re.isEins() ? new CalcDouble(a[i]) : new CalcDoubleEinheit(a[i], re);
				term = tex ? k.toTex(printPrec) : k.toString(printPrec);
				if (i>0) term += tex ? "\\cdot " : "*";
			}
			if (i==1) term += var;
			else if (i>1) term += var + (tex ? "^{"+i+"}" : "^"+i);
			// A "+" goes only between terms, and a negative term brings its own "-".
			if (ret.length()>0 && !term.startsWith("-")) ret += "+";
			ret += term;
		}
		// If all coefficients are zero, the result is "0".
		if (ret.length()==0) return "0";
		return ret;
	}

	private String toString(PrintPrecision printPrec, boolean tex) {
		String z = polynomString(zaehler(), rechenEinheit, printPrec, tex);
		// A constant denominator is not printed.
		if (bruchRat.getN().grad()==0) return z;
		// The denominator is printed without a unit, because the whole unit is carried by the
		// numerator.
		String n = polynomString(bruchRat.calcNa(), RechenEinheit.EINS, printPrec, tex);
		if (tex) return Tex.bruch(z, n);
		return "("+z+")/("+n+")";
	}

	@Override
	public String toString() {
		return toString(new PrintPrecision());
	}

	@Override
	public String toString(PrintPrecision printPrec) {
		return toString(printPrec, false);
	}

	@Override
	public String toString(ZielEinheit ze) {
		// This changes the caller's ZielEinheit, because a polynomial is never printed as a bare
		// number.
		ze.onlyNumber = false;
		return toString(ze.getPrintPrec(), false);
	}

	@Override
	public String toTex(PrintPrecision printPrec) {
		return toString(printPrec, true);
	}

	@Override
	public String toTex(ZielEinheit ze) {
		ze.onlyNumber = false;
		return toString(ze.getPrintPrec(), true);
	}

	/** Ein Polynom wird wie eine Summe geklammert */
	@Override
	public int priority() {
		// A polynomial gets the priority of the parser's "+" operator, so it is bracketed like a
		// sum.
		return ((Operator) Calculate.getParser().getElement("+")).getInfixPriority();
	}

	/** nur ein konstantes Polynom hat einen Zahlenwert */
	@Override
	public double toDouble() {
		if (bruchRat.grad()!=0) throw new RuntimeException("Polynom kann nicht in einen Double-Wert umgewandelt werden.");
		// The value of a constant is both gains times the constant coefficients of numerator and
		// denominator.
		return bruchRat.getZ().getK()*bruchRat.calcZa()[0]/bruchRat.getN().getK()/bruchRat.calcNa()[0];
	}

	@Override
	public Polynom toPolynom(String var) {
		// Only a constant denominator is allowed, and the numerator is divided by its value.
		if (bruchRat.getN().grad()!=0) throw new RuntimeException("Polynombruch kann nicht in ein Polynom umgewandelt werden.");
		BruchRat br = bruchRat(var);
		return br.getZ().mul(1.0/(br.getN().getK()*br.calcNa()[0]));
	}

	@Override
	public boolean isBruchRat() {
		return true;
	}

	@Override
	public BruchRat toBruchrat(String var) {
		return bruchRat(var).clone();
	}

	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		// For the same variable this returns itself, and the requested varEinheit is ignored.
		if (varName.equals(calcVarName())) return this;
		return new CalcPolynom(bruchRat(varName), varEinheit, originalEinheit, rechenEinheit);
	}

	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		if (varName.equals(calcVarName())) return varEinheit;
		return null;
	}

	@Override
	public Complex.SIGNUM sig() {
		if (bruchRat.isnull()) return Complex.SIGNUM.NULL;
		// A constant gets the sign of its value. A nonconstant polynomial always reports POS,
		// whatever its coefficients.
		if (bruchRat.grad()==0) return new CalcDouble(toDouble()).sig();
		return Complex.SIGNUM.POS;
	}

	@Override
	public boolean isNull() {
		return bruchRat.isnull();
	}

	@Override
	public boolean isEins() {
		// The value one with a unit is not EINS.
		return bruchRat.isEins() && rechenEinheit.isEins();
	}

	@Override
	public boolean isMinusEins() {
		return bruchRat.grad()==0 && toDouble()==-1 && rechenEinheit.isEins();
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		return true;
	}

	@Override
	public Boolean isGerade() {
		return false;
	}

	@Override
	public CalcPolynom entferneEinheit(CalcParams cp) {
		// Both units are removed, and originalEinheit is dropped.
		return new CalcPolynom(bruchRat, RechenEinheit.EINS, RechenEinheit.EINS);
	}

	/** wie bei CalcComplexEinheit: Polynom ohne Einheit mal einer Variablen für die Einheit */
	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		CalcErgebnis wert = entferneEinheit(cp);
		// A dimensionless polynomial needs no substitution. Otherwise the unit becomes a variable
		// for 1 of that unit, multiplied back in.
		if (rechenEinheit.isEins()) return wert;
		CalcErgebnis eh = vars.addReplaceVariable(new CalcDoubleEinheit(1.0, rechenEinheit, originalEinheit));
		return wert.mul(cp, eh);
	}

	/**
	 * Vergleicht das Polynom mit einem Polynom oder einem Ausdruck in der gleichen Variablen
	 */
	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
		if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		CalcPolynom p;
		try {
			// The other side is converted into this variable. A conversion or comparison that
			// throws counts as NotEqual.
			p = s instanceof CalcPolynom x ? x : s.toCalcPolynom(calcVarName(), varEinheit);
			if (!CalcErgebnis.equals(bruchRat, p.bruchRat(calcVarName()), toleranz)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		} catch (Exception e) {
			return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		}
		// Equal values with different units give EinheitenErr; varEinheit is not compared.
		if (rechenEinheit.equals(p.rechenEinheit)) return CalcBewertung.EQUAL_WITH_EH.Equal;
		return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
	}

}
