// Stand-in for the maker's helper class at.letto.tools.Datum: dates and times as "date integers",
// the number of seconds since 1.1.0000 00:00:00 (proleptic Gregorian calendar, no time zone).
// A time of day alone, e.g. "07:05:09", is the date integer on 1.1.0000, i.e. its seconds since
// midnight, and the difference of two date integers is a span in seconds.
package at.letto.tools;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Datum {

	/** date integer 0 */
	private static final LocalDateTime NULLPUNKT = LocalDateTime.of(0, 1, 1, 0, 0, 0);

	/** default formats, e.g. 5.3.2024 07:05:09 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d.M.yyyy");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("d.M.yyyy HH:mm:ss");

	/** date: d.M.yyyy or yyyy-M-d */
	private static final String P_DATE = "(?:(?<d>\\d{1,2})\\.(?<m>\\d{1,2})\\.(?<y>\\d{4})|(?<iy>\\d{4})-(?<im>\\d{1,2})-(?<id>\\d{1,2}))";
	/** time: H:mm or H:mm:ss */
	private static final String P_TIME = "(?<h>\\d{1,2}):(?<min>\\d{2})(?::(?<s>\\d{2}))?";
	private static final Pattern DATE_ONLY = Pattern.compile("^\\s*" + P_DATE + "\\s*$");
	private static final Pattern TIME_ONLY = Pattern.compile("^\\s*" + P_TIME + "\\s*$");
	/** date and time, separated by blanks, a comma, a T or nothing: 5.3.2024 07:05:09, 2024-03-05T07:05 */
	private static final Pattern DATE_TIME = Pattern.compile("^\\s*" + P_DATE + "(?:\\s*,\\s*|\\s*T\\s*|\\s*)" + P_TIME + "\\s*$");

	/** date integer of the given date and time */
	public static long toDateInteger(int year, int month, int day, int hour, int minute, int second) {
		return toDateInteger(LocalDateTime.of(year, month, day, hour, minute, second));
	}

	private static long toDateInteger(LocalDateTime dt) {
		return ChronoUnit.SECONDS.between(NULLPUNKT, dt);
	}

	/**
	 * Date integer of a date ("5.3.2024", "2024-03-05"), a time ("7:05", "07:05:09") or both
	 * ("5.3.2024 07:05:09", "2024-03-05T07:05:09"); a time alone lies on 1.1.0000.
	 * @throws IllegalArgumentException when the text is no date or time
	 */
	public static long toDateInteger(String s) {
		Matcher m;
		if ((m = DATE_TIME.matcher(s)).matches()) return toDateInteger(date(m).atTime(number(m, "h"), number(m, "min"), number(m, "s")));
		if ((m = DATE_ONLY.matcher(s)).matches()) return toDateInteger(date(m).atStartOfDay());
		if ((m = TIME_ONLY.matcher(s)).matches()) return toDateInteger(0, 1, 1, number(m, "h"), number(m, "min"), number(m, "s"));
		throw new IllegalArgumentException("kein Datum: " + s);
	}

	private static LocalDate date(Matcher m) {
		if (m.group("y") != null) return LocalDate.of(number(m, "y"), number(m, "m"), number(m, "d"));
		return LocalDate.of(number(m, "iy"), number(m, "im"), number(m, "id"));
	}

	private static int number(Matcher m, String group) {
		String g = m.group(group);
		return g == null ? 0 : Integer.parseInt(g);
	}

	/** true if the text is a date without time, e.g. "5.3.2024" */
	public static boolean isDate(String s) {
		return valid(DATE_ONLY, s);
	}

	/** true if the text is a date with time, e.g. "5.3.2024 07:05:09" */
	public static boolean isDateTime(String s) {
		return valid(DATE_TIME, s);
	}

	/** true if the text is a time of day, e.g. "07:05:09" */
	public static boolean isTime(String s) {
		return valid(TIME_ONLY, s);
	}

	private static boolean valid(Pattern p, String s) {
		if (s == null || !p.matcher(s).matches()) return false;
		try {
			toDateInteger(s);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** date integer of the current local date and time */
	public static long nowDateInteger() {
		return toDateInteger(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
	}

	public static LocalDateTime dateIntegerToLocalDateTime(long date) {
		return NULLPUNKT.plusSeconds(date);
	}

	public static LocalDate dateIntegerToLocalDate(long date) {
		return dateIntegerToLocalDateTime(date).toLocalDate();
	}

	public static long year(long date) {
		return dateIntegerToLocalDateTime(date).getYear();
	}

	/** month 1..12 */
	public static long month(long date) {
		return dateIntegerToLocalDateTime(date).getMonthValue();
	}

	/** day of the month 1..31 */
	public static long day(long date) {
		return dateIntegerToLocalDateTime(date).getDayOfMonth();
	}

	public static long hour(long date) {
		return dateIntegerToLocalDateTime(date).getHour();
	}

	public static long minute(long date) {
		return dateIntegerToLocalDateTime(date).getMinute();
	}

	public static long second(long date) {
		return dateIntegerToLocalDateTime(date).getSecond();
	}

	/** calendar week after ISO 8601 (weeks start on Monday, week 1 holds the first Thursday) */
	public static long week(long date) {
		return dateIntegerToLocalDate(date).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
	}

	/** day of the week, 1 = Monday .. 7 = Sunday */
	public static long weekday(long date) {
		return dateIntegerToLocalDate(date).getDayOfWeek().getValue();
	}

	/** e.g. "5.3.2024 07:05:09" */
	public static String formatDateTime(long date) {
		return dateIntegerToLocalDateTime(date).format(DATETIME);
	}

	/** e.g. "5.3.2024" */
	public static String formatDate(long date) {
		return dateIntegerToLocalDateTime(date).format(DATE);
	}

	/** e.g. "07:05:09" */
	public static String formatTime(long date) {
		return dateIntegerToLocalDateTime(date).format(TIME);
	}

	/** formatted with a DateTimeFormatter pattern, without a pattern (null or "") as formatDateTime(date) */
	public static String formatDateTime(long date, String pattern) {
		return format(date, pattern, DATETIME);
	}

	/** formatted with a DateTimeFormatter pattern, without a pattern (null or "") as formatDate(date) */
	public static String formatDate(long date, String pattern) {
		return format(date, pattern, DATE);
	}

	/** formatted with a DateTimeFormatter pattern, without a pattern (null or "") as formatTime(date) */
	public static String formatTime(long date, String pattern) {
		return format(date, pattern, TIME);
	}

	private static String format(long date, String pattern, DateTimeFormatter standard) {
		DateTimeFormatter f = pattern == null || pattern.trim().length() == 0 ? standard : DateTimeFormatter.ofPattern(pattern);
		return dateIntegerToLocalDateTime(date).format(f);
	}
}
