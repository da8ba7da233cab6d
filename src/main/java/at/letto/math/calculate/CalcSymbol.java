/*
 * Grades how closely an entered answer matches a symbolic solution, and provides the abstract base
 * for symbolic calculation results. equalsCalcErgebnis first optimizes both expressions with the
 * target's constants. It then runs a chain of tests until one of them settles the grade. The chain
 * covers a unit check, a single-variable rational-fraction comparison, unit-free and
 * constant-substituted comparisons, and simplifying the difference to zero. It ends with point
 * evaluation at test vectors, random points or every boolean assignment. Purely numerical
 * solutions are compared as complex or double values within tolerance, and EinheitsCheck carries
 * the outcome of a unit check built by checkEinheit.
 */
package at.letto.math.calculate;

import at.letto.math.CalcMaxima;
import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolSumme;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.FunctionParameter;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.TOLERANZMODE;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * At this level a symbolic expression has no single numeric value, so the conversions below throw.
 * Zero, one and minus one are recognised only from the printed form.
 */
public abstract class CalcSymbol extends CalcErgebnis {

	@Override
	public CalcSymbol clone() throws CloneNotSupportedException {
		CalcSymbol ret = (CalcSymbol)super.clone();
		return ret;
	}
	@Override
	public String toString() {
		// Prints with a default PrintPrecision, so every print path ends in the abstract
		// toString(PrintPrecision).
		return toString(new PrintPrecision());
	}
	/**
	 * Konvertiert einen Ausdruck in einen String und formatiert nach der übergebenen Präzision
	 * @param p Präzision
	 * @return formatierter String des Asudruck
	 */
	@Override abstract public String toString(PrintPrecision p);
	@Override abstract public String toString(ZielEinheit ze);
	@Override abstract public String toTex(ZielEinheit ze);

	/**
	 * Each numeric conversion here throws a RuntimeException with a message naming the target
	 * type. Callers that cannot rule out a symbol must catch it, as the point evaluations in
	 * equalsCalcErgebnis do.
	 */
	@Override public double   toDouble    	        (){throw new RuntimeException("Ausdruck kann nicht in einen Double-Wert umgewandelt werden.");}
	@Override public long toLong(){throw new RuntimeException("Ausdruck kann nicht in einen Long-Wert umgewandelt werden.");}

	@Override public BigInteger toBigInteger	    (){throw new RuntimeException("Ausdruck kann nicht in einen BigInteger-Wert umgewandelt werden.");}
	@Override public Complex    toComplex		    (){throw new RuntimeException("Ausdruck kann nicht in einen Complex-Wert umgewandelt werden.");}
	@Override public Polynom    toPolynom 		    (String var){throw new RuntimeException("Ausdruck kann nicht in ein Polynom umgewandelt werden.");}
	/**
	 * Returns false here, so the rational-fraction comparison in equalsCalcErgebnis is skipped
	 * unless an override reports true and can then serve toBruchrat.
	 */
	@Override public boolean  isBruchRat            () {return false;}
	@Override public BruchRat   toBruchrat 		    (String var){throw new RuntimeException("Ausdruck kann nicht in einen Polynombruch umgewandelt werden.");}

	/**
	 * The sign is read from the printed form: only the exact text "0" gives NULL, and every other
	 * form, including one starting with a minus, is reported as POS.
	 */
	@Override public Complex.SIGNUM sig() { if (this.toString().equals("0")) return Complex.SIGNUM.NULL; else return Complex.SIGNUM.POS; }
	/**
	 * Both tests compare the printed text, so an expression that equals one but prints
	 * differently, such as "2/2", does not count.
	 */
	@Override public boolean  isEins()                    {return toString().equals("1");}
	@Override public boolean  isMinusEins()               {return toString().equals("-1");}

	@Override public abstract CalcErgebnis entferneEinheit(CalcParams cp);

    @Override public abstract CalcErgebnis replaceEinheitMitVar(VarHash v, CalcParams cp);

