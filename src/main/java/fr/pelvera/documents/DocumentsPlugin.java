package fr.pelvera.documents;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import unnamed.AppLog;
import unnamed.BarsUpdate;
import unnamed.FailureListener;
import unnamed.FileCopier;
import unnamed.InsetsListener;
import unnamed.IntentExtras;
import unnamed.Lists;
import unnamed.PageSaver;
import unnamed.ScanResultHandler;
import unnamed.StreamCopier;
import unnamed.TaskListener;
import unnamed.TextResultHandler;

/**
 * Plugin des documents PDF : s'interface entre l'interface web et les services
 * Android (sélecteurs système, scanner, partage, reconnaissance de texte).
 *
 *   documents.pickPdf()
 *   → { cancelled, path, name, token? }
 *     Sélecteur système ; le PDF choisi est recopié en cache puis ouvert
 *     comme un scan ({ path }).
 *
 *   documents.scanDocument()
 *   → { cancelled, paths }
 *     Scanner de documents ML Kit (import depuis la galerie autorisé,
 *     100 pages au plus) ; les pages sont obtenues en JPEG.
 *     L'utilisateur annule → { cancelled: true, paths: [] }.
 *
 * Les documents choisis en « Ouvrir avec » (ACTION_VIEW / ACTION_SEND) sont
 * interceptés au lancement ET à chaque nouvel intent (événement « opened ») ;
 * ils sont mis en file d'attente et dépilés par l'interface via takeIntent() :
 *
 *   documents.takeIntent()
 *   → { urls: ["content://…", …] }
 *
 * Les documents sauvegardés sont désignés par un jeton opaque (URI source
 * encodée en base64) :
 *
 *   documents.saveNew({ from, name })
 *   → { cancelled, path, name, token }
 *     Enregistre une copie du scan comme NOUVEAU document : dossier de
 *     téléchargements « Download/PDF Facile/ » (Android 10+), repli sur le
 *     dossier Documents externe de l'application (Android 9 et moins, avec
 *     suffixe (2), (3)… en cas de conflit de nom).
 *
 *   documents.listSaved()
 *   → { items: [{ token, name, modified (ms), size }] }
 *     Liste les documents sauvegardés par PDF Facile.
 *
 *   documents.tokenExists({ token })
 *   → { ok }
 *     Indique si le document est toujours accessible.
 *
 *   documents.openToken({ token })
 *   documents.openUrl({ url })
 *   → { cancelled, path, name, token? }
 *     Recopie le document en cache et l'ouvre comme un scan.
 *
 *   documents.writeBack({ from, token })
 *   → { ok }
 *     Réécrit le scan par-dessus le document.
 *
 *   documents.deleteSaved({ token })
 *   → { ok }
 *     Supprime le document sauvegardé (URI ou fichier).
 *
 *   documents.exportFile({ from })
 *   → ouvre le sélecteur d'enregistrement système (ACTION_CREATE_DOCUMENT) ;
 *     retour { cancelled, path, name, token } — path vide, le jeton désigne
 *     la destination choisie.
 *
 *   documents.shareFile({ from })
 *   → { ok }
 *     Copie le fichier en cache, le sert via FileProvider et ouvre le
 *     sélecteur de partage.
 *
 *   documents.recognizeText({ from })
 *     Reconnaissance du texte (ML Kit) sur une image.
 *
 *   documents.getInsets() / documents.setBars(…)
 *     Marges et barres système.
 */
@TauriPlugin
public final class DocumentsPlugin extends Plugin {

    public final Activity activity;

    /** Marges des barres système (dp). */
    public JSObject insets;

    public DocumentsPlugin(final Activity activity) {
        super(activity);
        this.activity = activity;
        this.pendingUrls = new ArrayList<>();
        this.insets = new JSObject()
                .put("top", 0).put("right", 0)
                .put("bottom", 0).put("left", 0);
    }

