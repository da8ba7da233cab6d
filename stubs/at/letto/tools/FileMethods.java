// Stand-in for the maker's helper class at.letto.tools.FileMethods: reads a text stream line by
// line.
package at.letto.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class FileMethods {

	/**
	 * Lines of a UTF-8 text stream, without line ends. The stream is not closed.
	 * @param maxLines at most this many lines are read, 0: all
	 * @throws UncheckedIOException when the stream cannot be read
	 */
	public static Vector<String> readFileInList(InputStream in, long maxLines) {
		Vector<String> ret = new Vector<>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((maxLines == 0 || ret.size() < maxLines) && (line = r.readLine()) != null) ret.add(line);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return ret;
	}
}
