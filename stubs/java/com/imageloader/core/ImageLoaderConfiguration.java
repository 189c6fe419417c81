// Stand-in: the image loader's configuration under the names the app calls, handed on to the
// served Universal Image Loader 1.8.6, whose builder takes the same arguments in the same order.
package com.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.imageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageLoaderConfiguration {
    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration config;

    ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        /** Memory cache's largest image width and height. */
        public Builder a(int maxWidth, int maxHeight) {
            builder.memoryCacheExtraOptions(maxWidth, maxHeight);
            return this;
        }

        /** Disc cache's largest image size, format and quality, with an optional processor. */
        public Builder a(int maxWidth, int maxHeight, Bitmap.CompressFormat format, int quality, BitmapProcessor processor) {
            builder.discCacheExtraOptions(maxWidth, maxHeight, format, quality, processor);
            return this;
        }

        /** Thread pool size. */
        public Builder a(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** Keeps one size of each image in memory. */
        public Builder a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public Builder a(FileNameGenerator generator) {
            builder.discCacheFileNameGenerator(generator);
            return this;
        }

        public Builder a(QueueProcessingType type) {
            builder.tasksProcessingOrder(
                    com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(type.name()));
            return this;
        }

        public ImageLoaderConfiguration b() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
