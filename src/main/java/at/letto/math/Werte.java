/*
 * Collects static helpers for reading and printing numeric values. It holds regex building blocks
 * and compiled patterns for real, rational, based-integer and complex literals with optional
 * units, a parser for numbers with an SI prefix letter, and parsers for bracketed arrays.
 * doubleToString first normalises a PrintPrecision mode and digit count, then chooses
 * fixed-decimal, integer, fraction, plain or power-of-ten output, in plain text or TeX. Other
 * groups snap values onto preferred-number series, convert to and from resistor colour codes,
 * round and compare doubles with a relative tolerance, escape strings reversibly, and bring angles
 * into the range 0 to 2π. PRINTPREC is mutable shared static state read by the printing and
 * comparison methods; DOUBLEPREC is computed from it only once.
 */
package at.letto.math;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.PrintPrecision.PRECISIONMODE;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Werte {
	
	/**
	 * Default count of significant digits; doubleToString caps the relative modes at this value,
	 * and the two-argument equals uses 10^-PRINTPREC as its tolerance, so changing it affects
	 * every caller.
	 */
	public static int PRINTPREC = 10;
	/**
	 * Evaluated once at class initialisation as 0.1^10, about 1e-10; a later change to PRINTPREC
	 * does not update it.
	 */
	public static double DOUBLEPREC = Math.pow(0.1, PRINTPREC);
	
	/**
	 * Character-class body shared by the two patterns below; the escapes keep regex metacharacters
	 * literal inside the brackets.
	 */
	private static String stdASCiiCharsList = "a-zA-Z0-9\\s\\+\\-_\\*\\/\\.\\,\\:\\#!\u00a7\\$\\%\\&\\(\\)\\[\\]\\{\\}\\'";
	/**
	 * Matches exactly one character from the list above; stdNotASCiiChars below matches one
	 * character outside it.
	 */
	public static String stdASCiiChars = "[" + stdASCiiCharsList + "]";
	public static String stdNotASCiiChars = "[^" + stdASCiiCharsList + "]";
	
	/**
	 * Optional sign followed by optional whitespace, so "- 3" is accepted as well as "-3".
	 */
	public static final String VZ = "([\\+\\-]\\s*)?";
	/**
	 * Unsigned decimal number; the exponent alternative comes first so "2.5e-3" is taken whole and
	 * not as "2.5" plus leftovers. Spaces are allowed around e and its sign, and a leading dot
	 * such as ".5" is allowed.
	 */
	public static final String zahl = "((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))";
	/**
	 * Like zahl but needs a decimal point or an exponent, so a plain integer such as "12" does not
	 * match; P_GK and P_GKVZ rely on this to tell floating values from integers.
	 */
	public static final String GKzahl="((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.\\d+))";

	/**
	 * Unit name: any text in single quotes, or a letter, dollar or euro sign followed by letters,
	 * digits, dollar or euro signs.
	 */
	public static final String EH ="(('[^']*')|([a-zA-Z\\$\u20ac]+[a-zA-Z0-9\\$\u20ac]*))";
	/**
	 * Same as EH but also allows degree and percent signs inside unit names.
	 */
	public static final String EHL="(('[^']*')|([a-zA-Z\\$\u20ac\u00b0\\%]+[a-zA-Z0-9\\$\u20ac\u00b0\\%]*))";
	
	public static final String wertPatternN = "[1-9]\\d*";
	public static final String wertPatternLong = "[+-]?\\d+";
	/**
	 * The Ovz variants carry no sign; comma and dot are both accepted as decimal separator here,
	 * while zahl only takes a dot.
	 */
	public static final String wertPatternDoubleOvz = "\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?";
	public static final String wertPatternDoubleExpOvz = "\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)";
	/**
	 * Signed decimal with optional exponent; also the element pattern of the list and matrix
	 * patterns below.
	 */
	public static final String wertPatternDouble = "[+-]?\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?";
	/**
	 * Unsigned complex literal. The alternatives cover number times i, i times number, real plus
	 * or minus imaginary in either order, polar form with e^ with or without parentheses and an
	 * optional degree sign, magnitude with arg, and finally a plain real number. Each alternative
	 * inlines the zahl text.
	 */
	public static final String wertPatternComplexOvz =
		"((((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])"
		+"|([ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*[ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\([+\\-]?\\s*[ij]?\\*?\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\*?[ij]?\\s*\\))"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\s*[ij]?\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*[ij]?\\s*)"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*arg((\\(\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\))|(\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*)))"
		+"|((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))"; 
	/**
	 * Loose prefilter: a digit followed by any mix of digits, spaces, dots, brackets, operators
	 * and the letters a, r, g, i, j, e, x, p, E; it accepts far more than valid complex literals.
	 */
	public static final String wertPatternComplexOvz1 = "\\d+[\\s\\d\\.argijexpE\\(\\)\\^\\*\\-\\+]*";

	/**
	 * Same alternatives as wertPatternComplexOvz, preceded by an optional sign.
	 */
	public static final String wertPatternComplex = "[+-]?"
		+"((((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])"
		+"|([ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*[ij]\\s*\\*?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*[+-]\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*?[ij])"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\([+\\-]?\\s*[ij]?\\*?\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\*?[ij]?\\s*\\))"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*\\*\\s*e\\^\\s*[+\\-]?\\s*[ij]?\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*[ij]?\\s*)"
		+"|(((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*arg((\\(\\s*([\\+\\-]\\s*)?((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*\\))|(\\s*((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+))\\s*°?\\s*)))"		 
		+"|((\\d*\\.?\\d+\\s*[eE]\\s*[+-]?\\s*\\d+)|(\\d*\\.?\\d+)))"; 
	/**
	 * Bracketed list of signed decimals separated by an optional comma and whitespace, e.g. "[1,
	 * -2.5e3 4]".
	 */
	public static final String wertPatternListe  = "\\[((" + wertPatternDouble + ")\\,?\\s*)+\\]";
	/**
	 * Bracketed list of such lists, e.g. "[[1,2],[3,4]]".
	 */
	public static final String wertPatternMatrix = "\\[(\\[((" + wertPatternDouble + ")\\,?\\s*)+\\]\\,?\\s*)+\\]";
	
	public static final String wertPatternVar = "[a-zA-Z][a-zA-Z_0-9]*";
	public static final String wertPatternEinheit = "(('[^']*')|([a-zA-Z\\$\u20ac\u00b0\\%]+[a-zA-Z0-9\\$\u20ac\u00b0\\%]*))";
	/**
	 * The named groups val, cval, list and matr here and below let a caller pull the matched part
	 * out with Matcher.group(name).
	 */
	public static final String wertPatternDoubleVal = "(?<val>" + wertPatternDouble + ")";
	public static final String wertPatternComplexVal = "(?<cval>" + wertPatternComplex + ")";
	public static final String wertPatternListeVal  = "(?<list>\\[((" + wertPatternDouble + ")\\,?\\s*)+\\])";
	public static final String wertPatternMatrixVal = "(?<matr>\\[(\\[((" + wertPatternDouble + ")\\,?\\s*)+\\]\\,?\\s*)+\\])";

	/**
	 * Real part with groups re<n> and ehre<n> for its optional unit; n keeps group names unique
	 * when one pattern uses the fragment twice, since Java rejects duplicate group names.
	 */
	public static final String ReE(int n) {return "(?<re"+n+">"+zahl+")\\s*(?<ehre"+n+">"+EHL+")?\\s*";}
	public static final String ImE(int n) {return "(?<im"+n+">"+zahl+")\\s*(?<ehim"+n+">"+EHL+")?\\s*";}
	
	/**
	 * Same as ReE and ImE but without the unit groups.
	 */
	public static final String Re(int n) {return "(?<re"+n+">"+zahl+")\\s*";}
	public static final String Im(int n) {return "(?<im"+n+">"+zahl+")\\s*";}
	
	/**
	 * Mandatory sign captured in VR<n> or VI<n>.
	 */
	public static final String VR(int n) {return "(?<VR"+n+">[\\+\\-])\\s*";}
	public static final String VI(int n) {return "(?<VI"+n+">[\\+\\-])\\s*";}
	
	/** Erkennt einen String, der mit einem Vorzeichen beginnt. */
	public static final Pattern P_HatVorzeichen=Pattern.compile("^[\\+\\-].*$");
	/**
	 * Cartesian complex with units: either signed real part, signed imaginary part as i*value or
	 * value*i, or the imaginary part first and the real part after it. The numbers 1 to 4 keep the
	 * i and im group names distinct across the alternatives; the real part needs an explicit sign
	 * because VR is mandatory.
	 */
	public static final String PatternComplexKartEH=
				"((("
			+ VR(1)+"\\s*"+ReE(1)+")\\s*"+VI(1)+"\\s*((%?(?<i1>[ij])\\s*\\*\\s*"+ImE(1)+")|("+ImE(2)+"\\s*\\*?\\s*%?(?<i2>[ij]))))"
			+ "|(" + VI(2)+"((%?(?<i3>[ij])\\s*\\*\\s*"+ImE(3)+")|("+ImE(4)+"\\s*\\*?\\s*%?(?<i4>[ij])))\\s*("+VR(2)+"\\s*"+ReE(2)+")))(?<rest>.+)?";
	/**
	 * Anchored at both ends, so any text after the number must be taken by the rest group.
	 */
	public static final Pattern P_ComplexKartEH = Pattern.compile("^"+PatternComplexKartEH+"$");

	/**
	 * Cartesian form whose imaginary part is a bare i or j, i.e. an imaginary magnitude of one,
	 * with optional unit after the i and the rest captured.
	 */
	public static final Pattern P_ComplexKart = Pattern.compile(
			"^((("
			+ VR(1)+"\\s*"+ReE(1)+")\\s*"+VI(1)+"\\s*%?(?<i1>[ij])\\s*(?<ehim1>"+EHL+")?\\s*)"
			+ "|(" + VI(2)+"\\s*%?(?<i2>[ij])\\s*(?<ehim2>"+EHL+")?\\s*("+VR(2)+ReE(2)+")))(?<rest>.+)?$");

	/** z.B.: i*0.5e-3 */
	public static final  Pattern P_ComplexjZ = Pattern.compile("^(?<vz>"+VZ+")\\s*%?(?<i>[ij])\\s*\\*\\s*(?<zahl>"+zahl+")(?<rest>([^\\d]+.*$)|$)");
	/** z.B.: -(i*0.5e-3) */
	public static final  Pattern P_ComplexjZK = Pattern.compile("^(?<vvz>"+VZ+")\\(\\s*(?<vz>"+VZ+")\\s*%?(?<i>[ij])\\s*\\*\\s*(?<zahl>"+zahl+")\\s*\\)(?<rest>([^\\d]+.*$)|$)");
	/** z.B.: 0.5e-3*i */
	public static final  Pattern P_ComplexImagZI = Pattern.compile("^(?<zahl>"+VZ+"\\s*"+zahl+")\\s*\\*\\s*%?(?<i>[ij])(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	/** z.B.: -(0.5e-3*i) */
	public static final  Pattern P_ComplexImagZIK = Pattern.compile("^(?<vvz>"+VZ+")\\(\\s*(?<zahl>"+VZ+"\\s*"+zahl+")\\s*\\*\\s*%?(?<i>[ij])\\s*\\)(?<rest>([^\\d]+.*$)|$)");
	/** z.B.: 0.5e-3i */
	public static final  Pattern P_ComplexZj     = Pattern.compile("^(?<zahl>"+VZ+"\\s*"+zahl+")\\s*\\*?\\s*%?(?<i>[ij])(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	/** z.B.: -(0.5e-3i) */
	public static final  Pattern P_ComplexZjK    = Pattern.compile("^(?<vvz>"+VZ+")\\(\\s*(?<zahl>"+VZ+"\\s*"+zahl+")\\s*\\*?\\s*%?(?<i>[ij])\\s*\\)(?<rest>([^\\d]+.*$)|$)");
	/** z.B.: +i, -i, i, ABER NICHT 0.5e-3i  (NICHT mit * */
	public static final  Pattern P_ComplexImag   = Pattern.compile("^(?<vz>"+VZ+")\\s*%?(?<i>[ij])(?<rest>((([^a-zA-Z\\d]+.*)$)|$))");
	/** z.B.:  (+i), (-i), (i) */
	public static final  Pattern P_ComplexImagK = Pattern.compile("^(?<vvz>"+VZ+")\\(\\s*(?<vz>"+VZ+")\\s*%?(?<i>[ij])\\s*\\)(?<rest>((([^\\d]+.*)$)|$))");
	
	/** z.B.: 0.5e-3*exp(i*0.5e-3°) OHNE Einheit (es wird die alte Einheit des Inputs verwendet */
	public static final  Pattern P_2eWinkeljEHKl = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*\\(\\s*%?(?<i>[ij])\\s*\\*?\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)\\s*(?<eh>"+EH+")\\s*(?<rest>.*)$");
	/** z.B.: 0.5e-3*exp((0.5e-3*i)°) OHNE Einheit (es wird die alte Einheit des Inputs verwendet */
	public static final  Pattern P_2ejWinkelEHKl = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*\\(\\s*(?<arg>"+VZ+"\\s*"+zahl+")(?<grad>°)?\\s*\\*?\\s*%?(?<i>[ij])\\s*\\)\\s*(?<eh>"+EH+")\\s*(?<rest>.*)$");
	/** z.B.: 0.5e-3*exp(i*0.5e-3°) OHNE Einheit (es wird die alte Einheit des Inputs verwendet */
	public static final  Pattern P_2ejWinkelEH = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*%?(?<i>[ij])\\s*(?<arg>"+VZ+"\\s*"+zahl+")(?<grad>°)?\\s*(?<eh>"+EH+")(?<rest>.*)$");
	/** z.B.: 0.5e-3*exp((0.5e-3*i)°) OHNE Einheit (es wird die alte Einheit des Inputs verwendet */
	public static final  Pattern P_2eWinkeljEH = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\*?\\s*%?(?<i>[ij])\\s*(?<eh>"+EH+")(?<rest>.*)$");

	/** z.B.: 0.5e-3V*exp(i*0.5e-3°) mit Einheit */
	public static final  Pattern P_2EHejWinkelKl = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*(?<eh>"+EH+")?\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*\\(\\s*%?(?<i>[ij])\\s*\\*?\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)"
	+"(?<rest>.*)$");
	/** z.B.: 0.5e-3V*exp((0.5e-3*i)°) mit Einheit */
	public static final  Pattern P_2EHeWinkeljKl = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*(?<eh>"+EH+")?\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*\\(\\s*"
	+"(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\*?\\s*%?(?<i>[ij])\\s*\\)(?<rest>.*)$");
	/** z.B.: 0.5e-3V*exp(i*0.5e-3°) mit Einheit */
	public static final  Pattern P_2EHejWinkel = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*(?<eh>"+EH+")?\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*"
	+"%?(?<i>[ij])\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*(?<rest>.*)$");
	/** z.B.: 0.5e-3V*exp((0.5e-3*i)°) mit Einheit */
	public static final  Pattern P_2EHeWinkelj = Pattern.compile("^(?<abs>"+VZ+"\\s*"+zahl+")\\s*(?<eh>"+EH+")?\\s*\\*?\\s*((%?e\\s*\\^)|exp)\\s*"
	+"(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*%?(?<i>[ij])\\s*(?<rest>.*)$");
	
	/** z.B.: 0.5e-3+5i */
	public static final  Pattern P_ComplexKartEHKl = Pattern.compile(
			"^(?<vz>"+VZ+"\\s*)\\(\\s*(((("+VR(1)+")?\\s*" + Re(1) + ")\\s*"+VI(1)+"\\s*((%?(?<i1>[ij])\\s*\\*\\s*"+Im(1)+")|("+Im(2)+"\\*?\\s*%?(?<i2>[ij]))))"
			+ "|((" + VI(2)+")?\\s*((%?(?<i3>[ij])\\s*\\*\\s*"+Im(3)+")|("+Im(4)+"\\*?\\s*%?(?<i4>[ij]))\\s*)"+VR(2) + Re(2)+"))\\s*\\)\\s*(?<eh>"+EHL+")?"
					+ "(?<rest>.*)$");
	/** z.B.: 0.5e-3+5i für Strom */
	public static final  Pattern P_ComplexKartEHKloIm = Pattern.compile(
			"^(?<vz>"+VZ+"\\s*)\\(\\s*(((("+VR(1)+")?\\s*" + Re(1) + ")\\s*"+VI(1)+"\\s*%?(?<i1>[ij]))"
			+ "|((" + VI(2)+")?\\s*%?(?<i2>[ij])"+VR(2) + "\\s*" + Re(2)+"))\\s*\\)\\s*(?<eh>"+EHL+")?(?<rest>.*)$");
	

	/**
	 * Polar form "magnitude arg angle unit" with optional sign on the magnitude and optional
	 * degree sign; the unit EH is required in this group of patterns.
	 */
	public static final  Pattern P_ComplexArgVZ = Pattern.compile("^(?<abs>"+VZ+zahl+")\\s*arg\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*(?<eh>"+EH+")(?<rest>.*)$");
	/**
	 * Same as P_ComplexArgVZ but the magnitude has no sign.
	 */
	public static final  Pattern P_ComplexArg = Pattern.compile("^(?<abs>"+zahl+")\\s*arg\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*(?<eh>"+EH+")(?<rest>.*)$");
	/**
	 * Polar form inside parentheses preceded by a literal plus, with the unit after the closing
	 * parenthesis.
	 */
	public static final  Pattern P_KlComplexArgVZ = Pattern.compile("^\\+\\s*\\((?<abs>"+VZ+zahl+")\\s*arg\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)\\s*(?<eh>"+EH+")(?<rest>.*)$");
	public static final  Pattern P_KlComplexArg = Pattern.compile("^\\((?<abs>"+VZ+zahl+")\\s*arg\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)\\s*(?<eh>"+EH+")(?<rest>.*)$");
	/**
	 * Angle written in parentheses after arg, e.g. "5 arg(30°) V".
	 */
	public static final  Pattern P_ComplexArgKlVZ = Pattern.compile("^(?<abs>"+VZ+zahl+")\\s*arg\\s*\\(\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)\\s*(?<eh>"+EH+")(?<rest>.*)$");
	public static final  Pattern P_ComplexArgKl = Pattern.compile("^(?<abs>"+zahl+")\\s*arg\\s*\\(\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)\\s*(?<eh>"+EH+")(?<rest>.*)$");
	
	/**
	 * Unit placed between magnitude and arg and optional here; the degree sign may follow the
	 * angle after whitespace.
	 */
	public static final  Pattern P_ComplexEHArgVZ = Pattern.compile("^(?<abs>"+VZ+zahl+")\\s*(?<eh>"+EH+")?\\s*arg\\s*(?<arg>"+VZ+zahl+")\\s*(?<grad>°)?(?<rest>.*)$");
	public static final  Pattern P_ComplexEHArg = Pattern.compile("^(?<abs>"+zahl+")\\s*(?<eh>"+EH+")?\\s*arg\\s*(?<arg>"+VZ+zahl+")\\s*(?<grad>°)?(?<rest>.*)$");
	public static final  Pattern P_ComplexEHArgKlVZ = Pattern.compile("^(?<abs>"+VZ+zahl+")\\s*(?<eh>"+EH+")?\\s*arg\\s*\\(\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)(?<rest>.*)$");
	public static final  Pattern P_ComplexEHArgKl = Pattern.compile("^(?<abs>"+zahl+")\\s*(?<eh>"+EH+")?\\s*arg\\s*\\(\\s*(?<arg>"+VZ+zahl+")(?<grad>°)?\\s*\\)(?<rest>.*)$");
	
	/**
	 * Number followed by %pi, e.g. "2 %pi"; rest must be empty or start with a non-alphanumeric
	 * character, so "%pix" is not taken as %pi.
	 */
	public static final  Pattern P_4ProzPiVZ = Pattern.compile("^(?<zahl>"+VZ+zahl+")\\s*\\%pi(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_4ProzPi = Pattern.compile("^(?<zahl>"+zahl+")\\s*\\%pi(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_4ProzEVZ = Pattern.compile("^(?<zahl>"+VZ+zahl+")\\s*\\%e(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_4ProzE = Pattern.compile("^(?<zahl>"+zahl+")\\s*\\%e(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_4ProzIVZ = Pattern.compile("^(?<zahl>"+VZ+zahl+")\\s*\\s*\\%i(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_4ProzI = Pattern.compile("^(?<zahl>"+zahl+")\\s*\\s*\\%i(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	/**
	 * Variants without a number: the zahl group holds only the optional sign, or nothing at all,
	 * e.g. "-%pi" or "%e".
	 */
	public static final  Pattern P_ProzPiVZ = Pattern.compile("^(?<zahl>"+VZ+")\\s*\\%pi(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_ProzPi = Pattern.compile("^(?<zahl>)\\s*\\%pi(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_ProzEVZ = Pattern.compile("^(?<zahl>"+VZ+")\\s*\\%e(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_ProzE = Pattern.compile("^(?<zahl>)\\s*\\%e(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_ProzIVZ = Pattern.compile("^(?<zahl>"+VZ+")\\s*\\%i(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	public static final  Pattern P_ProzI = Pattern.compile("^(?<zahl>)\\s*\\%i(?<rest>([^a-zA-Z\\d]+.*$)|$)");
	/**
	 * Bare %i with no sign group at all.
	 */
	public static final  Pattern P_ProzIoV = Pattern.compile("^\\%i(?<rest>((([^a-zA-Z\\d]+.*)$)|$))");
	
	
	
	///Uebereinstimmungen  mit doubleTruncToString !!!
	public static final  Pattern P_GKVZ = Pattern.compile("^(?<zahl>"+VZ+GKzahl+")(?<rest>[^\\d]*.*)$");
	/**
	 * Needs a point or exponent through GKzahl; the optional-sign form is P_GKVZ above.
	 */
	public static final  Pattern P_GK   = Pattern.compile("^(?<zahl>"+GKzahl+")(?<rest>[^\\d]*.*)$");
	/**
	 * Fraction "z/n" with optional signs on numerator and denominator, e.g. "-3 / 4".
	 */
	public static final  Pattern P_RationalVZ=Pattern.compile("^(?<z>"+VZ+"\\d+)\\s*\\/\\s*(?<n>"+VZ+"\\d+)(?<rest>[^\\d]*.*)$");
	/**
	 * Unsigned fraction; the signed form is P_RationalVZ.
	 */
	public static final  Pattern P_Rational=  Pattern.compile("^(?<z>\\d+)\\s*\\/\\s*(?<n>\\d+)(?<rest>[^\\d]*.*)$");
	
	/**
	 * Integer with a base prefix 0x, 0b or 0o, or a leading zero; the remainder of the string goes
	 * into rest.
	 */
	public static final  Pattern P_LongVZ   = Pattern.compile("^(?<zahl>"+VZ+"((0x[a-fA-F\\d]+)|(0b\\d+)|(0o\\d+)|(0\\d+)))(?<rest>[^a-fA-F\\d\\.]*.*)$");
	public static final  Pattern P_Long     = Pattern.compile("^(?<zahl>((0x[a-fA-F\\d]+)|(0b\\d+)|(0o\\d+)|(0\\d+)))(?<rest>[^a-fA-F\\d\\.]*.*)$");
	
	/**
	 * Plain integer with optional sign; P_GZ below is the unsigned form.
	 */
	public static final Pattern P_GZVZ   = Pattern.compile("^(?<zahl>"+VZ+"\\d+)(?<rest>[^\\d]*.*)$");
	public static final Pattern P_GZ     = Pattern.compile("^(?<zahl>\\d+)(?<rest>[^\\d]*.*)$");
	
	/** Umrechnungstabelle von Widerstandsfarben nach Zahlen*/
	public static String[][] colorName = {
		{"schwarz","braun","rot","orange","gelb","grün","blau","violett","grau","weiss","gold","silber"},
		{"swz","brn","rot","ora","gel","grn","bla","vlt","gra","wei","gol","sil"},
		{"sw","br","rt","or","ge","gn","bl","vt","gr","ws","gd","si"},
		
		{"black","brown","red","orange","yellow","green","blue","violet","gray","white","gold","silver",},
		{"blk","brn","red","org","yel","grn","blu","vio","gry","wht","gol","sil"},
		{"bk","br","rd","or","ye","gn","bu","vt","gy","wh","gd","sr"},
	 
		{"schwz","braun","rot","orange","gelb","gruen","blau","violet","grau","weiß","gold","silber"},
		{"black","brown","red","orange","yellow","green","blue","magenta","grey","white","gold","silver",},
		{"blk","brn","red","ora","yel","grn","blu","mag","gre","wht","gol","sil"},
		{"bk","br","rd","or","ye","gn","bl","mg","gr","wt","gd","si"},
	};

	/** Zahlenwert mit optionalem SI-Vorsatz (z.B.: 10k) aus einem String lesen.
	  * 
	  * @param s String mit Zahl und optionalem Vorsatz
	  * @return Wert oder 0, wenn der String nicht gelesen werden kann
	  */

	public static double parseWert(String s) {
		// Prefix multiplier; stays 1 when no prefix letter is present.
		double f = 1;
		// Group 1 is a loose run of signs, digits, one optional dot and E letters; group 2 is at
		// most one prefix letter. Because group 1 is this permissive, a match only means
		// Double.parseDouble gets a chance to accept or reject the number text.
		Pattern p = java.util.regex.Pattern.compile("^([\\+\\-\\d]*\\.?\\d*[eE]*[\\+\\-\\d]*)([cdmunpfazyhkMGTPEZY]?)$");
		// Comma is read as decimal separator, so "4,7k" becomes "4.7k" and then 4700.
		s = s.replace(",", ".");
		//Umformen eines Strings in einen double
		  //z.B.: 10k
		  Matcher m = p.matcher(s);
		  // With no match the method returns 0 instead of throwing, so 0 also stands for
		  // unreadable input.
		  if (m.find()) {
			  MatchResult r = m.toMatchResult();
			    //Rechnen im String-Einheitensystem
			    if (r.group(2).length() == 1) switch (r.group(2).charAt(0)) {
			    	// Upper-case letters are the large prefixes, lower-case the small ones; 'u' is
			    	// used for micro.
			    	case 'E' : f = 1E18; break;
			    	case 'G' : f = 1E9; break;
			    	case 'M' : f = 1E6; break;
			    	case 'P' : f = 1E15; break;
			    	case 'T' : f = 1E12; break;
			    	case 'Y' : f = 1E24; break;
			    	case 'Z' : f = 1E21; break;
			    	case 'a' : f = 1E-18; break;
			    	case 'c' : f = 1E-2; break;
			    	case 'd' : f = 1E-1; break;
			    	case 'f' : f = 1E-15; break;
			    	case 'h' : f = 1E2; break;
			    	case 'k' : f = 1E3; break;
			    	case 'm' : f = 1E-3; break;
			    	case 'n' : f = 1E-9; break;
			    	case 'p' : f = 1E-12; break;
			    	case 'u' : f = 1E-06; break;
			    	case 'y' : f = 1E-24; break;
			    	case 'z' : f = 1E-21; break;
			    }
		    try {
		    	String w = r.group(1).replaceAll("\\s", "");
		    	// Example "10k": group 1 is "10", group 2 is "k", so the result is 10 * 1E3 =
		    	// 10000.
		    	double d = Double.parseDouble(w);
		    	return d * f;
		    } catch (NumberFormatException e) {
		    	// An empty number part, as in "k" alone, makes parseDouble throw and gives 0.
		    	return 0d;
		    }
		  } else
		    return 0;
	}

	/** Ein double-Feld aus einem String zsammenbasteln.
	 * 
	 * @param s String der Form: "[double-Zahl {(,| )?}*]"
	 *          Beispiel: "[1.12, 3.314 , 900.3343 , -33.4 ]"
	 * @return
	 */
	public static double[] parsedoubleArray(String s) {
		// Trimmed first so surrounding whitespace does not defeat the bracket check.
		s = s.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1,s.length()-1);
			// Only commas separate elements; "[1 2]" gives a single element "1 2" and parseDouble
			// throws NumberFormatException, and "[]" gives one empty element that throws the same
			// way.
			String[] sa = s.split(",");
			double[] ret = new double[sa.length];
			for (int i=0; i<sa.length; i++)
				ret[i] = Double.parseDouble(sa[i].trim());
			return ret;
		}
		// Reached for any input not wrapped in square brackets.
		throw new RuntimeException("String kann nicht in ein Feld von double-Werten geparste werden.");
	}
	
	/** Ein int-Feld aus einem String zsammenbasteln.
	 * 
	 * @param s String der Form: "[int-Zahl {(,| )?}*]"
	 * @return
	 */
	public static int[] parseintArray(String s) {
		s = s.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1,s.length()-1);
			// Same splitting as parsedoubleArray; Integer.parseInt throws on decimals or values
			// beyond int range.
			String[] sa = s.split(",");
			int[] ret = new int[sa.length];
			for (int i=0; i<sa.length; i++)
				ret[i] = Integer.parseInt(sa[i].trim());
			return ret;
		}
		throw new RuntimeException("String kann nicht in ein Feld von int-Werten geparste werden.");
	}	

	/** Ein long-Feld aus einem String zsammenbasteln.
	 * 
	 * @param s String der Form: "[long-Zahl {(,| )?}*]"
	 * @return
	 */
	public static long[] parselongArray(String s) {
		s = s.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1,s.length()-1);
			// Same splitting; Long.parseLong throws on decimals or values beyond long range.
			String[] sa = s.split(",");
			long[] ret = new long[sa.length];
			for (int i=0; i<sa.length; i++)
				ret[i] = Long.parseLong(sa[i].trim());
			return ret;
		}
		throw new RuntimeException("String kann nicht in ein Feld von long-Werten geparste werden.");
	}

	public static String doubleToString(double d) {
		// Default PrintPrecision, plain text output.
		return doubleToString(d,new PrintPrecision(),false);
	}
	public static String doubleToString(double d,int nachkommastellen) {
		// ABS fixes the count of digits after the point; with 0 digits the output becomes an
		// integer through GANZ.
		PrintPrecision pp = new PrintPrecision(PRECISIONMODE.ABS,nachkommastellen);
		return doubleToString(d,pp,false);
	}
	
	/** Umformen einer Zahl von double nach String unter Berücksichtigung der PrintPrecision.
	 * 
	 * @param d
	 * @param printPrec
	 * @return
	 */
	public static String doubleToString(double d, PrintPrecision printPrec,boolean tex) {
		//Sonderfälle abhandeln
		if (d==Double.NEGATIVE_INFINITY) return tex?"-\\infty ":"%NegativeInfinity";
		if (Double.isInfinite(d)) return tex?"\\infty ":"%Infinity";
		if (Double.isNaN(d)) return tex?"\\mathrm{NaN} ":"%NaN";

		//Relative und Dezimalstellen Typ und #Stellen bestimmen
		PRECISIONMODE mode = printPrec.mode;
		// NORMAL and NONE switch to exponent notation outside 1e-4 to 1e5, e.g. 123456.0 goes to
		// EXP while 0.001 stays; values at or below 1E-199 are left out so the underflow handling
		// later can print them as 0.
		if ( (mode == PRECISIONMODE.NORMAL || mode == PRECISIONMODE.NONE) 
				&& (Math.abs(d) > 1e5 || Math.abs(d) < 1e-4)
				&& Math.abs(d) > 1E-199 ) mode = PRECISIONMODE.EXP;  //GEHT OFT UNDERFLOW INS NICHTS !!!! Nun nicht mehr
		// DEZ and DEZFIX are handled exactly as REL and RELFIX from here on.
		if (mode == PRECISIONMODE.DEZ) mode = PRECISIONMODE.REL;
		if (mode == PRECISIONMODE.DEZFIX) mode = PRECISIONMODE.RELFIX;
		int stellen = printPrec.stellen;
		// Zero digits means integer output in the absolute modes and PRINTPREC significant digits
		// elsewhere; the else belongs to the inner if.
		if (stellen == 0)
			if (mode == PRECISIONMODE.ABS || mode == PRECISIONMODE.ABSFIX) mode = PRECISIONMODE.GANZ; 
			else stellen = PRINTPREC;
		if (stellen < 0) {stellen = 0; mode = PRECISIONMODE.GANZ;}
		// Relative modes are capped at PRINTPREC digits, while ABS and ABSFIX may ask for more
		// decimals.
		if (stellen > PRINTPREC && mode != PRECISIONMODE.ABS && mode != PRECISIONMODE.ABSFIX) stellen = PRINTPREC;

		//Brüche behandeln
		if (mode == PRECISIONMODE.BRUCH) {
			// Since stellen is already capped at PRINTPREC, this fallback only applies when
			// PRINTPREC is above 10.
			if ( stellen > 10 ) mode = PRECISIONMODE.NORMAL;
			else {
				// Denominator N = 10^stellen.
				long N = 1;
				for (int i=0; i < stellen; i++) N *= 10;
				// Adding ±0.5 before the cast rounds half away from zero. Example d = 0.375,
				// stellen = 2: N = 100, d1 = 38.0, Z = 38, and 38/100 reduces to 19/50.
				double d1=d*N+((d<0)?-0.5:0.5);
				if (d1<=-1E15||d1>=1E+15) mode=PRECISIONMODE.NORMAL; // falls der Exponent größer als 15+3=18 wird, kommt es zu einem long Overflow weil 10^18 nicht mehr in long gespeichert werden kann
				else {									                     // Eine Alternative wäre hier die Verwendung von BigInteger, aber dann wäre die Berechnung deutlich langsamer als eine Gleitkomma Berechnung + Darstellung im String Format
					long Z = (long)(d1);
					CalcRational rat = new CalcRational( Z,N);
					// kuerzen reduces the fraction before it is printed in plain or TeX form.
					CalcNumerical r = rat.kuerzen( new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA) );   //Brüche nur in Maxima oder Octave Notation
					return tex ? r.toTex(printPrec) : r.toString(printPrec);
				}
			}
		}
		
		      //Fälle direkt abhandeln
		      switch (mode) {
			    // ABS and ABSFIX skip the significant-digit logic below.
			    case ABS: return doubleToStringAbs(d,stellen,false);	//Zahl mit vorgegebener Stellenanzahl
			    case ABSFIX: return doubleToStringAbs(d,stellen,true);	//Zahl mit genau vorgegebener Stellenanzahl
			    case GANZ: return doubleToStringGanz(d);							//grundsätzlich ganze Zahl ohne Kommastellen
		        // NONE restores the default digit count and falls through into NORMAL.
		        case NONE: stellen = PRINTPREC;
				// BRUCH only gets here when the fraction block above fell back to NORMAL.
				case BRUCH:
		        case NORMAL: mode = PRECISIONMODE.NORMAL; break;		//weiter unten zusammen mit REL	 
			    case DEZ:
			    case DEZFIX:
			    case RELFIX:
			    case POT:
			    case POTFIX:
				case EXP:
				case EXPFIX:
				case TEC:
				case TECFIX:
			    case REL: break;					//weiter unten zusammen mit NORMAL
				// Any other mode uses Java's default double text.
				default: return "" + d;
			  }
			
		      //Fälle allgemein abhandeln
		
		//Vorzeichen extrahieren
		String vz = d < 0 ? "-" : "";
		
		// Anzahl der Stellen bestimmen
		int st1 = (int) ((Math.log10(Math.abs(d)))+1000)-1000;
		// st2 lies one place below the last kept digit, so adding 5*10^st2 rounds half up at the
		// last kept digit.
		int st2 = st1 - stellen;
		//Betrag runden
		//Korrekturfaktor bei 5 Stellen
		double dr = Math.abs(d) + 5*Math.pow(10,st2);
		//Stellen bestimmen
		st1 = (int) ((Math.log10(dr))+1000)-1000;
		st2 = st1 - stellen;
		//Expoonent bei gleitkommadarstellung
		int pot = st2 + 1;
		//Ganze Zahl d*10^-pot wobei abs(d*10^-pot) < 10^stellen
		long Z = (long) (dr * Math.pow(10, -pot));

		
		if (mode == PRECISIONMODE.NORMAL) { 				//RELATIVE STELLEN MIT FIX
			// Values below 1E-200 print as "0".
			if( Math.abs( d ) < 1E-200 ) return "0";        //Bei UNDERFLOW bis nichts Probleme bei Arithmetischen Operationen						
			if (pot > 0)							//keine Kommastellen
				mode = PRECISIONMODE.EXP;
			if (-pot > stellen+1)					//relative Stellen in 
				mode = PRECISIONMODE.EXP; 			//Exponentialschreibweise
			// NORMAL is finished as REL; exponent form for extreme values comes from the range
			// test in the REL branch.
			mode = PRECISIONMODE.REL;
		}

		if (mode == PRECISIONMODE.REL || mode == PRECISIONMODE.RELFIX) {				//RELATIV
			// The last kept digit lies beyond ±PRINTPREC, or too far below, so plain notation
			// would not fit and power-of-ten notation is used.
			if (pot > PRINTPREC || pot < -PRINTPREC-stellen) {	//Zahlendarstellung außerhalb
				if (mode == PRECISIONMODE.RELFIX) 
					mode = PRECISIONMODE.POTFIX;				//der Genauigkeit nur 
				mode = PRECISIONMODE.POT;						//Exponentialschreibweise
			}
			else
			{ //Gewöhnliche Darstellung
				// Plain notation is built from the digits of Z, with the point placed according to
				// pot.
				String ret = "" + Z;
				// Positive pot appends zeros: Z = 100, pot = 1 gives "1000".
				if (pot > 0) {
					for (int i=0; i<pot; i++) ret += "0";
					return vz+ret;
				}
				else
				if (pot==0)
					return vz+ret;
				else
				if (-pot < stellen)
					ret = ret.substring(0,stellen+pot) + "." + ret.substring(stellen+pot);
				else
				if (-pot == stellen)
					ret = "0." + ret;
				else {
					// Zero padding: Z = 123, stellen = 3, pot = -5 gives "0.00123".
					for (int i=0; i<-pot-stellen; i++) ret = "0" + ret;
					ret = "0." + ret;
				}
				// REL drops trailing zeros and a dangling point; RELFIX keeps them so the digit
				// count stays fixed.
				if (mode == PRECISIONMODE.REL) {
					while (ret.endsWith("0")) ret = ret.substring(0,ret.length()-1); 
					if (ret.endsWith(".")) 
						ret = ret.substring(0,ret.length()-1);
				}
				return vz + ret;
			}
		}
		
		
		//Exponentialschreibweise
		//double-Zahl 10^pot
		//Vorkommastellen bestimmen pot+stellen-1
		pot = pot + stellen - 1;
		int vorkommastellen = 1;					///Nur 1 Stelle bei REGULÄRER EXPONENTIALSCHREIBWEISE
		// Engineering modes lower the exponent to a multiple of three and move digits before the
		// point: pot 4 becomes 3 with two leading digits, "12.3"; pot -1 becomes -3 with three.
		if (mode == PRECISIONMODE.TEC || mode == PRECISIONMODE.TECFIX)
			while( Math.abs(pot) % 3 != 0 ) {
				pot--;
				vorkommastellen++;
			}
		String ret = ""+Z;
		// Inserts the point after the leading digits.
		ret = ret.substring(0,vorkommastellen) + "." + ret.substring(vorkommastellen);
		
		// Near-zero values: the listed modes print "0"; the others get a zero mantissa with
		// stellen-1 zeros and exponent 0, e.g. EXPFIX with 3 digits ends as "0.00E0".
		if( Math.abs( d ) < 1E-200 )			//Bei UNDERFLOW bis nichts  Fehler					
		  if( mode == PRECISIONMODE.NORMAL || mode == PRECISIONMODE.ABS 
			||mode == PRECISIONMODE.BRUCH  || mode == PRECISIONMODE.DEZ  || mode == PRECISIONMODE.DEZFIX
			||mode == PRECISIONMODE.NONE   || mode == PRECISIONMODE.GANZ || mode == PRECISIONMODE.REL 
		   ) return "0";
		  else {
			  pot = 0;
			  ret = "0.";
			  for( int i = 1; i < stellen; i++ ) ret += "0";
		  }
		
	      // Free exponent modes drop trailing zeros; the FIX modes keep them unless the caller
	      // asked for 0 digits.
	      if (mode == PRECISIONMODE.EXP || mode == PRECISIONMODE.POT || mode == PRECISIONMODE.TEC
			||(mode == PRECISIONMODE.EXPFIX && printPrec.stellen == 0) 
			||(mode == PRECISIONMODE.TECFIX && printPrec.stellen == 0) 
		    ||(mode == PRECISIONMODE.POTFIX && printPrec.stellen == 0)
		    ) {
		    	while (ret.endsWith("0")) ret = ret.substring(0,ret.length()-1); 
		  }
		  if (ret.endsWith(".")) ret = ret.substring(0,ret.length()-1);

		// Exponent 0 is omitted except in modes that always show an exponent.
		if (pot==0 && mode != PRECISIONMODE.EXP  && mode != PRECISIONMODE.EXPFIX 
				&& mode != PRECISIONMODE.TEC && mode != PRECISIONMODE.TECFIX 
				&& mode != PRECISIONMODE.POT && mode != PRECISIONMODE.POTFIX )
			return vz + ret;
		
		String spot;
		// TeX puts a thin space before exponents of EXP and TEC and writes negative exponents with
		// \text{-}.
		if (tex) {
			if (pot >= 0)
				if (mode == PRECISIONMODE.EXP || mode == PRECISIONMODE.EXPFIX 
						|| mode == PRECISIONMODE.TEC || mode == PRECISIONMODE.TECFIX)
					spot = "\\,"+pot;
				else
					spot = ""+pot;
			else spot = "\\,\\text{-}"+(-pot); 
		}else spot = ""+pot;
		// EXP and TEC append "E" and the exponent, the POT modes "*10^" or \cdot 10^{}; e.g. Z =
		// 123, pot = 3 in POT gives "1.23*10^3".
		if (mode == PRECISIONMODE.EXP || mode == PRECISIONMODE.EXPFIX 
				|| mode == PRECISIONMODE.TEC || mode == PRECISIONMODE.TECFIX) 
			ret += tex ? "{\\small E}"+spot : "E" + spot; 
		else 
			ret += (tex ? "\\cdot 10^{"+spot+"}" : "*10^"+spot);
		return vz + ret;
	}

	
	
	/**
	 * Integer output, used for GANZ mode and for the absolute modes with no decimals.
	 */
	private static String doubleToStringGanz(double d) {
		// Adding or subtracting .5 before truncation rounds half away from zero.
		BigInteger l = CalcLong.DoubleTruncToBigInteger(d<0 ? d-.5 : d+.5);
		return "" + l;
	}

	private static String doubleToStringAbs(double d, int ziffern, boolean fix) {
		//Bei negativen Zahlen 
		if (d < 0) return "-"+doubleToStringAbs(-d,ziffern,fix);
		//Bei 0 Ziffern wieder als ganze Zahl geliefert
		if (ziffern<=0) return doubleToStringGanz(d); 
		// Scaling by 10^ziffern makes the last ziffern digits of the integer the decimals.
		BigInteger st = CalcLong.DoubleToBigInteger(d*Math.pow(10,ziffern));
		String ret = "" + st;
		//Kette bis zu gewünschtem Format verlängern
		while (ret.length() < ziffern+1) ret = "0" + ret;
		//Komma einfügen
		ret = ret.substring(0,ret.length()-ziffern) + "." + ret.substring(ret.length()-ziffern,ret.length());
		// Without fix, "0.050" becomes "0.05", and "2.000" becomes "2".
		if (!fix) {
			//überflüssige Nullen weg
			while (ret.endsWith("0")) ret = ret.substring(0,ret.length()-1);
			//überflüssige Komma weg
			if (ret.endsWith(".")) ret = ret.substring(0,ret.length()-1); 
		}
		return ret;
	}

	
	
	//Widerstände 
	public static double D2[] = {1,5};
	/**
	 * Mantissas for one decade; get() repeats a series across decades by scaling.
	 */
	public static double D3[] = {1,2,5};
	public static double D4[] = {1,2,4,8};
	public static double D10[] = {1,2,3,4,5,6,7,8,9};
	public static double D20[] = {1,1.5,2,2.5,3,3.5,4,4.5,5,5.5,6,6.5,7,7.5,8,8.5,9,9.5};
	public static double D40[] = {1,1.1,1.2,1.3,1.4,1.5,1.6,1.7,1.8,1.9,2,2.1,2.2,2.3,2.4,2.5,2.6,2.8,3,3.2,
		3.4,3.5,3.6,3.8,4,4.5,5,5.5,6,6.5,7,7.5,8,8.5,9,9.5};
	public static double E3[] = {1,2.2,4.7};
	public static double E6[] = {1,1.5,2.2,3.3,4.7,6.8};
	public static double E12[] = {1,1.2,1.5,1.8,2.2,2.7,3.3,3.9,4.7,5.6,6.8,8.2};
	public static double E24[] = {1,1.1,1.2,1.3,1.5,1.6,1.8,2,2.2,2.4,2.7,3,3.3,3.6,3.9,4.3,4.7,5.1,5.6,6.2,6.8,7.5,8.2,9.1};
	public static double E48[] = {1,1.05,1.1,1.15,1.21,1.27,1.33,1.4,1.47,1.54,1.62,
	                              1.69,1.78,1.87,1.96,2.05,2.15,2.26,2.37,2.49,2.61,2.74,2.87,3.01,
	                              3.16,3.32,3.48,3.65,3.83,4.02,4.22,4.42,4.64,4.87,5.11,5.36,5.62,
	                              5.9,6.19,6.49,6.81,7.15,7.5,7.87,8.25,8.66,9.09,9.53};	

	/**
	 * Snaps w onto a value of series ER in the matching decade: var < 0 rounds down, var > 0
	 * rounds up, 0 picks the nearest.
	 */
	public static double get(double w,int var,double... ER) {
		// Zero is returned as is; negatives are mirrored so the search only handles positive
		// values.
		if (w==0) return w;
		//Vorzeichen
		if (w<0) return -get(-w,var,ER);
		//Beträge der Reihe übernehmen
		double[] Rx = new double[ER.length]; 
		for (int i=0; i<ER.length; i++)
			Rx[i] = Math.abs(ER[i]);
		//sortieren
		Arrays.sort(Rx);

		// Infinity is returned at once; the scaling loops below would never bring it into range.
		if (w== Double.POSITIVE_INFINITY) return w;
		
		
		//Stellen überschreiten
		double[] R = new double[Rx.length+1];
		for (int i=0; i<Rx.length; i++) R[i]=Rx[i];
		// Appends the first value of the next decade so the gap above the series' last entry is
		// searched too, e.g. E12 gains 10 after 8.2.
		R[Rx.length] = R[0]*10;
		while (R[Rx.length] < R[Rx.length-1])
			R[Rx.length]*=10;
		// If that value equals the last entry, the series already spans a decade and is used
		// unchanged.
		if (R[Rx.length] == R[Rx.length-1]) R = Rx;

		//multiplizieren bis in einem Bereich
		double faktor = 1;
		// Ratio between the ends; w is multiplied or divided by it until it lies between R[0] and
		// the last entry, and faktor records the scaling, e.g. 4700 with E12 becomes 4.7 with
		// faktor 1e-3.
		double rf = R[R.length-1]/R[0];
		while (w < R[0]) {
			w *= rf;
			faktor *= rf;
		}
		//dividieren bis im ersten Bereich
		while (w > R[R.length-1]) {
			w /= rf;
			faktor /= rf;
		}
		
		//auf E12 Widerstand reagieren
		boolean log=false;
		// Geometric series are detected by nearly equal neighbouring ratios: E24 gives 1.2/1.1 -
		// 1.1/1 ≈ -0.009, so log; D10 gives 3/2 - 2/1 = -0.5, so linear.
		if 	(R.length > 2
			&& Math.abs(R[2]/R[1]-R[1]/R[0])<0.04)
			log=true;
		
		//Häufungspunkt herausfinden
		double left=0,right=0;
		// Finds the pair of entries that brackets w; an exact hit sets left and right to the same
		// entry.
		for (int i=0; i<R.length-1; i++) {
			if (  w == R[i] )  { left=R[i]; right=left; }
			if (R[i] < w && w < R[i+1]) { left=R[i]; right=R[i+1]; }
		}
		if (  w == R[R.length-1] ) { left=R[R.length-1]; right=left; }
		double ret;
		// No bracketing pair found: w is kept and only the scaling is undone.
		if (left==0 || right==0) 
			ret = w;
		else {
			if (var<0)
				ret = left;
			else
			if (var>0)
				ret = right;
			else {
				// Log nearness compares ratios: w = 2.1 between 2.0 and 2.2 gives 1.05 against
				// about 1.048, so 2.2 is chosen.
				if (log) {
					if (Math.abs(w/left) < Math.abs(right/w))
						ret = left;
					else
						ret = right;
				} else {
					// Linear nearness; a tie goes to the upper value.
					if (Math.abs(w-left) < Math.abs(right-w))
						ret = left;
					else
						ret = right;
				}
			}
		}
		// Undoes the decade scaling: 4.7 / 1e-3 = 4700.
		return ret / faktor;
	}

	/**
	 * Next series value at or below w.
	 */
	public static double getAbrunden(double w,double... R) {
		return get(w,-1,R);
	}

	/**
	 * Next series value at or above w.
	 */
	public static double getAuf(double w,double... R) {
		return get(w,1,R);
	}

	/**
	 * Nearest series value.
	 */
	public static double getWert(double w,double... R) {
		return get(w,0,R);
	}

	/**
	 * Engineering text with a prefix letter and three-decimal mantissa, e.g. 4700 gives "4.7k".
	 */
	public static String w2s(double w) {
		String s="";
		double ee=Math.log10(Math.abs(w));
		// The cast truncates toward zero, so for magnitudes below 1 e can sit one decade too high;
		// the steps below correct this.
		int e = (int)(ee);
		// m is w/10^e rounded to three decimals; for 47000, e = 4 and m = 4.7, then the loop gives
		// e = 3 and m = 47.
		double m = ((int)Math.round(w/Math.pow(10,e-3)))/1000.0;
		while (e%3 != 0) {
			e--;
			m*=10;
		}
		// Example 0.47: e = 0, m = 0.47, so it becomes 470 with e = -3, printed "470m".
		if (Math.abs(m)<1) {
			e-=3;
			m*=1000.0;
		}
		// Rounding can push m past 1000, so it moves up one prefix.
		if (Math.abs(m)>1000) {
			e+=3;
			m/=1000.0;
		}
		// Zero and magnitudes below 1e-50 print as 0; for zero the earlier steps only produce a
		// zero mantissa.
		if (ee<-50) {
			m=0;
			e=0;
		}
		// Exponents beyond the listed prefixes appear as "e" plus the exponent after the mantissa.
		switch (e) {
		case -18: s="a"; break;
		case -15: s="f"; break;
		case -12: s="p"; break;
		case -9: s="n"; break;
		case -6: s="u"; break;
		case -3: s="m"; break;
		case 0: s=""; break;
		case 3: s="k"; break;
		case 6: s="M"; break;
		case 9: s="G"; break;
		case 12: s="T"; break;
		case 15: s="P"; break;
		case 18: s="E"; break;
		default: s="e"+e;
		}
		// Width 6 pads short mantissas with leading spaces that stay in the result, e.g. " 4.7k";
		// the default locale may produce a comma, which the next line turns into a dot.
		String sz = String.format("%6.3f",m);		
		sz = sz.replaceAll("\\,","\\.");
		while (sz.length()>0 && sz.charAt(sz.length()-1)=='0') 
			sz = sz.substring(0,sz.length()-1);
		if (sz.charAt(sz.length()-1)=='.') sz = sz.substring(0,sz.length()-1);
		return (sz+s);
	}
	
	/**
	 * Exponent for a prefix letter; any other first character gives 0, and an empty string throws
	 * from charAt.
	 */
	public static int getMult(String s) {
		int x=0;
		switch (s.charAt(0)) { 
		case 'E': x=18; break;
		case 'G': x=9; break;
		case 'M': x=6; break;
		case 'P': x=15; break;
		case 'T': x=12; break;
		case 'a': x=-18; break;
		case 'f': x=-15; break;
		case 'k': x=3; break;
		case 'm': x=-3; break;
		case 'n': x=-9; break;
		case 'p': x=-12; break;
		case 'u': x=-6; break;
		default: x=0;
		}
		return x;
	}
	/**
	 * Same computation as w2s but returns mantissa and prefix separately in elements 0 and 1.
	 */
	public static String[] w2sE(double w) {
		String[] ret = new String[2];
		double ee=Math.log10(Math.abs(w));
		int e = (int)(ee);
		double m = ((int)Math.round(w/Math.pow(10,e-3)))/1000.0;
		while (e%3 != 0) {
			e--;
			m*=10;
		}
		if (Math.abs(m)<1) {
			e-=3;
			m*=1000.0;
		}
		if (Math.abs(m)>1000) {
			e+=3;
			m/=1000.0;
		}
		if (ee<-50) {
			m=0;
			e=0;
		}
		switch (e) {
		case -18: ret[1]="a"; break;
		case -15: ret[1]="f"; break;
		case -12: ret[1]="p"; break;
		case -9: ret[1]="n"; break;
		case -6: ret[1]="u"; break;
		case -3: ret[1]="m"; break;
		case 0: ret[1]=""; break;
		case 3: ret[1]="k"; break;
		case 6: ret[1]="M"; break;
		case 9: ret[1]="G"; break;
		case 12: ret[1]="T"; break;
		case 15: ret[1]="P"; break;
		case 18: ret[1]="E"; break;
		default: ret[1]="e"+e;
		}
		ret[0] = String.format("%6.3f",m);		
		ret[0] = ret[0].replaceAll("\\,","\\.");
		while (ret[0].length()>0 && ret[0].charAt(ret[0].length()-1)=='0') 
			ret[0] = ret[0].substring(0,ret[0].length()-1);
		if (ret[0].charAt(ret[0].length()-1)=='.') ret[0] = ret[0].substring(0,ret[0].length()-1);
		return ret;
	}
	/**
	 * Expresses w in the given prefix instead of choosing one, e.g. 4700 with "k" divides by 1E3.
	 */
	public static String[] w2sZE(double w, String ZE) {
		String[] ret = new String[2];
		int e=getMult(ZE);
		// This is w scaled by 10^-e, where e is the prefix exponent.
		double m = w / Math.pow(10, e);
		ret[0] = (new CalcDouble(m)).toString();
		ret[0] = ret[0].replaceAll("\\,","\\.");
		ret[1] = ZE;
		// Trailing zeros and a dangling point are stripped from the text CalcDouble produced.
		while (ret[0].length()>0 && ret[0].charAt(ret[0].length()-1)=='0') 
			ret[0] = ret[0].substring(0,ret[0].length()-1);
		if (ret[0].charAt(ret[0].length()-1)=='.') ret[0] = ret[0].substring(0,ret[0].length()-1);
		return ret;
	}

	public static String w2s(double w,String einheit) {
		// Appends a unit name after the prefix letter.
		return w2s(w)+einheit;
	}
	
	public static boolean isDouble(String s) {
		try {
			// All whitespace is removed first, so "1 000" counts as a double; Double.parseDouble
			// also accepts forms such as "NaN", "Infinity" or "1d".
			Double.parseDouble(s.replaceAll("\\s",""));
			return s.length()>0;
		} catch (NullPointerException e) {
			// Null input is reported as false instead of throwing.
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isInt(String s) {
		try {
			// No whitespace is removed here, so " 1" is not an int.
			Integer.parseInt(s);
			return s.length()>0;
		} catch (NullPointerException e) {
			return false;
		}catch (NumberFormatException e) {
			return false;
		}
	}

	/** Darstellung um zwei Nachkommastellen.
	 * 
	 * @param d
	 * @return
	 */
	public static String format2Komma(double d) {
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
		// Decimal separator forced to '.' so the output does not depend on the default locale.
		dfs.setDecimalSeparator( '.' );
		// Always two decimals; DecimalFormat rounds half-even by default, so 3.14159 gives "3.14".
		DecimalFormat f = new DecimalFormat("#0.00",dfs );
		return f.format(d);
	}


	/**Text zum Erkennen von Farbcodes.*/
	private final static Pattern pFarbcodeRinge = Pattern.compile("^[a-zA-Z]*[\\s\\-,_:\\|/]*([3-8])$");
	/**
	 * Captures the run of separator characters after the language word, e.g. "deutsch,4" gives
	 * ",".
	 */
	private final static Pattern pFarbcodeTZ    = Pattern.compile("^[a-zA-Z]*([\\s\\-,_:\\|/]+)[3-8]?$");
	/**
	 * Captures the language word at the start.
	 */
	private final static Pattern pFarbcodeMode  = Pattern.compile("^([a-zA-Z]+)[\\s\\-,_:\\/|]*[3-8]?$");

	/**
	 * Umwandlung eines double-Wertes in einen Farbcode im TeX-Format.
	 * @param x               Widerstandswert
	 * @param modeParam       Sprache, Trennzeichen und Anzahl der Ringe (z.B.: "deutsch,4")
	 * @return
	 */
	public static String farbCodeTex( double x, String modeParam ){
		// Wraps the plain colour code in \text{} for TeX output.
		return "\\text{" + farbCode(x,modeParam) + "}";
	}

	public static String farbCode( double x, String modeParam){
		// Defaults used when modeParam does not mention them: 3 rings, German full names, comma
		// separator.
		int ringe = 3;
		int mode  = 0;
		String tz = ",";
		String mp= modeParam.toLowerCase().trim();
		String m = "";
		Matcher matcher = pFarbcodeRinge.matcher(mp);
		if (matcher.find()) try {
			// Ring count from a final digit 3 to 8.
			ringe = Integer.parseInt(matcher.group(1));
		} catch (Exception e) {}
		matcher = pFarbcodeTZ.matcher(mp);
		// The separator only changes when at least one separator character is present.
		if (matcher.find()) tz=matcher.group(1);
		matcher = pFarbcodeMode.matcher(mp);
		if (matcher.find()) { m = matcher.group(1).trim(); }
		// Unknown words keep mode 0; "english" falls through to the same value as "englisch".
		switch (m) {
		case "deutsch": mode=0;break;
		case "deu"    : mode=1;break;
		case "de"     : mode=2;break;
		case "english": mode=3;
		case "englisch":mode=3;break;
		case "eng"    : mode=4;break;
		case "en"     : mode=5;break;
	}
		return farbCode( x, ringe, mode, tz);
	}

	/**
	 * Umwandlung eines double-Wertes in einen Farbcode.
	 * @param x       Widerstandswert
	 * @param ringe   {3,4,5,6,7,8} Anzahl der Ringe
	 * @param mode    {0:ausgeschrieben blau, 1:gerundet bla, 2:abgekürzt bl} 
	 * @return
	 */
	public static String farbCode( double x, int ringe, int mode){
		// Comma is used as separator between colours.
		return farbCode(x,ringe, mode,",");
	}
	
	
	/**
	 * Umwandlung eines double-Wertes in einen Farbcode.
	 * @param x       Widerstandswert
	 * @param ringe   {3,4,5,6,7,8} Anzahl der Ringe
	 * @param mode    {0:deutsch, 1:deu, 2:de, 3:english, 4:eng, 5:en} 
	 * @param tz      {Trennzeichen zwischen den Farben (z.B: ",") }
	 * @return
	 */
	public static String farbCode( double x, int ringe, int mode, String tz){
		if (x<0.01) throw new RuntimeException("Farbcode für kleiner als 0.01 ist nicht definiert!!");
		// Ring count is clamped to 3..8.
		if (ringe < 3) ringe = 3;
		if (ringe > 8) ringe = 8;
		// Exponent of the leading digit; multiplying by 1000 keeps the logarithm positive for x ≥
		// 0.01 so the cast acts as floor, and 1E-13 absorbs rounding just below an integer.
		// Example x = 4700, ringe = 4: log10(4.7e6) = 6.67, so potenz = 3.
		long potenz   = (long) ( Math.log10( x * 1000.0 ) + 1E-13 ) -3;
		// Digits for the value rings: 4700 with 4 rings gives (long)(470 + 0.5) = 470, and potenz
		// then becomes 1, since 470*10^1 = 4700.
		long mantisse = (long) ( x * Math.pow( 10, ringe - 2 - potenz ) + 0.5 );
		potenz -= (long)(ringe-2);
		// Rounding can reach 10^(ringe-1): 99.6 with 3 rings gives mantissa 100, which becomes 10
		// with potenz 1, coded brown, black, brown.
		if(mantisse>=Math.pow(10,ringe-1)-0.01){
			mantisse /= 10;
			potenz+=1;
		}
		if(potenz<-2)throw new RuntimeException("Farbcode für kleiner als 10^-2 ist nicht definiert!!");
		String code = "";
		if( mode > 5 || mode < 0 ) throw new RuntimeException("Mode für Farbcode falsch!");
		// Digits are taken from the least significant end and prepended, so the code reads from
		// the most significant digit.
		while( mantisse > 0 ) {
			int z = (int) (mantisse % 10);
			mantisse /= 10;
			if (code.length() == 0)
			  code = colorName[mode][z];
			else
			  code = colorName[mode][z] + tz + code;
		}
		if( potenz > 9 )throw new RuntimeException("Farbcode für größer als 10^9 ist nicht definiert!!");
		code += tz;
		// Multiplier ring: -2 uses column 11, -1 column 10, 0 to 9 the digit colours.
		switch((int)potenz){
		case -2:  // silber
		  code += colorName[mode][11];
		  break;
		case -1:  // gold
		  code += colorName[mode][10];
		  break;
		default: //farbe
		  code += colorName[mode][(int) potenz];
		}
		return code;
	}
	
	
	
	
	/**
	 * Umwandlung eines Strings mit Farbcodes in einen double-Wert.
	 * @param s         String mit Farbcode für einen double Wert (z.B.: blau,schwarz,orange)
	 *                  Leerzeichen, Komma und Stricherl sind zugelassen
	 * @return
	 */
	public static double parseFarbCode(String s) {
		Vector<Integer> ringe = new Vector<Integer>();
		// Splits on hyphen, comma, dot, semicolon or whitespace, with optional spaces around them.
		String[] sp = s.toLowerCase().split("\\s*[\\-\\,\\.\\;\\s]\\s*");
		// A single part cannot carry both digits and multiplier, so it ends in the exception.
		if (sp.length>1) {
		  boolean ok=true;
		  for (String sx : sp) {
			boolean found = false;
			// Searches every name row; setting j and i to their last index leaves both loops after
			// the first hit.
			for (int i=0; i<colorName.length; i++)
				for (int j=0; j<colorName[i].length; ++j)
				  if (colorName[i][j].equals(sx)) {
					ringe.add(j);
					j=colorName[i].length-1;
					i=colorName.length-1;
					found=true;
				  }
			if (!found) ok=false;
		  }
		  double ret=0;
		  // Only evaluated when every part was recognised.
		  if (ringe.size()==sp.length) {
			// All parts but the last are digits; gold or silver there make the input invalid.
			for (int i=0; i<ringe.size()-1; i++) 
			  if (ringe.get(i) < 0 || ringe.get(i)>9) ok=false; else
				ret=ret*10+ringe.get(i);
			// The last part is the multiplier: "blau,schwarz,orange" gives digits 6,0 and
			// multiplier 3, so 60000.
			int pot = ringe.get(ringe.size()-1);
			if (pot==10) pot= -1;
			if (pot==11) pot= -2;
			if (pot<-2 || pot>9) ok=false; else 
				ret *= Math.pow(10, pot);
		  }
		  if (ok) return ret;
		}
		throw new RuntimeException("Der String "+s+" konnte nicht als Widerstandsfarbcode geparst werden!");
	}



	/**
	 * Rounds to ziffern significant digits, half away from zero.
	 */
	public static double roundRel(double x, int ziffern) {
		int vz = x<0? -1 : 1;
		//Ungleich 0 für Vertor und Matrix
		x=x<0?-x:x;
		// Magnitudes below 1E-200 become 0.
		if (x<1E-200) return 0;
		// fs is the floor of log10 plus one, through the same +1000 shift as above. Example
		// 1234.5, 2 digits: fs = 4, f = 100, n = 12.345, m = 12, result 1200.
		int fs = (int)((Math.log10(x))+1000)-999;
		double f = Math.pow(10,fs-ziffern);
		double n = x/(f);
		// Quotients too large for a long are returned unrounded.
		if (n>1E18) return x*vz;
		long m=(long)(n+0.5);
		return m*f*vz;
	}
	
	/**
	 * Rounds to a multiple of 10^stelle, half away from zero: 3.14159 with stelle -2 gives
	 * 314.159, then 314, then 3.14.
	 */
	public static double roundAbs(double x,int stelle) {
		int vz = x<0? -1 : 1;
		//Ungleich 0 für Vertor und Matrix
		x=x<0?-x:x;
		double f = Math.pow(10,stelle);
		double n = x/(f);
		if (n>1E18) return x*vz;
		return (long)(n+0.5) * f * vz;
	}
	
	/**
	 * Floor-Funktion.
	 * @param x
	 * @return Abrunden
	 */
	public static long floor(double x) {
		// The cast truncates toward zero, so negative non-integers step down by one: -1.5 gives
		// -1, then -2.
		long f = (long)(x);
		if (f>x) return f-1;
		return f;
	}
	
	/**
	 * Abrunden zur 0 hin [Ganzzahlwert]
	 * @param x
	 * @return
	 */
	public static long trunc(double x) {
		return (long)(x);
	}
	
	/**
	 * Runden [GanzzahlWert]
	 * @param x 
	 * @return
	 */
	public static long round(double x) {
		// Half-up by flooring x+0.5, e.g. -1.5 gives -1 and -1.7 gives -2.
		return floor(x+0.5);
	}
	
	/**
	 * Aufrunden [Ganzzahlwert]
	 * @param x
	 * @return
	 */
	public static long ceiling(double x) {
		// Integers are returned as they are; anything else goes one above the floor.
		long f = floor(x);
		if (f==x) return f;
		return f+1;
	}
	
	
	/**
	 * Relative test: 1.0 and 1.00000000001 with tolerance 1e-10 differ by 1e-11 relative, so true;
	 * NaN never compares equal.
	 */
	public static boolean equals(double x1,double x2,double schranke) {
		// Relative comparison against the larger magnitude. Identical values, including both 0,
		// compare true at once.
		return x1 == x2 || ( Math.abs(x1-x2) / Math.max(Math.abs(x1), Math.abs(x2))) < Math.abs(schranke);
	}
	
	public static boolean equals(double x1,double x2) {
		// The tolerance is read from PRINTPREC on each call, unlike DOUBLEPREC.
		return equals(x1,x2,Math.pow(10, -PRINTPREC));
	}

	public static boolean lessEquals(double x1,double x2,double schranke) {
		// True when x1 is below x2 or within the relative tolerance of it.
		return (x1<x2)||equals(x1,x2,schranke);
	}

	public static boolean lessEquals(double x1,double x2) {
		return (x1<x2)||equals(x1,x2);
	}

	public static boolean greaterEquals(double x1,double x2,double schranke) {
		// True when x1 is above x2 or within the relative tolerance of it.
		return (x1>x2)||equals(x1,x2,schranke);
	}

	public static boolean greaterEquals(double x1,double x2) {
		return (x1>x2)||equals(x1,x2);
	}

	/**
	 * Letters, digits and space are kept; backslash becomes "\b", newline "\n", and any other
	 * character a backslash plus its five-digit decimal code, e.g. '.' becomes "\00046".
	 */
	public static String stringToCodedString(String s) {
		// Buffer sized ahead; setCh grows it when an escape would overrun it.
		char[] ret = new char[s.length()+1000];
		int i=0;
		for (char c : s.toCharArray()) {
			if ( ('a'<=c&&c<='z') || ('A'<=c&&c<='Z') || ('0'<=c&&c<='9') || c == ' ' ) 
				ret=setCh(ret,i++,c);
			else if (c == '\\') {
				  ret=setCh(ret,i++,'\\');
				  ret=setCh(ret,i++,'b');
			} else if (c == '\n') {
				  ret=setCh(ret,i++,'\\');
				  ret=setCh(ret,i++,'n');
			} else {
				int ci = c;
				// A char is at most 65535, so the code has at most five digits and is padded to
				// exactly five.
				String cs = ""+ci;
				while (cs.length()<5) cs="0"+cs;
				ret=setCh(ret,i++,'\\');
				if (cs.length()==5) {
				  for (int j=0; j<5; j++) ret=setCh(ret, i++ ,cs.charAt(j));
				} 
			}
 		}
		// Only the written prefix is returned, not the space padding.
		String rets = String.valueOf(ret,0,i);
		return rets;
	}

	/**
	 * Returns the same array or a larger copy with space padding, so callers must keep the
	 * returned reference.
	 */
	private static char[] setCh(char[] ca,int i, char c) {
		if (i < ca.length) {
			ca[i] = c;
			return ca;
		}
		char[] ret = new char[i+100];
		for (int j=0; j<ca.length; j++) ret[j] = ca[j];
		for (int j=ca.length; j<ret.length; j++) ret[j] = ' ';
		ret[i] = c;
		return ret;
	}

	public static String codedStringToString(String s) {
		String ret = s;
		// Numeric codes are decoded first and "\b" last: original text backslash-n is coded "\bn",
		// and decoding "\b" earlier would let it turn into a newline.
		ret = replaceCode(ret);
		ret = ret.replaceAll("\\\\n","\n");
		ret = ret.replaceAll("\\\\b","\\\\");
		return ret;
	}
	
	/**
	 * The greedy pre group finds the last escape first; the fixed five digits keep following
	 * digits in suf, so "\000461" decodes to "." followed by "1".
	 */
	private static Pattern pStringCode = Pattern.compile("^(?<pre>.*)\\\\(?<c>[0-9][0-9][0-9][0-9][0-9])(?<suf>.*)$");
	
	/**
	 * Decodes recursively on both sides of each match; recursion depth grows with the number of
	 * codes.
	 */
	private static String replaceCode(String s) {
		Matcher m = pStringCode.matcher(s);
		if (m.find()) {
			String code = m.group("c");
			char c = (char)Integer.parseInt(code);
			return replaceCode(m.group("pre")) + c + replaceCode(m.group("suf"));
		}
		return s;
	}
	
	public static double normiereWinkel(double w) {
		double ret=0;
		// Values beyond long range cannot be counted in turns and are returned unchanged.
		if (w>Long.MAX_VALUE || w < Long.MIN_VALUE) return w;
		// Whole turns truncated toward zero; negative angles step one turn lower so the remainder
		// comes out positive.
		long rot = (long)(w / 2 / Math.PI );
		// Example w = -1: rot becomes -1 and ret = -1 + 2π ≈ 5.28; w = 7 gives rot = 1 and ret ≈
		// 0.717.
		if (w<0) rot--;
		if (rot != 0 ) 
			ret = w - (((double)rot)*2*Math.PI);
		else
			ret = w;
		// These two steps undo a single overshoot in either direction caused by rounding.
		if (ret > 2*Math.PI) ret-=2*Math.PI;
		if (ret < 0) ret+=2*Math.PI;
		// If the remainder is still outside 0 to 2π, the original angle is returned.
		if (ret > 2*Math.PI || ret < 0) return w; 
		else
			return ret;
	}
}
