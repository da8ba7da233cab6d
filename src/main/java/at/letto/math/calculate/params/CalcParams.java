/*
 * Bundles the settings a calculation takes: optmode, calcmode, tolerance, question info, the flags
 * rekursiv, symbolicMode, ausmultiplizieren, herausheben and forceOpt, showpotenz, a variable
 * table and callMaxima. Every instance field but symbolicMode is final, so each set... method
 * builds a fresh instance through the twelve-argument constructor and leaves the receiver
 * unchanged. The shorter constructors fill in defaults by chaining down to that constructor. The
 * DTO constructor and toCalcParamsDto convert to and from CalcParamsDto.
 */
package at.letto.math.calculate.params;

import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.Calculate;
import at.letto.math.dto.CalcParamsDto;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.enums.SHOWPOTENZ;

public class CalcParams implements Cloneable {
	
	private static final boolean numericMatheStandard = true;
	public static final boolean numericMatheMaximaStandard = true;

	/**
	 * Fetched through Calculate.getParser() when each instance is created; clones keep the same
	 * reference.
	 */
	public final Calculate parser=Calculate.getParser();
	public final ZielEinheit.OPTMODE optmode;
	public final CalcToleranz toleranz;
	public final CalcParamsQuestionInfo q;
	public final boolean rekursiv;
	/**
	 * The only non-final instance field, so a clone can change it without touching its source; it
	 * receives the numericMathe argument.
	 */
	public boolean symbolicMode;
	public final SHOWPOTENZ showpotenz;
	public final CALCMODE calcmode;
	public final boolean ausmultiplizieren;
	public final boolean herausheben;
	/**
	 * May be null, since the ten-argument and DTO constructors pass null.
	 */
	public final VarHash vars;
	public final boolean forceOpt;
	/**
	 * Shorter constructors all set this to true; setCallMaxima is the only setter that passes a
	 * new value.
	 */
	public final boolean callMaxima;
	
	
	@Override
	public CalcParams clone() {
		// Object.clone makes a shallow copy, so toleranz, q, vars and parser are shared with the
		// original; if cloning were refused, the catch leaves ret as this itself.
		CalcParams ret = this;
		try {
			ret =  (CalcParams)super.clone();
		}catch(CloneNotSupportedException cnse) {
		}
		return ret;
	}

