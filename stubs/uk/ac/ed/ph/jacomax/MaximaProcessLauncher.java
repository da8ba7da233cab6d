// Stand-in for the Maxima process library's class uk.ac.ed.ph.jacomax.MaximaProcessLauncher:
// starts the configured maxima program as a child process.
package uk.ac.ed.ph.jacomax;

public class MaximaProcessLauncher {

	private final MaximaConfiguration configuration;

	public MaximaProcessLauncher(MaximaConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Starts maxima and waits for its first input prompt.
	 * @throws IllegalStateException when the program cannot be started or shows no prompt in time
	 */
	public MaximaInteractiveProcess launchInteractiveProcess() {
		return new MaximaInteractiveProcess(configuration.maximaExecutablePath, configuration.defaultCallTimeout);
	}
}
