/*
 * Turns recognized text into the call's answer: one entry per line, taken block by block. Each box
 * is divided by the image's pixel size, giving fractions of the image.
 */
package unnamed;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;

// Answers { text, lines: [{ text, left, top, width, height }] }, boxes relative to the image's size.
public final class TextResultHandler {

	private final double width;
	private final double height;
	private final Invoke invoke;

	/**
	 * Width and height are doubles, so the box divisions are not integer divisions.
	 */
	public TextResultHandler(double width, double height, Invoke invoke) {
		this.width = width;
		this.height = height;
		this.invoke = invoke;
	}

	public void answer(Text text) {
		JSArray lines = new JSArray();
		for (Text.TextBlock block : text.getTextBlocks()) {
			for (Text.Line line : block.getLines()) {
				Rect box = line.getBoundingBox();
				lines.put(new JSObject()
						.put("text", line.getText())
						.put("left", box.left / width)
						.put("top", box.top / height)
						.put("width", box.width() / width)
						.put("height", box.height() / height));
			}
		}
		invoke.resolve(new JSObject().put("text", text.getText()).put("lines", lines));
	}
}
