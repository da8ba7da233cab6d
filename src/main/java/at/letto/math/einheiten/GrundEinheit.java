package at.letto.math.einheiten;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.enums.CALCMODE;

import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** GrundEinheit ist eine Einheit, die mit den 7 Basisgrößen und nicht mit einer Kombination der Basisgrößen beschrieben wird */
@Getter @Setter @NoArgsConstructor
public class GrundEinheit extends Einheit {
	protected String zeichen;						// Das Zeichen der Einheit z.B. s (Sekunde), kg (Kilogramm)
	protected String Bezeichnung;					// ausgeschriebene Bezeichnung z.B. Sekunde, Kilogramm, ...
	protected double faktor; 						// Faktor Zahlenwert in der Grundeinheit mit  Zahlenwert in SI-Basiseinheit zu Umrechnen z.B. km/h *0.2777 = m/s 
	private Einheit SIeinheit;                      // SI-Einheit, die diesem Einheit entspricht
	protected PhysicalDimension dimension; 			// Physikalische Dimension der Einheit
	protected EinheitenVielfache prefix; 			// Vielfaches der Einheit z.B. Kilo, Milli,...
	protected EinheitenVielfache[] vielfache;      	// Liste der möglichen Vielfachen für diese Einheit z.B. Gramm (Zeichen kg) sind möglich alle Präfixes incl. Deka, Hekto
	protected String tex;							// String zum Darstellen in Tex. Wenn kein String angegeben wird, dann wird zeichen verwendet

	// Beim Kopieren bleibt das Objekt gleich
	public @Override  GrundEinheit clone() { return this; }
	
	public GrundEinheit(
			String dimensionZeichen,						// String mit z.B. T für Zeit
			String dimensionName,							// Bezeichnung der Dimension z.B. Zeit
			String zeichen,									// String mit s
			String Bezeichnung, 							// Benennung der Einheit in Worten z.B. Sekunde, Liter
			EinheitenVielfache prefix, 						// das aktuelle Vielfache der Einheit z.B. Mega, Kilo
			double faktor,     								// sein Faktor gegenüber der Basiseinheit (SI)
			Einheit SIeinheit,								// SI-Basiseinheit in die transformiert wird
			EinheitenVielfache... vielfache					// Liste mit möglichen Vielfachen
	      ) {
		// PhysicalDimension receives this before any other field is assigned. Anything it reads
		// from the unit during construction is still unset.
		this.dimension = new PhysicalDimension(dimensionZeichen,dimensionName,this);
		// Without an explicit tex string, the unit symbol is reused for TeX output.
		this.zeichen=zeichen;this.tex=zeichen;
		this.Bezeichnung=Bezeichnung;
		this.vielfache=vielfache;
		this.faktor=faktor;
		this.SIeinheit=SIeinheit;
		this.prefix=prefix;
	}

	public GrundEinheit(
			String dimensionZeichen,						// String mit z.B. T für Zeit
			String dimensionName,							// Bezeichnung der Dimension z.B. Zeit
			String zeichen,									// String mit s
			String Bezeichnung, 							// Benennung der Einheit in Worten z.B. Sekunde, Liter
			EinheitenVielfache prefix, 						// das aktuelle Vielfache der Einheit z.B. Mega, Kilo
			double faktor,     								// sein Faktor gegenüber der Basiseinheit (SI)
			Einheit SIeinheit,								// SI-Basiseinheit in die transformiert wird
			String tex,										// String mit Code für eine TEX-Darstellung z.B. für \mu für grieschisches my
			EinheitenVielfache... vielfache					// Liste mit möglichen Vielfachen
	      ) {
		this.dimension = new PhysicalDimension(dimensionZeichen,dimensionName,this);
		this.zeichen=zeichen;this.tex=tex;
		this.Bezeichnung=Bezeichnung;
		this.vielfache=vielfache;
		this.faktor=faktor;
		this.SIeinheit=SIeinheit;
		this.prefix=prefix;
	}

