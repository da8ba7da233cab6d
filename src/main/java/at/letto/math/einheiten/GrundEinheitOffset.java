package at.letto.math.einheiten;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.enums.CALCMODE;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Klasse um eine Einheit mit Offset zu beschreiben z.B. Grad Celsius (°C) */
@Getter @Setter @NoArgsConstructor
public class GrundEinheitOffset extends GrundEinheit {
	protected double offset; 						// Offset der Einheit zur SI-Wert => SI = wert*faktor + offset

	public GrundEinheitOffset(
			PhysicalDimension dimension,									// Physikalische Dimension
			String zeichen,										// String mit s
			String Bezeichnung, 								// Benennung der Einheit in Worten z.B. Sekunde, Liter
			EinheitenVielfache prefix, 					// das aktuelle Vielfache der Einheit z.B. Mega, Kilo
			double faktor,     									// sein Faktor gegenüber der Basiseinheit (SI)
			double offset,										// zu addierender Offset für SI
			Einheit SIeinheit,									// SI-Basiseinheit in die transformiert wird
			String tex,											// String mit Code für eine TEX-Darstellung z.B. für \mu für grieschisches my
			EinheitenVielfache[] vielfache					// Liste mit möglichen Vielfachen
	      ) {
		super(dimension, zeichen, Bezeichnung, prefix, faktor, SIeinheit, tex, vielfache);
		this.offset=offset;
	}
	
	
	/** kombinierbar liefert false, da mit dieser Einheit bei Einheiten * / ^potenz und wurzel nicht kombiniert werden kann */
	@Override public boolean kombinierbar() {
		// Offset units take no part in *, /, powers or roots, because the offset would not carry
		// through those operations.
		return false;
	}
	
	// Der Fall mit Optimieren wie bei m -> km,cm,mm,... macht bei den Einheiten mit Offset keinen Sinn, daher wird beim Einheiten-Vorschlag
	//  dann einfach auf SI zurückgeschaltet!
	@Override public Einheit calcEinheitWithoutPrefix() { return calcSIeinheit(); }

	// Wurzel ist bei Offset-Einheiten nicht möglich
	@Override public Einheit sqrt(int p) {
		// A root of an offset unit is always rejected.
		throw new RuntimeException("Die Wurzel aus einer Offseteinheit ist nicht ziehbar!");
	}

	/** Einheiten mit Offset können nicht optimiert werden, da man z.B. nicht °C und mili°C auseinander dividieren kann */
	@Override public Einheit calcOptimalEinheit(String Formelzeichen,double d) {
		// Always returns this unit, whatever d is.
		return this;
	}
	
	
	
	/** Liefert den Faktor der Einheit, ganzzahlige Faktoren als CalcLong */
	@Override protected CalcNumerical calcFaktorE() {
		CalcDouble f=new CalcDouble(faktor*prefix.getFaktor());
		// Unlike the base class, any integral factor becomes a CalcLong, regardless of prefix or
		// dimension.
		if (f.isLong()) return new CalcLong(f.toLong());
		return f;
	}
	@JsonIgnore private CalcNumerical getOffsetE() {
		// An integral offset such as 0 or 273 stays an exact CalcLong, while 273.15 remains a
		// CalcDouble.
		CalcDouble f=new CalcDouble(offset);
		if (f.isLong()) return new CalcLong(f.toLong());
		return f;
	}
	
	
	/**
	 * SI = wert * factor + offset. With factor 1 and offset 273.15, 20 gives 293.15.
	 */
	@Override public double wertToSIwert(double wert) {	return wert*faktor*prefix.getFaktor()+offset; }
	/**
	 * The inverse must subtract the offset before dividing. With the numbers above, 293.15 gives
	 * 20 again.
	 */
	@Override public double SIwertToWertMitEinheit(double SIWert) { return (SIWert-offset)/(faktor*prefix.getFaktor()); }

	@Override public CalcNumerical wertToSIwert(CalcNumerical wert) {
		// Multiplying first and adding the offset afterwards keeps the same order as the double
		// version.
		return wert.mul(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),calcFaktorE()).plus(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),getOffsetE());
	}

	@Override public CalcNumerical SIwertToWertMitEinheit(CalcNumerical SIWert) {
		return SIWert.sub(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),getOffsetE()).div(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),calcFaktorE()); 
	}

}
