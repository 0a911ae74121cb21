/*
 * Checked exception declared by IExecutor.run, carrying a message, a wrapped cause, or both.
 */
package ntut.csie.jcis.core.exception;

public class ExecutorException extends Exception {

	private static final long serialVersionUID = -6587651575923083463L;

	public ExecutorException(String aMessage) {
		super(aMessage);
	}

	public ExecutorException(Throwable aCause) {
		super(aCause);
	}

	public ExecutorException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

}
