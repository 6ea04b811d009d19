/*
 * Sets the status bar and navigation bar appearance from one flag, so both always take the same
 * value. A light value asks for dark icons over light bars.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import fr.pelvera.documents.BarsArgs;
import fr.pelvera.documents.DocumentsPlugin;

// Applies the bars' look asked by the page; run on the UI thread.
public final class BarsUpdate implements Runnable {

	private final DocumentsPlugin plugin;
	private final BarsArgs args;

	public BarsUpdate(DocumentsPlugin plugin, BarsArgs args) {
		this.plugin = plugin;
		this.args = args;
	}

	@Override
	public void run() {
		Window window = plugin.activity.getWindow();
		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
		// true sets the platform's APPEARANCE_LIGHT_STATUS_BARS bit, which the setBars test reads
		// back.
		controller.setAppearanceLightStatusBars(args.isLight());
		controller.setAppearanceLightNavigationBars(args.isLight());
	}
}
