package ntut.csie.jcis.core.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams quietly, for finally blocks: a null stream is skipped and a close failure is
 * ignored.
 */
public class CloseStreamUtil {

	/**
	 * close the stream, if any, ignoring a failure to close it
	 * 
	 * @param aStream
	 *            input or output stream, may be null
	 */
	public static void close(Closeable aStream) {
		if (aStream == null) {
			return;
		}
		
		// Any IOException from close is dropped, so a call in a finally block never throws.
		try {
			aStream.close();
		} catch (IOException e) {
			// ignored: save closes inside its try where a close failure must be reported
		}
	}
}
