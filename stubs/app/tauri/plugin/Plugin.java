// Stand-in for Tauri's Android runtime (the host program): the plugin base
// class. Screens opened for a result are started on the activity; the host
// hands their result back through onActivityResult to the named callback.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;

import java.util.function.BiConsumer;

public abstract class Plugin {

    private final Activity activity;
    private Invoke pendingInvoke;
    private String pendingCallback;

    /** Where the host sends the plugin's events. */
    public BiConsumer<String, JSObject> events = (event, data) -> { };

    public Plugin(final Activity activity) {
        this.activity = activity;
    }

    public void load(final WebView webView) {
    }

    public void onNewIntent(final Intent intent) {
    }

    public void trigger(final String event, final JSObject data) {
        events.accept(event, data);
    }

    public void startActivityForResult(final Invoke invoke, final Intent intent, final String callbackName) {
        pendingInvoke = invoke;
        pendingCallback = callbackName;
        activity.startActivityForResult(intent, 1);
    }

    public void startIntentSenderForResult(final Invoke invoke, final IntentSender sender, final String callbackName)
            throws IntentSender.SendIntentException {
        pendingInvoke = invoke;
        pendingCallback = callbackName;
        activity.startIntentSenderForResult(sender, 1, null, 0, 0, 0);
    }

    /** The opened screen's result, handed to the callback named when it was opened. */
    public void onActivityResult(final int resultCode, final Intent data) throws ReflectiveOperationException {
        getClass().getMethod(pendingCallback, Invoke.class, ActivityResult.class)
                .invoke(this, pendingInvoke, new ActivityResult(resultCode, data));
    }
}
