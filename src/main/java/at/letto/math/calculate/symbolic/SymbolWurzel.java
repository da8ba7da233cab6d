/*
 * Represents a root expression, sqrt(A) or root(A,e), as a symbolic function node that holds its
 * radicand and exponent both as fields and as arguments of the "sqrt" function. Most
 * transformations (unit removal, variable replacement, cloning) rebuild a new node from
 * transformed children. optimize either returns an exact integer or rational root, evaluates
 * numerically via power 1/e, or rewrites the root into a SymbolPotenz. Unit checking likewise
 * treats the root as a power with the inverted exponent.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.Rational;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Berechnung von Ausdrücken vom Typ sqrt(A) bzw. root(A,exponent)
 */
@Getter
@Setter
@NoArgsConstructor
public class SymbolWurzel extends SymbolFunction {

	/**
	 * Exponent der Wurzel (default = 2)
	 */
	protected CalcErgebnis exponent;

	/**
	 * Radikant der Wurzel
	 */
	protected CalcErgebnis radikant;

	/**
	 * super.clone() is followed by cloning both children, so the copy is given its own radicand
	 * and exponent objects instead of the references super.clone() carried over.
	 */
	public SymbolWurzel clone() throws CloneNotSupportedException {
		SymbolWurzel ret=(SymbolWurzel) super.clone();
		ret.radikant=this.radikant.clone();
		ret.exponent=this.exponent.clone();
		return ret;
	}

	public SymbolWurzel removeVarnameUnderscore() {
		try 
		{
			SymbolWurzel ret=(SymbolWurzel)super.removeVarnameUnderscore();
			ret.radikant=this.radikant.clone().removeVarnameUnderscore();
			ret.exponent=this.exponent.clone().removeVarnameUnderscore();
			return ret;
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the node is returned unchanged, with underscores kept.
			return this;
		}
	}


	public SymbolWurzel(CalcParams cp, CalcErgebnis radikant) {
		// All constructors register the function under the name "sqrt", even for other exponents;
		// toString and toTex pick sqrt or root from the exponent.
		super("sqrt",radikant);
		this.radikant=radikant;
		this.exponent=new CalcLong(2L);
	}

	public SymbolWurzel(CalcParams cp, CalcErgebnis radikant, CalcErgebnis exponent) {
		super("sqrt",radikant,exponent);
		this.radikant=radikant;
		this.exponent=exponent;
	}

	public SymbolWurzel(CalcParams cp, CalcErgebnis radikant, long exponent) {
		super("sqrt",radikant,new CalcLong(exponent));
		this.radikant=radikant;
		this.exponent=new CalcLong(exponent);
	}

	/***
	 * Einheiten eliminieren
	 * @param cp
	 * @return
	 */
	public SymbolWurzel entferneEinheit(CalcParams cp) {
		CalcErgebnis radikant=this.radikant.entferneEinheit(cp);
		CalcErgebnis exponent=this.exponent.entferneEinheit(cp);
		SymbolWurzel ret=new SymbolWurzel(cp,radikant,exponent);	
		return ret;
	}

