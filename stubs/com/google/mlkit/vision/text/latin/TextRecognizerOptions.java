// Stand-in for ML Kit's text recognition (its engine is native Android code): Latin script options.
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
