// Stand-in for ML Kit's InputImage (vision-common needs ML Kit's init provider and
// Play Services' decoding, absent here): the image file is decoded for real.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class InputImage {

    private final Bitmap bitmap;

    private InputImage(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromFilePath(final Context context, final Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return new InputImage(bitmap);
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
