/*
 * Copies all remaining bytes from in to out; neither stream is closed here.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}
}
