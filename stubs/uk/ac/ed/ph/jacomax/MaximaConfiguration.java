// Stand-in for the Maxima process library's class uk.ac.ed.ph.jacomax.MaximaConfiguration:
// holds the path of the maxima program and the time limit of one call.
package uk.ac.ed.ph.jacomax;

public class MaximaConfiguration {

	/** path of the maxima program, e.g. /usr/bin/maxima */
	String maximaExecutablePath;

	/** time limit of one call in seconds, 0 = no limit */
	int defaultCallTimeout;

	public void setDefaultCallTimeout(int seconds) {
		this.defaultCallTimeout = seconds;
	}

	public void setMaximaExecutablePath(String path) {
		this.maximaExecutablePath = path;
	}
}
