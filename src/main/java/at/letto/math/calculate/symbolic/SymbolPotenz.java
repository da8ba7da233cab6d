/*
 * Models a symbolic power basis^exponent over CalcErgebnis operands, and marks the case where the
 * base is Euler's number. Most methods recurse into both operands. Several of them rebuild the
 * result through the public constructor, which runs the e-detection again. optimize does the main
 * work: it can optimize the children, applies power laws for nested powers, roots and products,
 * and switches to numeric evaluation when floating or complex operands appear. It then rewrites
 * rational exponents as roots or fractions, depending on cp.showpotenz. The unit methods raise the
 * base unit by CalcLong or CalcRational exponents, and for any other exponent they require
 * dimensionless operands.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung.EQUAL_WITH_EH;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Complex.SIGNUM;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.Rational;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;
import at.letto.math.enums.SHOWPOTENZ;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Operator;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Symbolische Darstellung einer Potenz
 *
 */
@Getter
@Setter
@NoArgsConstructor
public class SymbolPotenz extends SymbolOperator {

	/**
	 * Operands of the power. The public constructor replaces a recognised e base by a CalcDouble
	 * holding Math.E.
	 */
	protected CalcErgebnis basis,exponent;
	/**
	 * Set by the constructors when the base is e. Output then prints "%e" or "e", and optimize
	 * returns SymbolFunction("exp", exponent) instead of a power.
	 */
	protected boolean exponentialfunction; // Basis ist e
	
	@Override
	public SymbolPotenz clone() throws CloneNotSupportedException {
		// super.clone is shallow and copies the flag, so both operands are cloned as well; the
		// copy's children can then change without affecting this instance.
		SymbolPotenz ret=(SymbolPotenz)super.clone();
		ret.basis = basis.clone();
		ret.exponent = exponent.clone();
		return ret;
	}

