// Stand-in for ML Kit's text recognition (its engine is native Android code
// that can't run here): the work is handed to tesseract-ocr, off the UI thread.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TextRecognition {

    public static TextRecognizer getClient(final TextRecognizerOptions options) {
        return new TextRecognizer();
    }

    /**
     * This recognizer has no close method, unlike ML Kit's, which is Closeable.
     */
    public static final class TextRecognizer {

        public Task<Text> process(final InputImage image) {
            final TaskCompletionSource<Text> source = new TaskCompletionSource<>();
            new Thread(() -> {
                try {
                    source.setResult(recognize(image.getBitmapInternal()));
                } catch (final Exception ex) {
                    source.setException(ex);
                }
            }).start();
            return source.getTask();
        }

        /** Runs tesseract on the image; its TSV rows (level 2 block, 4 line, 5 word) make the Text. */
        private static Text recognize(final Bitmap bitmap) throws IOException, InterruptedException {
            final File png = File.createTempFile("ocr", ".png");
            try {
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Recognition here needs a tesseract command on the host's path, where ML Kit runs
                // its own model on the device; a nonzero exit fails the task.
                final Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "tsv")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                final String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (process.waitFor() != 0) {
                    throw new IOException("tesseract failed");
                }
                final Map<String, Text.TextBlock> blocks = new LinkedHashMap<>();
                final Map<String, Text.Line> lines = new LinkedHashMap<>();
                for (final String row : tsv.split("\n")) {
                    final String[] cell = row.split("\t", -1);
                    if (cell.length < 12 || !cell[0].matches("[245]")) {
                        continue;
                    }
                    final String block = cell[2];
                    final String line = block + "/" + cell[3] + "/" + cell[4];
                    final int left = Integer.parseInt(cell[6]);
                    final int top = Integer.parseInt(cell[7]);
                    final Rect box = new Rect(left, top,
                            left + Integer.parseInt(cell[8]), top + Integer.parseInt(cell[9]));
                    switch (cell[0]) {
                        case "2" -> blocks.put(block, new Text.TextBlock());
                        case "4" -> {
                            final Text.Line created = new Text.Line(box);
                            lines.put(line, created);
                            blocks.get(block).lines.add(created);
                        }
                        default -> {
                            if (!cell[11].isBlank()) {
                                lines.get(line).words.add(cell[11]);
                            }
                        }
                    }
                }
                return new Text(blocks.values());
            } finally {
                png.delete();
            }
        }
    }
}
