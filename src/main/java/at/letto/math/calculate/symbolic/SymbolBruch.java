/*
 * Models a symbolic fraction whose numerator Z and denominator N are CalcErgebnis subtrees. Most
 * methods delegate to both children and combine the results. Transformations clone the node and
 * put transformed children into the copy, and printing joins the bracketed children with "/" or a
 * TeX fraction. Units divide the numerator unit by the denominator unit, and polynomial conversion
 * multiplies by the inverse denominator. Optimization hands the whole node to STerm, and the
 * cached compare string cs is cleared on every clone.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Operator;
import at.letto.tools.tex.Tex;

import java.util.HashMap;
import java.util.HashSet;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class SymbolBruch extends SymbolOperator {

	@Override
	public SymbolBruch clone() throws CloneNotSupportedException {
		SymbolBruch ret = (SymbolBruch) super.clone();
		// Deep-copies both children, so that replacing or transforming them in the copy leaves the
		// original tree unchanged.
		ret.Z = this.Z.clone();
		ret.N = this.N.clone();
		// The copy's children are usually replaced right after cloning, so an inherited cached
		// compare string would be stale.
		ret.cs = null;
        return ret;
	}

	/**
	 * Numerator and denominator; no method checks them for null before dereferencing.
	 */
	protected CalcErgebnis Z, N;

	public SymbolBruch(CalcParams cp, CalcErgebnis Z, CalcErgebnis N) {
		// Priority and associativity come from the parser's "/" operator, so bracketing decisions
		// match how the parser reads division.
		super("/", ((Operator) cp.parser.getElement("/")).getInfixPriority(), ((Operator) cp.parser.getElement("/")).getAssoziativ());
		this.Z=Z;
		this.N=N;
	}
	
	@Override
	public SymbolBruch entferneEinheit(CalcParams cp) {
		SymbolBruch ret;
        try {
            ret = clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("SymbolProdukt: Einheit kann nicht entfernt werden, da clone nicht möglich ist!");
        }
        // Both children are rebuilt without units on the copy, and the original fraction keeps its
        // units.
        ret.Z = Z.entferneEinheit(cp);
		ret.N = N.entferneEinheit(cp);
		return ret;
	}

	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars,CalcParams cp) {
		SymbolBruch ret;
        try {
            ret = clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("SymbolProdukt: Einheit kann nicht entfernt werden, da clone nicht möglich ist!");
        }
        ret.Z = Z.replaceEinheitMitVar(vars,cp);
		ret.N = N.replaceEinheitMitVar(vars,cp);
		return ret;
	}

	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		SymbolBruch ret;
		try {
			ret = clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("SymbolProdukt: Einheit kann nicht entfernt werden, da clone nicht möglich ist!");
		}
		ret.Z = Z.replaceMaximaVars(vars);
		ret.N = N.replaceMaximaVars(vars);
		return ret;
	}

	@Override
	public String getCompareString() {
		// Built lazily on first use with 14 digits; clone resets it so a modified copy rebuilds
		// it.
		if(cs==null) cs = this.toString(new PrintPrecision(14),true);
		return cs;
	}

	@Override
	public boolean hasEinheit() {
		if(Z.hasEinheit()) return true;
		if(N.hasEinheit()) return true;
		return false;
	}

	@Override
	public String toString(ZielEinheit ze) {
		ze.onlyNumber=false;
		// The numerator is passed as position 1 and the denominator as position 2, so Klammer can
		// bracket each side under different rules.
		String z = Klammer(Z, 1, 2, ze);
		String n = Klammer(N, 2, 2, ze);
		String ret = z+"/"+n;
		return ret;
	}

	/**
	 * Ein Bruch wird generell in der Form "Z/N" ausgegeben.
	 */
	@Override
	public String toString(PrintPrecision printPrec) {
		return toString(printPrec,false);
	}
	public String toString(PrintPrecision printPrec, boolean compare) {
		String z = Klammer(Z, 1, 2, printPrec);
		String n = Klammer(N, 2, 2, printPrec);
		String ret = z+"/"+n;
		return ret;
	}

	@Override
	public String toTex(PrintPrecision printPrec) {
		String z = KlammerTex(Z, 1, 2, printPrec);
		String n = KlammerTex(N, 2, 2, printPrec);
		String ret;
        // A leading minus is moved in front of the fraction: a numerator "-3" over n becomes "-"
        // followed by the fraction of "3" over n.
        if(z.startsWith("-")) {
			ret = "-"+Tex.bruch(z.substring(1),n);
		} else {
			ret = Tex.bruch(z,n);
		}
		return ret;
	}

	@Override
	public String toTex(ZielEinheit ze) {
		ze.onlyNumber=false;
		String z = Z.toTex(ze);
		String n = N.toTex(ze);
		String ret;
		// The minus is pulled out only if Z is not a sum or a +/- infix; in "-a+b" the minus
		// belongs only to a, so it must stay inside the numerator.
		if(z.startsWith("-")&&
				!(Z instanceof SymbolSumme)&&
				!(Z instanceof SymbolInfix && ((SymbolInfix)Z).operator.matches("^[\\+\\-]$"))) {
			ret = "-"+Tex.bruch(z.substring(1),n);
		} else {
			ret = Tex.bruch(z,n);
		}
		return ret;
	}

	@Override
	public boolean isBruchRat() {
		// Qualifies only if the whole fraction uses at most one variable: x/(x+1) passes this
		// check, but x/y is rejected.
		if(varsVector().size()>1) return false;
		if(!Z.isBruchRat()) return false;
		if(!N.isBruchRat()) return false;
		return true;
	}

	@Override
	public BruchRat toBruchrat(String var) throws FormelParserException {
		BruchRat ret =null;
		// Converts both sides into rational functions of var and divides them.
		ret = Z.toBruchrat(var).div(N.toBruchrat(var));
		return ret;	
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		Z.usedVars(vars);
		N.usedVars(vars);
	}

	@Override
	public CalcErgebnis neg(CalcParams cp) {
		// Negation is applied to the numerator only, and the denominator is reused as is.
		CalcErgebnis ret = newSymbolBruch(cp, Z.neg(cp), N);
		return ret;	
	}

	@Override
	public CalcErgebnis inv(CalcParams cp) {
		// Inversion swaps numerator and denominator.
		CalcErgebnis ret = newSymbolBruch(cp,N,Z);
		return ret;	
	}
	
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		STerm term = new STerm(vars,cp,this);
		CalcParams cpx = term.checkMathe(vars, cp);
		// If checkMathe switched symbolic mode off, the term is rebuilt with recursive parameters
		// so that construction also uses the new mode.
		if(cp.symbolicMode && !cpx.symbolicMode) term = new STerm(vars,cpx.setRekursiv(true),this);
		term.optimize(cpx);
        return term.toCalcErgebnis(cpx);
	}
	
	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		try {
			SymbolBruch ret = clone();
			ret.N= N.insertVars(vars, cp);
			ret.Z= Z.insertVars(vars, cp);
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Summe kann nicht geklont werden!");
		}
	}

	@Override
	public Complex.SIGNUM sig() {
		// The sign is taken from the numerator alone.
		return Z.sig();
	}
	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
		RechenEinheit z = Z.toEinheit(vars,cp);
		RechenEinheit n = N.toEinheit(vars,cp);
		// The unit is numerator unit divided by denominator unit, e.g. m over s gives m/s.
		RechenEinheit e = z.div(n);
		return e;
	}

	public boolean equals(SymbolProdukt t) {
		return toString().equals(t.toString());
	}
	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis e, CalcToleranz toleranz) {
		if(e==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		// Only another fraction can match, and it is compared part by part; the two results are
		// combined with and.
		if(!(e instanceof SymbolBruch x)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;
		ret = ret.and(Z.equals(x.Z,toleranz));
		ret = ret.and(N.equals(x.N,toleranz));
		return ret;
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		if(Z.isFloatingPoint(vars)) return true;
		if(N.isFloatingPoint(vars)) return true;
		return false;
	}

	/**
	 * Prueft, ob die Variable im Zaehler oder Nenner enthalten ist
	 */
	@Override
	public boolean containsVar(String name) {
		if(Z.containsVar(name)) return true;
		if(N.containsVar(name)) return true;
		return false;
	}

	@Override
	public Boolean isGerade() {
		// Parity is taken from the numerator alone.
		return Z.isGerade();
	}

	@Override
	public CalcPolynom toCalcPolynom(String s,RechenEinheitNumeric c) {
		CalcErgebnis e = this;
		if(e instanceof SymbolBruch sb) {
			CalcPolynom pZ = sb.Z.toCalcPolynom(s,c);
			CalcPolynom pN = sb.N.toCalcPolynom(s,c);
			// Division is done as multiplication by the inverse of the denominator polynomial.
			return pZ.mul(pN.inv());
		} else {
			return e.toCalcPolynom(s,c);
		}
	}
	
	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varname) {
		RechenEinheitNumeric re = Z.calcPolynomEinheit(varname);
		// The numerator's unit wins; the denominator is consulted only when the numerator returns
		// null.
		if(re!=null) return re;
		re = N.calcPolynomEinheit(varname);
		return re;
	}

}
