/*
 * Holds a number with a physical unit, stored as a double already converted to SI (d), together
 * with the unit it was entered in (originalEinheit), a computing unit (rechenEinheit) and a
 * physical dimension. Each constructor that takes an Einheit or a unit string converts the number
 * with wertToSIwert and sets rechenEinheit from the prefix-free base unit. Whenever a dimension is
 * known, that dimension's computing unit replaces it. Operations such as neg, inv, rounding and
 * newSIWert return new instances built from the SI value and do not change this one. toString
 * converts back to the original unit, or to a suitably prefixed one. equals compares SI values
 * within a tolerance and reports a unit mismatch apart from a value mismatch.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.EinheitenParser;
import at.letto.math.einheiten.GrundEinheitOffset;
import at.letto.math.einheiten.PhysicalDimension;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.parser.FormelParserException;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The generated no-argument constructor leaves d at 0.0 and sets no unit fields.
 */
@NoArgsConstructor
public class CalcDoubleEinheit extends CalcPhysical {
	/**
	 * Always in SI base units; display units are applied only when printing.
	 */
	@Getter @Setter
	private  double d;

	/**
	 * Splits the string into a leading signed number and the remaining unit text, e.g. "12.5km"
	 * gives zahl "12.5" and rest "km". The rest group accepts everything after the number. A
	 * string without a leading number, or any failure while parsing or converting, ends in a
	 * RuntimeException that quotes the input.
	 */
	public CalcDoubleEinheit(String s) {
		String VZ="([\\+\\-]\\s*)?";
		String zahl="((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))";
		Matcher m;
		// The exponent alternative is tried first, so "3e5" is read whole rather than stopping at
		// "3".
		Pattern pattern= Pattern.compile("^(?<zahl>"+VZ+zahl+")(?<rest>[^\\d]*.*)$");

		if ((m = pattern.matcher(s)).find())
		{
			try{
				originalEinheit = Einheit.parseEinheit(m.group("rest"));
				d=originalEinheit.wertToSIwert(Double.parseDouble(m.group("zahl")));
				rechenEinheit=new RechenEinheitNumeric(originalEinheit.calcGrundEinheitWithoutPrefix());
			} catch (Exception e) {
				throw new RuntimeException(s+" kann nicht ihn Double-Wert und Einheit geparst werden!");
			}
				// Runs after the try block, so a dimension found here overrides the base-unit
				// computing unit set inside it.
				dimension = originalEinheit.calcDimension();
			if (dimension!=null) rechenEinheit = dimension.rechenEinheit();
		} else throw new RuntimeException(s+" kann nicht ihn Double-Wert und Einheit geparst werden!");
	}

	/**
	 * z is a dimension hint. It is adopted only if originalEinheit has the same dimension;
	 * otherwise the dimension from the one-argument constructor stays.
	 */
	public CalcDoubleEinheit(String s, String z) {
		this(s);
		PhysicalDimension dim = EinheitenParser.getSIDimension(z, originalEinheit);
		if (dim!=null && originalEinheit.equalsDimension(dim)) dimension=dim;
		if (dimension!=null) rechenEinheit = dimension.rechenEinheit();
	}

	/**
	 * A dimensionless value; wert is stored unchanged because the unit is Einheit.EINS.
	 */
	public CalcDoubleEinheit(double wert) {
		d=wert;
		originalEinheit = Einheit.EINS;
		rechenEinheit = RechenEinheit.EINS;
		dimension = Einheit.EINS.calcDimension();
	}

	/**
	 * Same conversion as the string constructor, but exceptions from parseEinheit propagate
	 * unwrapped.
	 */
	public CalcDoubleEinheit(double wert, String einheit) {
		originalEinheit = Einheit.parseEinheit(einheit);
		d=originalEinheit.wertToSIwert(wert);
		rechenEinheit=new RechenEinheitNumeric(originalEinheit.calcGrundEinheitWithoutPrefix());
		dimension = originalEinheit.calcDimension();
		if (dimension!=null) rechenEinheit = dimension.rechenEinheit();
	}

	public CalcDoubleEinheit(double wert, Einheit einheit) {
		d=einheit.wertToSIwert(wert);
		originalEinheit = einheit;
		rechenEinheit=new RechenEinheitNumeric(einheit.calcGrundEinheitWithoutPrefix());
		dimension = einheit.calcDimension();
		if (dimension!=null) rechenEinheit = dimension.rechenEinheit();
	}

