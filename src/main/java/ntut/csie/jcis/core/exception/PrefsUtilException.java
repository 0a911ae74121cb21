/*
 * Checked exception that AbstractPrefsUtil throws for file, import, export and backing-store
 * failures, usually wrapping the underlying cause.
 */
package ntut.csie.jcis.core.exception;

public class PrefsUtilException extends Exception {
	
	private static final long serialVersionUID = 4785879217545353674L;

	public PrefsUtilException(String aMessage) {
		super(aMessage);
	}

	public PrefsUtilException(Throwable aCause) {
		super(aCause);
	}

	public PrefsUtilException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

}
