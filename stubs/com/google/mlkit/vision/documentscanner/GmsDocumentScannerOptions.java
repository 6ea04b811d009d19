// Stand-in for ML Kit's document scanner (Play Services, not served): the scanner's options.
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScannerOptions {

    final boolean galleryImportAllowed;
    final int pageLimit;
    final int[] resultFormats;
    final int scannerMode;

    private GmsDocumentScannerOptions(final Builder builder) {
        galleryImportAllowed = builder.galleryImportAllowed;
        pageLimit = builder.pageLimit;
        resultFormats = builder.resultFormats;
        scannerMode = builder.scannerMode;
    }

    public static final class Builder {

        private boolean galleryImportAllowed;
        private int pageLimit;
        private int[] resultFormats = {};
        private int scannerMode;

        public Builder setGalleryImportAllowed(final boolean allowed) {
            galleryImportAllowed = allowed;
            return this;
        }

        public Builder setPageLimit(final int limit) {
            pageLimit = limit;
            return this;
        }

        public Builder setResultFormats(final int... formats) {
            resultFormats = formats;
            return this;
        }

        public Builder setScannerMode(final int mode) {
            scannerMode = mode;
            return this;
        }

        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions(this);
        }
    }
}
