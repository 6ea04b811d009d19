// Stand-in for ML Kit's document scanner (Play Services, not served). The
// scanner's camera screen is a device's: here it is a plain screen, opened by
// ACTION_SCAN, that the device must offer;
// without it the scanner is unavailable and its task fails.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GmsDocumentScanning {

    public static final String ACTION_SCAN = "com.google.mlkit.vision.documentscanner.SCAN";

    public static GmsDocumentScanner getClient(final GmsDocumentScannerOptions options) {
        return new GmsDocumentScanner();
    }

    public static final class GmsDocumentScanner {

        public Task<IntentSender> getStartScanIntent(final Activity activity) {
            final Intent intent = new Intent(ACTION_SCAN);
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                return Tasks.forException(new IllegalStateException("no document scanner on this device"));
            }
            return Tasks.forResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                    .getIntentSender());
        }
    }
}