	/**
	 * wert is taken as already in SI and is not converted. Without an original unit, toString
	 * chooses a prefix from the value's magnitude.
	 */
	public CalcDoubleEinheit(double wert, RechenEinheitNumeric einheit) {
		d=wert;
		originalEinheit = null;
		rechenEinheit=einheit;
		dimension = einheit.getDimension();
	}

	public CalcDoubleEinheit(double wert, RechenEinheitNumeric einheit, Einheit originalEinheit) {
		d=wert;
		this.originalEinheit = originalEinheit;
		rechenEinheit=einheit;
		dimension = einheit.getDimension();
	}

	/**
	 * Like the previous constructor, but also sets the inherited ehForce flag.
	 */
	public CalcDoubleEinheit(double wert, RechenEinheitNumeric einheit, Einheit originalEinheit, boolean ehforce) {
		d=wert;
		this.originalEinheit = originalEinheit;
		rechenEinheit=einheit;
		dimension = einheit.getDimension();
		this.ehForce=ehforce;
	}

	/**
	 * An explicit dimension must match the unit, or a RuntimeException follows; a null dimension
	 * keeps the base-unit computing unit.
	 */
	public CalcDoubleEinheit(double wert, Einheit einheit, PhysicalDimension dim) {
		d=einheit.wertToSIwert(wert);
		originalEinheit = einheit;
		rechenEinheit=new RechenEinheitNumeric(einheit.calcGrundEinheitWithoutPrefix());
		dimension=dim;
		if (dimension!=null) rechenEinheit = dimension.rechenEinheit();
		if (dimension!=null && !einheit.equalsDimension(dimension)) throw new RuntimeException(einheit+" hat nicht die Dimension von "+dimension);
	}

	/**
	 * Works like the (String, String) constructor, but with an already parsed unit.
	 */
	public CalcDoubleEinheit(double wert, Einheit einheit, String z) {
		d=einheit.wertToSIwert(wert);
		originalEinheit = einheit;
		rechenEinheit=new RechenEinheitNumeric(einheit.calcGrundEinheitWithoutPrefix());
		dimension = einheit.calcDimension();
		PhysicalDimension dim = EinheitenParser.getSIDimension(z, einheit);
		if (dim!=null && einheit.equalsDimension(dim)) dimension=dim;
		if (dimension!=null) rechenEinheit = dimension.rechenEinheit();
	}

	/**
	 * SIwert must already be in SI; both units are carried over unchanged.
	 */
	public CalcDoubleEinheit newSIWert(double SIwert) {
		return new CalcDoubleEinheit(SIwert, rechenEinheit, originalEinheit);
	}

	@Override
	public String toString() {
		return toString(new PrintPrecision());
	}

