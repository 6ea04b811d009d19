/*
 * Tests each plugin command inside a Robolectric activity launched with a view intent, calling
 * command methods directly with JSON text. Each test pumps the main looper until the call answers.
 * Commands that open a screen are played by calling onActivityResult with a result intent or a
 * cancel. setUp writes a small working PDF in the files directory and keeps an unclosed from JSON
 * prefix for tests to extend. Event names from the plugin are collected in order.
 */
package fr.pelvera.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import app.tauri.plugin.Invoke;

import com.android.providers.media.MediaStoreProvider;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each job through the plugin, as the start joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsPluginTest {

    /**
     * Keeps event names only; their data is dropped.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private DocumentsPlugin plugin;
    private File pdf;
    private String from;

    @Before
    public void setUp() throws Exception {
        // The media provider is registered before the plugin is built; the saved-document test
        // goes through it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // This launch URI, a.pdf, is expected first in the queue that takeIntent returns.
        activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/a.pdf"))).setup().get();
        plugin = new DocumentsPlugin(activity);
        plugin.events = (event, data) -> events.add(event);
        plugin.load(new WebView(activity));
        pdf = new File(activity.getFilesDir(), "work.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 one".getBytes());
        // The brace is left open so tests can close it, as with from + "}", or add keys, as with
        // ", \"name\": \"facture\"}".
        from = "{\"from\": \"" + pdf + "\"";
    }

    /**
     * For calls that open no screen: start the call, then wait for its answer.
     */
    private Invoke call(final BiConsumer<DocumentsPlugin, Invoke> command, final String args) throws Exception {
        return answer(open(command, args));
    }

    /** A call that opens a screen: answered once the screen is played. */
    private Invoke open(final BiConsumer<DocumentsPlugin, Invoke> command, final String args) {
        final Invoke invoke = new Invoke(args);
        command.accept(plugin, invoke);
        // One idle runs the work posted to the main thread, so a screen the call opens is already
        // started when the test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return invoke;
    }

    private static Invoke answer(final Invoke invoke) throws Exception {
        // Waits up to 6000 passes of about 10 ms, roughly one minute. It returns even if
        // unanswered, leaving done false and data null.
        for (int i = 0; i < 6000 && !invoke.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return invoke;
    }

    /** The screen that the call opened returns; null data is a cancel. */
    private Invoke play(final Invoke invoke, final Intent data) throws Exception {
        // A null result intent is delivered as RESULT_CANCELED.
        plugin.onActivityResult(data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return answer(invoke);
    }

    /**
     * The token goes into the JSON unescaped, so it must contain no quote.
     */
    private static String token(final String token) {
        return "{\"token\": \"" + token + "\"}";
    }

    private static byte[] read(final String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void insetsFollowTheSystemBars() throws Exception {
        // As in the host, the window draws edge to edge and finishes a layout before insets
        // arrive.
        activity.getWindow().setDecorFitsSystemWindows(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // These insets are raw pixels with no density scaling; bottom is checked exactly and top
        // only as at least 24.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final JSONObject insets = call(DocumentsPlugin::getInsets, "{}").data;
        assertEquals(48, insets.getInt("bottom"));
        assertTrue(insets.getInt("top") >= 24);
    }

    @Test
    public void setBarsAppliesTheLook() throws Exception {
        // Masking with both light flags ignores the other appearance bits.
        final int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        call(DocumentsPlugin::setBars, "{\"light\": true}");
        assertEquals(light, activity.getWindow().getInsetsController().getSystemBarsAppearance() & light);
        call(DocumentsPlugin::setBars, "{\"light\": false}");
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance() & light);
    }

    @Test
    public void openWithQueuesIntentsAndRefusesPrivateFiles() throws Exception {
        // Of the two intents, only the send of b.pdf is accepted. The view of a file inside the
        // app's own files is refused, so exactly one opened event appears.
        plugin.onNewIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files/b.pdf")));
        plugin.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)));
        assertEquals(List.of("opened"), events);
        // The launch URI comes before the sent one, and the JSON text escapes its slashes.
        assertEquals("[\"content:\\/\\/files\\/a.pdf\",\"content:\\/\\/files\\/b.pdf\"]",
                call(DocumentsPlugin::takeIntent, "{}").data.getJSONArray("urls").toString());
        // takeIntent empties the queue, so a second call returns no URLs.
        assertEquals(0, call(DocumentsPlugin::takeIntent, "{}").data.getJSONArray("urls").length());
    }

    @Test
    public void pickPdfCopiesThePickedFile() throws Exception {
        final Invoke picking = open(DocumentsPlugin::pickPdf, "{}");
        // pickPdf starts an ACTION_OPEN_DOCUMENT screen.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        // The answer gives the picked file's name and a new path holding the same bytes.
        final JSONObject picked = play(picking, new Intent().setData(Uri.fromFile(pdf))).data;
        assertEquals("work.pdf", picked.getString("name"));
        assertArrayEquals(read(pdf.getPath()), read(picked.getString("path")));
        // A cancel resolves with cancelled true rather than rejecting.
        assertTrue(play(open(DocumentsPlugin::pickPdf, "{}"), null).data.getBoolean("cancelled"));
    }

    @Test
    public void exportFileWritesTheChosenPlace() throws Exception {
        final File chosen = new File(activity.getCacheDir(), "chosen.pdf");
        final Invoke exporting = open(DocumentsPlugin::exportFile, from + "}");
        // exportFile starts an ACTION_CREATE_DOCUMENT screen. The returned token decodes back to
        // the chosen URI.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        final JSONObject exported = play(exporting, new Intent().setData(Uri.fromFile(chosen))).data;
        assertArrayEquals(read(pdf.getPath()), read(chosen.getPath()));
        assertEquals(Uri.fromFile(chosen), DocumentsPlugin.decodeToken(exported.getString("token")));
        assertTrue(play(open(DocumentsPlugin::exportFile, from + "}"), null).data.getBoolean("cancelled"));
    }

    @Test
    public void savedDocumentsLiveInMediaStore() throws Exception {
        final String args = from + ", \"name\": \"facture\"}";
        // Saving twice under the same name makes two separate items, so listSaved counts 2.
        final String token = call(DocumentsPlugin::saveNew, args).data.getString("token");
        final String second = call(DocumentsPlugin::saveNew, args).data.getString("token");
        assertEquals(2, call(DocumentsPlugin::listSaved, "{}").data.getJSONArray("items").length());
        assertTrue(call(DocumentsPlugin::tokenExists, token(token)).data.getBoolean("ok"));

        final File changed = new File(activity.getFilesDir(), "changed.pdf");
        Files.write(changed.toPath(), "%PDF-1.4 two".getBytes());
        // writeBack replaces the saved bytes. openToken then returns the name with .pdf added, so
        // "facture" becomes "facture.pdf".
        call(DocumentsPlugin::writeBack, "{\"from\": \"" + changed + "\", \"token\": \"" + token + "\"}");
        final JSONObject reopened = call(DocumentsPlugin::openToken, token(token)).data;
        assertEquals("facture.pdf", reopened.getString("name"));
        assertArrayEquals(read(changed.getPath()), read(reopened.getString("path")));
        // openUrl also accepts a saved document's URI decoded from its token and copies its bytes
        // to a path.
        final String url = DocumentsPlugin.decodeToken(second).toString();
        assertArrayEquals(read(pdf.getPath()),
                read(call(DocumentsPlugin::openUrl, "{\"url\": \"" + url + "\"}").data.getString("path")));

        // After deletion, tokenExists is false, one item remains, and openToken rejects.
        call(DocumentsPlugin::deleteSaved, token(second));
        assertEquals(false, call(DocumentsPlugin::tokenExists, token(second)).data.getBoolean("ok"));
        assertEquals(1, call(DocumentsPlugin::listSaved, "{}").data.getJSONArray("items").length());
        assertNotNull(call(DocumentsPlugin::openToken, token(second)).error);
    }

    @Test
    public void shareFileServesACopyThroughTheFileProvider() throws Exception {
        // shareFile resolves ok and starts a chooser whose EXTRA_INTENT wraps a send intent. The
        // stream goes through the fileprovider authority and reads back as the working file.
        assertTrue(call(DocumentsPlugin::shareFile, from + "}").data.getBoolean("ok"));
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Uri shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("fr.pelvera.documents.fileprovider", shared.getAuthority());
        assertArrayEquals(read(pdf.getPath()), activity.getContentResolver().openInputStream(shared).readAllBytes());
    }

    @Test
    public void scanDocumentSavesThePagesAsJpeg() throws Exception {
        // With no scanner activity installed, scanDocument rejects.
        assertNotNull(call(DocumentsPlugin::scanDocument, "{}").error);
        final ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.android.gms";
        scanner.activityInfo.name = "Scanner";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(GmsDocumentScanning.ACTION_SCAN), scanner);

        final Invoke scanning = open(DocumentsPlugin::scanDocument, "{}");
        // The scanner starts through an IntentSender, so it shows as an intent sender request, not
        // a started activity.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // Image paths are relative to the working directory and made absolute for the file: URIs.
        final ArrayList<Uri> pages = new ArrayList<>(List.of(
                Uri.fromFile(new File("example/page1.jpg").getAbsoluteFile()),
                Uri.fromFile(new File("example/page2.jpg").getAbsoluteFile())));
        final JSONObject scanned = play(scanning, new Intent().putParcelableArrayListExtra(GmsDocumentScanningResult.EXTRA_PAGES, pages)).data;
        assertEquals(2, scanned.getJSONArray("paths").length());
        // Page order is kept: the second path holds page2.jpg's bytes.
        assertArrayEquals(read("example/page2.jpg"), read(scanned.getJSONArray("paths").getString(1)));

        // A cancelled scan resolves with cancelled true and an empty paths array.
        final JSONObject cancelled = play(open(DocumentsPlugin::scanDocument, "{}"), null).data;
        assertTrue(cancelled.getBoolean("cancelled"));
        assertEquals(0, cancelled.getJSONArray("paths").length());
    }

    @Test
    public void recognizeTextFindsTheLinesAndTheirBoxes() throws Exception {
        // Recognition of the first sample page gives two lines, joined by a newline in the full
        // text.
        final JSONObject page = call(DocumentsPlugin::recognizeText, "{\"from\": \"example/page1.jpg\"}").data;
        assertEquals("Facture 2026\nTotal 42 euros", page.getString("text"));
        final JSONObject second = page.getJSONArray("lines").getJSONObject(1);
        // Boxes are fractions of the image: the second line starts below the middle and ends above
        // the bottom edge.
        assertTrue(second.getDouble("top") > 0.5 && second.getDouble("top") + second.getDouble("height") < 1);
        // An image that cannot be read rejects the call.
        assertNotNull(call(DocumentsPlugin::recognizeText, "{\"from\": \"example/none.png\"}").error);
    }
}
