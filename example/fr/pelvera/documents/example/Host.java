/*
 * Runs the documents plugin inside a Robolectric activity and drives it from standard input, one
 * line at a time, printing answers and events to standard output. main passes its arguments to the
 * session test through the host.launch system property. session builds the activity from that
 * launch intent and makes a scanner look installed. It then gives the window system-bar insets and
 * loops over input lines. A line either delivers an incoming intent or calls the @Command method
 * of the same name, with the rest of the line as JSON arguments. While a call is unanswered, each
 * screen it opens is played by the next input line.
 */
package fr.pelvera.documents.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsets;
import android.webkit.WebView;

import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;

import com.android.providers.media.MediaStoreProvider;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import fr.pelvera.documents.DocumentsPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the Tauri host's part under Robolectric, on standard input; the
 * README gives the lines it reads. Arguments are the launch intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

    /**
     * JUnit runs the class, not main, so the launch words travel through a system property. The
     * process exits with 0 in every case, and failures show only as printed stack traces.
     */
    public static void main(final String[] args) {
        System.setProperty("host.launch", String.join(" ", args));
        JUnitCore.runClasses(Host.class).getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(0);
    }

    @Test
    public void session() throws Exception {
        // Registers the media provider under the "media" authority before the activity and plugin
        // are built.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // With no arguments the property is empty, and intent() turns an empty line into an
        // ACTION_MAIN launcher intent.
        final Activity activity = Robolectric.buildActivity(Activity.class, intent(System.getProperty("host.launch", "")))
                .setup().get();
        // Resolving ACTION_SCAN to a fake activity in the Play services package makes a scanner
        // look installed. Without it, scanDocument is rejected, as the first call in the plugin's
        // scan test shows.
        final ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.android.gms";
        scanner.activityInfo.name = "Scanner";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(GmsDocumentScanning.ACTION_SCAN), scanner);

        final DocumentsPlugin plugin = new DocumentsPlugin(activity);
        // Each event prints as "event NAME DATA".
        plugin.events = (event, data) -> System.out.println("event " + event + " " + data);
        plugin.load(new WebView(activity));
        // The system's bars: the window draws edge to edge, as the Tauri app's, under a
        // 24dp status bar and a 48dp navigation bar, once its first layout is done.
        activity.getWindow().setDecorFitsSystemWindows(false);
        // Idling lets the first layout finish before the insets are dispatched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Insets are dispatched in pixels, so the dp sizes are scaled: with density 2, 24dp and
        // 48dp become 48 and 96 pixels.
        final float density = activity.getResources().getDisplayMetrics().density;
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, (int) (24 * density), 0, (int) (48 * density)))
                .build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        final ShadowActivity screens = shadowOf(activity);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The last IntentSender request already played. A request that differs by reference means
        // a new scanner screen.
        Object scanRequest = null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // $DATA lets a script name files in the app's data directory.
            line = line.replace("$DATA", activity.getApplicationInfo().dataDir);
            final String[] words = line.trim().split(" ", 2);
            final String rest = words.length > 1 ? words[1].trim() : "";
            final Method command = command(words[0]);
            // Blank lines and lines starting with # are skipped without echo.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            } else if (words[0].equals("view") || words[0].equals("send")) {
                // view and send lines become new intents, as if another app used "Open with",
                // rather than commands. intent() parses the whole trimmed line.
                plugin.onNewIntent(intent(line.trim()));
                continue;
            } else if (command == null) {
                System.out.println("unknown command " + words[0]);
                continue;
            }
            System.out.println("> " + line.trim());
            // A command with nothing after its name gets the empty JSON object.
            final Invoke invoke = new Invoke(rest.isEmpty() ? "{}" : rest);
            command.invoke(plugin, invoke);
            // Pumps the main looper until the call is answered or 60 seconds pass. On each pass it
            // looks for a screen the call opened, either an started activity or a new scanner
            // request.
            for (long end = System.currentTimeMillis() + 60_000; !invoke.done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                final Intent opened = screens.getNextStartedActivity();
                final boolean scanning = screens.getLastIntentSenderRequest() != scanRequest;
                if (opened == null && !scanning) {
                    // Nothing opened yet, so it sleeps briefly rather than spin while work runs
                    // elsewhere.
                    Thread.sleep(10);
                    continue;
                }
                // Remembering the request keeps the same scanner screen from being played twice.
                scanRequest = screens.getLastIntentSenderRequest();
                System.out.println("opened " + (scanning ? "scanner" : opened.getAction()));
                // The next input line plays the screen. "cancel" or end of input cancels it. The
                // scanner takes space-separated image paths, and any other screen takes one file
                // path.
                final String played = in.readLine();
                final Intent data = new Intent();
                if (played == null || played.trim().equals("cancel")) {
                    // After a cancel the loop keeps waiting, because the call still has to answer.
                    plugin.onActivityResult(Activity.RESULT_CANCELED, null);
                    continue;
                } else if (scanning) {
                    final ArrayList<Uri> pages = new ArrayList<>();
                    for (final String path : played.trim().split(" +")) {
                        // Relative paths are made absolute against the working directory before
                        // becoming file: URIs.
                        pages.add(Uri.fromFile(new File(path).getAbsoluteFile()));
                    }
                    data.putParcelableArrayListExtra(GmsDocumentScanningResult.EXTRA_PAGES, pages);
                } else {
                    data.setData(Uri.fromFile(new File(played.trim()).getAbsoluteFile()));
                }
                plugin.onActivityResult(Activity.RESULT_OK, data);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Output prefixes: "<" for resolved data, "!" for a rejection, and "! no answer" when
            // 60 seconds passed unanswered.
            System.out.println(invoke.done ? (invoke.error == null ? "< " + invoke.data : "! " + invoke.error) : "! no answer");
            // Activities started without awaiting a result, such as a share chooser, are listed
            // after the answer. The stream URI is added when the started intent wraps another
            // intent.
            for (Intent opened = screens.getNextStartedActivity(); opened != null; opened = screens.getNextStartedActivity()) {
                final Intent target = opened.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                System.out.println("opened " + opened.getAction()
                        + (target == null ? "" : " " + target.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
            }
        }
    }

    private static Method command(final String name) {
        for (final Method method : DocumentsPlugin.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(Command.class)) {
                return method;
            }
        }
        return null;
    }

    /** "view URI" or "send URI" as an "Open with" intent; else the launcher's. */
    private static Intent intent(final String line) {
        // Only the first space splits, so the URI keeps any spaces after it.
        final String[] words = line.split(" ", 2);
        return switch (words[0]) {
            case "view" -> new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]));
            case "send" -> new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse(words[1]));
            default -> new Intent(Intent.ACTION_MAIN);
        };
    }
}
