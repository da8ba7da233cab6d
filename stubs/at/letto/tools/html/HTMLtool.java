// Stand-in for the maker's helper class at.letto.tools.html.HTMLtool: escaping of text for
// XML/HTML and back, coloured HTML text, and the pattern of invisible characters.
package at.letto.tools.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLtool {

	/**
	 * Invisible characters that do not belong in typed text (zero-width spaces and joiners, soft
	 * hyphen, direction marks, invisible operators, byte order mark); generated text may carry
	 * them as a watermark.
	 */
	public static final Pattern INVISIBLE_PATTERN = Pattern.compile("[\u00AD\u180E\u200B-\u200F\u202A-\u202E\u2060-\u2064\u2066-\u206F\uFEFF]");

	private static final Pattern ENTITY = Pattern.compile("&(lt|gt|amp|quot|apos|#[0-9]+|#[xX][0-9a-fA-F]+);");

	/** escapes the characters & < > " for XML text */
	public static String StringToXML(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default:  sb.append(c);
			}
		}
		return sb.toString();
	}

	/** replaces the XML entities &lt; &gt; &amp; &quot; &apos; and &#nnn; &#xhh; by their characters */
	public static String XMLToString(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String e = m.group(1);
			String c;
			switch (e) {
				case "lt":   c = "<"; break;
				case "gt":   c = ">"; break;
				case "amp":  c = "&"; break;
				case "quot": c = "\""; break;
				case "apos": c = "'"; break;
				default:
					int code = e.charAt(1) == 'x' || e.charAt(1) == 'X' ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					c = new String(Character.toChars(code));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(c));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** plain text as HTML: & < > " escaped, line breaks as <br> */
	public static String toHTML(String s) {
		return StringToXML(s).replace("\r", "").replace("\n", "<br>");
	}

	/** HTML shown in the given colour, e.g. "blue" */
	public static String colorHtml(String html, String color) {
		return "<span style=\"color:" + color + ";\">" + html + "</span>";
	}

	/** plain text shown in the given colour, e.g. "gray" */
	public static String colorText(String text, String color) {
		return colorHtml(toHTML(text), color);
	}

	/** plain text shown in red */
	public static String redText(String text) {
		return colorText(text, "red");
	}
}
