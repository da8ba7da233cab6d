// Stand-in for the Maxima process library's class uk.ac.ed.ph.jacomax.MaximaInteractiveProcess:
// a running maxima child process that takes one statement at a time and hands back what maxima
// printed, including the labels (%oN) and the next input prompt (%iN).
package uk.ac.ed.ph.jacomax;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class MaximaInteractiveProcess {

	/** maxima waits for input once the last line of its output is an input prompt */
	private static final Pattern PROMPT = Pattern.compile("\n\\(%i\\d+\\) $");

	/**
	 * maxima's message on a syntax error: the text, the end of the statement and a ^ under the
	 * place. When a statement of the same input line was evaluated before, maxima drops the rest
	 * of the line and shows no prompt until its next input.
	 */
	private static final Pattern PROMPT_OR_SYNTAX_ERROR = Pattern.compile(PROMPT.pattern() + "|incorrect syntax: .*\n.*\n *\\^\n$");

	/** how long maxima gets to show its prompt after a syntax error, in ms */
	private static final long SYNTAX_ERROR_WAIT = 500;

	/**
	 * Statement sent after an interrupt: its result is the last output of the broken call, and it
	 * brings back the prompt also where maxima shows none after a syntax error (this takes a
	 * statement that succeeds). It uses up one input label.
	 */
	private static final String PROBE = "\"call interrupted\";";
	private static final Pattern PROBE_END = Pattern.compile("call interrupted\"?\n\\(%i\\d+\\) $");

	/** the end patterns are looked for in this many last characters of the output */
	private static final int TAIL = 200;

	/** how long maxima gets to come back to its prompt after an interrupt, in ms */
	private static final long INTERRUPT_WAIT = 3000;

	private final String path;
	private final int timeout;

	private Process process;
	private Writer in;
	/** everything maxima printed since the last call started; guarded by itself */
	private final StringBuilder out = new StringBuilder();
	private boolean ended;

	MaximaInteractiveProcess(String path, int timeout) {
		this.path = path;
		this.timeout = timeout;
		start();
	}

	/** starts maxima and reads its output up to the first prompt */
	private void start() {
		ProcessBuilder pb = new ProcessBuilder(path, "-q");
		pb.redirectErrorStream(true);
		Process p;
		try {
			p = pb.start();
		} catch (IOException e) {
			throw new UncheckedIOException("Maxima cannot be started: " + path, e);
		}
		synchronized (out) {
			process = p;
			out.setLength(0);
			ended = false;
		}
		in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> read(p), "maxima-output");
		reader.setDaemon(true);
		reader.start();
		if (!waitFor(PROMPT, timeout * 1000L)) {
			kill();
			throw new IllegalStateException("Maxima shows no input prompt: " + path);
		}
	}

	/** collects the output of the process p while it runs */
	private void read(Process p) {
		char[] buf = new char[4096];
		try (Reader r = new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)) {
			int n;
			while ((n = r.read(buf)) > 0) {
				synchronized (out) {
					if (p != process) return;
					out.append(buf, 0, n);
					out.notifyAll();
				}
			}
		} catch (IOException e) {
			// the stream closes when the process is killed
		}
		synchronized (out) {
			if (p == process) ended = true;
			out.notifyAll();
		}
	}

	/**
	 * Waits until the output ends with the given pattern.
	 * @param millis time limit, 0 = none
	 * @return false when the time ran out
	 * @throws IllegalStateException when maxima has ended
	 */
	private boolean waitFor(Pattern end, long millis) {
		long until = System.currentTimeMillis() + millis;
		synchronized (out) {
			while (!endsWith(end)) {
				if (ended) throw new IllegalStateException("Maxima has ended: " + out);
				long rest = millis == 0 ? 0 : until - System.currentTimeMillis();
				if (millis != 0 && rest <= 0) return false;
				try {
					out.wait(rest);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
			return true;
		}
	}

	/** true when the output ends with the pattern; a "\n" stands for the start of the output */
	private boolean endsWith(Pattern end) {
		String tail = (out.length() <= TAIL ? "\n" : "") + out.substring(Math.max(0, out.length() - TAIL));
		return end.matcher(tail).find();
	}

	/**
	 * Sends one statement (it must end with ; or $) and returns what maxima printed up to and
	 * including its next input prompt, e.g. "\n(%o3) x^2+2*x+1\n(%i4) ".
	 * After a timeout maxima is interrupted and goes on with the same session; if it does not
	 * come back, a new maxima is started.
	 */
	public synchronized String executeCall(String call) throws MaximaTimeoutException {
		String prompt;
		synchronized (out) {
			if (ended) throw new IllegalStateException("Maxima has ended");
			prompt = "\n" + out.substring(out.lastIndexOf("\n") + 1);
			out.setLength(0);
		}
		try {
			in.write(call);
			in.write("\n");
			in.flush();
		} catch (IOException e) {
			throw new UncheckedIOException("Maxima does not take input", e);
		}
		if (waitFor(PROMPT_OR_SYNTAX_ERROR, timeout * 1000L)) {
			boolean prompted = waitFor(PROMPT, SYNTAX_ERROR_WAIT);
			synchronized (out) {
				// no prompt after the syntax error: the call ends with the prompt shown before it,
				// as after a syntax error in the first statement
				if (!prompted) out.append(prompt);
				return out.toString();
			}
		}
		interrupt();
		throw new MaximaTimeoutException(timeout);
	}

	/**
	 * Breaks off the running call with SIGINT; maxima prints an error, comes back to its prompt
	 * and keeps its variables. Maxima takes the interrupt only when it reads again (e.g. while it
	 * waits for the answer to "Is b positive or negative?"), so a blank line follows, then the
	 * probe statement, whose output comes last, so nothing of the broken call is left for the
	 * next call. If maxima does not come back, a new maxima is started.
	 */
	private void interrupt() {
		// an interrupt of the calling thread ends the call, but not the waiting here
		boolean interrupted = Thread.interrupted();
		synchronized (out) {
			out.setLength(0);
		}
		try {
			try {
				new ProcessBuilder("kill", "-INT", String.valueOf(process.pid())).start().waitFor();
				in.write("\n" + PROBE + "\n");
				in.flush();
				if (waitFor(PROBE_END, INTERRUPT_WAIT)) return;
			} catch (IOException | InterruptedException | IllegalStateException e) {
				// restart below
			}
			kill();
			start();
		} finally {
			if (interrupted) Thread.currentThread().interrupt();
		}
	}

	private void kill() {
		process.destroyForcibly();
		try {
			process.waitFor(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** ends maxima */
	public synchronized void terminate() {
		synchronized (out) {
			ended = true;
		}
		kill();
	}
}
