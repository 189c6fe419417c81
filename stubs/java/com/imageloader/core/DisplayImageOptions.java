// Stand-in: display options under the names the app calls, handed on to the served Universal
// Image Loader 1.8.6.
package com.imageloader.core;

import android.graphics.Bitmap;

public class DisplayImageOptions {
    public final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** Cache in memory. */
        public Builder a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** Cache on disc. */
        public Builder b(boolean cacheOnDisc) {
            builder.cacheOnDisc(cacheOnDisc);
            return this;
        }

        public Builder a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public DisplayImageOptions a() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
