/*
 * Writes a warning to the Android log under the tag Documents.
 */
package unnamed;

import android.util.Log;

public final class AppLog {

	public static void warn(String message) {
		Log.w("Documents", message);
	}
}
