// Stand-in for the maker's class at.letto.tools.threads.LettoTimeoutException: thrown when a
// calculation is stopped because its thread was interrupted. It is an Error, so the catch blocks
// for Exception in the calculation do not swallow it.
package at.letto.tools.threads;

public class LettoTimeoutException extends Error {

	public LettoTimeoutException() {
		super("Zeitüberschreitung: die Berechnung wurde abgebrochen");
	}
}