	@Override
	/** Einheiten durch Variable ersetzen **/
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		CalcErgebnis radikant=this.radikant.replaceEinheitMitVar(vars,cp);
		CalcErgebnis exponent=this.exponent.replaceEinheitMitVar(vars,cp);
		SymbolWurzel ret=new SymbolWurzel(cp,radikant,exponent);	
		return ret;
	}

	/** Maxima-Variablen ersetzen **/
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		CalcErgebnis radikant=this.radikant.replaceMaximaVars(vars);
		CalcErgebnis exponent=this.exponent.replaceMaximaVars(vars);
		// No CalcParams is passed in here, so the rebuilt node gets fresh parameters with
		// optimization mode NONE.
		SymbolWurzel ret=new SymbolWurzel(new CalcParams(ZielEinheit.OPTMODE.NONE),radikant,exponent);	
		return ret;
	}


	public String toString(PrintPrecision printPrec) {
		if (exponent instanceof CalcLong && exponent.toLong()==2) return "sqrt("+radikant.toString(printPrec)+")";
		return "root("+radikant.toString(printPrec)+","+exponent.toString(printPrec)+")";
	}

	public String toTex(PrintPrecision printPrec) {
		if (exponent instanceof CalcLong && exponent.toLong()==2) return "\\sqrt{"+radikant.toTex(printPrec)+"}";
		return "\\sqrt["+exponent.toTex(printPrec)+"]{"+radikant.toTex(printPrec)+"}";
	}

	public String toString(ZielEinheit ze) {
		// This changes onlyNumber on the caller's ZielEinheit, and the same object is then used to
		// print radicand and exponent.
		ze.onlyNumber=false;
		if (exponent instanceof CalcLong && exponent.toLong()==2) return "sqrt("+radikant.toString(ze)+")";
		return "root("+radikant.toString(ze)+","+exponent.toString(ze)+")";
	}

	public String toTex(ZielEinheit ze) {
		ze.onlyNumber=false;
		if (exponent instanceof CalcLong && exponent.toLong()==2) return "\\sqrt{"+radikant.toTex(ze)+"}";
		return "\\sqrt["+exponent.toTex(ze)+"]{"+radikant.toTex(ze)+"}";
	}





	/** Ist der Ausdruck eine rationale Funktion ? (Division von zwei Polynomen) **/
	public boolean isBruchRat() {
		return false;
	}

	/** Kann der Ausdruck als Polynom dargestellt werden ? **/
	public BruchRat toBruchrat(String var) throws FormelParserException {
		throw new RuntimeException("SymbolWurzel: Polynom kann nicht erstellt werden!");
	}

	public void usedVars(HashSet<String> varlist){
		radikant.usedVars(varlist);
		exponent.usedVars(varlist);
	}

	/** Liefert das Vorzeichen des Terms, eine Wurzel ist immer positiv **/
	public Complex.SIGNUM sig() {
		return Complex.SIGNUM.POS;
	}

	public boolean isEins() {
		return radikant.isEins();
	}

	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		CalcErgebnis radikant=this.radikant;
		CalcErgebnis exponent=this.exponent;
		// numMathe starts true only in symbolic mode; it is cleared once either optimized child
		// turns out to be a floating-point or complex value, because an exact root can then no
		// longer be kept.
		boolean numMathe=cp.symbolicMode;
		if (cp.rekursiv) {
			radikant=radikant.optimize(vars, cp);
			exponent=exponent.optimize(vars, cp);
			
			if (radikant instanceof CalcDouble 
			 || radikant instanceof CalcDoubleEinheit
			 || radikant instanceof CalcComplex
			 || radikant instanceof CalcComplexEinheit
			)numMathe=false;
			if (exponent instanceof CalcDouble 
			 || exponent instanceof CalcDoubleEinheit
			 || exponent instanceof CalcComplex
			 || exponent instanceof CalcComplexEinheit
			)numMathe=false;
		}
		
		// Mixed case: symbolic mode was requested but a child is inexact, so symbolic mode is
		// switched off and both children are optimized again, recursively, as plain numbers.
		if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && cp.symbolicMode && !numMathe) {
			cp=cp.setSymbolicMode(false);
			radikant=radikant.optimize(cp.setRekursiv(true));
			exponent=exponent.optimize(cp.setRekursiv(true));
		}

		if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
			if (radikant instanceof CalcNumerical && exponent instanceof CalcNumerical) {
				if (radikant instanceof CalcNumericAlgebra) {
					// Matrix or vector radicand: the root is taken element by element, as sqrt for
					// the exponent 2 and as the power 1/e otherwise, e.g. root([8,27],3) gives [2,3].
					CalcErgebnis A=exponent instanceof CalcLong && exponent.toLong()==2 ? ((CalcNumericAlgebra)radikant).map("sqrt") : radikant.pow(cp, ((CalcNumerical)exponent).inv());
					A=A.optimize(vars, cp.setRekursiv(false));
					return A;
				}
				else if (exponent instanceof CalcNumericAlgebra) throw new RuntimeException("Als Wurzel-Exponent darf keine Matrix und kein Vektor verwendet werden !!");
				else if (!numMathe) {
					CalcNumerical b=(CalcNumerical)radikant;
					CalcNumerical e=(CalcNumerical)exponent;
					// Numeric evaluation as a power with the reciprocal exponent: for 2.0 and
					// exponent 2 this computes 2.0^(1/2).
					CalcErgebnis ret=b.pow(cp, e.inv());
					ret=ret.optimize(cp);
					return ret;
				} 
				else {
					if (exponent instanceof CalcLong) {
						if (radikant instanceof CalcLong) {
							// An exact root of a long is only returned if sqrt gives a CalcLong or
							// CalcRational; any other result falls through to the power form
							// below.
							CalcErgebnis e=((CalcLong)radikant).sqrt((CalcLong)exponent);  
							if (e instanceof CalcLong) return e;
							if (e instanceof CalcRational) return e;
						}
						if (radikant instanceof CalcRational) {
							// Numerator and denominator are rooted separately, e.g. 4/9 with
							// exponent 2 gives 2 and 3 and thus the rational 2/3.
							CalcErgebnis z=new CalcLong(((CalcRational)radikant).getZ()).sqrt((CalcLong)exponent);
							CalcErgebnis n=new CalcLong(((CalcRational)radikant).getN()).sqrt((CalcLong)exponent);
							if (z instanceof CalcLong && n instanceof CalcLong) {
								return new CalcRational(z.toLong(),n.toLong());
							} else {
								// If one part did not come out as a long, their quotient is still
								// used when it reduces to a long or rational.
								CalcErgebnis e=z.div(cp, n);
								if (e instanceof CalcLong || e instanceof CalcRational) {
									return e;
								}
							}
						}
					}
				}
			}
			/**
			 * Wurzel in Potenz umwandeln und dann Potenz auswerten
			 */
			CalcErgebnis pow=newSymbolPotenz(cp, radikant, exponent.inv(cp));
			return pow;
		} 
		else {
			CalcErgebnis ret;
			// Outside numeric mode a root of degree 1 collapses to its radicand; every other root
			// stays a SymbolWurzel.
			if (exponent instanceof CalcLong && exponent.isEins()) {
				ret=radikant;
			} else {
				ret=new SymbolWurzel(cp, radikant, exponent);
			}
			return ret;
		}
	}

	/** Liefert eine Liste von Termen : Z1*Z2*Z3 / N1*N2*N3
	*   Summen können natürlich nicht zerteilt werden und werden daher
	*   als solches zurückgegeben
	*/
	public Vector<Vector<CalcErgebnis>> getTermList(CalcParams cp) {
		Vector<Vector<CalcErgebnis>> termlist = new Vector<Vector<CalcErgebnis>>();
		// Index 0 holds the numerator factors and index 1 the denominator factors; a root
		// contributes only its power form as one numerator factor and leaves the denominator
		// empty.
		termlist.add(new Vector<CalcErgebnis>());
		termlist.add(new Vector<CalcErgebnis>());
		Vector<CalcErgebnis> z=termlist.get(0);
		z.add(this.toPotenz(cp));
		return termlist;
	}

	/** Wurzel auf Potenz zurückführen **/
	public CalcErgebnis toPotenz(CalcParams cp) {
		CalcErgebnis ret;
		if (radikant instanceof SymbolPotenz) {
			// A power radicand merges the exponents: root(x^6,3) becomes x^(6/3) instead of
			// (x^6)^(1/3).
			ret=new SymbolPotenz(cp,((SymbolPotenz)radikant).basis, newSymbolBruch(cp,((SymbolPotenz)radikant).exponent,exponent) );
		}
		else ret=new SymbolPotenz(cp,radikant,exponent.inv(cp));
		return ret;
	}
	
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		
		RechenEinheit bE=radikant.toEinheit(vars,cp);
		RechenEinheit eE=exponent.toEinheit(vars,cp);
		RechenEinheit x;
		
		// A long degree n raises the radicand unit to 1/n, so sqrt of m^2 yields m.
		if (exponent instanceof CalcLong) x=bE.pot(new Rational(1,exponent.toLong()));
		else if (exponent instanceof CalcRational) {
			CalcRational r = (CalcRational)exponent;
			// A rational degree z/n is inverted to n/z, matching the power form of the root.
			x=bE.pot(new Rational(r.getN(),r.getZ()));
		}
		else if (bE.equals(RechenEinheit.EINS) && eE.equals(RechenEinheit.EINS)) x=RechenEinheit.EINS; 
		else throw(new RuntimeException("Wurzel von Einheiten nicht berechenbar!!"));
		return x;
		
	}
	
	public boolean equals(SymbolWurzel t) {
		// Compares only the printed forms, so two roots are equal exactly when their text is
		// identical.
		return toString().equals(t.toString());
	}
	
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s,CalcToleranz toleranz) {
		if (s == null) 							return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		if (!(s instanceof SymbolWurzel x)) 	return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		// Equal only if the other term is also a root and both radicand and exponent match within
		// the tolerance; an equivalent power form counts as not equal.
		if (this.radikant.equals(x.radikant,toleranz)==CalcBewertung.EQUAL_WITH_EH.Equal 
		&&   this.exponent.equals(x.exponent,toleranz)==CalcBewertung.EQUAL_WITH_EH.Equal)	return CalcBewertung.EQUAL_WITH_EH.Equal;
		else																	return CalcBewertung.EQUAL_WITH_EH.NotEqual;
	}

	/** das aktuelle Objekt enthält irgendeine Fließkomma-Zahl **/
	public boolean isFloatingPoint(VarHash vars) {
		if (exponent.isFloatingPoint(vars)) return true;
		if (radikant.isFloatingPoint(vars)) return true;
		return false;
	}

	
}
