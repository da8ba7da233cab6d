// Stand-in for the maker's helper class at.letto.tools.tex.Tex: small pieces of LaTeX text
// (fractions, function names, horizontal space, text with the special characters escaped).
package at.letto.tools.tex;

import java.util.Set;

public class Tex {

	/** functions for which LaTeX has its own command, e.g. \sin */
	private static final Set<String> TEX_FUNCTIONS = Set.of(
			"arccos", "arcsin", "arctan", "arg", "cos", "cosh", "cot", "coth", "csc", "deg", "det", "dim",
			"exp", "gcd", "hom", "inf", "ker", "lg", "lim", "liminf", "limsup", "ln", "log", "max", "min",
			"Pr", "sec", "sin", "sinh", "sup", "tan", "tanh");

	/** fraction: \frac{z}{n} */
	public static String bruch(String z, String n) {
		return "\\frac{" + z + "}{" + n + "}";
	}

	/** small fraction in text size, e.g. in units: \tfrac{z}{n} */
	public static String bruchklein(String z, String n) {
		return "\\tfrac{" + z + "}{" + n + "}";
	}

	/** name of a function set upright: \sin, or \operatorname{name} for names LaTeX does not know */
	public static String getFunction(String name) {
		if (TEX_FUNCTIONS.contains(name)) return "\\" + name;
		return "\\operatorname{" + stringToTex(name) + "}";
	}

	/** horizontal space of n mm */
	public static String skip(int n) {
		return "\\hspace{" + n + "mm}";
	}

	/** text with the LaTeX special characters escaped */
	public static String stringToTex(String s) {
		return stringToTex(s, false);
	}

	/**
	 * Text for LaTeX.
	 * @param s       the text
	 * @param listing true: the text stands in a verbatim listing (lstlisting) and is taken as it
	 *                is; false: the LaTeX special characters are escaped
	 */
	public static String stringToTex(String s, boolean listing) {
		if (listing) return s;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\textbackslash{}"); break;
				case '^':  sb.append("\\textasciicircum{}"); break;
				case '~':  sb.append("\\textasciitilde{}"); break;
				case '{':
				case '}':
				case '$':
				case '&':
				case '#':
				case '%':
				case '_':  sb.append('\\').append(c); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}
}
