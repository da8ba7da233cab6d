/*
 * Turns a product expression into one numeric coefficient (`number`) and a list of symbolic
 * factors (`factors`), where each `SFakt` is flagged as numerator or denominator. The constructor
 * and the private helpers `addProdukt`, `addWurzel` and `mult` flatten fractions, products and
 * roots into those two fields. How far they go depends on the optimisation level in `CalcParams`.
 * `optimize` then folds numeric factors into the coefficient and merges equal factors by adding
 * their exponents. It also gathers factors with rational exponents into one root and pulls perfect
 * powers out of it. `toCalcErgebnis` rebuilds a product or fraction from both fields. `addNenner`
 * builds a common multiple of denominators and `ggT` builds a common divisor of two terms, both by
 * comparing the factors' `compareString` values.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcErgebnisAlgebra;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.OPTMODE;
import at.letto.math.enums.SHOWPOTENZ;

import java.util.Collections;
import java.util.Vector;

/**
 * STerm ist ein Multiplikations Term, bestehend aus Zahl und einem Vektor von Faktoren
 */
public class STerm {

	/**
	 * Numeric coefficient. Depending on what `mult` has combined, it can be a long, rational,
	 * double, complex, unit-carrying, vector, matrix, polynomial, boolean or string value.
	 */
	private CalcNumerical number;		// Produkt aus allen Zahlwerten
	/**
	 * Each entry holds a basis, an exponent and a `nenner` flag telling whether it sits in the
	 * denominator. The merge loop in `optimize` compares only neighbouring entries, so their order
	 * matters.
	 */
	private Vector<SFakt> factors;		// Symbolische Faktoren des Produkts

	/**
	 * Neutral product: coefficient 1 and no factors, so the first `mult` simply takes the other
	 * value.
	 */
	public STerm() {
		factors = new Vector<SFakt>();
		number = new CalcLong(1);
	}


	/**
	 * The given vector is stored as the factor list itself, so later changes to this term write
	 * into it.
	 */
	public STerm(long number, Vector<SFakt> factors) {
		this.number = new CalcLong(number);
		this.factors = factors;
	}


