/*
 * Holds the unit found for each variable name while an equation system is solved, plus the Einheit
 * objects recorded per numeric unit, keyed by its compare string. GleichungsTools.calcUnits marks
 * each unknown variable with null in vars, then repeats its passes while countKnownUnits grows.
 * createVarHashFromUnits then turns the known units into sample values.
 */
package at.letto.math.calculate.functions.gleichungen;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;

import java.util.HashMap;
import java.util.Vector;

public class UnitHash {
	/**
	 * A null value means the variable's unit is not known yet; the counters and allUnitsKnown rely
	 * on this.
	 */
	public final HashMap <String, RechenEinheit> vars = new HashMap<String, RechenEinheit>();
	public final HashMap <String, Vector<Einheit>>  usedUnits = new HashMap <String, Vector<Einheit>>(); 
	
	/**
	 * Appends einheit only if no equal one is stored for that compare string, so the first Einheit
	 * added for a key stays at index 0.
	 */
	public void addUnit (RechenEinheitNumeric ren, Einheit einheit) {
		String compareString = ren.compareString();
		if (usedUnits.containsKey(compareString)) {
			Vector<Einheit> einheiten = usedUnits.get(compareString);
			boolean found = false;
			for (Einheit e : einheiten) {
				if (e.equals(einheit)) found = true;
			}
			if (!found) einheiten.add(einheit);
		} else {
			Vector<Einheit> einheiten = new Vector<Einheit>();
			einheiten.add(einheit);
			usedUnits.put(compareString, einheiten);
		}
	}
	
	public int countKnownUnits() {
		int count = 0;
		for (String v : vars.keySet()) {
			if (vars.get(v)==null) continue;
			count++;
		}
		return count;
	}
	
	public VarHash createVarHashFromUnits() {
		VarHash vh = new VarHash();
		for (String v : vars.keySet()) {
			RechenEinheit re = vars.get(v);
			CalcErgebnis e = GleichungsTools.createVarFromRecheneinheit(re);
			// A null unit gives a CalcError from createVarFromRecheneinheit and is skipped here,
			// as is any unit kind that method cannot build.
			if (re!=null && e!=null && !(e instanceof CalcError)) vh.put(v, e); 
		}
		return vh;
	}
	
	public boolean allUnitsKnown() {
		for (String v : vars.keySet()) {
			if (vars.get(v)==null) return false;
		}
		return true;
	}
	
	public int countUnknownUnits() {
		int count = 0;
		for (String v : vars.keySet()) {
			if (vars.get(v)!=null) continue; 
			count++;
		}
		return count;
	}
	
	/**
	 * Prefers the first recorded Einheit of the same compare string and falls back to ren's own
	 * optimal unit when none was recorded.
	 */
	public  Einheit calcEinheit(RechenEinheitNumeric ren) {
		String compareString = ren.compareString();
		if (usedUnits.containsKey(compareString)) {
			Vector<Einheit> einheiten = usedUnits.get(compareString);
			if (einheiten.size()>0) return einheiten.get(0);
		}
		return ren.getOptEinheit();
		
	} 
	

}
