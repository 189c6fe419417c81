package com.prinotra.android.PicSketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.prinotra.android.libapi.BitmapHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures that other apps hand over as a Uri.
 */
public class UriHelper {

    /**
     * Decodes the picture at the uri no larger than needed for width x height, and with no more
     * than maxPixels pixels when that is above 0. options, when given, is used for the decode.
     * The bitmap is mutable. Null when the picture can't be read.
     */
    public static Bitmap createFromUri(Context context, String uri, int width, int height, long maxPixels,
                                       BitmapFactory.Options options) throws IOException {
        Uri source = Uri.parse(uri);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = BitmapHelper.getSampleSize(bounds.outWidth, bounds.outHeight, width, height);
        while (maxPixels > 0 && (long) (bounds.outWidth / sampleSize) * (bounds.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