	/**
	 * Decomposes `e`. A `SymbolBruch` has its numerator `Z` and denominator `N` handled by
	 * mirrored branches: numerator parts multiply or are added with `nenner` false, and
	 * denominator parts enter inverted or with `nenner` true. A `SymbolProdukt` is flattened, and
	 * anything else becomes a single optimized numerator factor.
	 */
	public STerm(VarHash vars, CalcParams cp, CalcErgebnis e) {
		this();
		if (e instanceof SymbolBruch) {
			CalcErgebnis Z = ((SymbolBruch)e).Z;
			// With recursion on, the numerator is optimized first, so a subterm that reduces to a
			// number is caught by the numeric branch below.
			if (cp.rekursiv) Z = Z.optimize(vars, cp);
			// Numbers are absorbed into the coefficient only from `NUMERIC` upwards. Below that
			// level they stay as ordinary factors in the final else branch.
			if (Z instanceof CalcNumerical && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
				number = (CalcNumerical)Z;
			}
			else if (Z instanceof SymbolBruch) {
				// At `SYMBOLIC` a nested fraction is flattened by a recursive `STerm`: its
				// coefficient is multiplied in and its factors are appended unchanged.
				if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
					STerm tZ = new STerm(vars,cp, Z);
					mult(tZ.number);
					for (SFakt f:tZ.factors) factors.add(f);
				} else {
					// Below `SYMBOLIC` the nested fraction stays one opaque numerator factor.
					factors.add(new SFakt(cp, Z, false));
				}
			}
			else if (Z instanceof SymbolProdukt) addProdukt(vars, cp,(SymbolProdukt) Z,false);
			else if (Z instanceof SymbolWurzel) addWurzel(cp,(SymbolWurzel) Z,false);
			else factors.add(new SFakt(cp, Z, false));

			CalcErgebnis N = ((SymbolBruch)e).N;
			if (cp.rekursiv) N = N.optimize(vars, cp);
			if (N instanceof CalcNumerical && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
				// A numeric denominator contributes its inverse to the coefficient.
				mult(((CalcNumerical)N).inv());
			}
			else if (N instanceof SymbolBruch) {
				if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
					// Nested fraction in the denominator: its coefficient enters inverted, and
					// `SFakt.inv` flips each of its factors to the other side of the fraction bar.
					STerm tN = new STerm(vars,cp, N);
					mult(tN.number.inv());
					for (SFakt f:tN.factors) factors.add(f.inv(cp));
				} else {
					factors.add(new SFakt(cp, N, true));
				}
			}
			else if (N instanceof SymbolProdukt) addProdukt(vars, cp, (SymbolProdukt) N,true);
			else if (N instanceof SymbolWurzel) addWurzel(cp,(SymbolWurzel) N,true);
			else factors.add(new SFakt(cp, N, true));
		}
		else if (e instanceof SymbolProdukt) addProdukt(vars, cp, (SymbolProdukt) e,false);
		else {
			// Here `optimize` is called without the variable table, unlike the `SymbolBruch`
			// branches.
			factors.add(new SFakt(cp, e.optimize(cp),false));
		}
	}

	/**
	 * Schaltet den symbolicMode ab, wenn die Zahl oder ein Faktor eine Gleitkommazahl ist
	 * @param vars Variablen
	 * @param cp Parameter
	 * @return angepasste Parameterliste
	 */
	public CalcParams checkMathe(VarHash vars, CalcParams cp) {
		// The first floating-point value found, either the coefficient or any factor element, ends
		// the search and returns the parameters from `setSymbolicMode(false)`. Otherwise `cp`
		// comes back as passed.
		if (cp.symbolicMode) {
			if (number.isFloatingPoint(vars)) return cp.setSymbolicMode(false);
			for (SFakt f:factors) {
				if (f.element.isFloatingPoint(vars)) return cp.setSymbolicMode(false);
			}
		}
		return cp;
	}

	/**
	 * Adds the factors of `p` to this term on the side chosen by `nenner`. On the numerator side
	 * at `NUMERIC` or higher it first tries to merge all polynomial factors, the coefficient, and
	 * every factor that is numeric or depends only on the polynomial's variable into one
	 * polynomial. That polynomial then becomes `number`.
	 */
	private void addProdukt(VarHash vars, CalcParams cp, SymbolProdukt p,boolean nenner) {
		Vector<CalcErgebnis> pfactors = new Vector<CalcErgebnis>();
		for (CalcErgebnis f:p.factors) pfactors.add(f);
		if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && !nenner) {
			// Wenn Polynome und Zahlwerte vorhanden sind diese zu Polynom zusammenfassen
			Vector<CalcErgebnis> vfactors = new Vector<CalcErgebnis>();
			for (CalcErgebnis t: pfactors) vfactors.add(t);
			// An exception anywhere before the assignment to `number` abandons the polynomial
			// step, leaving `number` and `pfactors` as they were.
			try {
				CalcPolynom polynom = null;
				if (number!=null && number instanceof CalcPolynom) polynom = (CalcPolynom)number;
				for (int i=0; i<vfactors.size(); i++) {
					CalcErgebnis sf = vfactors.get(i);
					if (sf instanceof CalcPolynom) {
						// The first polynomial found starts the product, unless the coefficient
						// was already a polynomial.
						if (polynom == null) polynom = (CalcPolynom)sf; else polynom = polynom.mul((CalcPolynom)sf);
						// Removing the element and stepping `i` back keeps the loop on the element
						// that slid into this index.
						vfactors.remove(i); i--;
					}
				}
				if (polynom!=null) {
					// A non-polynomial coefficient is turned into a constant polynomial in the
					// same variable and unit so it can be multiplied in.
					if (number!=null && !(number instanceof CalcPolynom)) polynom = polynom.mul(new CalcPolynom(number,polynom.calcVarName(),polynom.getVarEinheit()));
					for (int i=0; i<vfactors.size(); i++) {
						// A factor whose conversion fails is skipped and stays in the factor list.
						try {
							CalcErgebnis sf = vfactors.get(i);
							CalcParams cpx = new CalcParams(OPTMODE.FULL).setSymbolicMode(false);
							// Example: for polynomial variable x, a factor such as 3 or one
							// depending only on x is folded in, while one containing y stays a
							// separate factor.
							if (sf.isNumeric() || (sf.varsVector().size()==1 && sf.containsVar(polynom.calcVarName())) ) {
								polynom = polynom.mul(new CalcPolynom(sf,polynom.calcVarName(),polynom.getVarEinheit()));
								vfactors.remove(i); i--;
							}
						} catch (Exception e) { }
					}
					number = polynom;
					pfactors = vfactors;
				}
			} catch (Exception e) { }
		}
		for (CalcErgebnis f:pfactors) {
			// Each remaining factor is optimized first when recursion is on, so it can be
			// recognised as a number.
			if (cp.rekursiv) f = f.optimize(vars,cp);;
			if (f instanceof CalcNumerical && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
				if (nenner) mult(((CalcNumerical)f).inv());
				else mult((CalcNumerical)f);
			}
			else if (f instanceof SymbolBruch && cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
				SymbolBruch bruch = (SymbolBruch)f;
				STerm tX = new STerm(vars,cp, bruch);
				if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
					if (nenner) mult(tX.number.inv());
					else        mult(tX.number);
				} else {
					factors.add(new SFakt(cp, tX.number, nenner));
				}
				// In the denominator the nested fraction's factors are flipped with `inv`, so
				// their own numerator and denominator parts swap sides.
				if (nenner) for (SFakt fx:tX.factors) factors.add(fx.inv(cp));
				else        for (SFakt fx:tX.factors) factors.add(fx);
			}
			else if (f instanceof SymbolProdukt) {
				// Nested products recurse with the same side flag, so every level ends up flat in
				// this term.
				addProdukt(vars,cp, (SymbolProdukt)f, nenner);
			}
			else if (f instanceof SymbolWurzel) {
				addWurzel(cp,(SymbolWurzel)f, nenner);
			}
			else {
				factors.add(new SFakt(cp, f, nenner));
			}
		}
	}

	/**
	 * At `SYMBOLIC` a root becomes powers whose exponent is the inverse of `w.exponent`, e.g. 1/2
	 * when that is 2. The radicand a*b/c then gives a^(1/2) and b^(1/2) on the current side and
	 * c^(1/2) on the opposite side. Below `SYMBOLIC` the whole root is one factor.
	 */
	private void addWurzel(CalcParams cp, SymbolWurzel w, boolean nenner) {
		if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
			CalcErgebnis exponent = w.exponent.inv(cp);
			if (w.radikant instanceof SymbolProdukt) {
				for (CalcErgebnis f:((SymbolProdukt)w.radikant).factors) {
					factors.add(new SFakt(cp, f, exponent, nenner));
				}
			} else if (w.radikant instanceof SymbolBruch) {
				if (((SymbolBruch)w.radikant).Z instanceof SymbolProdukt) {
					for (CalcErgebnis f:((SymbolProdukt)((SymbolBruch)w.radikant).Z).factors) {
						factors.add(new SFakt(cp, f, exponent, nenner));
					}
				} else {
					factors.add(new SFakt(cp, ((SymbolBruch)w.radikant).Z, exponent, nenner));
				}
				if (((SymbolBruch)w.radikant).N instanceof SymbolProdukt) {
					for (CalcErgebnis f:((SymbolProdukt)((SymbolBruch)w.radikant).N).factors) {
						// Denominator factors of the radicand go to the opposite side, hence
						// `!nenner`.
						factors.add(new SFakt(cp, f, exponent, !nenner));
					}
				} else {
					factors.add(new SFakt(cp, ((SymbolBruch)w.radikant).N, exponent, !nenner));
				}
			} else {
				factors.add(new SFakt(cp, w.radikant, exponent, nenner));
			}
		} else {
			factors.add(new SFakt(cp, w, nenner));
		}
	}

	
	/**
	 * Multiplies the coefficient by `n`, choosing the first matching pair of types in order.
	 * Polynomials come first, then exact long and rational arithmetic, then double, then complex.
	 * After those come scalar/vector/matrix combinations, then unit-carrying values, then boolean
	 * AND, then string repetition. Any other combination throws.
	 */
	private void mult(CalcNumerical n) {
		// Fixed `NUMERIC` parameters are used for reducing fractions and for the algebra helpers,
		// independent of the caller's settings.
		CalcParams cp = new CalcParams(OPTMODE.NUMERIC);
		CalcErgebnis e;
		if (number instanceof CalcPolynom) {
			CalcPolynom pn1 = (CalcPolynom)number;
			CalcPolynom pn2 = new CalcPolynom(n,pn1.calcVarName(),pn1.getVarEinheit());
			e = pn1.mul(pn2);
		}
		else if (n instanceof CalcPolynom) {
			CalcPolynom pn1 = (CalcPolynom) n;
			CalcPolynom pn2 = new CalcPolynom(number,pn1.calcVarName(),pn1.getVarEinheit());
			e = pn1.mul(pn2);
		}
		else if (number instanceof CalcLong && n instanceof CalcLong) 
			e = new CalcLong(number.toLong() * n.toLong());
		else if (number instanceof CalcLong && n instanceof CalcRational  && ((CalcLong)number).checkIsLongValue()) 
			e = new CalcRational(number.toLong() * ((CalcRational)n).getZ(),((CalcRational)n).getN()).kuerzen(cp);
		else if (number instanceof CalcRational  && n instanceof CalcLong && ((CalcLong)n).checkIsLongValue()) 
			e = new CalcRational(n.toLong() * ((CalcRational) number).getZ(),((CalcRational) number).getN()).kuerzen(cp);
		else if (number instanceof CalcRational && n instanceof CalcRational)
			e = new CalcRational(((CalcRational) number).getZ() * ((CalcRational)n).getZ(),((CalcRational) number).getN() * ((CalcRational)n).getN()).optimize(cp);
		else if (    (number instanceof CalcLong || number instanceof CalcRational || number instanceof CalcDouble) &&
				     (n instanceof CalcLong || n instanceof CalcRational || n instanceof CalcDouble))
		    e = new CalcDouble(number.toDouble() * n.toDouble());
		else if (    (number instanceof CalcLong || number instanceof CalcRational || number instanceof CalcDouble || number instanceof CalcComplex) &&
				     (n instanceof CalcLong || n instanceof CalcRational || n instanceof CalcDouble || n instanceof CalcComplex))
		    e = new CalcComplex(number.toComplex().mul(n.toComplex()));
		else if (number.isSkalar() && n.isVector()) 
			e = CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp,number, n.toArray()));
		else if (number.isSkalar() && n.isMatrix()) 
			e = CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.mul(cp,number, n.toArrayMatrix()));
		else if (number.isVector() && n.isSkalar()) 
			e = CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp,number.toArray(), n));
		else if (number.isVector() && n.isVector()) 
			e = CalcErgebnisAlgebra.mul(cp,number.toArray(), n.toArray());
		else if (number.isVector() && n.isMatrix()) 
			e = CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp,number.toArray(), n.toArrayMatrix()));
		else if (number.isMatrix() && n.isSkalar()) 
			e = CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.mul(cp,number.toArrayMatrix(), n));
		else if (number.isMatrix() && n.isVector()) 
			e = CalcErgebnisAlgebra.newVektor(CalcErgebnisAlgebra.mul(cp,number.toArrayMatrix(), n.toArray()));
		else if (number.isMatrix() && n.isMatrix()) 
			e = CalcErgebnisAlgebra.newMatrix(CalcErgebnisAlgebra.mul(cp,number.toArrayMatrix(), n.toArrayMatrix()));
		else if (number instanceof CalcPhysical || n instanceof CalcPhysical) {
			// When either side is complex, the result keeps complex arithmetic. The units are
			// multiplied in either case.
			if (    (number instanceof CalcComplex || n instanceof CalcComplex || number instanceof CalcComplexEinheit || n instanceof CalcComplexEinheit)) 
				e = new CalcComplexEinheit(number.toComplex().mul(n.toComplex()),number.rechenEinheit().mul(n.rechenEinheit()));
			else
				e =  new CalcDoubleEinheit(number.toDouble() * n.toDouble(),number.rechenEinheit().mul(n.rechenEinheit()));
		} else if (number instanceof CalcBoolean || n instanceof CalcBoolean) {
			// Boolean multiplication is logical AND, allowed only with another boolean or a long.
			if (number instanceof CalcBoolean && n instanceof CalcBoolean) e = new CalcBoolean(number.toBoolean() && n.toBoolean());
            else if (number instanceof CalcLong && n instanceof CalcBoolean) e = new CalcBoolean(number.toBoolean() && n.toBoolean());
            else if (n instanceof CalcLong && number instanceof CalcBoolean) e = new CalcBoolean(number.toBoolean() && n.toBoolean());
            else throw new RuntimeException("Boolean kann nicht multipliziert werden!");
		} else if (number instanceof CalcString || n instanceof CalcString) {
			if (number instanceof CalcLong) {
				String ret = "";
				// String repetition: a coefficient of 3 times "ab" gives "ababab". A count of zero
				// or less gives an empty string.
				for (int j=0; j<((CalcLong)number).toLong(); j++) ret += n.toStringUnquoted();
				e = new CalcString(ret);
			} else if (n instanceof CalcLong) {
				String ret = "";
				for (int j=0; j<((CalcLong)n).toLong(); j++) ret += number.toStringUnquoted();
				e = new CalcString(ret);
			} else {
				throw new RuntimeException("String kann nur mit Ganzzahl multipliziert werden!");
			}
		} else {
			throw new RuntimeException("Multiplikation von "+number+" * "+n+" nicht möglich !");
		}
		// Every branch result is cast back to `CalcNumerical`, since the coefficient field
		// requires that type.
		number = (CalcNumerical)e;
	}

	/**
	 * Runs in stages whose activation depends on `cp.optmode`. First it folds numeric factors into
	 * the coefficient, then sorts. Then it merges equal neighbours, moves negative exponents
	 * across the fraction bar, and optionally moves denominator factors up as negative powers.
	 * Last it collects rational exponents into one root and simplifies it.
	 */
	public void optimize(CalcParams cp) {
	
		// Faktoren zusammenfassen, wenn es sich um Zahlen handelt
		if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
			for (int i=0; i<factors.size(); i++) {
				SFakt f = factors.get(i);
				// Factors are re-optimized only when recursion is on. Without it this loop changes
				// nothing.
				if (cp.rekursiv) {
					CalcErgebnis e = f.element.optimize(cp);
					if (e instanceof CalcNumerical) { 
						// A factor that became a number is divided out if it was in the
						// denominator and multiplied in otherwise, then removed. `i` steps back to
						// stay on the next element.
						if (f.nenner) number = number.div(cp,(CalcNumerical)e);
						else          number = number.mul(cp,(CalcNumerical)e);
						factors.remove(i); i--;
					} else {
						factors.set(i, new SFakt(cp,e,f.nenner));
					}
				}
			}	
		}
		
		// Sortieren
		if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
			// The merge loop below looks only at adjacent factors, so it depends on this sort
			// placing equal factors next to each other.
			Collections.sort(factors);
		}
	
		toString();
	
		// Gleiche Faktoren multiplizieren
		if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
		
		    // Gleiche Faktoren zusammenführen
			for (int i=0; i+1<factors.size(); i++) {
				SFakt f = factors.get(i);
				SFakt f1 = factors.get(i+1);
				if (f.compareString.equals(f1.compareString)) {
					CalcErgebnis exponent = f.nenner ? f.exponent.neg(cp) : f.exponent;
					// The exponent sum is computed at least at `BRUCH` level, raising the mode
					// only when it is lower.
					CalcParams cp1 = cp; if (!cp.optmode.ge(OPTMODE.BRUCH)) cp1 = cp.setOptmode(OPTMODE.BRUCH);
					exponent = exponent.plus(cp1, f1.nenner ? f1.exponent.neg(cp) : f1.exponent);
					SFakt fn;
					if (exponent.isNegativ()) {
						 fn = new SFakt(cp,f.basis, exponent.neg(cp) , true,f.exp,f.compareString);
					} else {
						 fn = new SFakt(cp,f.basis, exponent , false , f.exp,f.compareString);
					}
					factors.remove(i+1);
					if (exponent.isNull()) factors.remove(i); else factors.set(i, fn);
					i--;
				}
			}
			 
			// Es dürfen keine negativen Exponenten vorkommen -> Bruch korrigieren
			for (int i=0; i<factors.size(); i++) {
				SFakt f = factors.get(i);
				if (f.exponent.isNegativ()) {
					SFakt fn = new SFakt(cp, f.basis, f.exponent.neg(cp),!f.nenner,f.exp,f.compareString);
					factors.set(i, fn);
				}
			}

			// Nennerfaktoren als Potenzen mit negativem Exponenten in den Zähler
			if (cp.optmode.ge(OPTMODE.NUMERIC) && cp.showpotenz==SHOWPOTENZ.POW) {
				for (int i=0; i<factors.size(); i++) {
					if (factors.get(i).nenner) {
						SFakt f = factors.get(i);
						factors.set(i, new SFakt(cp,f.basis, f.exponent.neg(cp),false,f.exp,f.compareString));
					}
				}
			}
					
			// Faktoren mit rationalem Exponenten als Wurzeln behandeln, mehrere Wurzeln werden zusammengefasst
			if (cp.showpotenz==SHOWPOTENZ.AUTO || cp.showpotenz==SHOWPOTENZ.SQRT) {
				Vector<SFakt> wurzeln = new Vector<>();
				Vector<Long>  wurzelnGrad = new Vector<>();
				for (int i=0; i<factors.size(); i++) {
					SFakt f = factors.get(i);
					if (f.exponent instanceof CalcRational) {
						wurzeln.add(f);
						// `remove(Object)` removes the first equal element, and `i--` keeps the
						// index on the element that follows.
						factors.remove(f);
						i--;
						wurzelnGrad.add(((CalcRational)f.exponent).getN());
					} else if (f.exponent instanceof SymbolBruch && ((SymbolBruch)f.exponent).N instanceof CalcLong ) {
						wurzeln.add(f);
						factors.remove(f);
						i--;
						wurzelnGrad.add(((SymbolBruch)f.exponent).N.toLong());
					} else if (f.exponent instanceof SymbolProdukt && ((SymbolProdukt)f.exponent).factors[0] instanceof CalcRational) {
						wurzeln.add(f);
						factors.remove(f);
						i--;
						wurzelnGrad.add(((CalcRational)((SymbolProdukt)f.exponent).factors[0]).getN());
					}
				}
				// With several roots their degrees are brought to the lowest common multiple `N`.
				// Each exponent is multiplied by `N`, and the factors are combined and optimized
				// in a separate term before being placed under one root of degree `N`. Example:
				// a^(1/2)*b^(1/3) gives N=6 and (a^3*b^2)^(1/6).
				if (wurzeln.size()>1) {
					// den Exponenten auf den Hauptnenner bringen -> kgV der Wurzeln
					long N = wurzelnGrad.get(0);
					for (int i=1; i<wurzeln.size(); i++) {
						N  = CalcLong.kgV(N, wurzelnGrad.get(i));
					}
					// und die Wurzeln zu einem Term die auf dem Nenner stehen, zusammen fassen ...
					// ... um dann dann innerhalb die Kürzen zu versuchen
					for (int i=0; i<wurzeln.size(); i++) {
						SFakt w = wurzeln.get(i);
						CalcErgebnis ex = w.exponent.mul(cp,new CalcLong(N));
						wurzeln.set(i, new SFakt(cp,w.basis, ex, w.nenner, w.exp,w.compareString));
					}
					// neuen Term bilden
					STerm w = new STerm();
					w.factors = wurzeln;
					// der basis der Wurzeln wegkürzen
					w.optimize(cp);
					CalcErgebnis wx = w.toCalcErgebnis(cp);
					// The combined radicand is optimized without recursion.
					wx = wx.optimize(cp.setRekursiv(false));
					SFakt wf;
					// A radicand of the form 1/D is stored as D^(1/N) in the denominator instead
					// of a fraction under the root.
					if (wx instanceof SymbolBruch && ((SymbolBruch)wx).Z.isEins()) {
						wf = new SFakt(cp,((SymbolBruch)wx).N	, new CalcRational(1,N), true);
					} else {
						wf = new SFakt(cp,wx, new CalcRational(1,N), false);
					}
					wurzeln = new Vector<>();
					wurzeln.add(wf);
				}
			
				// Versuchen Wurzeln wegzukürzen
				for (int i=0; i<wurzeln.size(); i++) {
					SFakt w = wurzeln.get(i);
					CalcErgebnis basis = w.basis;
					if ((w.exponent instanceof CalcRational) && (((CalcRational)w.exponent).getZ()==1) && (((CalcRational)w.exponent).getN()>1) ) {
						long n = ((CalcRational)w.exponent).getN();
						CalcErgebnis basisNeu = null;
						if (basis instanceof SymbolBruch) {
							CalcErgebnis Z = ((SymbolBruch)basis).Z;
							CalcErgebnis N = ((SymbolBruch)basis).N;
							if (Z instanceof SymbolProdukt) {
								CalcErgebnis[] fNeu = new CalcErgebnis[((SymbolProdukt)Z).factors.length];
								for (int j=0; j<fNeu.length; j++) {
									CalcErgebnis f = ((SymbolProdukt)Z).factors[j];
									CalcErgebnis fN = wurzelHerausHeben(cp, f, n, w.nenner);
									if (fN == null) fNeu[j] = f; else fNeu[j] = fN;
								}
								Z = CalcErgebnis.newSymbolProdukt(cp,fNeu);
							} else {
								CalcErgebnis zNeu = wurzelHerausHeben(cp, Z, n, w.nenner);
								if (zNeu != null) Z = zNeu;
							}
							if (N instanceof SymbolProdukt) {
								CalcErgebnis[] fNeu = new CalcErgebnis[((SymbolProdukt)N).factors.length];
								for (int j=0; j<fNeu.length; j++) {
									CalcErgebnis f = ((SymbolProdukt)N).factors[j];
									// Factors of the radicand's denominator are lifted out onto
									// the opposite side, hence `!w.nenner`.
									CalcErgebnis fN = wurzelHerausHeben(cp, f, n, !w.nenner);
									if (fN == null) fNeu[j] = f; else fNeu[j] = fN;
								}
								N = CalcErgebnis.newSymbolProdukt(cp,fNeu);
							} else {
								CalcErgebnis nNeu = wurzelHerausHeben(cp, N, n, !w.nenner);
								if (nNeu != null) N = nNeu;
							}
							basisNeu = CalcErgebnis.newSymbolBruch(cp, Z, N);
						} else if (basis instanceof SymbolProdukt) {
							CalcErgebnis[] fNeu = new CalcErgebnis[((SymbolProdukt)basis).factors.length];
							for (int j=0; j<fNeu.length; j++) {
								CalcErgebnis f = ((SymbolProdukt)basis).factors[j];
								CalcErgebnis fN = wurzelHerausHeben(cp, f, n, w.nenner);
								if (fN == null) fNeu[j] = f; else fNeu[j] = fN;
							}
							basisNeu = CalcErgebnis.newSymbolProdukt(cp,fNeu);
						} else {
							basisNeu = wurzelHerausHeben(cp, basis, n, w.nenner);
						}
						if (basisNeu!=null) {
							// A remainder of 1 means the root vanished entirely and is dropped.
							if (basisNeu instanceof CalcLong) {
								if (((CalcLong)basisNeu).toLong()==1) {
									wurzeln.remove(i); i--;
								} else {
									w = new SFakt(cp, basisNeu, w.exponent, w.nenner);
									wurzeln.set(i, w);
								}
							} else if (basisNeu instanceof CalcRational) {
								long Z = ((CalcRational)basisNeu).getZ();
								long N = ((CalcRational)basisNeu).getN();
								if (Z==1 && N==1) {
									wurzeln.remove(i);
									i--;
								} else if (Z==1) {
									// A radicand 1/N under a root equals N under the same root on
									// the opposite side, which avoids a fraction inside the root.
									w = new SFakt(cp, new CalcLong(N), w.exponent, !w.nenner);
									wurzeln.set(i, w);
								} else if (N==1) {
									w = new SFakt(cp, new CalcLong(Z), w.exponent, w.nenner);
									wurzeln.set(i, w);
								} else {
									w = new SFakt(cp, basisNeu, w.exponent, w.nenner);
									wurzeln.set(i, w);
								}
							} else {
								w = new SFakt(cp, basisNeu, w.exponent, w.nenner);
								wurzeln.set(i, w);
							}
						}
					}
				}
				// wenn Terme gefunden wurden wieder rein geben
				for (SFakt w:wurzeln) {
					factors.add(w);
				}
				
				// Sortieren
				Collections.sort(factors);
				
				// When the whole symbolic part is exactly the constant i to the power 1, its value
				// moves into the coefficient and the factor list becomes empty.
				if (factors.size()==1 && 
					factors.get(0).basis instanceof SymbolKonstante && 
					((SymbolKonstante) factors.get(0).basis).name.equals("i") && 
					factors.get(0).exponent.isEins()) {
						// einzelnes i wird als Zahlwert in number übernommen
						number = number.mul(cp.setOptmode(OPTMODE.NUMERIC),((SymbolKonstante) factors.get(0).basis).getWert());
						factors = new Vector<>();
				}

			}
		}

	}
	
	/**
	 * zieht n-te Wurzel von basis heraus, der herausgehobene Faktor wird in den Term übernommen
	 * @param cp 		//Parameter
	 * @param basis 	//Basis der n-ten Wurzel
	 * @param n			//zu ziehende Wurzel
	 * @param nenner   	//Nenner
	 * @return verbleibender Rest unter der Wurzel oder null, wenn nichts herausgehoben wurde
	 */
	private CalcErgebnis wurzelHerausHeben(CalcParams cp, CalcErgebnis basis, long n, boolean nenner) {
		if (basis instanceof SymbolPotenz) {
			SymbolPotenz p = (SymbolPotenz)basis;
			if (p.exponent instanceof CalcLong && ((CalcLong) p.exponent).toLong() > 1) {
				// Potenz wird gezogen
				long exp = ((CalcLong) p.exponent).toLong();
				if (exp>n) {
					// der Exponent wird auf Zahl und Rest geteilt
					factors.add(new SFakt(cp,CalcErgebnis.newSymbolPotenz(cp,p.basis, new CalcLong(exp/n)),nenner));
					return CalcErgebnis.newSymbolPotenz(cp,p.basis, new CalcLong(exp%n));
				}
			}
		} else if (basis instanceof CalcLong) {
			long [] ZZx = CalcLong.wurzelHerausheben(((CalcLong)basis).toLong(), n);
			if (ZZx[0]!=1) {
				if (nenner) {
					number = number.div(cp, new CalcLong(ZZx[0]));
				} else {
					number = number.mul(cp, new CalcLong(ZZx[0]));
				}
				return new CalcLong(ZZx[1]);
			}
		} else if (basis instanceof CalcRational) {
			long [] ZZx = CalcLong.wurzelHerausheben(((CalcRational)basis).getZ(), n);
			long [] ZNx = CalcLong.wurzelHerausheben(((CalcRational)basis).getN(), n);
			if (ZZx[0]!=1 || ZNx[0]!=1) {
				if (nenner) {
					// On the denominator side the moved-out rational enters the coefficient
					// inverted.
					number = number.mul(cp, new CalcRational(ZNx[0], ZZx[0]));
				} else {
					number = number.mul(cp, new CalcRational(ZZx[0], ZNx[0]));
				}
				return new CalcRational(ZZx[1], ZNx[1]);
			}
		}				
		return null;
	}
		
		
	/** CalcErgebnis bilden */
	public CalcErgebnis toCalcErgebnis(CalcParams cp) {
		Vector<CalcErgebnis> z = new Vector<CalcErgebnis>();
		Vector<CalcErgebnis> n = new Vector<CalcErgebnis>();
		for (SFakt f: factors) {
			if (!f.exponent.isNull()) if (f.nenner) n.add(f.element); else z.add(f.element);;
		}
		if (cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
			Collections.sort(z);
			Collections.sort(n);
		}
		if (number instanceof CalcRational && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
			// This reduces the stored coefficient itself, not only the returned value.
			number = (CalcNumerical)number.optimize(cp);
		}

		// A unit-free zero coefficient with no factors yields the long 0, or the boolean itself
		// when the coefficient is boolean.
		if (number.isNull() && number.isEinheitenlos() && factors.size()==0 && !(number instanceof CalcNumericAlgebra)) {
			if (number instanceof CalcBoolean) return number;
			return new CalcLong(0);
		}
		// A double 1 is left out when numerator factors exist, so 1.0*x becomes x.
		if (number.isDouble() && number.isEins() && z.size()>0) {
			// Nicht ins Z nehmen
		} else if (number instanceof CalcRational && n.size()>0 && cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
			long nZ = ((CalcRational)number).getZ();
			long nN = ((CalcRational)number).getN();
			// With denominator factors a rational coefficient is split into longs, and a numerator
			// 1 is kept only when nothing else stands above. Example: 1/2 with x above and y below
			// gives x/(2*y).
			if (nZ != 1 || z.size()==0) z.insertElementAt(new CalcLong(nZ), 0);
			if (nN != 1) n.insertElementAt(new CalcLong(nN), 0);
		} else {
			z.insertElementAt(number,0);
		}
		
		// Zähler bilden
		CalcErgebnis Z;
		if (n.size() == 0) {
			CalcErgebnis[] f = new CalcErgebnis[z.size()];
			for (int i=0; i<z.size(); i++) f[i] = z.get(i);
			if (f.length == 1) Z = f[0];
			else Z = new SymbolProdukt(cp,f);
			return Z;
		} else {
			CalcErgebnis[] f = new CalcErgebnis[z.size()];
			for (int i=0; i<z.size(); i++) f[i] = z.get(i);
			if (f.length == 1) Z = f[0];
			else Z = new SymbolProdukt(cp,f);
	
			// nun den Nenner dahinter
			f = new CalcErgebnis[n.size()];
			for (int i=0; i<n.size(); i++) f[i] = n.get(i);
			CalcErgebnis N;
			if (f.length == 1) N = f[0];
			else N = new SymbolProdukt(cp,f);
			
			// At `SYMBOLIC`, 1/p^e is returned as p^(-e) and 1/exp(u) as exp(-u) instead of a
			// fraction.
			if (Z.isEins() && cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) {
				if (N instanceof SymbolPotenz) {
					SymbolPotenz p = (SymbolPotenz)N;
					return new SymbolPotenz(cp, p.basis, p.exponent.neg(cp));
				}
				if ((N instanceof SymbolFunction) && "exp".equals(((SymbolFunction)N).getName())) {
					return new SymbolFunction("exp", ((SymbolFunction)N).getParam(0).neg(cp));
				}
			}
			
			return new SymbolBruch(cp, Z,N);
		}
	}
	
	
	/** addNenner
	 * @return true, wenn erfolgreich N mit dem Nenner kombiniert werden konnte
	 */
	public boolean addNenner(CalcParams cp,CalcErgebnis N) {
		if (N.isNull()) return false;
		if (N instanceof SymbolBruch) return false;
		if (N instanceof CalcNumerical) {
			if (N instanceof CalcLong) {
				// Example: coefficient 4 and N=6 give kgV 12.
				number = new CalcLong(CalcLong.kgV(number.toLong(), N.toLong()));
				return true;
			} else return false;
		}
		if (N instanceof SymbolProdukt) {
			SymbolProdukt p = (SymbolProdukt)N;
			for (int i=0; i<p.factors.length; i++) {
				if (!addNenner(cp,p.factors[i])) return false;
			}
			return true;
		}
		if (N instanceof SymbolWurzel) {
			// Wenn Wurzeln drinnen sind dann als Produkt auflösen und versuchen jedes Element einzeln einzuordnen
			STerm t = new STerm(new VarHash(),cp,N);
			if (!addNenner(cp,t.number)) return false;
			for (SFakt f:t.factors) { 
				if (!addNenner(cp,f)) return false;
			}
			return true;
		}
		// alles andere als Faktor dazu nehmen
		SFakt f = new SFakt(cp, N,false);
		if (!addNenner(cp,f)) return false;
		return true;
	}
	

	/**
	 * A denominator-side factor is refused. Every factor with the same `compareString` takes the
	 * larger exponent, e.g. x^2 and x^3 give x^3, and ends up on the numerator side. An unmatched
	 * fraction, zero or non-long number is refused. An unmatched long with exponent 1 joins the
	 * coefficient via kgV unless its `exp` flag is set, and anything else is appended.
	 */
	private boolean addNenner(CalcParams cp,SFakt N) {
		if (N.nenner) return false;
		boolean found = false;
		for (int i=0; i<factors.size(); i++) {
			SFakt f = factors.get(i);
			if (f.compareString.equals(N.compareString)) {
				CalcErgebnis exponent = max(cp,f.exponent,N.exponent);
				f = new SFakt(cp,f.basis, exponent, false);
				factors.set(i, f);
				found = true;
			}
		}
		if (!found) {
			if (N.basis instanceof SymbolBruch) return false;
			if (N.basis.isNull()) return false;
			if (!N.exp && N.basis instanceof CalcNumerical) {
				if (N.exponent.isEins() && N.basis instanceof CalcLong) {
					number = new CalcLong(CalcLong.kgV(number.toLong(), N.basis.toLong()));
				} else return false;
			}
			else factors.add(N);
		}
		return true;
		
	}
	
	
	/**
	 * True only for coefficient 1 with no symbolic factors.
	 */
	public boolean isEins() {
		if (!number.isEins()) return false;
		if (factors.size()>0)  return false;
		return true;
	}
	
	/** ggT mit andere STerm bilden */
	public STerm ggT(CalcParams cp, STerm t) {
		return ggT(cp,this,t);
	}

	/** ggT von zwei STermen bilden */
	public static STerm ggT(CalcParams cp, STerm t, STerm s) {
		STerm ret = new STerm();
		if (t.number instanceof CalcLong && s.number instanceof CalcLong) {
			ret.number = new CalcLong(CalcLong.ggT(t.number.toLong(), s.number.toLong()));
		}
		for (SFakt f: t.factors) {
			for (SFakt g: s.factors) {
				if (f.nenner == g.nenner && f.compareString.equals(g.compareString)) {
					CalcErgebnis exponent = min(cp,f.exponent,g.exponent); 
					if (!exponent.isNull()) {
						SFakt n = new SFakt(cp, f.basis, exponent, f.nenner, f.exp,f.compareString);
						ret.factors.add(n);
					}
				}
			}
		}
		return ret;
	}
	
	/** Minimum von zwei Ergebnissen bilden */
	private static CalcErgebnis min(CalcParams cp, CalcErgebnis x1, CalcErgebnis x2) {
		if (x1 instanceof CalcNumerical && x2 instanceof CalcNumerical) {
			CalcNumerical n1 = (CalcNumerical)x1;
			CalcNumerical n2 = (CalcNumerical)x2;
			return CalcNumerical.min(n1, n2);
		} else {
			return new CalcDouble(0.0);
		}
	}
	
	/** Maximum von zwei Ergebnissen bilden */
	private static CalcErgebnis max(CalcParams cp, CalcErgebnis x1, CalcErgebnis x2) {
		if (x1 instanceof CalcNumerical && x2 instanceof CalcNumerical) {
			CalcNumerical n1 = (CalcNumerical)x1;
			CalcNumerical n2 = (CalcNumerical)x2;
			return CalcNumerical.max(n1, n2);
		} else {
			Vector<CalcErgebnis> terms2 = new Vector<>();
			if (x2 instanceof SymbolSumme) {
				for (CalcErgebnis u2:((SymbolSumme)x2).terms) terms2.add(u2);
			} else terms2.add(x2);
			Vector<CalcErgebnis> terms1 = new Vector<>();
			if (x1 instanceof SymbolSumme) {
				for (CalcErgebnis u1:((SymbolSumme)x1).terms) terms1.add(u1);
			} else terms1.add(x1);
			Vector<CalcErgebnis> termsRet = new Vector<>();
			for (int i=0; i<terms1.size(); i++) {
				CalcErgebnis u1 = terms1.get(i);
				for (int j=0; j<terms2.size(); j++) {
					CalcErgebnis u2 = terms2.get(j);
					if (u1 instanceof SymbolSumme || u2 instanceof SymbolSumme) {
						throw new RuntimeException("maximum von verschachtelten Summe darf nicht auftreten!!");
					}
					if (u2.getCompareString().equals(u1.getCompareString())) {
						if (u1 instanceof SymbolProdukt && u2 instanceof SymbolProdukt) {
							CalcNumerical N1 = ((SymbolProdukt)u1).getNumericalFactor(cp);
							CalcNumerical N2 = ((SymbolProdukt)u2).getNumericalFactor(cp);
							CalcNumerical f = CalcNumerical.max(N1,N2);
							// Reference comparison: `u2` wins only when `max` returned the very
							// `N2` object.
							if (f==N2) u1 = u2;					
						} else if (u1 instanceof SymbolProdukt) { 
							CalcNumerical N1 = ((SymbolProdukt)u1).getNumericalFactor(cp);
							CalcNumerical f = CalcNumerical.max(N1,new CalcLong(1));
							// A product in `u1` gives way to the plain `u2` when its numerical
							// factor is at most 1.
							if (f.isEins()) u1 = u2;					
						} else if (u2 instanceof SymbolProdukt)  {
							CalcNumerical N2 = ((SymbolProdukt)u2).getNumericalFactor(cp);
							CalcNumerical f = CalcNumerical.max(N2,new CalcLong(1));
							if (!f.isEins()) u1 = u2;					
						}
						// The matched summand is removed so the final loop does not add it a
						// second time.
						terms2.remove(j);
						j--;
					}
				}
				termsRet.add(u1);
			}
			for (CalcErgebnis u2:terms2) { 
				termsRet.add(u2);
			}
			CalcErgebnis ret = CalcErgebnis.newSymbolSumme(cp, termsRet);
			return ret;
		}
	}

	
		
	/**
	 * Lists the coefficient followed by each factor's own text, e.g. "STerm[3,...]".
	 */
	@Override
	public String toString() {
		String ret = "STerm["+number;
		for (SFakt f:factors) ret += ","+f;
		ret += "]";
		return ret;
	}
}