    /** Récupère l'intent de lancement et installe l'écoute des marges système. */
    @Override
    public final void load(final WebView webView) {
        // Document reçu au lancement.
        captureIntent(activity.getIntent());
        // Le webview reçoit les marges des barres système.
        final View root = activity.findViewById(android.R.id.content);
        final float scale = activity.getResources().getDisplayMetrics().density;
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(this, scale));
        ViewCompat.requestApplyInsets(root);
    }

    @Command
    public final void getInsets(final Invoke invoke) {
        invoke.resolve(insets);
    }

    @Command
    public final void setBars(final Invoke invoke) {
        final BarsArgs args = invoke.parseArgs(BarsArgs.class);
        activity.runOnUiThread(new BarsUpdate(this, args));
        invoke.resolve();
    }

    // --- « Ouvrir avec » ---

    /** URI en file d'attente pour l'application web. */
    public final ArrayList<String> pendingUrls;

    @Override
    public final void onNewIntent(final Intent intent) {
        if (captureIntent(intent)) {
            trigger("opened", new JSObject());
        }
    }

    /** Extrait l'URI du document d'un intent entrant ; false si rien. */
    public final boolean captureIntent(final Intent intent) {
        final String action = intent == null ? null : intent.getAction();
        Uri uri = null;
        if (action != null) {
            switch (action) {
                case Intent.ACTION_VIEW -> uri = intent.getData();
                case Intent.ACTION_SEND -> uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? IntentExtras.getStream(intent)
                        : intent.getParcelableExtra(Intent.EXTRA_STREAM);
                default -> { }
            }
        }
        if (uri == null || isPrivateFile(uri)) {
            return false;
        }
        pendingUrls.add(uri.toString());
        // Évite de traiter deux fois le même intent.
        if (intent != null) {
            intent.setAction(null);
        }
        return true;
    }

    /** Fichier (file://) situé dans le répertoire de données privé de l'application ? */
    private boolean isPrivateFile(final Uri uri) {
        if (!Objects.equals(uri.getScheme(), "file") || uri.getPath() == null) {
            return false;
        }
        try {
            final String path = new File(uri.getPath()).getCanonicalPath();
            final String base = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (final IOException ex) {
            return true;
        }
    }

    /** Documents reçus en attente ; la file est vidée. */
    @Command
    public final void takeIntent(final Invoke invoke) {
        final JSObject result = new JSObject();
        result.put("urls", new JSArray(Lists.toList(pendingUrls)));
        pendingUrls.clear();
        invoke.resolve(result);
    }

    /** Fichier à exporter, en attente du choix de la destination. */
    public File pendingFile;

    /**
     * Sélecteur d'enregistrement système (ACTION_CREATE_DOCUMENT) pour le
     * fichier de travail.
     */
    @Command
    public final void exportFile(final Invoke invoke) {
        final FileArgs args = invoke.parseArgs(FileArgs.class);
        final File file = new File(args.getFrom());
        pendingFile = file;
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, file.getName());
        startActivityForResult(invoke, intent, "exported");
    }

    @ActivityCallback
    public final void exported(final Invoke invoke, final ActivityResult result) {
        final Uri uri = result.getData() == null ? null : result.getData().getData();
        final File file = pendingFile;
        if (result.getResultCode() == Activity.RESULT_OK && uri != null && file != null) {
            try {
                try (
                        OutputStream out = Objects.requireNonNull(activity.getContentResolver()
                                .openOutputStream(uri, "wt"));
                        InputStream in = new FileInputStream(file)
                ) {
                    StreamCopier.copy(in, out);
                }
                // Le jeton de retour rend l'export utilisable par save/open.
                try {
                    activity.getContentResolver().takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    );
                } catch (final Exception ex) {
                    try {
                        activity.getContentResolver().takePersistableUriPermission(
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );
                    } catch (final Exception ignored) {
                        // Pas de permission persistante.
                    }
                }
                final String shown = queryDisplayName(uri);
                invoke.resolve(new JSObject()
                        .put("cancelled", false)
                        .put("path", "")
                        .put("name", shown == null ? file.getName() : shown)
                        .put("token", encodeToken(uri)));
            } catch (final Exception ex) {
                invoke.reject("Échec de l'enregistrement : " + ex.getMessage());
            }
        } else {
            invoke.resolve(new JSObject()
                    .put("cancelled", true)
                    .put("path", "")
                    .put("name", ""));
        }
    }

    /**
     * Jeton = base64(URI source). L'URI suffit à relire/réécrire le document
     * tant que l'application en a la permission.
     */
    public static String encodeToken(final Uri uri) {
        return Base64.encodeToString(
                uri.toString().getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP
        );
    }

    public static Uri decodeToken(final String token) {
        final byte[] raw = Base64.decode(token, Base64.DEFAULT);
        return Uri.parse(new String(raw, StandardCharsets.UTF_8));
    }

    /** Nom d'affichage d'une URI, null si indisponible. */
    public final String queryDisplayName(final Uri uri) {
        try {
            if (Objects.equals(uri.getScheme(), "file")) {
                return uri.getLastPathSegment();
            }
            try (Cursor cursor = activity.getContentResolver().query(
                    uri,
                    new String[]{OpenableColumns.DISPLAY_NAME},
                    null,
                    null,
                    null
            )) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } catch (final Exception ignored) {
            // URI non interrogeable.
        }
        return null;
    }

    /**
     * Copie un document (URI ou chemin de fichier) dans le cache ouverts/ — un
     * sous-répertoire unique par ouverture, donc homonymes sans conflit.
     * Retourne { cancelled, path, name, token? } ; null si la lecture est
     * refusée.
     * Le jeton n'est fourni que si l'URI reste réutilisable : permission
     * d'écriture persistante, fichier de l'application, ou entrée MediaStore
     * appartenant à l'application.
     */
    public final JSObject openDocument(final Uri uri)
            throws IOException {
        String shownName = queryDisplayName(uri);
        if (shownName == null) {
            shownName = "document.pdf";
        }
        final String lower = shownName.toLowerCase(Locale.ROOT);
        if (!lower.endsWith(".pdf")) {
            shownName = shownName + ".pdf";
        }

        final File dir = new File(activity.getCacheDir(), "ouverts/" + UUID.randomUUID());
        dir.mkdirs();
        // Seul le dernier segment du nom est gardé : la copie reste dans dir.
        final File file = new File(dir, new File(shownName).getName());

        InputStream stream;
        if (Objects.equals(uri.getScheme(), "file")) {
            stream = new FileInputStream(new File(Objects.requireNonNull(uri.getPath())));
        } else {
            stream = activity.getContentResolver().openInputStream(uri);
            if (stream == null) {
                AppLog.warn("lecture refusée");
                return null;
            }
        }
        try (stream; FileOutputStream out = new FileOutputStream(file)) {
            StreamCopier.copy(stream, out);
        }

        // URI réutilisable ? (permission d'écriture persistante, ou fichier
        // de l'application)
        boolean persistent = false;
        if (Objects.equals(uri.getScheme(), "content")) {
            final List<UriPermission> held =
                    activity.getContentResolver().getPersistedUriPermissions();
            persistent = !held.isEmpty() && held.stream()
                    .anyMatch(p -> Objects.equals(p.getUri(), uri) && p.isWritePermission());
        }
        if (!persistent && Objects.equals(uri.getScheme(), "file")) {
            final String path = uri.getPath();
            if (path != null) {
                final File ownCopies = activity.getExternalFilesDir(null);
                String ownCopiesPath = ownCopies == null ? null : ownCopies.getParent();
                if (ownCopiesPath == null) {
                    ownCopiesPath = "\0";
                }
                persistent = path.startsWith(ownCopiesPath)
                        || path.startsWith(activity.getFilesDir().getPath());
            }
        } else if (!persistent && Objects.equals(uri.getAuthority(), "media") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Entrée MediaStore créée par l'application (saveNew).
            try {
                try (Cursor own = activity.getContentResolver().query(
                        uri,
                        new String[]{MediaStore.MediaColumns.OWNER_PACKAGE_NAME},
                        null,
                        null,
                        null
                )) {
                    persistent = own != null && own.moveToFirst()
                            && Objects.equals(own.getString(0), activity.getPackageName());
                }
            } catch (final Exception ignored) {
                // Propriété indéterminable : pas de jeton.
            }
        }

        final JSObject opened = new JSObject()
                .put("cancelled", false)
                .put("path", file.getAbsolutePath())
                .put("name", shownName);
        if (persistent) {
            opened.put("token", encodeToken(uri));
        }
        return opened;
    }

    @Command
    public final void pickPdf(final Invoke invoke) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        );
        startActivityForResult(invoke, intent, "picked");
    }

    @ActivityCallback
    public final void picked(final Invoke invoke, final ActivityResult result) {
        final Uri uri = result.getData() == null ? null : result.getData().getData();
        if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
            invoke.resolve(new JSObject()
                    .put("cancelled", true)
                    .put("path", "")
                    .put("name", ""));
            return;
        }

        // Permission persistante en écriture si possible, sinon en lecture.
        try {
            activity.getContentResolver().takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        } catch (final Exception ex) {
            try {
                activity.getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (final Exception ignored) {
                // Pas de permission persistante.
            }
        }

        try {
            invoke.resolve(openDocument(uri));
        } catch (final Exception ex) {
            invoke.reject("Impossible de lire le document : " + ex.getMessage());
        }
    }

    /**
     * Scanner de documents ML Kit : import depuis la galerie autorisé,
     * 100 pages au plus ; les pages sont obtenues en JPEG.
     */
    @Command
    public final void scanDocument(final Invoke invoke) {
        final GmsDocumentScannerOptions options =
                new GmsDocumentScannerOptions.Builder()
                        .setGalleryImportAllowed(true)
                        .setPageLimit(100)
                        .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
                        .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_BASE)
                        .build();
        final Task startScanIntent = GmsDocumentScanning.getClient(options).getStartScanIntent(activity);
        startScanIntent.addOnSuccessListener(
                TaskExecutors.MAIN_THREAD,
                new TaskListener(0, new ScanResultHandler(this, invoke)));
        startScanIntent.addOnFailureListener(TaskExecutors.MAIN_THREAD, new FailureListener(invoke, 0));
    }

    @ActivityCallback
    public final void scanned(final Invoke invoke, final ActivityResult result) {
        final List<GmsDocumentScanningResult.Page> pages;
        if (result.getResultCode() == Activity.RESULT_OK) {
            final GmsDocumentScanningResult scanningResult =
                    GmsDocumentScanningResult.fromActivityResultIntent(result.getData());
            pages = scanningResult == null ? null : scanningResult.getPages();
        } else {
            pages = null;
        }

        if (pages == null || pages.isEmpty()) {
            invoke.resolve(new JSObject().put("cancelled", true).put("paths", new JSArray()));
            return;
        }

        // Traitement des pages hors du thread UI.
        new Thread(new PageSaver(this, pages, invoke)).start();
    }

    // --- Documents sauvegardés ---

    /**
     * Enregistre le scan comme nouveau document et le rouvre comme
     * openDocument().
     * Android 10+ : dossier de téléchargements Download/PDF Facile/ via
     * MediaStore. Android 9 et moins : dossier Documents externe de
     * l'application, suffixe (2), (3)… en cas de conflit de nom.
     */
    @Command
    public final void saveNew(final Invoke invoke) {
        final SaveNewArgs args = invoke.parseArgs(SaveNewArgs.class);
        try {
            final File source = new File(args.getFrom());
            final String name = args.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")
                    ? args.getName()
                    : args.getName() + ".pdf";
            final Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/PDF Facile"
                );
                uri = activity.getContentResolver().insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        values
                );
                if (uri == null) {
                    throw new IllegalStateException("Téléchargements inaccessible");
                }
            } else {
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                if (dir == null) {
                    dir = activity.getFilesDir();
                }
                dir = new File(dir, "PDF Facile");
                dir.mkdirs();
                // Conflit de nom : suffixe (2), (3)…
                File file = new File(dir, name);
                int copy = 2;
                while (file.exists()) {
                    file = new File(
                            dir,
                            (name.endsWith(".pdf") ? name.substring(0, name.length() - 4) : name)
                                    + " (" + copy + ").pdf"
                    );
                    copy++;
                }
                uri = Uri.fromFile(file);
            }

            if (Objects.equals(uri.getScheme(), "file")) {
                // Android 9 et moins : copie directe du fichier.
                FileCopier.copy(source, new File(Objects.requireNonNull(uri.getPath())));
            } else {
                try (
                        OutputStream out = Objects.requireNonNull(
                                activity.getContentResolver().openOutputStream(uri, "wt"));
                        InputStream in = new FileInputStream(source)
                ) {
                    StreamCopier.copy(in, out);
                }
            }
            invoke.resolve(openDocument(uri));
        } catch (final Exception ex) {
            invoke.reject("Échec de l'enregistrement : " + ex.getMessage());
        }
    }

    /** Documents sauvegardés par saveNew. */
    @Command
    public final void listSaved(final Invoke invoke) {
        final JSArray items = new JSArray();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                if (directory == null) {
                    directory = activity.getFilesDir();
                }
                directory = new File(directory, "PDF Facile");
                final File[] children = directory.listFiles();
                if (children != null) {
                    for (final File file : children) {
                        if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                            items.put(new JSObject()
                                    .put("token", encodeToken(Uri.fromFile(file)))
                                    .put("name", file.getName())
                                    .put("modified", (double) file.lastModified())
                                    .put("size", (double) file.length()));
                        }
                    }
                }
            } else {
                // Entrées MediaStore appartenant à l'application.
                final String[] columns = {
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.SIZE
                };
                try (Cursor cursor = activity.getContentResolver().query(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        columns,
                        MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND "
                                + MediaStore.MediaColumns.OWNER_PACKAGE_NAME + " = ?",
                        new String[]{
                                Environment.DIRECTORY_DOWNLOADS + "/PDF Facile/",
                                activity.getPackageName()
                        },
                        null
                )) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            final Uri uri = ContentUris.withAppendedId(
                                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(0)
                            );
                            items.put(new JSObject()
                                    .put("token", encodeToken(uri))
                                    .put("name", cursor.getString(1))
                                    .put("modified", cursor.getLong(2) * 1000.0)
                                    .put("size", (double) cursor.getLong(3)));
                        }
                    }
                }
            }
            invoke.resolve(new JSObject().put("items", items));
        } catch (final Exception ex) {
            final String shown = ex.getMessage();
            invoke.reject(shown == null ? "Liste des scans indisponible" : shown);
        }
    }

    /** Le document sauvegardé est-il encore accessible ? */
    @Command
    public final void tokenExists(final Invoke invoke) {
        final TokenArgs args = invoke.parseArgs(TokenArgs.class);
        boolean ok = false;
        try {
            ok = queryDisplayName(decodeToken(args.getToken())) != null;
        } catch (final Exception ignored) {
            // Jeton invalide = inexistant.
        }
        invoke.resolve(new JSObject().put("ok", ok));
    }

    /** Rouvre un document sauvegardé dans le cache, comme un scan. */
    @Command
    public final void openToken(final Invoke invoke) {
        final TokenArgs args = invoke.parseArgs(TokenArgs.class);
        try {
            invoke.resolve(openDocument(decodeToken(args.getToken())));
        } catch (final Exception ex) {
            invoke.reject("Ce document n'est plus disponible à son emplacement d'origine.");
        }
    }

    /** Ouvre un document désigné par son URL dans le cache, comme un scan. */
    @Command
    public final void openUrl(final Invoke invoke) {
        final UrlArgs args = invoke.parseArgs(UrlArgs.class);
        try {
            final Uri uri = Uri.parse(args.getUrl());
            invoke.resolve(openDocument(uri));
        } catch (final Exception ex) {
            invoke.reject("Impossible de lire le document : " + ex.getMessage());
        }
    }

    /** Réécrit le fichier de travail par-dessus le document sauvegardé. */
    @Command
    public final void writeBack(final Invoke invoke) {
        final WriteArgs args = invoke.parseArgs(WriteArgs.class);
        try {
            final Uri uri = decodeToken(args.getToken());
            final OutputStream out = activity.getContentResolver().openOutputStream(uri, "wt");
            if (out == null) {
                throw new IllegalStateException("écriture refusée");
            }
            try (
                    out;
                    InputStream in = new FileInputStream(new File(args.getFrom()))
            ) {
                StreamCopier.copy(in, out);
            }
            invoke.resolve(new JSObject().put("ok", true));
        } catch (final Exception ex) {
            invoke.reject("Échec de l'enregistrement : " + ex.getMessage());
        }
    }

    /**
     * Partage le PDF en cours : le fichier de travail est copié dans le cache
     * partage/, servi via FileProvider, puis le sélecteur de partage Android
     * s'ouvre.
     */
    @Command
    public final void shareFile(final Invoke invoke) {
        final FileArgs args = invoke.parseArgs(FileArgs.class);
        try {
            final File source = new File(args.getFrom());
            // Sous-dossier unique par partage : deux fichiers de même nom ne
            // s'écrasent pas.
            final File dir = new File(activity.getCacheDir(), "partage/" + UUID.randomUUID());
            dir.mkdirs();
            final File destination = new File(dir, source.getName());
            FileCopier.copy(source, destination);

            final Uri content = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    destination
            );

            final Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/pdf");
            send.putExtra(Intent.EXTRA_STREAM, content);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, "Partager le PDF"));
            invoke.resolve(new JSObject().put("ok", true));
        } catch (final Exception ex) {
            invoke.reject("Partage impossible : " + ex.getMessage());
        }
    }

    /** Supprime le document sauvegardé (fichier ou entrée de contenu). */
    @Command
    public final void deleteSaved(final Invoke invoke) {
        final TokenArgs args = invoke.parseArgs(TokenArgs.class);
        try {
            final Uri uri = decodeToken(args.getToken());
            if (Objects.equals(uri.getScheme(), "file")) {
                new File(Objects.requireNonNull(uri.getPath())).delete();
            } else {
                activity.getContentResolver().delete(uri, null, null);
            }
            invoke.resolve(new JSObject().put("ok", true));
        } catch (final Exception ex) {
            invoke.reject("Suppression impossible : " + ex.getMessage());
        }
    }

    /** Reconnaissance des caractères (ML Kit, Latin) sur le fichier de travail. */
    @Command
    public final void recognizeText(final Invoke invoke) {
        final FileArgs args = invoke.parseArgs(FileArgs.class);
        try {
            final InputImage image = InputImage.fromFilePath(
                    activity,
                    Uri.fromFile(new File(args.getFrom())));
            final double width = image.getWidth();
            final double height = image.getHeight();
            final Task task = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(image);
            task.addOnSuccessListener(
                    TaskExecutors.MAIN_THREAD,
                    new TaskListener(1, new TextResultHandler(width, height, invoke)));
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new FailureListener(invoke, 1));
        } catch (final Exception ex) {
            invoke.reject("Reconnaissance du texte impossible : " + ex.getMessage());
        }
    }

}