	/**
	 * The only constructor that assigns fields; every other constructor and every setter ends
	 * here.
	 */
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q, boolean rekursiv, boolean numericMathe, SHOWPOTENZ showpotenz, boolean ausmultiplizieren, boolean herausheben, boolean forceOpt, VarHash vars, boolean callMaxima) {
		this.optmode = optmode;
		this.toleranz = toleranz;
		this.q = q;
		this.rekursiv = rekursiv; 
		this.symbolicMode = numericMathe;
		this.showpotenz=showpotenz;
		this.calcmode = calcmode;
		this.ausmultiplizieren = ausmultiplizieren;
		this.herausheben = herausheben;
		this.forceOpt = forceOpt;
		this.vars=vars;
		this.callMaxima=callMaxima;
	}


	/**
	 * erzeugt numerische Rechenparameter im MAXIMA-Modus
	 */
	public static CalcParams newCpNumeric() {
		// The single-argument constructor already gives MAXIMA and symbolicMode true; each
		// following call builds another instance, ending with symbolicMode false.
		CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
		cp = cp.setSymbolicMode(false);
		cp = cp.setCalcMode(CALCMODE.MAXIMA);
		return cp;
	}
	/**
	 * erzeugt Rechenparameter mit voller Optimierung im MAXIMA-Modus
	 */
	public static CalcParams newCpFull() {
		// Same steps as newCpNumeric, but starting from OPTMODE.FULL.
		CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL);
		cp = cp.setSymbolicMode(false);
		cp = cp.setCalcMode(CALCMODE.MAXIMA);
		return cp;
	}
	

	//Konstruktoren
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q, boolean rekursiv, boolean numericMathe, SHOWPOTENZ showpotenz, boolean ausmultiplizieren, boolean herausheben, boolean forceOpt, VarHash vars) {
		this(optmode, calcmode, toleranz, q, rekursiv, numericMathe, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, true);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q, boolean rekursiv, boolean numericMathe, SHOWPOTENZ showpotenz, boolean ausmultiplizieren, boolean herausheben, boolean forceOpt) {
		this(optmode, calcmode, toleranz, q, rekursiv, numericMathe, showpotenz, ausmultiplizieren, herausheben, forceOpt, null, true);
	}
	// Standard ---> ausmultiplizieren = true; herausheben = true
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q, boolean rekursiv, boolean numericMathe, SHOWPOTENZ showpotenz) {
		// forceOpt defaults to false here.
		this(optmode, calcmode, toleranz, q, rekursiv, numericMathe, showpotenz, true, true, false);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q, boolean rekursiv, boolean numericMathe) {
		this(optmode, calcmode, toleranz, q, rekursiv, numericMathe, SHOWPOTENZ.AUTO);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q, boolean rekursiv, SHOWPOTENZ showpotenz) {
		this(optmode, calcmode, toleranz, q, rekursiv, numericMatheStandard, showpotenz);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz, CalcParamsQuestionInfo q) {
		this(optmode, calcmode, toleranz, q, true, numericMatheStandard, SHOWPOTENZ.AUTO);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcParamsQuestionInfo q) {
		this(optmode, calcmode, new CalcToleranz(), q, true, numericMatheStandard, SHOWPOTENZ.AUTO);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode, CalcToleranz toleranz) {
		this(optmode, calcmode, toleranz, null, true, numericMatheStandard, SHOWPOTENZ.AUTO);
	}
	public CalcParams(ZielEinheit.OPTMODE optmode, CALCMODE calcmode) {
		this(optmode, calcmode, new CalcToleranz(), null, true, numericMatheStandard, SHOWPOTENZ.AUTO);
	}
	/**
	 * Example: new CalcParams(OPTMODE.FULL) ends as FULL, MAXIMA, a fresh CalcToleranz, q null,
	 * rekursiv true, symbolicMode true, SHOWPOTENZ.AUTO, ausmultiplizieren and herausheben true,
	 * forceOpt false, vars null, callMaxima true.
	 */
	public CalcParams(ZielEinheit.OPTMODE optmode) {
		this(optmode, CALCMODE.MAXIMA, new CalcToleranz(), null, true, numericMatheStandard, SHOWPOTENZ.AUTO);
	}

	/**
	 * Optmode is parsed from the DTO's string and the tolerance is rebuilt from its DTO; q and
	 * vars become null and callMaxima true, because none of these is read from the DTO.
	 */
	public CalcParams(CalcParamsDto dto) {
		this(ZielEinheit.OPTMODE.parse(dto.getOptmode()),
			dto.getCalcmode(),
			new CalcToleranz(dto.getToleranz()),
			null,
			dto.isRekursiv(),
			dto.isSymbolicMode(),
			dto.getShowpotenz(),
			dto.isAusmultiplizieren(),
			dto.isHerausheben(),
			dto.isForceOpt(),
			null);
	}

	/**
	 * Leaves out q, vars and callMaxima, so new CalcParams(cp.toCalcParamsDto()) returns with q
	 * and vars null and callMaxima true, whatever cp held.
	 */
	public CalcParamsDto toCalcParamsDto() {
		CalcParamsDto dto = new CalcParamsDto(
				optmode.toString(),
				toleranz.toDto(),
				rekursiv, 
				symbolicMode,
				showpotenz,
				calcmode,
				ausmultiplizieren,
				herausheben,
				forceOpt);
		return dto;
	}
	
	
	/**
	 * Like every setter below, this goes through the twelve-argument constructor and keeps the
	 * current callMaxima.
	 */
	public CalcParams setOptmode(ZielEinheit.OPTMODE optmode) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setCalcMode(CALCMODE calcmode) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setToleranz(CalcToleranz toleranz) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setQuestion(CalcParamsQuestionInfo q) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setRekursiv(boolean rekursiv) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setSymbolicMode(boolean numericMathe) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, numericMathe, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setShowPotenz(SHOWPOTENZ showpotenz) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setAusmultiplizieren(boolean ausmultiplizieren) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setHerausheben(boolean herausheben) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	/**
	 * The new instance keeps the passed VarHash reference as is.
	 */
	public CalcParams setVars(VarHash vars) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	public CalcParams setForceOpt(boolean forceOpt) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}


	/**
	 * Sets callMaxima as given; the other setters keep its current value.
	 */
	public CalcParams setCallMaxima(boolean callMaxima) {
		return new CalcParams(optmode, calcmode, toleranz, q, rekursiv, symbolicMode, showpotenz, ausmultiplizieren, herausheben, forceOpt, vars, callMaxima);
	}
	

	@Override
	public String toString() {
		// With q null, rekursiv true and symbolicMode true this yields
		// {optmode,,toleranz,true,MATHE}; a question puts (Q:id) and a comma between the two
		// commas, and MATHE is dropped when symbolicMode is false.
		String ret = "{"+optmode.toString()+",";
		if (q!=null) ret = ret+",(Q:"+q.getId()+")";
		ret = ret + ","+this.toleranz.toString()+","+this.rekursiv+(symbolicMode?",MATHE":"")+"}";
		return ret;
	}
	
}
