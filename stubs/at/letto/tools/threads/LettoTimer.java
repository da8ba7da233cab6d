// Stand-in for the maker's class at.letto.tools.threads.LettoTimer: the check that long
// calculations call to stop when their thread has been interrupted, e.g. by a time limit.
package at.letto.tools.threads;

public class LettoTimer {

	/**
	 * @throws LettoTimeoutException when the current thread is interrupted; the interrupt stays
	 *                               set, so later checks stop as well
	 */
	public static void checkInterrupt() {
		if (Thread.currentThread().isInterrupted()) throw new LettoTimeoutException();
	}
}
