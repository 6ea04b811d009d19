// Stand-in for ML Kit's document scanner (Play Services, not served): the scanner's
// options, which the plain scanner screen leaves aside.
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScannerOptions {

    public static final int RESULT_FORMAT_JPEG = 101;

    public static final int SCANNER_MODE_BASE = 3;

    public static final class Builder {

        public Builder setGalleryImportAllowed(final boolean allowed) {
            return this;
        }

        public Builder setPageLimit(final int limit) {
            return this;
        }

        public Builder setResultFormats(final int... formats) {
            return this;
        }

        public Builder setScannerMode(final int mode) {
            return this;
        }

        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions();
        }
    }
}
