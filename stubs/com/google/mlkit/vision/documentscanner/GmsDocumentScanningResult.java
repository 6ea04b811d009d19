// Stand-in for ML Kit's document scanner (Play Services, not served): the
// scanner screen's result, its page images' URIs in the EXTRA_PAGES extra.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the page image URIs are carried here; ML Kit's result can also give a PDF through getPdf.
 */
public final class GmsDocumentScanningResult {

    public static final String EXTRA_PAGES = "pages";

    private final List<Page> pages = new ArrayList<>();

    public static GmsDocumentScanningResult fromActivityResultIntent(final Intent data) {
        final ArrayList<Uri> uris = data == null ? null : data.getParcelableArrayListExtra(EXTRA_PAGES, Uri.class);
        if (uris == null) {
            return null;
        }
        final GmsDocumentScanningResult result = new GmsDocumentScanningResult();
        for (final Uri uri : uris) {
            result.pages.add(new Page(uri));
        }
        return result;
    }

    public List<Page> getPages() {
        return pages;
    }

    public static final class Page {

        private final Uri imageUri;

        Page(final Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }
}
