// Stand-in for the maker's helper class at.letto.tools.RegExp: finds the matches of a regular
// expression in a text.
package at.letto.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExp {

	/**
	 * First match of the regular expression in the text.
	 * @param regex regular expression
	 * @param text  text that is searched
	 * @return the match with its groups, or null when the expression is not found
	 */
	public static MatchResult findMatchFirst(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (m.find()) return m.toMatchResult();
		return null;
	}

	/**
	 * All matches of the regular expression in the text, from left to right.
	 * @param regex regular expression
	 * @param text  text that is searched
	 * @return the matches with their groups, an empty list when there is none
	 */
	public static List<MatchResult> findMatches(String regex, String text) {
		List<MatchResult> ret = new ArrayList<>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) ret.add(m.toMatchResult());
		return ret;
	}
}