	public GrundEinheit(
			PhysicalDimension dimension,					// Physikalische Dimension
			String zeichen,									// String mit s
			String Bezeichnung, 							// Benennung der Einheit in Worten z.B. Sekunde, Liter
			EinheitenVielfache prefix, 						// das aktuelle Vielfache der Einheit z.B. Mega, Kilo
			double faktor,     								// sein Faktor gegenüber der Basiseinheit (SI)
			Einheit SIeinheit,								// SI-Basiseinheit in die transformiert wird
			String tex,										// String mit Code für eine TEX-Darstellung z.B. für \mu für grieschisches my
			EinheitenVielfache... vielfache					// Liste mit möglichen Vielfachen
	      ) {
		this.dimension = dimension;
		this.zeichen=zeichen;this.tex=tex;
		this.Bezeichnung=Bezeichnung;
		this.vielfache=vielfache;
		this.faktor=faktor;
		this.SIeinheit=SIeinheit;
		this.prefix=prefix;
	}
	
	/** Liste der möglichen Vielfachen dieser Einheit */
	public EinheitenVielfache[] getVielfache() { return vielfache; };

	
	/** Zeichen z.B. s für Sekunde */
	public String getZeichen() {return zeichen;}

	/** Bezeichnung der Einheit z.B. Sekunde */
	public String getBezeichnung() {return Bezeichnung;}

	/** Liefert den Faktor der Einheit plus das Präfix der Einheit (z.B. für mA => Faktor 1.0 * Prefix Milli (10-3) ) */
	@Override public double calcFaktor() { return faktor*prefix.getFaktor(); }

	/** Liefert die entsprechende SI-Einheit */
	public Einheit calcSIeinheit() { return SIeinheit; }
	
	/** Liefert die Dimension der SI-Einheit */	
	@Override public PhysicalDimension calcDimension() { return dimension; }
	
	/** Liefert einen String mit Tex-Code */
	@Override public String calcTex() { return prefix.getTex()+" "+tex; };

	/** Liefert einen String für die GUI mit der Einheit */
	@Override protected String calcGUIstring() {
		return toString();
	}
	
	@Override public String toString() {
		// Only toString tolerates a null prefix. calcTex, calcFaktorE and the conversions
		// dereference prefix directly.
		if (prefix!=null) return prefix.getBezeichner()+zeichen;
		return zeichen;
	}
	
	/** Liefert den Faktor der Einheit bei Berücksichtigung des Prefixes */
	protected CalcNumerical calcFaktorE() {
		CalcDouble f=new CalcDouble(faktor*prefix.getFaktor());
		// Only an unprefixed dimensionless unit with an integral factor becomes a CalcLong, so
		// such factors stay exact in symbolic results. The check is by reference, so BITBYTE.EINS
		// does not count.
		if (prefix==EinheitenVielfache.SI.EINS && this.equalsDimension(Einheit.EINS) && f.isLong()) return new CalcLong(f.toLong());
		return f;
	}
	
