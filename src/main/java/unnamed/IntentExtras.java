/*
 * Reads the stream Uri an intent shares, or null when it carries none.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

public final class IntentExtras {

	// Android 13+ form of EXTRA_STREAM.
	public static Uri getStream(Intent intent) {
		return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
	}
}