    /**
	 * Überprüft, ob ein ausdruck mit einem anderen übereinstimmt.
	 * dabei wird zuerst versucht, die Lösung ganz genau zu ermitteln, wobei Einheiten ausgewertet werden.
	 * danach werden die Ausdrücke vereinfacht bzw. an Testwerten numerisch verglichen.
	 * @param  ergebnis die zu vergleichende Eingabe
	 * @param  ze die Zieleinheit, die die Bewertungsvorgaben enthält
     * @param  cp Rechenparemter mit instanz des Maximaservices
	 * @return die Bewertung des Vergleichs
	 */
	public final CalcBewertung equalsCalcErgebnis(CalcErgebnis ergebnis,ZielEinheit ze, CalcParams cp)   {
        // The target's constants are inserted and used as known values by every later optimization
        // and substitution step.
        VarHash vars = ze.getConstants();
        // The returned parameters carry the target's optimization mode and are used for the rest
        // of the comparison.
        cp = cp.setOptmode(ze.getOptmode());
        // The solution and the input are both optimized with the same constants and parameters, so
        // the later comparisons see them in the same normalized form.
        CalcErgebnis loesung = this.optimize(vars,cp);
        CalcErgebnis e = ergebnis.optimize(vars, cp);
        // The floating-point downgrade below changes the copy. If cloning throws, the error is
        // swallowed and the original target object is changed instead.
        try{ze = ze.clone();} catch (Exception ex) {}
        // A solution that is a floating-point value cannot be matched symbolically. Any mode at or
        // above SYMBOLIC is therefore lowered to FULL, which enables the numeric point tests
        // further down.
        if (this.isFloatingPoint(new VarHash()) && ze.getOptmode().ge(ZielEinheit.OPTMODE.SYMBOLIC)) ze.setOptmode(ZielEinheit.OPTMODE.FULL);

        /**
         * CalcSymbol equals CalcSymbol
         */
        if (e instanceof CalcSymbol eingabe) {
            // 1. Schritt erstellen: Wenn die gewünschte Einheit korrekt ist, muss diese übereinstimmen.
            //    Es wird nicht weiter beachtet, welche Lösung besser geeignet erscheint
            EinheitsCheck lcheck = ze.checkEinheit(loesung,cp);
            // Both units are checked by the target itself, not by checkEinheit of this class.
            EinheitsCheck echeck = ze.checkEinheit(eingabe,cp);
            // The unit is accepted only when both checks are OK and either both units are null or
            // both are present and equal. An OK check paired with an UNBEKANNT or FALSCH check
            // leaves it rejected.
            boolean einheitok=false;
            if (lcheck.getResult()==EinheitsCheck.RESULT.OK && echeck.getResult()==EinheitsCheck.RESULT.OK) {
                if (lcheck.getEinheit()==null && echeck.getEinheit()==null) einheitok=true;
                else if (lcheck.getEinheit()!=null && echeck.getEinheit()!=null && lcheck.getEinheit().equals(echeck.getEinheit())) einheitok=true;
            }

            //  BruchRat Vergleiche bei einer Variablen
            if (ze.isFunction() && ze.calcFunctionParams().size()==1 && this.isBruchRat() && eingabe.isBruchRat()) {
                // The rational-fraction shortcut applies only when the target is a function of
                // exactly one parameter and both sides report isBruchRat. The sets collect the
                // variables each side uses.
                HashSet<String> varlist = new HashSet<>();
                HashSet<String> eingabevarlist = new HashSet<>();
                this.usedVars(varlist);
                eingabe.usedVars(eingabevarlist);
                Vector<String> varList = new Vector<>();
                Iterator<String> vi = varlist.iterator();
                while (vi.hasNext()) {
                    varList.add(vi.next());
                }
                Vector<String> eingabeVarList = new Vector<>();
                vi = eingabevarlist.iterator();
                while (vi.hasNext()) {
                    eingabeVarList.add(vi.next());
                }
                // Both sides must use exactly one variable, and it must be the same one, before
                // both are turned into rational fractions in that variable.
                if (varList.size()==1 && eingabeVarList.size()==1) {
                    String v = varList.get(0);
                    String ev = eingabeVarList.get(0);
                    if (v.equals(ev)) {
                        BruchRat eBR = this.toBruchrat(v);
                        BruchRat eingabeBR = eingabe.toBruchrat(v);
                        // A tolerant match of the two fractions settles the grade: Equal with an
                        // accepted unit, EinheitenErr otherwise. On a mismatch the later steps
                        // still run.
                        if (CalcErgebnis.equals(eBR,eingabeBR, cp.toleranz)) {
                            if (einheitok) return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                            else           return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.EinheitenErr, e, ze);
                        }
                    }
                }
            }


            // 2. Schritt Rechenergebnisse mit Einheiten vergleichen
            CalcErgebnis LoEH = loesung.entferneEinheit(cp).optimize(cp.setRekursiv(true));
            CalcErgebnis EoEH = eingabe.entferneEinheit(cp).optimize(cp.setRekursiv(true));
            if (ze.isFunction()) {
                // For a function target, a unit-free match is graded by the unit check alone, even
                // when the comparison itself reported EinheitenErr. A mismatch is printed, and
                // control falls to the final NotEqual because every further test sits in the else
                // branch.
                CalcBewertung.EQUAL_WITH_EH result = LoEH.equals(EoEH, cp.toleranz);
                if (result==CalcBewertung.EQUAL_WITH_EH.Equal || result==CalcBewertung.EQUAL_WITH_EH.EinheitenErr) {
                    if (einheitok) return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                    else           return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.EinheitenErr, e, ze);
                } else {
                    System.out.println(LoEH+" != "+EoEH);
                }
            } else {

                // The constants are inserted and the results optimized again. If this comparison
                // finds Equal or EinheitenErr, that result is returned unchanged.
                CalcErgebnis L = loesung.insertVars(vars, cp).optimize(vars, cp.setRekursiv(true));
                CalcErgebnis E = eingabe.insertVars(vars, cp).optimize(vars, cp.setRekursiv(true));
                CalcBewertung.EQUAL_WITH_EH result = L.equals(E, cp.toleranz);
                if (result==CalcBewertung.EQUAL_WITH_EH.Equal || result==CalcBewertung.EQUAL_WITH_EH.EinheitenErr) {
                    return new CalcBewertung(result, e, ze);
                }
                // This test is reached only when the comparison with units failed. A match without
                // units therefore means the values agree but the units do not, and it is graded
                // EinheitenErr.
                result = LoEH.equals(EoEH, cp.toleranz);
                if (result==CalcBewertung.EQUAL_WITH_EH.Equal || result==CalcBewertung.EQUAL_WITH_EH.EinheitenErr) {
                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.EinheitenErr, e, ze);
                }
                // Identical printed forms after substitution count as equal even if the tolerant
                // comparison above did not confirm it.
                if (L.toString().equals(E.toString())) {
                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                }
                // Wenn nicht gleich versuchen zu vereinfachen
                SymbolSumme nullTermSum = new SymbolSumme(cp, loesung, eingabe.neg(cp));
                try {
                    CalcErgebnis nullTerm = nullTermSum.optimize(vars, cp.setRekursiv(true));
                    if (nullTerm.isNull()) {
                        return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                    }
                } catch (Exception ex) {
                }

