/*
 * Solves a system of symbolic equations for a list of wanted variables. solveGS first collects a
 * unit for every variable, from the start values and then from the equations. If every variable
 * has a unit, it strips the units, lets Maxima solve the system and puts units back onto each
 * solution equation with addUnitsToResult. If not, or if that path fails, solveGS_Old tries, in
 * turn, a direct single-equation solve, Gaussian elimination for linear systems, two Newton runs
 * and Maxima, and falls back to a CalcError. solveGSmitMaxima builds one Maxima solve command,
 * reads the result back from the Maxima variable L and closes the session.
 */
package at.letto.math.calculate.functions.gleichungen;

import at.letto.math.CalcMaxima;
import at.letto.math.PARSER;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.calculate.toolbox.Nullstellensuche;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;

import java.util.Vector;

import uk.ac.ed.ph.jacomax.MaximaTimeoutException;

public class Gleichungssystem {

	/**
	 * GS holds the equations, GV the variables occurring in them and V the wanted variables;
	 * startvars supplies start values whose units seed the unit map before
	 * GleichungsTools.calcUnits works on the equations.
	 */
	public static CalcErgebnis solveGS(Vector<SymbolGleichung> GS, Vector<String> GV, Vector<String> V, CalcParams cp, VarHash startvars) {
		UnitHash units =  new UnitHash();
		for(String varname:startvars.keySet()) {
			units.vars.put(varname, startvars.getErgebnis(varname).rechenEinheit());
		}
		GleichungsTools.calcUnits(GS, units);
		boolean allUnitsKnown = true;
		for(String vname:GV) {
			if(!units.vars.containsKey(vname)) {
				allUnitsKnown = false;
				break;
			}
			// A key mapped to null counts the same as a missing key, so such a variable also sends
			// the call to solveGS_Old.
			if(units.vars.get(vname)==null) {
				allUnitsKnown = false;
				break;
			}
		}
		for(String vname:V) {
			if(!units.vars.containsKey(vname)) {
				allUnitsKnown = false;
				break;
			}
			if(units.vars.get(vname)==null) {
				allUnitsKnown = false;
				break;
			}
		}
		// Maxima runs only when every equation variable and every wanted variable has a non-null
		// unit; otherwise, or when Maxima throws or gives no result, the older unit-aware solver
		// is used.
		if(allUnitsKnown) {
			// The same GS vector is later passed to solveGS_Old, which calls makeGSlinksseitig
			// again.
			GleichungsTools.makeGSlinksseitig(GS, cp);
			Vector<SymbolGleichung> GSoe = GleichungsTools.removeUnits(GS);
			VarHash startvarsOe = new VarHash();
			for(String varname:startvars.keySet()) {
				// Start values lose their units as well, so Maxima gets plain numbers that match
				// the unit-free equations.
				startvarsOe.put(varname, startvars.getErgebnis(varname).entferneEinheit(cp));
			}
			// Any exception from Maxima or from putting the units back is swallowed. A null from
			// solveGSmitMaxima passes through addUnitsToResult unchanged and also ends in
			// solveGS_Old.
			try {
				CalcErgebnis e = solveGSmitMaxima(GSoe, GV, V, cp, startvarsOe);
				CalcErgebnis result = addUnitsToResult(e, units);
				if (result != null) return result;
			}catch(Exception ex) {}
		}
		return solveGS_Old(GS, GV, V, cp, startvars);
	}