	@Override
	public String toString(PrintPrecision printPrec) {
		// With no original unit, the unit is taken from rechenEinheit and given the prefix that
		// best fits d.
		Einheit e = originalEinheit;
		if (e==null) {
			e=rechenEinheit.getOptEinheit();
			e = e.calcOptimalPrefixEinheit(d);
		}
		String s = Werte.doubleToString(e.SIwertToWertMitEinheit(d), printPrec,false);
		String es=e.toString();
		// A unit containing an operator character is quoted, e.g. m/s becomes 'm/s', so the text
		// reads back as a single unit. Units that are already quoted are left alone.
		if (!(es.startsWith("'") && es.endsWith("'"))) {
			if (es.matches(".*[\\%\\/\\+\\-\\^\\*\\(\\)].*")) es="'"+es+"'";
		}
		// A formatted number starting with % is wrapped as (s*1unit) instead of having the unit
		// appended directly.
		if (s.startsWith("%")) s="("+s+"*1"+es+")"; else
		s+=es;
		return s;
	}

	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		return this;
	}

	@Override
	public double toDouble() throws FormelParserException {
		return d;
	}

	@Override
	public long toLong() throws FormelParserException {
		return CalcLong.DoubleToLong(d);
	}

	@Override
	public BigInteger toBigInteger() {
		return CalcLong.DoubleToBigInteger(d);
	}

	@Override
	public Complex toComplex() throws FormelParserException {
		return new Complex(d);
	}

	@Override
	public Polynom toPolynom(String var) throws FormelParserException {
		return new Polynom(var, d);
	}

	@Override
	public BruchRat toBruchrat(String var) throws FormelParserException {
		return new BruchRat(var, toDouble());
	}

	@Override
	public Complex.SIGNUM sig() {
		// Values within ±1e-200 count as zero. NaN fails every comparison before isNaN, so it
		// reaches UNDEF.
		if (d<1e-200 && d>-1e-200) return Complex.SIGNUM.NULL;
		else
		if (d==Double.NEGATIVE_INFINITY || d==Double.POSITIVE_INFINITY) return Complex.SIGNUM.INF; else
		if (Double.isNaN(d)) return Complex.SIGNUM.UNDEF; else
		if (d<0) return Complex.SIGNUM.NEG;
		else return Complex.SIGNUM.POS;
	}

	@Override
	public boolean isEins() {
		// Only a unitless 1 qualifies; 1 m is not treated as one.
		return (d-1<1e-200 && d-1>-1e-200) && !hatEinheit();
	}

	@Override
	public boolean isMinusEins() {
		return (d+1<1e-200 && d+1>-1e-200) && !hatEinheit();
	}

	@Override
	public CalcNumerical neg(CalcParams cp) {
		// Falls Offset bei der Einheit, dann muss der Wert und die Offset angepasst werden
		if (originalEinheit!=null && originalEinheit instanceof GrundEinheitOffset) {
			// Reflects the value about the unit's offset: with offset 273.15 and d 293.15, wert is
			// 2*273.15 - 293.15 = 253.15.
			GrundEinheitOffset oe=(GrundEinheitOffset) originalEinheit;
			double wert = 2*oe.getOffset() - d;
			return new CalcDoubleEinheit(wert,rechenEinheit(),originalEinheit());
		}
		return newSIWert(-d);
	}

	@Override
	public CalcNumerical neg() {
		// Falls Offset bei der Einheit, dann muss der Wert und die Offset angepasst werden
		if (originalEinheit!=null && originalEinheit instanceof GrundEinheitOffset) {
			GrundEinheitOffset oe=(GrundEinheitOffset) originalEinheit;
			double wert = 2*oe.getOffset() - d;
			// Unlike neg(cp), only the computing unit is passed to the new value, not the original
			// unit.
			return new CalcDoubleEinheit(wert,rechenEinheit());
		}
		return newSIWert(-d);
	}

	@Override
	public CalcNumerical inv() {
		// Inverts both the number and the computing unit; the original unit is dropped. Under Java
		// double rules, d of 0 gives infinity.
		return new CalcDoubleEinheit(1/d,rechenEinheit.inv());
	}
	
	@JsonIgnore
	public boolean isLong() {
		// Values in (-0.5, 0.5) count only if within 1e-100 of zero. Others must lie within long
		// range and within 1e-7 of (long)(|d|+0.1). For example, 3.00000001 gives delta 1e-8,
		// which is true, while 2.95 gives delta 0.05, which is false.
		double wert = d;
		if (d<0.5 && d>-0.5) {
			if (d<1e-100 && d>-1e-100) return true;
			else return false;
		}
		if (wert>Long.MAX_VALUE || wert<Long.MIN_VALUE) return false;
		if (wert<0) wert=-wert;
		double delta = wert-((long)(wert+0.1));
		if (delta<0) delta=-delta;
		if (delta<1e-7) return true;
		else return false;
	}
	
	/**
	 * Parses the text as an SI unit and accepts it only if its computing unit equals the current
	 * one. d is not rescaled.
	 */
	public void setOriginalEinheit(String Einheit) {
		Einheit eh = EinheitenParser.parseSIEinheit(Einheit);
		RechenEinheitNumeric reh = new RechenEinheitNumeric(eh);
		if (reh.equals(rechenEinheit))
			 originalEinheit=eh;
		 else
			throw new RuntimeException("Einheiten passen nicht zusammen: "+rechenEinheit+" -- "+eh);
	}

	@Override
	public CalcErgebnis setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
		// Dimensionless or unit-free values become a fresh instance. Otherwise a clone gets the
		// new units. In both cases d is kept as is without conversion, and a
		// CloneNotSupportedException is rethrown unchecked.
		if (rechenEinheit==RechenEinheit.EINS || originalEinheit==Einheit.EINS || rechenEinheit==null) return new CalcDoubleEinheit(toDouble(),re,e,ehforce);
		try {
			CalcDoubleEinheit ret = (CalcDoubleEinheit) this.clone();
			ret.ehForce=ehforce;
			ret.originalEinheit=e;
			ret.rechenEinheit=re;
			return ret;
		} catch (CloneNotSupportedException e1) {
			throw new RuntimeException("Von diesem CalcErgebnis-Wert kann die Einheit leider nicht gesetzt werden!!");
		}
	}

	@JsonIgnore
	public double getSIWertD() {
		return d;
	}
	
	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		return rechenEinheit();
	}
	
	@Override
	public CalcNumerical entferneEinheit(CalcParams cp) {
		// Keeps the SI number and drops every piece of unit information.
		return new CalcDouble(d);
	}
	
	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		// Dimensionless values collapse to a plain CalcDouble; any other value is handed to
		// vars.addReplaceVariable.
		if (rechenEinheit.isEins()) return new CalcDouble(d); else return vars.addReplaceVariable(this);
	}

	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
		// A missing tolerance falls back to a default CalcToleranz. Any exception during the
		// comparison is swallowed and yields NotEqual.
		if (toleranz==null) toleranz = new CalcToleranz();
		if (s1==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		// Zuerst die Symbole durch ihre Werte ersetzen
		if (s1 instanceof SymbolKonstante) s1 = ((SymbolKonstante)s1).wert;
		try {
			// A plain number with a matching value is Equal only when this value is dimensionless;
			// otherwise the result is EinheitenErr.
			if ((s1 instanceof CalcRational || s1 instanceof CalcLong || s1 instanceof CalcDouble) && toleranz.equals(toDouble(),s1.toDouble()))  {
				if (rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
				else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
			}
		    // Wenn s1 eine Double Einheit ist dann die Werte in SI vergleichen und die Einheiten prüfen
			if (s1 instanceof CalcDoubleEinheit && toleranz.equals(toDouble(),s1.toDouble())) {
					if (rechenEinheit().equals(s1.rechenEinheit())) return CalcBewertung.EQUAL_WITH_EH.Equal;
					else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
			}
		    // Jetzt den Fall, dass es sich überhaupt um einen Physical komplexen Wert handelt (einfach alles übergeben)
			if (s1 instanceof CalcComplex) {
				Complex c= s1.toComplex();
				// Complex operands compare only when isreal holds, using their real part.
				if (c.isreal() && toleranz.equals(toDouble(),c.getReal())) {
					if (rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
				    else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
				}
			}
		    // Wenn s1 eine ComplexEinheit ist dann die DoubleWerte als Complex betrachten und Einheiten vergleichen
			if (s1 instanceof CalcComplexEinheit) {
			    	Complex c = s1.toComplex();
					if (c.isreal() && toleranz.equals(toDouble(),c.getReal())) {
						if (rechenEinheit().equals(s1.rechenEinheit())) return CalcBewertung.EQUAL_WITH_EH.Equal;
						else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
				}
			}
		} catch (Exception e) {}
	    return CalcBewertung.EQUAL_WITH_EH.NotEqual;
	}
	
	@Override
	public CalcNumerical roundRel(int ziffern) {
		// Rounding applies to the SI value, not the displayed value, and both units are kept.
		return new CalcDoubleEinheit(Werte.roundRel(d, ziffern), rechenEinheit,originalEinheit);
	}

	@Override
	public CalcNumerical roundAbs(int stelle) {
		return new CalcDoubleEinheit(Werte.roundAbs(d, stelle), rechenEinheit,originalEinheit);
	}

	@Override
	public boolean isFloatingPoint(VarHash vars) {
		return true;
	}

	@Override
	public Boolean isGerade() {
		return false;
	}

	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		// The constant polynomial takes the SI value and carries both units along.
		return new CalcPolynom(new BruchRat(varName, this.toDouble()), varEinheit, originalEinheit, rechenEinheit);
	}

	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		// Returns no unit for any varName.
		return null;
	}

}