                // Funktionen testen mit Funktionsauswertung inkl. Einheiten
                // Vergleich von Lösung mit Eingabe
                Vector<String> v1 = varsVector();
                Vector<String> v2 = eingabe.varsVector();
                Collections.sort(v1);
                Collections.sort(v2);
                if (v1.size() == v2.size()) {
                    // Auf exakte Übereinstimmung aller Variablen angekommen
                    if (ze.getOptmode()==ZielEinheit.OPTMODE.FULL) {
                        // gv stays true only if every sorted name matches, so both sides depend on
                        // exactly the same variables.
                        boolean gv = true;
                        for (int i = 0; i < v1.size(); i++) {
                            if (!v1.get(i).equals(v2.get(i))) gv = false;
                        }
                        if (gv) {
                            boolean testvektorsFound = true;
                            int mindimension = -1;
                            int maxdimension = -1;
                            HashMap<String, CalcErgebnis> searchvars = null;
                            try {
                                // Test points come from the tolerance's maxima string, read with
                                // the current constants. Each used variable must map to a vector
                                // whose entries are all numeric; otherwise the random-point test
                                // is used.
                                searchvars = CalcMaxima.readSystemConstantsFromMaximaString(cp.toleranz.maxima, vars, cp);
                                for (String v : v1) {
                                    if (searchvars.containsKey(v)) {
                                        CalcErgebnis value = searchvars.get(v);
                                        if (value instanceof CalcVector vect) {
                                            for (int i = 0; i < vect.getDimension(); i++) {
                                                if (!vect.get(i).isNumeric()) testvektorsFound = false;
                                            }
                                            // The smallest and largest vector lengths are tracked.
                                            // The largest sets the number of test points, and a
                                            // smallest length below one means no usable vector was
                                            // found.
                                            if (mindimension == -1 || vect.getDimension() < mindimension) mindimension = vect.getDimension();
                                            if (maxdimension == -1 || vect.getDimension() > maxdimension) maxdimension = vect.getDimension();
                                        } else testvektorsFound = false;
                                    } else testvektorsFound = false;
                                }
                            } catch (Exception ex) {
                                testvektorsFound = false;
                            }
                            // With no variables, mindimension stays -1, so such expressions go to
                            // the random-point branch.
                            if (mindimension<1 || searchvars==null) testvektorsFound=false;
                            if (testvektorsFound) {
                                int eqanz = 0;
                                int neanz = 0;
                                Vector<CalcErgebnis[]> testergebnisse = new Vector<>();
                                Vector<Double> testnormen = new Vector<Double>();
                                Double normmin = null;
                                Double normmax = null;
                                Double normavg = null;
                                // Shorter vectors are reused cyclically. For example, with x of
                                // length 3 and y of length 5 there are 5 points, and points 3 and
                                // 4 take x[0] and x[1].
                                for (int i = 0; i < maxdimension; i++) {
                                    try {
                                        VarHash cv = new VarHash();
                                       for (String v : v1) {
                                            CalcVector vect = (CalcVector) searchvars.get(v);
                                            cv.put(v, vect.get(i % vect.getDimension()));
                                        }
                                        try {
                                            CalcErgebnis e1 = null;
                                            Double norm = null;
                                            try {
                                                // A point where the solution cannot be evaluated,
                                                // cannot be turned into a double or is not finite is
                                                // skipped, because continue moves on to the next
                                                // point. The input is then evaluated only at points
                                                // the solution accepts.
                                                e1 = loesung.insertVars(cv, cp).optimize(cv, cp);
                                                norm = Math.abs(e1.toDouble());
                                                if (!Double.isFinite(norm) || e1==null || norm==null) continue;
                                            } catch (Exception exx) {
                                                continue;
                                            }
                                            CalcErgebnis e2 = eingabe.insertVars(cv, cp).optimize(cv, cp);
                                            // Once the solution is defined, an input that yields
                                            // null or throws at that point ends the comparison as
                                            // NotEqual.
                                            if (e2 != null) {
                                                CalcErgebnis[] ev = new CalcErgebnis[2];
                                                ev[0] = e1;
                                                ev[1] = e2;
                                                testergebnisse.add(ev);
                                                // The absolute value of each solution value is
                                                // stored, and its largest value later scales a
                                                // relative tolerance.
                                                testnormen.add(norm);
                                                if (normmin==null || norm<normmin) normmin = norm;
                                                if (normmax==null || norm>normmax) normmax = norm;
                                            } else return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.NotEqual, e, ze);
                                        } catch (Exception ex) {
                                            return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.NotEqual, e, ze);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                                // If the solution could not be evaluated at any point, nothing
                                // supports a match and the grade is NotEqual.
                                if (testnormen.size()==0) return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.NotEqual, e, ze);
                                double sum=0;
                                for (Double d : testnormen) {
                                    sum+=d;
                                }
                                normavg = sum/testnormen.size();
                                CalcToleranz tol = cp.toleranz!=null?cp.toleranz:new CalcToleranz();
                                // A relative tolerance is turned into an absolute one scaled by
                                // the largest solution magnitude. For example, a relative
                                // tolerance of 0.01 with a largest value of 250 gives an absolute
                                // tolerance of 2.5 for every point.
                                if (tol.relativ()) tol = new CalcToleranz(tol.getToleranz()*normmax, TOLERANZMODE.ABSOLUT);
                                for (int i=0; i<testergebnisse.size(); i++) {
                                    CalcErgebnis e1 = testergebnisse.get(i)[0];
                                    CalcErgebnis e2 = testergebnisse.get(i)[1];
                                    // Exactly equal values, or values both below 1E-40 in
                                    // magnitude, count as matches. A pair where either value is
                                    // 1E40 or larger is counted neither way.
                                    if (e1.toDouble()==e2.toDouble()) eqanz++;
                                    else if (Math.abs(e1.toDouble()) < 1E-40 && Math.abs(e2.toDouble()) < 1E-40) {
                                        eqanz++;
                                    } else if (Math.abs(e1.toDouble()) < 1E40 && Math.abs(e2.toDouble()) < 1E40) {
                                        // A double pair must match within the tolerance and also
                                        // have the same unit dimension. A value within tolerance
                                        // but with another dimension counts as a mismatch.
                                        if (e1.isDouble() && e2.isDouble()) {
                                            if (tol.equals(e1.toDouble(),e2.toDouble())) {
                                                if (e1.equalsEinheitDimension(e2)) eqanz++;
                                                else neanz++;
                                            }
                                            else {
                                                neanz++;
                                            }
                                        } else if (
                                                (
                                                        (e1 instanceof CalcComplex || e1 instanceof CalcComplexEinheit || e1.isDouble()) &&
                                                                (e2 instanceof CalcComplex || e2 instanceof CalcComplexEinheit || e2.isDouble())
                                                )
                                        ) {
                                            // Complex values, complex values with units and
                                            // doubles are compared as complex numbers. The unit
                                            // dimension again decides between a match and a
                                            // mismatch, and any other type of result counts as a
                                            // mismatch.
                                            if (CalcErgebnis.equals(e1.toComplex(), e2.toComplex(),tol)) {
                                                if (e1.equalsEinheitDimension(e2)) eqanz++;
                                                else neanz++;
                                            }
                                            else {
                                                neanz++;
                                            }
                                        } else neanz++;
                                    }
                                }
                                // Equal needs at least one matching point and no mismatching one.
                                // Otherwise control reaches the final NotEqual.
                                if (eqanz>0 && neanz==0) {
                                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                                }
                            } else {
                                // Without test vectors, random points are used. Each variable gets
                                // a magnitude 10^u with u uniform in [-4, 4) and a random sign.
                                // Units are removed first, so only the numbers are compared.
                                double min = -4;
                                double max = 4;
                                int eqanz = 0;
                                int neanz = 0;
                                int i = 0;
                                eqanz=0;
                                // Trials stop after 10000 or once the counts differ by 20. A trial
                                // that throws still uses up one of the 10000 but changes neither
                                // count.
                                while (i < 10000 && Math.abs(eqanz - neanz) < 20) {
                                    i++;
                                    try {
                                        VarHash cv = new VarHash();
                                        for (String v : v1) {
                                            double x = Math.pow(10, min + Math.random() * (max - min));
                                            if (Math.random() < 0.5) x = -x;
                                            cv.put(v, new CalcDouble(x));
                                        }
                                        CalcErgebnis e1 = loesung.entferneEinheit(cp).insertVars(cv, cp).optimize(cv, cp);
                                        CalcErgebnis e2 = eingabe.entferneEinheit(cp).insertVars(cv, cp).optimize(cv, cp);
                                        if (e1.toDouble()==e2.toDouble()) eqanz++;
                                        else if (Math.abs(e1.toDouble()) < 1E-40 && Math.abs(e2.toDouble()) < 1E-40) {
                                            eqanz++;
                                        } else if (Math.abs(e1.toDouble()) < 1E40 && Math.abs(e2.toDouble()) < 1E40) {
                                            if (e1 instanceof CalcDouble && e2 instanceof CalcDouble) {
                                                // A missing tolerance is replaced by a default
                                                // CalcToleranz. Only CalcDouble pairs and
                                                // CalcComplex pairs are compared within tolerance;
                                                // any other pair of result types counts as a
                                                // mismatch.
                                                if ((cp.toleranz!=null?cp.toleranz:new CalcToleranz()).equals(e1.toDouble(),e2.toDouble())) eqanz++;
                                                else neanz++;
                                            } else if (e1 instanceof CalcComplex && e2 instanceof CalcComplex) {
                                                if (CalcErgebnis.equals(e1.toComplex(), e2.toComplex(),cp.toleranz)) eqanz++;
                                                else {
                                                    neanz++;
                                                }
                                            } else neanz++;
                                        }
                                    } catch (Exception efe) {
                                    }
                                }
                                // Equal requires at least 20 more matches than mismatches before
                                // trial 10000. For example, 20 matches in a row stop the loop at i
                                // = 20 and pass, while 20 mismatches in a row stop it and fall
                                // through to NotEqual.
                                if (eqanz > neanz + 19 && i < 10000) return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                            }
                        }
                    } else if (v1.size() == v2.size() && ze.getOptmode()==ZielEinheit.OPTMODE.BOOLSCH) {
                        // In boolean mode, both sides must use the same variable names. Fewer than
                        // 32 variables keep 1 << n within the int range for the truth-table loop.
                        boolean gv = true;
                        for (int i = 0; i < v1.size(); i++) {
                            if (!v1.get(i).equals(v2.get(i))) gv = false;
                        }
                        if (gv && v1.size()<32) {
                            // Testen mit echter Boolscher Logik
                            for (int i=0; i<(1<<v1.size()); i++) {
                                VarHash cv = new VarHash();
                                for (int iv=0; iv<v1.size(); iv++) {
                                    // Bit iv of i gives the value of variable iv. For example,
                                    // with variables a and b, i = 2 sets a false and b true.
                                    boolean b = (i & (1<<iv))==(1<<iv);
                                    cv.put(v1.get(iv), new CalcBoolean(b));
                                }
                                CalcErgebnis e1 = loesung.insertVars(cv, cp).optimize(cv,cp);
                                CalcErgebnis e2 = eingabe.insertVars(cv, cp).optimize(cv,cp);
                                // Every assignment must give CalcBoolean values on both sides with
                                // the same truth value. The first assignment that does not leads
                                // at once to NotEqual, and passing all of them gives Equal.
                                if (e1 instanceof CalcBoolean && e2 instanceof CalcBoolean && ((CalcBoolean)e1).toBoolean()==((CalcBoolean)e2).toBoolean()) {

                                } else {
                                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.NotEqual, e, ze);
                                }
                            }
                            return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                        }
                    }
                }
            }
        } else if (loesung instanceof CalcNumerical) {
            // Zahlenvergleich
            if (loesung instanceof CalcComplexEinheit) {
                // This branch is reached when the optimized input is not a CalcSymbol. For a
                // solution with a unit, an equal unit and a tolerant complex match give Equal,
                // while a value match alone gives EinheitenErr.
                if (e.rechenEinheit().equals(loesung.rechenEinheit()) && CalcErgebnis.equals(e.toComplex(),loesung.toComplex(),cp.toleranz)) {
                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                } else if (CalcErgebnis.equals(e.toComplex(),loesung.toComplex(),cp.toleranz)) {
                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.EinheitenErr, e, ze);
                }
            } else if (loesung instanceof CalcComplexEinheit || loesung instanceof CalcComplex ) {
                // Only a CalcComplex solution gets here, since the case with a unit was handled
                // above. The comparison uses complex values without looking at units.
                if (CalcErgebnis.equals(e.toComplex(),loesung.toComplex(),cp.toleranz)) {
                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                }
            } else {
                // Any other numerical solution is compared as doubles with the tolerance, or with
                // a default CalcToleranz if none is set.
                if ((cp.toleranz!=null?cp.toleranz:new CalcToleranz()).equals(e.toDouble(),loesung.toDouble())) {
                    return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.Equal, e, ze);
                }
            }
        }
        return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.NotEqual, e, ze);
    }

    /**
	 * Grundimplementierung des Vergleichs mit einer Eingabe, liefert immer NotEqual.
	 * @param  eingabe als alternative zu vergleichende Eingabe
	 * @param  z die Zieleinheit, die die Bewertungsvorgaben enthält
     * @param  cp Rechenparemter mit instanz des Maximaservices
	 * @return eine Bewertung mit NotEqual
	 */
	public CalcBewertung equals(CalcSymbol eingabe, ZielEinheit z, CalcParams cp)   {
    	// The result is NotEqual for every input, and both the input and the target are left null
    	// in the grade.
    	return new CalcBewertung(CalcBewertung.EQUAL_WITH_EH.NotEqual, null, null);
    }    
	
	/**
	 * Subclasses add the name of every variable they use to the given set. checkEinheit and the
	 * rational-fraction step rely on this to find unknown or shared variables.
	 */
	@Override
	public abstract void usedVars(HashSet<String> vars);
	
	
	/**
	 * Immutable outcome of a unit check: the result, the unit when it is OK, a message when the
	 * check fails, and the variables that are missing when the result is UNBEKANNT.
	 */
	public static class EinheitsCheck {
		public enum RESULT { 
			FALSCH,       // der ausdruck liefert ein falsches Ergebnis
                          // z.B. Logarithmus von einer Einheit -> Widerspruch mit Winkel oder Zahl
			OK,           // der Ausdruck liefert ein nummerisches oder Winkelergebnis
			UNBEKANNT }   // das Ergebnis ist noch nicht bekannt, weil nicht alle Variablen befüllt wurden
		private final RESULT result;
		private final RechenEinheit    einheit;
		private final String[] unknownVars;
		private final String msg;
		public RESULT getResult() {return result;}
		/**
		 * Each call returns a new Vector filled from the stored array, so callers cannot change
		 * the stored list.
		 */
		public Vector<String> getUnknownVars() {
			Vector<String> ret = new Vector<String>();
			for (String s : unknownVars) ret.add(s);
			return ret;
		}
		public RechenEinheit getEinheit() {return einheit;}
		public String  getMsg() {return msg;}
		/**
		 * This constructor copies the given names into an array and is the one checkEinheit uses
		 * for UNBEKANNT results.
		 */
		private EinheitsCheck(RESULT result, String msg, RechenEinheit einheit, Vector<String> unknownVars) {
			String[] uv = new String[unknownVars.size()];
			for (int i=0; i<unknownVars.size(); i++) uv[i] = unknownVars.get(i);
			this.result=result;this.einheit=einheit;this.unknownVars = uv; this.msg = msg;
		}
		/**
		 * This constructor takes no list of variables. The check below reads the field just set to
		 * null, so it throws for every UNBEKANNT result.
		 */
		public EinheitsCheck(RESULT result, String msg, RechenEinheit einheit) {
			this.result=result; this.unknownVars=null;
			if (result==RESULT.UNBEKANNT && (unknownVars==null || unknownVars.length<1)) {
				throw new RuntimeException("bei einem unbekannten Ergebnis muss eine Liste der unbekannten Variablen mit übergeben werden!");
			}
			this.einheit=einheit; this.msg = msg;
		}
		@Override
		public String toString() { return result +"["+einheit+","+msg+"]";}
	}
	/**
	 * Einheitencheck des Ausdrucks anhand der Einheiten der Funktionsparameter.
	 * Sind nicht alle verwendeten Variablen in den Parametern enthalten, ist das Ergebnis UNBEKANNT,
	 * tritt bei der Einheitenberechnung ein Fehler auf, ist es FALSCH.
	 * @param fp ein Vector mit den Funktionsparametern und ihren Recheneinheiten
	 * @param cp die Rechenparameter (inkl. Toleranzmodus und Zielprecision)
	 * @return ein Einheitencheckrecord, aus dem das Ergebnis abgelesen werden kann.
	 *         Falls alles korrekt ist, enthält darin die Einheit.
	 */
	public EinheitsCheck checkEinheit(Vector<FunctionParameter> fp, CalcParams cp) {
		// Parameter names are mapped to their calculation units. When a name appears twice, the
		// first parameter's unit is kept because existing keys are not overwritten.
		HashMap<String,RechenEinheit> v = new HashMap<String,RechenEinheit>();
		HashSet<String> uvars = new HashSet<String>();
		Vector<String> nvars = new Vector<String>();
		usedVars(uvars);
		try {
			for (FunctionParameter f : fp) {
				if (!v.containsKey(f.getName())) {
					v.put(f.getName(), f.getRechenEinheit());
				}
			}
			// Every used variable that has no parameter is collected. If any are left over, the
			// result is UNBEKANNT together with the list of those names.
			for (String uv : uvars) {
				if (!v.containsKey(uv)) nvars.add(uv);
			}
			if (nvars.size()>0) return new EinheitsCheck(EinheitsCheck.RESULT.UNBEKANNT, "Es sind nicht alle Variablen des Ausdrucks bekannt!", null, nvars);
			// The unit is derived from the parameter units. A RuntimeException raised on the way
			// is caught below and becomes FALSCH, with the exception's message as the text.
			RechenEinheit e = this.toEinheit(v,cp);
			return new EinheitsCheck(EinheitsCheck.RESULT.OK, null, e);
		} catch (RuntimeException e) {
			return new EinheitsCheck(EinheitsCheck.RESULT.FALSCH, e.getMessage(), null);
		}
	}

	@Override
	public boolean isNumeric() {		
		// Symbols never count as numeric. A test vector that contains a symbol is therefore
		// rejected in equalsCalcErgebnis.
		return false;
	}

	/**
	 * The n-th root is built as a power with the rational exponent 1/n. For example, n = 3 gives
	 * this^(1/3), formed by newSymbolPotenz with CalcRational(1, 3).
	 */
	@Override public CalcErgebnis sqrt(CalcParams cp, int n) {
		CalcErgebnis ret = newSymbolPotenz(cp, this, new CalcRational(1L,n));
		return ret;
	}

	
}
