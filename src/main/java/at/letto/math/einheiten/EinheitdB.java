package at.letto.math.einheiten;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.enums.CALCMODE;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter  @NoArgsConstructor
public class EinheitdB extends EinheitDimensionslos {

	/**
	 * Decibel scale factor: the SI value is 10^(wert/dekade). For example, with dekade 10, a value
	 * of 20 gives 100.
	 */
	private double dekade;
	private String bezugsEinheit = "";

	public EinheitdB(String zeichen, String Bezeichnung, double dekade, String tex) {
		super(zeichen, Bezeichnung, 1, tex);
		this.dekade=dekade;
	}

	public EinheitdB(String zeichen, String Bezeichnung, double dekade, String bezugsEinheit, String tex) {
		super(zeichen, Bezeichnung, 1, tex);
		this.bezugsEinheit=bezugsEinheit;
		this.dekade=dekade;
	}
	
	@Override
	public double wertToSIwert(double wert) {
		// Wenn kein Bezugswert verwendet wird, dann kommt das Ergebnis als exponential in die Richtung des Zahlenwertes => 10^(x/dekade)
		// Wenn aber ein Bezug z.B, 1mW für dBm verwendet wird, dann ist der SI-Wert gleich dem Leistungswert in SI-Einheiten
		if (bezugsEinheit==null || bezugsEinheit.length()<=0) return Math.pow(10,wert/dekade);
		return wert;
	}
	
	@Override
	public double SIwertToWertMitEinheit(double SIWert) {
		// This is the inverse of wertToSIwert. With dekade 20, an SI value of 100 gives 40. Per
		// Math.log10, an SI value of 0 gives -Infinity and a negative one gives NaN.
		if (bezugsEinheit==null || bezugsEinheit.length()<=0) return dekade*Math.log10(SIWert);
		return SIWert;
	}


	@Override
	public CalcNumerical wertToSIwert(CalcNumerical wert) {
		// Wenn kein Bezugswert verwendet wird, dann kommt das Ergebnis als exponential in die Richtung des Zahlenwertes => 10^(x/dekade)
		// Wenn aber ein Bezug z.B, 1mW für dBm verwendet wird, dann ist der SI-Wert gleich dem Leistungswert in SI-Einheiten
		if (bezugsEinheit==null || bezugsEinheit.length()<=0) {
			// The symbolic power may come back non-numeric, which is why the type check and the
			// exception follow.
			CalcErgebnis ret = new CalcDouble(10.0).pow(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA),wert.div(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA), new CalcDouble(dekade)));
			if (ret instanceof CalcNumerical) return (CalcNumerical)ret;
			throw new RuntimeException("Wert im dB-Maß nicht numerisch verarbeitbar!");
		}
		return wert;
	}

	@Override
	public CalcNumerical SIwertToWertMitEinheit(CalcNumerical SIWert) {
		if (bezugsEinheit==null || bezugsEinheit.length()<=0) return new CalcDouble(dekade).mul(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC,CALCMODE.MAXIMA), CalcNumerical.log10(SIWert));
		return SIWert;
	}

}