	/**
	 * SI = wert * faktor * prefix factor. For faktor 1 with prefix k, 5 gives 5000; the inverse
	 * below divides by the same product.
	 */
	@Override public double wertToSIwert(double wert) {	return wert*faktor*prefix.getFaktor(); }
	@Override public double SIwertToWertMitEinheit(double SIWert) { return SIWert/(faktor*prefix.getFaktor()); }
	/**
	 * Same conversions as the double versions, but computed symbolically through CalcNumerical.
	 */
	@Override public CalcNumerical wertToSIwert(CalcNumerical wert) { return wert.mul(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),calcFaktorE()); }
	@Override public CalcNumerical SIwertToWertMitEinheit(CalcNumerical SIWert) { return SIWert.div(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),calcFaktorE()); }

	/** Liefert die Liste mit SubEinheiten, die diese Einheit bilden (hier nur die Einheit selbst) */
	public @Override Vector<SubEinheit> calcGrundEinheiten() { 
		Vector<SubEinheit> ret= new Vector<SubEinheit>();
		// Exponent 1: a base unit consists only of itself.
		ret.add(new SubEinheit(this,1));
		return ret;
	}
	/** Liefert die Liste mit BasisEinheiten, die diese Einheit bilden (hier nur über die SI-Einheit) */
	public @Override Vector<SubBasisEinheit> basisEinheiten() { return calcSIeinheit().basisEinheiten(); }

	/** Liefert eine Einheit mit anderem Prefix */
	public Einheit getEinheitMitPrefix(EinheitenVielfache v) {
		// An identical prefix returns this instance, with no copy made.
		if (prefix==v) return this;
		// The new unit shares the dimension object and the vielfache array with this one.
		return new GrundEinheit(dimension, zeichen, Bezeichnung, v, faktor, calcSIeinheit(), tex, vielfache);
	}

	/** Liefert einen String der Einheit. Der String ist parsebar. <br>
	 * Z.B. "m/s^2*kg/(m*km^2)". Keine Klammerausdrücke oder Brüche in Klammerausdrücken erlaubt! 
	 */
	public @Override String calcEinheitString() { 
		return prefix.getBezeichner()+zeichen;
	}
	
	/** Liefert einen String der SI-Einheit. Der String ist parsebar. <br>
	 * Z.B. "m/s^2*kg/(m*km^2)". Keine Klammerausdrücke oder Brüche in Klammerausdrücken erlaubt! 
	 */
	public @Override String calcSIString() { 
		return calcSIeinheit().calcSIString();
	}

	/** Liefert die Basiseinheit (SI-Einheit) */
	public @Override Einheit calcSIBasisEinheit() { return calcSIeinheit();	}
	
	/** Liefert eine Grundeinheit mit passendem Präfix. Z.B. für EinheitGrundBasis m als Ausgangswert 0.001 wird als Ergebnis mm geliefert */
	public @Override Einheit calcOptimalPrefixEinheit(double d) {
		// NaN, infinities, zero and an empty prefix list keep the current unit. Negative values
		// are treated by their magnitude.
		if (vielfache.length<1) return this;						// Fall 1: kein Präfix bekannt, dann nicht prüfen
		if (!Double.isFinite(d)) return this; 						// Fall 2: Zahlenwert ist ungültig oder unendlich, dann nicht prüfen
		if (d==0) return this;		                      			// Fall 3: Zahlenwert ist Null, dann nicht prüfen
		if (d<0) d=-d;
		
		// d in der Zahl des Grundwertes a.bcd
		double wert = d/faktor;
		
		// Kleinstes Prefix speichern und als "Nächstes-Prefix" mit ziemlich großem Abstand annehmen 
		EinheitenVielfache pref=vielfache[0];										// Kleinstes Prefix
		double found = wert/pref.getFaktor();		
		
		// in allen restlichen Prefixes suchen, gleich 1 oder der Wert möglichst knapp über 1 ans Ziel
		for (EinheitenVielfache v : vielfache) {
			double f = v.getFaktor(); 											       	// Gewichtungsfaktor der Einheit
			// Test ob der neue Zahlenwert näher als der beste bis jetzt an der 1 (des abgespeicherten Prefixes liegt
			double nw = wert/f;         												// Zahlenwert bei der neuen Einheit
			// Picks the prefix giving the smallest number >= 1. Failing that, it picks the largest
			// number below 1. For metre with d = 0.0042, m gives 4.2, c gives 0.42 and u gives
			// 4200, so the result is 4.2 mm. Ties keep the earlier prefix.
			if ((nw<=1 && nw>found) || (nw>=1 && found<1) || (nw>=1 && nw<found) ) { 	// Wenn die Zahl näher zu 1 als bei der bisherigen Einheit liegt, dann wird die bisher beste Einheit gespeichert		
				found = nw;          													// speichern des neuen Zahlenwertes und der neuen Einheit
				pref = v;
			}
		}
		
		// Wenn die Einheit kg ist und eine ziemlich große SI-Einheit gefunden wurde, dann t als Basiseinheit nehmen
		if (this.equals(EinheitenParser.kg)) {
			// A prefix factor above 100000 (M and larger) restarts the search on t with the same
			// d.
			if (pref.getFaktor()>100000) return EinheitenParser.t.calcOptimalPrefixEinheit(d);
		}
		
		// Wenn die Einheit t ist und eine ziemlich kleine SI-Einheit gefunden wurde, dann kg als Basiseinheit nehmen
		if (this.equals(EinheitenParser.t)) {
			// A prefix factor below 1 for t restarts the search on kg with the same d.
			if (pref.getFaktor()<1) return EinheitenParser.kg.calcOptimalPrefixEinheit(d);
		}
		
		// gefunde Einheit mit der bestmöglichen Umrechnung liefern
		return getEinheitMitPrefix(pref);
	}

	/** Liefert eine Grundeinheit mit passendem Präfix. Z.B. für EinheitGrundBasis m als Ausgangswert 0.001 wird als Ergebnis mm geliefert 
	 * Für eine Implementierung von calcOptimieren bei dem Prefixes gekürzt und gekürzt werden  */
	protected Einheit getOptimalPrefixEinheitInvers(double d) {
		if (vielfache.length<1) return this;						// Fall 1: kein Präfix bekannt, dann nicht prüfen
		if (d==0) return this;		                      			// Fall 2: Zahlenwert ist Null, dann nicht prüfen
		if (d<0) d=-d;
		// This is the reciprocal variant: it searches with 1/d and starts from the current prefix
		// factor, not from faktor. Unlike calcOptimalPrefixEinheit, it does not reject NaN or
		// infinite values.
		d=1.0/d;
		
		// d in der Zahl des Grundwertes a.bcd
		double wert = d*prefix.getFaktor();
		
		// Kleinstes Prefix speichern und als "Nächstes-Prefix" mit ziemlich großem Abstand annehmen 
		EinheitenVielfache pref=vielfache[0];										// Kleinstes Prefix
		double found = wert/pref.getFaktor();		
		
		// in allen restlichen Prefixes suchen, gleich 1 oder der Wert möglichst knapp über 1 ans Ziel
		for (EinheitenVielfache v : vielfache) {
			double f = v.getFaktor(); 											       	// Gewichtungsfaktor der Einheit
			// Test ob der neue Zahlenwert näher als der beste bis jetzt an der 1 (des abgespeicherten Prefixes liegt
			double nw = wert/f;         												// Zahlenwert bei der neuen Einheit
			// This mirrors the rule above: it picks the largest number <= 1, or otherwise the
			// smallest number above 1.
			if ((nw>=1 && nw<found) || (nw<=1 && found>1) || (nw<=1 && nw>found)) { 	// Wenn die Zahl näher zu 1 als bei der bisherigen Einheit liegt, dann wird die bisher beste Einheit gespeichert		
				found = nw;          													// speichern des neuen Zahlenwertes und der neuen Einheit
				pref = v;
			}
		}		
		// gefunde Einheit mit der bestmöglichen Umrechnung liefern
		return getEinheitMitPrefix(pref);
	}
	
	/** Liefert eine Einheit ohne Prefix, also den Faktor dieses Objektes mit dem Faktor 1 des Prefix */
	public @Override Einheit calcEinheitWithoutPrefix() {
		// kg hat keinen Faktor 1 => muss als Sonderfall behandelt werden
		if (this.equalsDimension(EinheitenParser.t)) return EinheitenParser.kg; 
		
		// alle Vielfachen durchgehen und schauen welches Vielfache als Faktor 1 ergibt. Wenn nicht Einheit ohne Vielfaches liefern
		for (EinheitenVielfache v:vielfache){
			double x = v.getFaktor()*faktor;
			// A prefix counts as neutral if prefix factor * faktor lies in the open interval
			// (0.999999999, 1.0000001). For example, k on a unit with faktor 0.001 gives 1.
			if (x<1.0000001 & x>0.999999999 ) return getEinheitMitPrefix(v);
		}
		// If no prefix makes the product 1, the result carries the SI.EINS prefix, even though its
		// factor is then faktor and not 1.
		return getEinheitMitPrefix(EinheitenVielfache.SI.EINS);
	}
	
	
	// Wurzel aus einer Grundeinheit liefert automatisch eine EinheitAbgeleitet (siehe auch Einheit) 
	public @Override Einheit sqrt(int p) {
		// If the SI unit is derived, the root is delegated to it. Otherwise the result is this
		// unit with exponent 1/2.
		if (calcSIeinheit() instanceof EinheitAbgeleitet) {
			return calcSIeinheit().sqrt(p);
		}
		Vector<SubEinheit> sv = new Vector<SubEinheit>();
		sv.add(new SubEinheit(this,new Rational(1L,2L)));
		return new EinheitAbgeleitet(sv);
	}

}