	@Override
	public SymbolPotenz removeVarnameUnderscore() {
		try {
			// Same deep copy as clone, but with underscores removed from variable names in both
			// operands. If cloning fails, this is returned unchanged.
			SymbolPotenz ret=(SymbolPotenz)super.clone();
			ret.basis = basis.clone().removeVarnameUnderscore();
			ret.exponent = exponent.clone().removeVarnameUnderscore();
			return ret;
		}catch (CloneNotSupportedException e) {}
		return this;
	}
	

	
	/**
	 * Takes the priority and associativity of the "^" operator from cp.parser, so cp must hold a
	 * parser whose "^" element is an Operator. It then detects e in three forms: a CalcDouble
	 * exactly equal to Math.E, a CalcComplex passing isposreal whose real part equals Math.E, or a
	 * SymbolKonstante named "e". The last two are normalised to CalcDouble. The comparison is
	 * exact, so 2.71828 does not count as e.
	 */
	public SymbolPotenz(CalcParams cp,CalcErgebnis basis,CalcErgebnis exponent) {
		super("^",((Operator)cp.parser.getElement("^")).getInfixPriority(),((Operator)cp.parser.getElement("^")).getAssoziativ());
		this.basis = basis;
		this.exponent = exponent;
		
		// Test auf e-Funktion
		if (this.basis instanceof CalcDouble && ((CalcDouble)basis).toDouble() == Math.E) exponentialfunction = true;
		else if (this.basis instanceof CalcComplex){
			Complex c = basis.toComplex();
			if (c.isposreal() && c.getReal() == Math.E) {
				this.basis = new CalcDouble(Math.E);
				exponentialfunction = true;				
			}
		}
		else if (this.basis instanceof SymbolKonstante && ((SymbolKonstante)this.basis).getName().equals("e")) {
			this.basis = new CalcDouble(Math.E);
			exponentialfunction = true;
		}
	}



	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		try {
			// clone already copies the flag; the operands are then replaced by their versions with
			// variables inserted.
			SymbolPotenz ret = this.clone();
			ret.basis = basis.insertVars(vars,cp);
			ret.exponent = exponent.insertVars(vars,cp);
			return ret;
		}catch (CloneNotSupportedException e) {
		}
		// Reached only when cloning fails.
		throw new RuntimeException("Summe kann nicht geklont werden!");
	}


	/**
	 * Builds e^exponent directly, setting the flag without any detection; used by newExp.
	 */
	private SymbolPotenz(CalcParams cp, CalcErgebnis exponent){
		super("^",((Operator)cp.parser.getElement("^")).getInfixPriority(),((Operator)cp.parser.getElement("^")).getAssoziativ());
		basis = new CalcDouble(Math.E);
		exponentialfunction = true;
		this.exponent =exponent;
	}
	
	public static SymbolPotenz newExp(CalcParams cp,CalcErgebnis exponent) {
		return new SymbolPotenz(cp,exponent);
	}
	
	
	/**
	 * entfernt alle Einheiten aus den Symbolen
	 */
	@Override
	public SymbolPotenz entferneEinheit(CalcParams cp) {
		// Rebuilt through the public constructor, so a base that becomes e once its unit is
		// stripped is recognised again.
		CalcErgebnis basis = this.basis.entferneEinheit(cp);
		CalcErgebnis exponent = this.exponent.entferneEinheit(cp);
		SymbolPotenz ret = new SymbolPotenz(cp,basis,exponent);
		return ret;
	}
	
	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		CalcErgebnis basis = this.basis.replaceEinheitMitVar(vars, cp);
		CalcErgebnis exponent = this.exponent.replaceEinheitMitVar(vars, cp);
		SymbolPotenz ret = new SymbolPotenz(cp,basis,exponent);
		return ret;
	}

	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		CalcErgebnis basis = this.basis.replaceMaximaVars(vars);
		CalcErgebnis exponent = this.exponent.replaceMaximaVars(vars);
		// No CalcParams is passed in here, so a fresh one with OPTMODE.NONE is created for the
		// constructor, which reads the parser from it.
		SymbolPotenz ret = new SymbolPotenz(new CalcParams(OPTMODE.NONE),basis,exponent);
		return ret;
	}

	
	
	/**
	 * true wenn Einheiten vorhanden
	 */
	@Override
	public boolean hasEinheit() {
		if (basis.hasEinheit()) return true;
		if (exponent.hasEinheit()) return true;
		return false;
	}
	
	@Override
	public String Klammer(CalcErgebnis p, int paramCount, int paramAnz, PrintPrecision printPrec) {
		String ret = super.Klammer(p, paramCount, paramAnz, printPrec);
		// An operand whose text starts with "-" or "!" or equals "+" gets parentheses. For
		// example, base "-2" prints as "(-2)^3" rather than "-2^3".
		if (ret.startsWith("-") || ret.equals("+") || ret.startsWith("!")) ret="("+ret+")";
		return ret;
	}
	
	@Override
	public String KlammerTex(CalcErgebnis p, int paramCount, int paramAnz, PrintPrecision printPrec) {
		String ret = super.KlammerTex(p, paramCount, paramAnz, printPrec);
		// Only the base (paramCount 1) is wrapped, because the TeX exponent already sits inside
		// braces, as in "2^{-1}".
		if ((ret.startsWith("-") || ret.equals("+") || ret.startsWith("!")) && paramCount == 1) ret="("+ret+")";
		return ret;
	}

	@Override
	public String Klammer(CalcErgebnis p, int paramCount, int paramAnz, ZielEinheit ze) {
		// Same bracketing rule as the PrintPrecision variant, formatted with a target unit.
		String ret = super.Klammer(p, paramCount, paramAnz, ze);
		if (ret.startsWith("-") || ret.equals("+") || ret.startsWith("!")) ret="("+ret+")";
		return ret;
	}

	@Override
	public String KlammerTex(CalcErgebnis p, int paramCount, int paramAnz, ZielEinheit ze) {
		String ret = super.KlammerTex(p, paramCount, paramAnz, ze);
		if ((ret.startsWith("-") || ret.equals("+") || ret.startsWith("!")) && paramCount == 1) ret="("+ret+")";
		return ret;
	}


	
	
	@Override
	public String toString(PrintPrecision printPrec) {
		// The exponent is printed with its brackets before the check, so an exponent printing as
		// "1" collapses to the base alone: x^1 prints "x".
		String b="",e="";
		if (exponentialfunction) b = "%e";
		else b= Klammer(basis,1,2,printPrec);
		e = Klammer(exponent,2,2,printPrec);
		if (e.equals("1")) return b;
		else return b+"^"+e;
	}

	@Override
	public String toString(ZielEinheit ze) {
		String b="",e="";
		// Mutates the caller's ZielEinheit by clearing onlyNumber before the operands are printed.
		ze.onlyNumber = false;
		if (exponentialfunction) b = "%e";
		else b= Klammer(basis,1,2,ze);
		e = Klammer(exponent,2,2,ze);
		if (e.equals("1")) return b;
		else return b+"^"+e;
	}

	
	
	@Override
	public String toTex(PrintPrecision printPrec) {
		String b="",e="";
		if (exponentialfunction) b = "e";
		else b= KlammerTex(basis,1,2,printPrec);
		// The exponent is placed inside braces for TeX, so multi-character exponents stay grouped.
		e = KlammerTex(exponent,2,2,printPrec);
		if (e.equals("1")) return b;
		else return b+"^{"+e+"}";
	}

	@Override
	public String toTex(ZielEinheit ze) {
		String b="",e="";
		ze.onlyNumber = false;
		if (exponentialfunction) b = "e";
		else b=KlammerTex(basis,1,2,ze);
		e = KlammerTex(exponent,2,2,ze);
		if (e.equals("1")) return b;
		else return b+"^{"+exponent.toTex()+"}";
	}


	/**
	 * true, wenn die Potenz als rationaler Bruch darstellbar ist
	 */
	@Override
	public boolean isBruchRat() {
		// rationale Basis mit ganzzahligem Exponenten
		if (basis.isBruchRat() && exponent instanceof CalcLong) return true;
		
		// Double
		if (basis instanceof CalcNumerical && exponent instanceof CalcNumerical) {
			// Both operands are numeric: a double base with a unitless double exponent counts as
			// representable.
			CalcNumerical b = (CalcNumerical)basis;
			CalcNumerical e = (CalcNumerical)exponent;
			if (b.isDouble() && e.isDouble() && !e.hatEinheit()) return true;
		}
		return false;
	}
	
	@Override
	public BruchRat toBruchrat(String var) throws FormelParserException {
		// Exactly one variable must occur, and it must equal var; otherwise a RuntimeException is
		// thrown.
		Vector<String> vars = varsVector();
		if (vars.size() == 1) {
			if (!vars.get(0).equals(var)) throw new RuntimeException("SymbolPotenz: Polynom kann nicht erstellt werden, da der Variablenname falsch ist!");
			// The exponent must reduce to an int. A CalcLong is taken directly, a unitless double
			// must pass isLong, and a unitless complex must be real and integral. Anything else
			// throws.
			int e = 0;
			if (exponent instanceof CalcLong) {
				e = (int)exponent.toLong();
			}
			else if (exponent instanceof CalcNumerical && ((CalcNumerical)exponent).isDouble() && ((CalcNumerical)exponent).isEinheitenlos()) {
				CalcDouble d = new CalcDouble(exponent.toDouble());
				if (!d.isLong()) throw new RuntimeException("SymbolPotenz: Potenz ist keine Ganzzahl!!");
				e = (int)d.toLong();
			}
			else if (exponent instanceof CalcNumerical && (exponent instanceof CalcComplex || exponent instanceof CalcComplexEinheit) && ((CalcNumerical)exponent).isEinheitenlos()){
				Complex c = exponent.toComplex();
				if (c.isreal() && new CalcDouble(c.getReal()).isLong()) e = (int)new CalcDouble(c.getReal()).toLong();
				else throw new RuntimeException("SymbolPotenz: Potenz ist keine Ganzzahl!!");
			}
			else throw new RuntimeException("SymbolPotenz: Potenz ist keine Ganzzahl!!");
			
			// 0-te Potenz
			if (e==0) return new BruchRat(new Polynom(var,1.0),new Polynom(var,1.0));
			
			// Spezialfall Rekursion 
			if (basis instanceof SymbolVariable) {
				// If the base is the variable itself, the result is built directly: x^3 gives
				// x^3/1, and x^-3 gives 1/x^3.
				SymbolVariable b = (SymbolVariable)basis;
				if (b.toString().equals(var)) {
					
					// negative Potenz
					if (e<0) return new BruchRat(new Polynom(var,1.0),new Polynom(var,1.0,-e));
					
					BruchRat ret= new BruchRat(new Polynom(var,1.0,e),new Polynom(var,1.0));
					return ret;
				}
			}
			// Any other base is converted first and then raised with BruchRat.pot.
			BruchRat b = basis.toBruchrat(var);
			return b.pot(e);
		}
		throw new RuntimeException("SymbolPotenz: Polynom kann nicht erstellt werden, da zu viele Variablen oder keine enthalten sind!");
	}

	public boolean equals(SymbolPotenz t) {
		// Compares only the textual compare strings of both powers.
		return getCompareString().equals(t.getCompareString());
	}

	@Override
	public void usedVars(HashSet<String> varlist) {
		this.basis.usedVars(varlist);
		this.exponent.usedVars(varlist);	
	}

	@Override
	public CalcErgebnis neg(CalcParams cp) {
		// Negation is written as the product -1*this and optimised non-recursively.
		CalcErgebnis ret = new SymbolProdukt(cp,new CalcLong(-1),this);
		ret = ret.optimize(cp.setRekursiv(false));
		return ret;
	}

	@Override
	public CalcErgebnis inv(CalcParams cp) {
		// Inversion negates the exponent, so x^2 becomes x^(-2) before a non-recursive optimize.
		CalcErgebnis ret = new SymbolPotenz(cp,basis,exponent.neg(cp));
		ret = ret.optimize(cp.setRekursiv(false));
		return ret;
	}

	@Override
	public SIGNUM sig() {
		// Reports POS whatever the operands are.
		return SIGNUM.POS;
	}

	@JsonIgnore
	public boolean isBruch() {
		// A negative exponent makes the power a fraction, e.g. x^-2 = 1/x^2.
		return exponent.isNegativ();
	}

	@Override
	public boolean isEins() {
		// A zero exponent makes the power one, whatever the base is.
		if (exponent.isNull()) return true;
		return false;
	}

	
	/**
	 * Elementare Potenzgesetze
	 * (bas^e)^f = bas^(e*f)
	 * (n-te Wurzel(bas))^f = bas^(f/n)
	 * (fak1 * fak2 * ... )^e = fak1^e * fak2^e * ...
	 * 1^e = 1
	 * bas^-1 = 1/bas
	 */
	@Override
	public CalcErgebnis optimize(VarHash vars,CalcParams cp) {
		// Works on local copies of the operands. This instance is never mutated; the result is a
		// new term or one of the operands.
		CalcErgebnis basis = this.basis;
		CalcErgebnis exponent = this.exponent;
		// numMathe starts as cp.symbolicMode and is cleared when floating or complex operands
		// appear. A cleared flag triggers numeric re-evaluation further down.
		boolean numMathe = cp.symbolicMode;
		
		// Children are optimised only in recursive mode, but numeric children are always optimised
		// in the next two steps.
		if (cp.rekursiv) {
			basis = basis.optimize(vars,cp);
			exponent = exponent.optimize(vars,cp);
		}

		if (basis instanceof CalcNumerical) basis = basis.optimize(cp);
		
		if (exponent instanceof CalcNumerical) exponent = exponent.optimize(cp);
		
		// Gleitkomma- oder komplexe Werte werden numerisch berechnet
		if (!exponentialfunction && (basis instanceof CalcDouble || basis instanceof CalcDoubleEinheit || basis instanceof CalcComplex || basis instanceof CalcComplexEinheit)) numMathe = false;
		if (exponent instanceof CalcDouble || exponent instanceof CalcDoubleEinheit  || exponent instanceof CalcComplex || exponent instanceof CalcComplexEinheit ) {
			numMathe = false;
		}
		
		// 	 (base^e1)^e2 = base^(e2*e1)
		if (basis instanceof SymbolPotenz && cp.optmode.ge(OPTMODE.ORDER)) { 
			// (b^e1)^e2 becomes b^(e1*e2), with the product built unoptimised and then optimised.
			// Parity is recorded before optimising. If the raw product was even but the optimised
			// exponent is not known to be even, the base is wrapped in abs, so the sign of b is
			// not lost.
			exponent = newSymbolProdukt(cp.setOptmode(OPTMODE.NONE),((SymbolPotenz)basis).exponent,exponent);
			CalcErgebnis oldexponent = exponent;
			Boolean gerade = oldexponent.isGerade();
			exponent = oldexponent.optimize(cp);
			basis = ((SymbolPotenz)basis).basis;

			// Sonderfall Absolut
			if (gerade!=null && gerade && (exponent.isGerade()==null || !exponent.isGerade())) basis = new SymbolFunction("abs", basis);
		}
		// (n-te Wurzel(rad))^e = rad^(e/n)
		if (basis instanceof SymbolWurzel && cp.optmode.ge(OPTMODE.SYMBOLIC)) {
			// A root base is turned into a power: the root index is inverted and multiplied by the
			// exponent. For example, the third root of r raised to 6 gives exponent (1/3)*6 on r,
			// with the same abs rule as above.
			exponent = newSymbolProdukt(cp.setOptmode(OPTMODE.NONE),((SymbolWurzel)basis).exponent.inv(cp),exponent);
			CalcErgebnis oldexponent = exponent;
			Boolean gerade = oldexponent.isGerade();
			exponent = oldexponent.optimize(cp);
			basis = ((SymbolWurzel)basis).radikant;
			// Sonderfall Absolut
			if (gerade!=null && gerade && (exponent.isGerade()==null || !exponent.isGerade())) basis = new SymbolFunction("abs", basis);
		}

		// (faki)^e = (faki^e)
		if (basis instanceof SymbolProdukt && cp.optmode.ge(OPTMODE.SYMBOLIC)) {
			// A product base distributes the exponent over each factor, for example (a*b)^2 to
			// a^2*b^2. The method returns immediately, so the later steps do not apply.
			SymbolProdukt b = (SymbolProdukt)basis;
			CalcErgebnis[] faktors = new CalcErgebnis[b.factors.length];
			for (int i=0;i< b.factors.length;i++) faktors[i] = newSymbolPotenz(cp,b.factors[i],exponent);
			CalcErgebnis ret = new SymbolProdukt(cp,faktors);
			return ret;
		}
		
		// hier wird nach dem optimieren der Terme numerisch weiter gearbeitet
        if ((cp.optmode.ge(OPTMODE.NUMERIC)) && cp.symbolicMode && !numMathe) {
        	// Floating or complex operands in symbolic mode: cp is switched to non-symbolic, and
        	// both operands are re-optimised recursively.
        	cp = cp.setSymbolicMode(false);
			basis = basis.optimize(cp.setRekursiv(true));
			exponent = exponent.optimize(cp.setRekursiv(true));
		}

		/**
		 * Polynomstufe reduzieren
		 * Double hoch Double
		 * ganzzahl hoch Ganzzahl
		 * rationale Ganzzahl hoch Ganzzahl
		 */
		if ((cp.optmode.ge(OPTMODE.NUMERIC))) {
			// Polynom
			if (basis instanceof CalcPolynom pn) { // Polynom
				// Ganzzahlige Potenz
				if (exponent instanceof CalcLong) return pn.pot(exponent.toLong());
				else if (exponent instanceof CalcRational potenz) {
					// A polynomial with a rational exponent whose numerator is 1 stays unchanged.
					// Otherwise the polynomial is raised to the numerator and 1/n is kept as a
					// power: p^(3/2) becomes (p^3)^(1/2).
					if (potenz.getZ()==1) return this;
					return new SymbolPotenz(cp,pn.pot(potenz.getZ()),new CalcRational(1,potenz.getN()));
				}
			}else if (basis instanceof CalcLong && exponent instanceof CalcLong || (basis instanceof CalcNumerical && exponent instanceof CalcNumerical && !numMathe)) {
				CalcNumerical b = (CalcNumerical)basis;
				CalcNumerical e = (CalcNumerical)exponent;
				CalcErgebnis ret= b.pow(cp,e);
				return ret;
			}else if (basis instanceof CalcLong && exponent instanceof CalcRational) {
				// Spezialfall ganzzahliges Ergebnis, zB 32^(2/5) = 4
				long b = basis.toLong();
				long z = ((CalcRational)exponent).getZ();
				long n = ((CalcRational)exponent).getN();
				boolean negB=false, negZ=false;
				if (b<0) {negB=true;b=-b;}
				if (z<0) {negZ=true;z=-z;}
				long p = (long)(Math.pow(b,Math.abs(exponent.toDouble()))+1E-8);
				if (p!=0 && CalcLong.pow(b, z)==CalcLong.pow(p, n) 
						&& ((negB && (z%2==0)) || !negB)) {
					if (negZ) return new CalcRational(1,p); 
					else return new CalcLong(p);
				}
			}
		}
		CalcErgebnis ret;
		
		// An integer exponent of one returns the base unchanged.
		if (exponent instanceof CalcLong && exponent.isEins() && cp.optmode.ge(OPTMODE.NUMERIC)) return basis;
		
		if (cp.optmode.ge(OPTMODE.SYMBOLIC))  {
			// 1^x = 1
			if (basis instanceof CalcLong && basis.isEins()) return basis;
			
			// Standardoptimierung
			// Single-Value 
			//  x^(2/3) --> 3 Wurzel(x^2)
			if (cp.showpotenz != SHOWPOTENZ.POW) {
				// Unless powers are to be shown as POW, a rational exponent z/n becomes a root.
				// x^(1/2) becomes a square root, x^(2/3) becomes the third root of x^2, and
				// x^(5/1) becomes x^5.
				if (exponent instanceof CalcRational) {
					// x^(z/n)
					long z = ((CalcRational) exponent).getZ();
					long n = ((CalcRational) exponent).getN();
					if (n==1 && z==1) return basis;  // x^(1/1)
					if (n==1) return new SymbolPotenz(cp,basis,new CalcLong(z));  // x^(z/1) --> x^z
					if (z==1) { 
						if (n==2) return new SymbolWurzel(cp,basis);
						return new SymbolWurzel(cp,basis,new CalcLong(n)); 
					} // Evtl.Spezialfall zbrueche zB 8^(7/2) = Wurzel(8^7) 
					return new SymbolWurzel(cp,new SymbolPotenz(cp,basis,new CalcLong(z)),new CalcLong(n));  // x^(z/n) = n Wurzel(x^z)
				}
				// x^(Z/N) mit einfachem Nenner N --> N Wurzel(x^Z)
				else if (exponent instanceof SymbolBruch){
					// Index 0 of the term list holds the numerator factors and index 1 the
					// denominator factors. The root form is used only when the denominator is a
					// single factor.
					Vector<Vector<CalcErgebnis>> TL= exponent.getTermList(cp);	
					if (TL.get(1).size()==1) { // starkes Wurzelgesetz ist möglich
						CalcErgebnis N = TL.get(1).get(0);  //Nenner
						CalcErgebnis [] Z = new CalcErgebnis[TL.get(0).size()];  // Zähler
						for (int i=0;i<TL.get(0).size();i++) Z[i]=TL.get(0).get(i);   // Zähler ermitteln
						
						if (Z.length==1 && Z[0] instanceof CalcLong && Z[0].toLong()==1) { //x^(1/(n+1))
							if (N instanceof CalcLong && N.toLong()==2) return new SymbolWurzel(cp,basis);   // x^(1/2) = Wurzel(x)
							if (N instanceof CalcLong && N.toLong()==1) return basis;                // x^(1/1) = x
							if (N instanceof CalcLong && N.toLong()>2) return new SymbolWurzel(cp,basis,N);   // x^(1/n) = n Wurzel(x)
							if (N instanceof SymbolVariable )  return new SymbolWurzel(cp,basis,N);   // x^(1/n) = n Wurzel(x)
						}else if (Z.length==1 && Z[0] instanceof CalcLong && Z[0].toLong()==-1) { //x^(-1/(n+1)) = 1/x^(1/(n+1))
							if (N instanceof CalcLong && N.toLong()==2) return new SymbolBruch(cp,new CalcLong(1),new SymbolWurzel(cp,basis));   // x^(-1/2) = 1/Wurzel(x)
							if (N instanceof CalcLong && N.toLong()==1) return new SymbolBruch(cp,new CalcLong(1),basis);                // x^(-1/1) = 1/x
							if (N instanceof CalcLong && N.toLong()>2) return new SymbolBruch(cp,new CalcLong(1),new SymbolWurzel(cp,basis,N));   // x^(-1/n) = 1/(n Wurzel(x))
							if (N instanceof SymbolVariable )  return new SymbolBruch(cp,new CalcLong(1),new SymbolWurzel(cp,basis,N));   // x^(-1/n) = 1/(n Wurzel(x))
						}else {
							// A zero numerator gives 1. A denominator that is neither a CalcLong
							// of at least 1 nor a SymbolVariable matches no case here and falls
							// through.
							if (Z.length==1 && Z[0] instanceof CalcLong && Z[0].toLong()==0) return new CalcLong(1);
							if (N instanceof CalcLong && N.toLong()==2) return new SymbolWurzel(cp,new SymbolPotenz(cp,basis,newSymbolProdukt(cp,Z)));   // x^(Z/2) = Wurzel(x^Z)
							if (N instanceof CalcLong && N.toLong()==1) return new SymbolPotenz(cp,basis,newSymbolProdukt(cp,Z));                // x^(Z/1) = x^Z
							if (N instanceof CalcLong && N.toLong()>2) return new SymbolWurzel(cp,new SymbolPotenz(cp,basis,newSymbolProdukt(cp,Z)),N);   // x^(Z/N) = N Wurzel(x^Z)
							if (N instanceof SymbolVariable )  return new SymbolWurzel(cp,new SymbolPotenz(cp,basis,newSymbolProdukt(cp,Z)),N);   // x^(Z/N) = N Wurzel(x^Z)
						}
					}
				}
			}			
			// x^-1 = 1/x
			if (exponent instanceof CalcLong &&((CalcLong)exponent).toLong()==-1) {
				// e^-1 stays an exp function instead of becoming the fraction 1/e.
				if (exponentialfunction) return new SymbolFunction("exp",exponent);
				return new SymbolBruch(cp,new CalcLong(1),basis);				
			}
		}
		// Fallback: an e base becomes exp(exponent), and any other base becomes a fresh power of
		// the optimised operands.
		if (exponentialfunction) ret = new SymbolFunction("exp",exponent);  //e^(t)	
		else ret = new SymbolPotenz(cp,basis, exponent);
		return ret;
	}


	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException{
		// Both operand units are computed, though the exponent unit is only needed for non-numeric
		// exponents.
		RechenEinheit bE = basis.toEinheit(vars,cp);
		RechenEinheit eE = exponent.toEinheit(vars,cp);
		RechenEinheit x;
		// Integer exponents raise the base unit (m^2), rational ones use a Rational power
		// (m^(1/2)). Any other exponent is accepted only when both operands are dimensionless,
		// otherwise an exception is thrown.
		if (exponent instanceof CalcLong){
			x = bE.pot((int)((CalcLong)exponent).toLong());
		}else if(exponent instanceof CalcRational){
			CalcRational r = (CalcRational)exponent;
			x = bE.pot(new Rational(r.getZ(),r.getN()));
		}else{
			if (!(bE.equals(RechenEinheit.EINS) && eE.equals(RechenEinheit.EINS))) throw new RuntimeException("Potenz von Einheiten nicht berechenbar!!");
			x = RechenEinheit.EINS;
		}
		return x;
	}

	@Override
	public EQUAL_WITH_EH equals(CalcErgebnis s,CalcToleranz toleranz) {
		// The result is Equal only for another SymbolPotenz whose base and exponent both compare
		// Equal; every other outcome maps to NotEqual.
		if (s==null) return EQUAL_WITH_EH.NotEqual;
		if (!(s instanceof SymbolPotenz)) return EQUAL_WITH_EH.NotEqual;
		SymbolPotenz x = (SymbolPotenz)s;
		if (basis.equals(x.basis,toleranz) == EQUAL_WITH_EH.Equal && exponent.equals(x.exponent,toleranz) == EQUAL_WITH_EH.Equal )return EQUAL_WITH_EH.Equal;
		return EQUAL_WITH_EH.NotEqual;
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		// An e base is ignored because it is stored as the CalcDouble Math.E, and would otherwise
		// make every e^x floating point.
		if (!exponentialfunction && basis.isFloatingPoint(vars)) return true;
		if (exponent.isFloatingPoint(vars)) return true;
		return false;
	}

	@Override
	public boolean containsVar(String name) {
		if (basis.containsVar(name)) return true;
		if (exponent.containsVar(name)) return true;
		return false;
	}

	@Override
	public Boolean isGerade() {
		// Parity of a power is reported as unknown, so optimize's abs check treats such exponents
		// as not known to be even.
		return null;
	}
	

	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		// Requires exactly one variable, and it must be varName.
		CalcErgebnis e = this;
		if (e.varsVector().size()==1 && e.containsVar(varName)) {
			if (e instanceof SymbolPotenz) {
				SymbolPotenz sp = (SymbolPotenz) e;
				// Basis x
				if (sp.exponent instanceof CalcLong) {
					// A base that is the variable itself with |pot| at most 1000 becomes x^pot,
					// 1/x^-pot, or a BruchRat built from the variable name for pot 0. Its unit is
					// varEinheit raised to pot.
					if ((sp.basis instanceof SymbolVariable) && ((SymbolVariable)sp.basis).getName().equals(varName)) {
						int pot = (int)sp.exponent.toLong(); 
						if (pot > 1000 || pot < -1000) throw new RuntimeException("Potzenz für Polynom zu hoch!");
						BruchRat br;
						if (pot >0) br = new BruchRat(new Polynom(varName,1.0,pot));
						else if (pot<0) br = new BruchRat(new Polynom(varName,1.0),new Polynom(varName,1.0,-pot));
						else br = new BruchRat(varName,1.0);
						return new CalcPolynom(br, varEinheit,varEinheit.pot(pot));
					}else if ((sp.basis instanceof CalcSymbol) || (sp.basis instanceof CalcPolynom)) {
						// Other symbol or polynomial bases are converted and raised. Any failure
						// is swallowed and ends in the exception below.
						try {
							CalcPolynom b = sp.basis.toCalcPolynom(varName, varEinheit);
							int pot = (int)sp.exponent.toLong(); 
							if (pot > 1000 || pot < -1000) throw new RuntimeException("Potzenz für Polynom zu hoch!");
							return b.pot(pot);
						}catch(Exception ex) {
							
						}
						
					}
				}
				throw new  RuntimeException("Polynom kann aus Potenz nicht erzeugt werden!");
			}
			return e.toCalcPolynom(varName,varEinheit);
		}
		throw new  RuntimeException("Polynom kann nicht erzeugt werden!");
	}
	

	/**
	 * Berechnet die Einheit eines Polynoms
	 * @param varName Name der Polynomvariable
	 * @return Einheit aus der Basis, sonst die aus dem Exponenten
	 */
	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		RechenEinheitNumeric re = basis.calcPolynomEinheit(varName);
		if (re!=null) return re;
		re = exponent.calcPolynomEinheit(varName);
		return re;
	}

	@Override
	public boolean hasAlgebra() {
		// Algebra is present if either operand contains it.
		if (basis.hasAlgebra()) return true;
		if (exponent.hasAlgebra()) return true;
		return false;
	}

	@Override
	public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
		// The base unit is approximated freely; the exponent is expected to be dimensionless.
		RechenEinheit reB = basis.approximateUnits(units, null);
		RechenEinheit reE = exponent.approximateUnits(units, RechenEinheit.EINS);
		if (reB!=null && reE!=null) {
			RechenEinheit re = null;
			// Mirrors toEinheit, except that a non-numeric exponent with dimensioned operands
			// yields null rather than an exception.
			if (exponent instanceof CalcLong){
				re = reB.pot((int)exponent.toLong());
			}else if(exponent instanceof CalcRational){
				CalcRational r = (CalcRational)exponent;
				re = reB.pot(new Rational(r.getZ(),r.getN()));
			}else{
				if (reB.equals(RechenEinheit.EINS) && reE.equals(RechenEinheit.EINS)) re = RechenEinheit.EINS;
			}
			if (re==null) return null;
			// A null target accepts any unit, a matching target returns it, and a mismatch throws.
			if (targetUnit==null) return re;
			if (re.equals(targetUnit)) return re;
			else throw new RuntimeException("Potenz von Einheiten fehlerhaft!!");
		}
		// An unknown base or exponent unit yields null.
		return null;
	}


}