	/**
	 * Maxima answers with a list of solutions, and each solution is either one equation or a list
	 * of equations. Inner lists are flattened into the outer one, so [[x=1,y=2],[x=3,y=4]] comes
	 * back as [x=1,y=2,x=3,y=4]. Each element is optimized with full parameters before it is
	 * inspected.
	 */
	public static CalcErgebnis addUnitsToResult(CalcErgebnis e, UnitHash units) {
		if(e instanceof CalcVector) { // Liste von Gleichungen
			Vector<CalcErgebnis> LE = new Vector<CalcErgebnis>();
			CalcVector L = ((CalcVector)e);
			for(CalcErgebnis ex:L.getElements()) {
				ex = ex.optimize(CalcParams.newCpFull());
				if(ex instanceof CalcVector) { // Loesung ist Liste von Gleichungen
					Vector<CalcErgebnis> LxE = new Vector<CalcErgebnis>();
					CalcVector Lx = ((CalcVector)ex);
					for(CalcErgebnis ev:Lx.getElements()) {
						if(ev instanceof SymbolGleichung) {
							SymbolGleichung g = addUnitsToResult((SymbolGleichung)ev, units);
							LxE.add(g);
						} else LxE.add(ev);
					}
					LE.addAll(LxE);
				} else if(ex instanceof SymbolGleichung) {
					SymbolGleichung g = addUnitsToResult((SymbolGleichung)ex, units);
					LE.add(g);
				} else LE.add(ex);
			}
			CalcVector result = new CalcVector(LE);
			return result;
		} else if(e instanceof  SymbolGleichung) {
			SymbolGleichung g = addUnitsToResult((SymbolGleichung)e, units);
			return  g;
		}
		return e;
	}
	
