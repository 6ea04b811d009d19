/*
 * Takes the scanner's IntentSender and starts it for a result through the plugin, with "scanned"
 * as the callback that receives the pages. A send failure rejects the call at once.
 */
package unnamed;

import android.content.IntentSender;

import app.tauri.plugin.Invoke;
import fr.pelvera.documents.DocumentsPlugin;

// Opens the scanner's screen; its result goes to the plugin's "scanned".
public final class ScanResultHandler {

	private final DocumentsPlugin plugin;
	private final Invoke invoke;

	public ScanResultHandler(DocumentsPlugin plugin, Invoke invoke) {
		this.plugin = plugin;
		this.invoke = invoke;
	}

	public void launch(IntentSender sender) {
		try {
			plugin.startIntentSenderForResult(invoke, sender, "scanned");
		} catch (IntentSender.SendIntentException ex) {
			invoke.reject("Scanner indisponible : " + ex.getMessage());
		}
	}
}
