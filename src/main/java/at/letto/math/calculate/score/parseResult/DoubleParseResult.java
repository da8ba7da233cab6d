package at.letto.math.calculate.score.parseResult;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Parse-Ergebnis einer reellen Zahl (mit oder ohne Einheit). s ist die Zahl, wie sie geschrieben
 * wurde, ohne Vorzeichen und Einheit, z.B. "3.50", "3/4", "2e3" oder "2*10^3".
 */
@NoArgsConstructor	
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, 
include=JsonTypeInfo.As.PROPERTY, 
property="type")
public class DoubleParseResult extends CalcErgebnisParseResult {

	@Getter @Setter private String s;

	/** Mantisse und Exponent einer Zahl in Dezimal-, E- oder Zehnerpotenz-Schreibweise */
	private static final Pattern P_ZAHL = Pattern.compile("^(?<m>\\d*\\.?\\d*)(?<exp>(?<e>[eE][+\\-]?\\d+)|(\\s*\\*\\s*10\\^[+\\-]?\\d+))?$");

	public DoubleParseResult(String s, CalcErgebnis e, boolean parseable) {
		super(e,parseable);
		// A null text is stored as "", so s is never null.
		this.s=s==null?"":s;
	}
	/**
	 * A failed result has no value and is not parseable, so checkZieleinheit always returns false
	 * for it.
	 */
	public static DoubleParseResult fail() { return new DoubleParseResult("",null,false); }

	@Override
	public boolean checkZieleinheit(ZielEinheit zielEinheit) {
		// An unparseable result never matches a target unit, whatever its text.
		return isParseable() && checkZieleinheit(s, zielEinheit);
	}

	/**
	 * Prüft, ob die Schreibweise einer Zahl zur Zieleinheit passt. Das ist nur bei
	 * ze.forceNumberFormat eingeschränkt, dann muss die Zahl in der Form der Genauigkeit der
	 * Zieleinheit geschrieben sein:
	 * <ul>
	 * <li> Z: ganze Zahl, Z5: ganze Zahl oder Bruch
	 * <li> a/d: höchstens, A/D: genau so viele Kommastellen
	 * <li> Stellen und r: höchstens, R: genau so viele gültige Stellen
	 * <li> e/t: E-Schreibweise (2.5e3), f: Zehnerpotenz (2.5*10^3) mit höchstens, E/T/F mit genau
	 *      so vielen gültigen Stellen
	 * </ul>
	 * @param s  Zahl, wie sie geschrieben wurde (ein Vorzeichen am Anfang ist erlaubt)
	 * @param ze Zieleinheit
	 * @return true wenn die Schreibweise passt
	 */
	public static boolean checkZieleinheit(String s, ZielEinheit ze) {
		// Without forceNumberFormat, any way of writing the number is accepted.
		if (ze==null || !ze.forceNumberFormat) return true;
		PrintPrecision pp = ze.getPrintPrec();
		if (pp==null || pp.mode==null || pp.mode==PrintPrecision.PRECISIONMODE.NONE) return true;
		// A null text fails only once a format is actually enforced.
		if (s==null) return false;
		s = s.trim();
		// Only one leading sign is removed, so "--3" fails the later patterns.
		if (s.startsWith("+") || s.startsWith("-")) s = s.substring(1).trim();
		int n = pp.stellen;
		switch (pp.mode) {
			// GANZ and BRUCH test the raw digits, so "2.0" or "2e0" is not an integer here.
			case GANZ:  return s.matches("\\d+");
			case BRUCH: return s.matches("\\d+(\\s*/\\s*\\d+)?");
			default:
		}
		Matcher m = P_ZAHL.matcher(s);
		// P_ZAHL is anchored at both ends, so find must match the whole text.
		if (!m.find()) return false;
		String mantisse = m.group("m");
		// The pattern also accepts an empty mantissa, as in "." or "e3", so at least one digit is
		// required here.
		if (!mantisse.matches(".*\\d.*")) return false;
		// exp is set for both exponent forms and eExp only for the e form, so "exp && !eExp" means
		// the "*10^" form.
		boolean exp  = m.group("exp")!=null;
		boolean eExp = m.group("e")!=null;
		// Kommastellen und gültige Stellen (ohne führende Nullen) der Mantisse
		int komma = mantisse.contains(".") ? mantisse.length()-mantisse.indexOf('.')-1 : 0;
		// Example: "0.0350" has komma 4 and stellen 3 ("00350" with the leading zeros removed).
		// Trailing zeros count.
		int stellen = mantisse.replace(".","").replaceFirst("^0+","").length();
		switch (pp.mode) {
			case ABS:
			case DEZ:     return !exp && komma<=n;
			case ABSFIX:
			case DEZFIX:  return !exp && komma==n;
			case EXP:
			case TEC:     return eExp && stellen<=n;
			case EXPFIX:
			case TECFIX:  return eExp && stellen==n;
			case POT:     return exp && !eExp && stellen<=n;
			case POTFIX:  return exp && !eExp && stellen==n;
			// RELFIX and the default cases check only the significant digits, so any notation,
			// exponents included, is accepted.
			case RELFIX:  return stellen==n;
			default:      return stellen<=n;		// NORMAL, REL
		}
	}
}
