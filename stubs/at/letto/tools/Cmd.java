// Stand-in for the maker's helper class at.letto.tools.Cmd: small string and file helpers.
package at.letto.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Cmd {

	/** true for null and for a text of blanks only */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** lines of a UTF-8 text file; a file that cannot be read gives no lines */
	public static Vector<String> readfile(String filename) {
		return readfile(new File(filename));
	}

	/** lines of a UTF-8 text file; a file that cannot be read gives no lines */
	public static Vector<String> readfile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return FileMethods.readFileInList(in, 0L);
		} catch (IOException e) {
			return new Vector<>();
		}
	}

	/** replaces ä ö ü Ä Ö Ü ß by ae oe ue Ae Oe Ue ss */
	public static String removeUmlaute(String s) {
		return s.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
				.replace("Ä", "Ae").replace("Ö", "Oe").replace("Ü", "Ue").replace("ß", "ss");
	}
}
