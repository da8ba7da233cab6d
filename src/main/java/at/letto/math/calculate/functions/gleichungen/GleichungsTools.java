package at.letto.math.calculate.functions.gleichungen;

import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolBruch;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.calculate.symbolic.SymbolProdukt;
import at.letto.math.calculate.symbolic.SymbolSumme;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitBoolsch;
import at.letto.math.einheiten.RechenEinheitMatrix;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.RechenEinheitString;
import at.letto.math.einheiten.RechenEinheitVektor;
import at.letto.math.einheiten.ZielEinheit;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class GleichungsTools {

	/**************************************************
	 * bei allen Gleichungen wird die rechte Seite auf Null gebracht
	 * @param GS
	 * @param cp
	 */
	@SuppressWarnings("ConstantConditions")
	public static void makeGSlinksseitig(Vector<SymbolGleichung> GS, CalcParams cp) {
		// Rewrites GS in place, so the caller's vector afterwards holds the left-side forms. If
		// entry i fails, the entries before it are already replaced.
		for (int i=0; i< GS.size(); i++) {
			CalcErgebnis g = GS.get(i).optimize(cp);
			// Anything that optimize returns other than an equation rejects the whole system.
			if (!(g instanceof SymbolGleichung)) {
				throw new RuntimeException("Gleichungssystem kann nicht gelöst werden!");
			}
			SymbolGleichung gg = ((SymbolGleichung) g).toLeftSideEquation(cp);
			GS.set(i,gg);
		}
	}
	
	
	/**************************************************************************
	 * Prüfen ob eine Gleichung linear ist und die Matrix berechnen
	 * @param cp
	 * @param g
	 * @param vars
	 * @param M
	 * @param E
	 * @param nr
	 * @return
	 */
	public static boolean isLinear(CalcParams cp, SymbolGleichung g, Vector<String> vars, CalcErgebnis M[][], CalcErgebnis E[], int nr) {
		// Accepts only a square system: E holds one row per equation and must be as long as vars.
		// In that case M and E are left untouched.
		if (vars.size()!=E.length) return false;
		
		// Row nr is zeroed first so the recursive pass can accumulate into it. The row is still
		// cleared when the right side turns out not to be zero.
		E[nr] = new CalcLong(0L);
		for (int i=0; i< vars.size(); i++) M[nr][i] = new CalcLong(0L);
		//gleächungsgramme müssen auf 0 gestellt werden!
		if (!g.getRechts().isNull()) return false;
		//nun linken Teil der Gleichung durchsuchen
		return isLinear(cp, g.getLinks(), vars, M, E, nr);
	}
	/**
	 * Adds the terms of the left side (equation L = 0) into row nr. Searched variables go to M,
	 * and everything else is subtracted into E. Example: 2*x + 3 with vars [x] gives M[nr][0] = 2
	 * and E[nr] = -3. On false the row may be partly filled.
	 */
	public static boolean isLinear(CalcParams cp, CalcErgebnis t, Vector<String> vars, CalcErgebnis M[][], CalcErgebnis E[], int nr) {
		// Matrizen werden nicht auf Lineare Gleichungssysteme hin untersucht
		if (t instanceof CalcVector || t instanceof CalcMatrix) return false;
		// Konstante wird vom Ergebnis abgezogen
		if (t instanceof CalcNumerical) {
			E[nr] = E[nr].sub(cp,t);
			return true;
		}
		// Variable die im Vars vorkommt wird in die Matrix eingetragen
		if (t instanceof SymbolVariable) {
			SymbolVariable v = (SymbolVariable) t;
			boolean gesucht = false;
			for (int i=0; i< vars.size(); i++) {
				if (vars.get(i).equals(v.getName())) {
					// A repeated variable adds up, so x + x gives coefficient 2.
					M[nr][i] = M[nr][i].plus(cp,new CalcLong(1L));
					gesucht = true;
				}
			}
			// Wenn nicht gesucht muss von E abgezogen werden
			if(!gesucht) E[nr] =  E[nr].sub(cp,v);
			return true;
		}
		// bei einer Summe muss jeder Term linear sein
		if (t instanceof SymbolSumme) {
			SymbolSumme S = (SymbolSumme) t;
			for (CalcErgebnis x:  S.termsArray()) {
				if (!isLinear(cp, x, vars, M, E, nr)) return false;
			}
			return true;
		}
		// bei einem Produkt wird der Koeffizient der gesuchten Variable bestimmt, er darf keine gesuchten Variablen enthalten
		if (t instanceof SymbolProdukt || t instanceof SymbolBruch) {
			Vector<String> cv = t.varsVector();
			for (int i=0; i<vars.size(); i++) {
				for (int j=0; j<cv.size(); j++) {
					if (vars.get(i).equals(cv.get(j))) {
						String v1 = vars.get(i);
						// The coefficient is the term divided by the first searched variable
						// found. If the coefficient still holds a searched variable (as in x*y),
						// the term is not linear.
						CalcErgebnis tx = t.div(cp, new SymbolVariable(v1));
						if (containsVars(tx, vars)) return false; 
						M[nr][i] = M[nr][i].plus(cp, tx);
						return true;
					}
				}
			}
		}
		//Konstante kann einfach von E abgezogen werden
		if (!containsVars(t, vars)) {
			E[nr] = E[nr].sub(cp,t);
			return true;
		}
		// A searched variable in any other kind of term (power, function) makes the equation
		// non-linear.
		return false;
	}
	public static boolean containsVars(CalcErgebnis a, Vector<String> vars) {
		Vector<String> v = a.varsVector();
		for(String x : v) {
			for (String y:vars ) {
				if (x.equals(y)) return true;
			}
		}
		return false;
	}
	
	/*******************************************************
	 * Variable berechnen
	 * @param GS
	 * @return
	 */
	public static Vector<String> calcUsedVars (Vector<SymbolGleichung> GS) {
		// The HashSet removes duplicates, but its iteration order is unspecified. Callers that use
		// this order for matrix columns get an arbitrary column order.
		HashSet<String> varsSet = new HashSet<String>();
		for (SymbolGleichung g : GS ) {
			g.usedVars(varsSet);
		}
		Iterator<String> it = varsSet.iterator();
		Vector<String> ret = new Vector<String>();
		while (it.hasNext()) {
			ret.add(it.next());
		}
		return ret;
	}


	/*********************************************************************
	 * Einheiten berechen
	 * @param GS
	 * @return
	 */
	@SuppressWarnings("Java8MapApi")
	public static UnitHash calcUnits(Vector<SymbolGleichung> GS, UnitHash units) {
		Vector<String> vars = calcUsedVars(GS);
		// Sets every used variable that has no entry in units yet to unknown (null); units that
		// are already given stay.
		for (int i=0; i<vars.size(); i++) if (!units.vars.containsKey(vars.get(i))) units.vars.put(vars.get(i), null);
		int knownUnits = 0;
		// Fixed-point loop: it repeats until a full pass learns no new unit. It ends at the latest
		// when all variables are known.
		do {
			knownUnits = units.countKnownUnits();
			for (int i=0; i<GS.size(); i++) {
				try {
					GS.get(i).approximateUnits(units, null);
				} catch (Exception e) {}
			}
		} while (knownUnits<units.countKnownUnits());
		// This is the same object that was passed in, now filled.
		return units;
	}
	
	/**********************************************************
	 * Gleichungssystem ohne Einheiten 
	 * @param GS
	 * @return
	 */
	public static Vector<SymbolGleichung> removeUnits(Vector<SymbolGleichung> GS) {
		Vector<SymbolGleichung> result = new Vector<SymbolGleichung>();
		for (SymbolGleichung g: GS ) {
			CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL);
			CalcErgebnis e = g.entferneEinheit(cp);
			// An equation that reduces to true is always satisfied and is dropped. An equation
			// that reduces to false cannot be satisfied.
			if (e instanceof CalcBoolean) {
				if (!((CalcBoolean) e).toBoolean()) {
					throw new RuntimeException("Fehler im Gleichungssystem!"+g.toString());
				}
			} else {
				if (e instanceof SymbolGleichung) {
					result.add((SymbolGleichung) e);
				} else {
					throw new RuntimeException("Fehler im Gleichungssystem!"+g.toString());
				}
			}
		}
		return result;
	}
	
	/***************************************************
	 * Variable mit Einheit erzeugen
	 * @param re
	 * @return
	 */
	public static CalcErgebnis createVarFromRecheneinheit(RechenEinheit re) {
		// Builds a sample value carrying the unit (1.0 for numbers) and recurses for vectors and
		// matrices. Null or unknown types give a CalcError.
		if (re instanceof RechenEinheitNumeric) return new CalcDoubleEinheit(1.0, (RechenEinheitNumeric) re);
		if (re instanceof RechenEinheitBoolsch) return new CalcBoolean(false);
		if (re instanceof RechenEinheitString) return new CalcString("");
		if (re instanceof RechenEinheitVektor) {
			RechenEinheitVektor rev = (RechenEinheitVektor) re;
			Vector<CalcErgebnis> ve = new Vector<CalcErgebnis>();
			for (RechenEinheit r: rev.getV()) {
				ve.add(createVarFromRecheneinheit(r));
			}
			return new CalcVector(ve);
		}
		if (re instanceof RechenEinheitMatrix) {
			RechenEinheitMatrix rem = (RechenEinheitMatrix) re;
			CalcErgebnis me[][] = new CalcErgebnis[rem.getZeilen()][rem.getSpalten()];
			for (int z=0; z<rem.getZeilen(); z++) {
				for (int sp=0; sp<rem.getSpalten(); sp++) {
				me[z][sp] = createVarFromRecheneinheit(rem.getM()[z][sp]);
				}
			}
			return new CalcMatrix(me);
		}
		return new CalcError("Einheit nicht bestimmbar!!");
	}


	
	
	

}
