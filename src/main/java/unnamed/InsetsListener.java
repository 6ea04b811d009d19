/*
 * Each time insets are applied to the view, stores the window's system-bar insets on the plugin as
 * a JSObject in dp. Each new application replaces the whole object.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.tauri.plugin.JSObject;

import fr.pelvera.documents.DocumentsPlugin;

// System bars' insets of the window, kept in plugin.insets in dp.
public final class InsetsListener implements OnApplyWindowInsetsListener {

	private final DocumentsPlugin plugin;
	private final float scale;

	public InsetsListener(DocumentsPlugin plugin, float scale) {
		this.plugin = plugin;
		this.scale = scale;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
		// Dividing by scale turns pixels into dp: with scale 2, a 96-pixel navigation bar gives
		// bottom 48.0.
		plugin.insets = new JSObject()
				.put("top", bars.top / scale).put("right", bars.right / scale)
				.put("bottom", bars.bottom / scale).put("left", bars.left / scale);
		// The insets are returned unchanged and nothing is consumed.
		return windowInsets;
	}
}
