// Stand-in for the maker's interface at.letto.tools.logging.LettoLoggerInterface: the logger the
// host hands to the scoring and Maxima classes.
package at.letto.tools.logging;

public interface LettoLoggerInterface {
	void debug(String msg);
	void info(String msg);
	void error(String msg);
}