	/**
	 * Only an equation of the form variable = expression, whose variable has a
	 * RechenEinheitNumeric unit, is changed; any other equation is returned as it was.
	 */
	public static SymbolGleichung addUnitsToResult(SymbolGleichung g, UnitHash units) {
		CalcErgebnis gL = g.getL();
		CalcErgebnis gR = g.getR();
		if(gL instanceof SymbolVariable) {
			String varname = ((SymbolVariable)gL).getName();
			if(units.vars.containsKey(varname)) {
				CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL);
				RechenEinheit re = units.vars.get(varname);
				if(re instanceof RechenEinheitNumeric) {
					Einheit eh = units.calcEinheit((RechenEinheitNumeric) re);
					// The unit-free right side is multiplied by 1/calcFaktor in unit eh. For
					// example, with a factor of 1000 a bare 5 becomes 0.005 eh.
					CalcErgebnis gRE = gR.mul(cp, new CalcDoubleEinheit(1.0/eh.calcFaktor(), eh)).optimize(cp);
					VarHash normVars = new VarHash();
					// Each remaining variable with a numeric unit is replaced by itself times 1 in
					// the inverse of its unit, so a value given in that unit contributes a plain
					// number, as it did in the unit-free solution.
					for(String vname:gRE.varsVector()) {
						if(units.vars.containsKey(vname)) {
							RechenEinheit reV = units.vars.get(vname);
							if(reV instanceof RechenEinheitNumeric) {
								Einheit ehV = units.calcEinheit((RechenEinheitNumeric) reV);
								CalcErgebnis e = new SymbolVariable(vname).mul(cp, new CalcDoubleEinheit(1.0, ehV.inv()));
								normVars.put(vname, e);
							}
						}
					}
					CalcErgebnis gREeh = gRE.insertVars(normVars,cp).optimize(cp);
					SymbolGleichung result = new SymbolGleichung(cp, gL, gREeh);
					return result;
				}
			}
		}
		return g;
	}

	//old code

	public static CalcErgebnis solveGS_Old(Vector<SymbolGleichung> GS, Vector<String> GV, Vector<String> V, CalcParams cp, VarHash startvars) {
		// Still reached with units, either because solveGS found unknown units or because the
		// Maxima path failed.
		GleichungsTools.makeGSlinksseitig(GS, cp);
		// A single equation is solved only for V.get(0), so V must not be empty. Each solution x
		// is wrapped as V0 = x. When there are none, Maxima is asked, and its null is returned as
		// it is rather than a CalcError.
		if(GS.size()==1) {
			@SuppressWarnings("unchecked")
			Vector<CalcErgebnis> e = GS.get(0).solve(V.get(0), cp, startvars);
			CalcErgebnis r[] = new CalcErgebnis[e.size()];
			for(int i=0; i<e.size();i++) {
				r[i] = new SymbolGleichung(cp, new SymbolVariable(V.get(0)), e.get(i));
			}
			CalcVector rv = new CalcVector(r);
			if(rv.getDimension()>0) return rv;
			CalcErgebnis loesungMaxima = solveGSmitMaxima(GS, GV, V, cp, startvars);
			return loesungMaxima;
		}

		boolean isloesbar = true;
		for (String v : V)
			if (isloesbar && !GV.contains(v))
				isloesbar = false; // Wenn eine oder mehrere gesuchte Variablen nicht unter den
												// Gleichungsvariablen sind, kann das Gleichungssystem nicht geloest
												// werden!

		boolean isnumerisch = false;
		if (GV.size() == V.size())
			isnumerisch = true; // wenn gleich viele Gleichungsvariablen wie Namen gesuchter Variablen vorhanden
									// sind, kann das Gleichungssystem numerisch geloest werden

		Vector<String> CV = new Vector<String>();
		// CV holds the parameters, the equation variables that are not wanted: GV=[x,y,a] with
		// V=[x,y] gives CV=[a].
		for (String v : GV) {
			if (!V.contains(v))
				CV.add(v);
		}

		if (isloesbar) { // hier wird die numerische Loesung durchgefuehrt, wenn moeglich

			// isLinear fills row i of GM with coefficients and GE[i] with the constant part for
			// equation i.
			CalcErgebnis[][] GM = new CalcErgebnis[V.size()][V.size()]; // Gleichungsmatrix
			CalcErgebnis[] GE = new CalcErgebnis[V.size()]; // Gleichungsergebnisse

			
			// More equations than wanted variables do not fit the square matrix, so such a system
			// is not solved as a linear one.
			boolean linear = GS.size() <= V.size();
			for (int i = 0; i < GS.size() && linear; i++) {
				SymbolGleichung g = GS.get(i);
				if (!GleichungsTools.isLinear(cp, g, V, GM, GE, i)) linear = false;
			}
			
			if (linear) { // nur wenn alle Gleichungen linear sind, kann das Gleichungssystem numerisch geloest
							// und invertiert werden
				if(CV.size()==1) {
					String varname = CV.get(0);
					try {
						RechenEinheitNumeric re = RechenEinheit.EINS;
						if(varname.equals("s")) {
							re=new RechenEinheitNumeric(Einheit.parseEinheit("s-1"));
						}
						CalcErgebnis[][] GM1 = new CalcErgebnis[V.size()][V.size()]; // Gleichungsmatrix
						CalcErgebnis[] GE1 = new CalcErgebnis[V.size()]; // Gleichungsergebnisse
						for(int z=0;z<GM.length;z++) {
							GE1[z]=GE[z].toCalcPolynom(varname,re);
							for(int s=0;s<GM[z].length;s++) {
								GM1[z][s]=GM[z][s].toCalcPolynom(varname,re);
							}
						}
						
						CalcMatrix M = new CalcMatrix(GM1);
						CalcVector E = new CalcVector(GE1);
						CalcVector erg = M.gauss(cp, E);
						CalcErgebnis ev[] = new CalcErgebnis[erg.getDimension()]; 
						for (int i = 0; i < erg.getDimension(); i++) {
							SymbolGleichung g = new SymbolGleichung(cp, new SymbolVariable(V.get(i)), erg.get(i));
							ev[i]=(g);
						}
						// The extra outer CalcVector makes a list holding one solution, the same
						// shape as Maxima's list of solutions.
						CalcErgebnis ret = new CalcVector(new CalcVector(ev));
						return ret;
						
					} catch (Exception ex) {
						// Berechnung nicht moeglich
					}
				}
				CalcMatrix M = new CalcMatrix(GM);
				CalcVector E = new CalcVector(GE);
				// Elimination is skipped only when GV and V differ in size and the matrix has ten
				// or more rows.
				if (isnumerisch || M.getZeilen() < 10) try { // wenn numerisch geloest werden kann oder eine geringe Anzahl von
														// extremen Kauderwelsch-Ergebnissen zu erwarten ist
					CalcVector erg = M.gauss(cp, E);
					CalcErgebnis ev[] = new CalcErgebnis[erg.getDimension()]; 
					for (int i = 0; i < erg.getDimension(); i++) {
						SymbolGleichung g = new SymbolGleichung(cp, new SymbolVariable(V.get(i)), erg.get(i));
						ev[i]=(g);
					}
					CalcErgebnis ret = new CalcVector(new CalcVector(ev));
					return ret;
				} catch (Exception ex) {
					// Berechnung nicht moeglich
				}
				// A null from Maxima does not end the search; it continues with Newton.
				CalcErgebnis loesungMaxima = solveGSmitMaxima(GS, GV, V, cp, startvars);
				if (loesungMaxima != null)
					return loesungMaxima;
			}

			// Newton works on the equations in zero form, with the start values as starting point,
			// and a result is accepted only if its dimension equals the number of equations. The
			// second run differs only by passing true, and the zero forms are built again from GS
			// before it.
			int dimension = GS.size();
			CalcErgebnis[] glng = new CalcErgebnis[dimension];
			for (int i = 0; i < dimension; i++) {
				glng[i] = GS.get(i).getNullGleichung(cp);
			}
			try {
				VarHash sv = new VarHash();
				sv.addHashtableCalcErgebnis(startvars);
				CalcVector e = Nullstellensuche.newton(glng, sv, false);
				if(e!=null) if(e.getDimension()==dimension) return new CalcVector(e);
			} catch (Exception e) {
			} // Berechnungsmethode nicht anwendbar oder Fehler bei Durchfuehrung

			// zweiter Newton-Versuch
			for (int i = 0; i < dimension; i++) {
				glng[i] = GS.get(i).getNullGleichung(cp);
			}
			try {
				VarHash sv = new VarHash();
				sv.addHashtableCalcErgebnis(startvars);
				CalcVector e = Nullstellensuche.newton(glng, sv, true);
				if(e!=null) if(e.getDimension()==dimension) return new CalcVector(e);
			} catch (Exception e) {
			} // Berechnungsmethode nicht anwendbar oder Fehler bei Durchfuehrung

			CalcErgebnis loesungMaxima = solveGSmitMaxima(GS, GV, V, cp, startvars);
			if (loesungMaxima != null)
				return loesungMaxima;
		}
		// Reached when a wanted variable is not among the equation variables, or when every method
		// above failed.
		CalcErgebnis ret = new CalcError("Gleichungssystem konnte nicht berechnet werden!");
		return ret;
	}




	public static CalcErgebnis solveGSMaxima(Vector<SymbolGleichung> GS, Vector<String> GV, Vector<String> V, CalcParams cp) {
		try {
			boolean hasEinheit = false;
			for(SymbolGleichung glng:GS) {
				if(glng.hasEinheit()) {
					hasEinheit=true;
				}
			}
			if(hasEinheit) {
				VarHash rv = new VarHash();
				//todo: bei mehreren Freiheitsgraden
				Vector<SymbolGleichung> GS1 = new Vector<SymbolGleichung>();
				for(SymbolGleichung glng:GS) {
					GS1.add((SymbolGleichung) glng.replaceEinheitMitVar(rv,cp.setOptmode(ZielEinheit.OPTMODE.NONE)));
				}
			}
		} catch(Exception e) {
			// wenn Berechnung nicht moeglich wird null zurueckgegeben
		}
		return null;
	}	

	/**
	 * Returns null without trying when the CalcMaxima instance does not end up using the Maxima
	 * parser.
	 */
	public static CalcErgebnis solveGSmitMaxima(Vector<SymbolGleichung> GS, Vector<String> GV, Vector<String> V, CalcParams cp, VarHash startvars) {
		CalcMaxima cm = new CalcMaxima(PARSER.MAXIMA, cp.symbolicMode, cp.q); 
		// Without Maxima the internal parser would hand back solve(...) unevaluated.
		if (cm.getUseParser() != PARSER.MAXIMA) return null;
		// A unit in any single equation selects the branch that swaps units for variables.
		boolean hasEinheit = false;
		for(SymbolGleichung glng:GS) {
			if(glng.hasEinheit()) {
				hasEinheit=true;
			}
		}
		try {
			if(hasEinheit) {
				// rv collects the substitutions that replaceEinheitMitVar uses for units; they are
				// inserted back into Maxima's answer and then fully optimized.
				VarHash rv = new VarHash();
				//todo: bei mehreren Freiheitsgraden
				Vector<SymbolGleichung> GS1 = new Vector<SymbolGleichung>();
				for(SymbolGleichung glng:GS) {
					GS1.add((SymbolGleichung) glng.replaceEinheitMitVar(rv,cp.setOptmode(ZielEinheit.OPTMODE.NONE)));
				}
				StringBuilder sb = new StringBuilder();
				sb.append("L:solve([");
				ZielEinheit ze1 = new ZielEinheit("karti");
				// Joins the equations with commas: every equation but the last is followed by a
				// comma, and the last is appended only if the list is not empty, so an empty GS
				// yields solve([],...).
				for(int i=0;i<GS1.size()-1;i++) {
					sb.append(GS1.get(i).toString(ze1)).append(",");
				}
				if(GS1.size()>0) {
					sb.append(GS1.get(GS1.size()-1).toString(ze1));
				}
				sb.append("],");
				// Vector.toString prints the wanted variables as a Maxima list, for example [x,
				// y].
				sb.append(V.toString());
				sb.append(")");
				String cmd = sb.toString();
				cm.execute(cmd);
				CalcErgebnis loesung = cm.getVar("L");
				CalcErgebnis loesungMitEinheit = loesung.insertVars(rv,cp.setOptmode(ZielEinheit.OPTMODE.FULL)).optimize(cp.setOptmode(ZielEinheit.OPTMODE.FULL));
				cm.close();
				return loesungMitEinheit;
			}
			Vector<SymbolGleichung> GS1 = new Vector<SymbolGleichung>();
			for(SymbolGleichung glng:GS) {
				GS1.add((SymbolGleichung) glng.entferneEinheit(cp.setOptmode(ZielEinheit.OPTMODE.NONE)));
			}
			StringBuilder sb = new StringBuilder();
			sb.append("L:");
			// In non-symbolic mode, float and rectform make Maxima return floating-point values in
			// real plus imaginary form instead of exact expressions.
			if(!cp.symbolicMode) {
				sb.append("rectform(float(expand(");
			}
			sb.append("solve([");
			ZielEinheit ze1 = new ZielEinheit("karti");
			for(int i=0;i<GS1.size()-1;i++) {
				sb.append(GS1.get(i).toString(ze1)).append(",");
			}
			if(GS1.size()>0) {
				sb.append(GS1.get(GS1.size()-1).toString(ze1));
			}
			sb.append("],");
			sb.append(V.toString());
			sb.append(")");
			if(!cp.symbolicMode) {
				sb.append(")))");
			}
			String cmd = sb.toString();
			cm.execute(cmd);
			CalcErgebnis loesung = cm.getVar("L");
			cm.close();
			return loesung;
		} catch(MaximaTimeoutException e) {
			// wenn Berechnung nicht moeglich wird null zurueckgegeben
			if(cm!=null) cm.close();
			// A timeout yields null so that callers move on to their fallbacks; any
			// RuntimeException first closes the session and is then rethrown.
			return null;
		} catch(RuntimeException e) {
			cm.close();
			throw e;
		}
	}	
	
	
}
