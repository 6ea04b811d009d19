/*
 * Copies each scanned page image into a new cache folder and answers the call with the saved
 * absolute paths in page order. A random UUID names each scan's folder, and files are numbered
 * from 1, so page 2 becomes page-2.jpg.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import fr.pelvera.documents.DocumentsPlugin;

// Saves each scanned page's JPEG in the cache, then answers { cancelled: false, paths }.
public final class PageSaver implements Runnable {

	private final DocumentsPlugin plugin;
	private final List<GmsDocumentScanningResult.Page> pages;
	private final Invoke invoke;

	public PageSaver(DocumentsPlugin plugin, List<GmsDocumentScanningResult.Page> pages, Invoke invoke) {
		this.plugin = plugin;
		this.pages = pages;
		this.invoke = invoke;
	}

	@Override
	public void run() {
		File dir = new File(plugin.activity.getCacheDir(), "scans/" + UUID.randomUUID());
		// The mkdirs result is not checked. A folder that cannot be made shows up as an open
		// failure below.
		dir.mkdirs();
		JSArray paths = new JSArray();
		try {
			for (int i = 0; i < pages.size(); i++) {
				File file = new File(dir, "page-" + (i + 1) + ".jpg");
				// The content resolver opens both file: and content: page URIs.
				try (InputStream in = plugin.activity.getContentResolver().openInputStream(pages.get(i).getImageUri());
						OutputStream out = new FileOutputStream(file)) {
					StreamCopier.copy(in, out);
				}
				// A path is added only after its copy has finished and both streams are closed.
				paths.put(file.getAbsolutePath());
			}
			invoke.resolve(new JSObject().put("cancelled", false).put("paths", paths));
		} catch (Exception ex) {
			// Any failure, such as a page that cannot be opened, rejects the whole call. Pages
			// already copied stay in the folder.
			invoke.reject("Échec de l'enregistrement des pages : " + ex.getMessage());
		}
	}
}
