// Stand-in for the Maxima process library's class uk.ac.ed.ph.jacomax.MaximaTimeoutException:
// the checked exception thrown by MaximaInteractiveProcess.executeCall when a call runs longer
// than the configured time.
package uk.ac.ed.ph.jacomax;

public class MaximaTimeoutException extends Exception {

	public MaximaTimeoutException(int seconds) {
		super("Maxima call timed out after " + seconds + " s");
	}
}
