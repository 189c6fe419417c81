// Stand-in: the image loader under the names the app calls, handed on to the served Universal
// Image Loader 1.8.6.
package com.imageloader.core;

public class ImageLoader {
    private static ImageLoader instance = null;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Initialises the loader with the configuration. */
    public void a(ImageLoaderConfiguration configuration) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration.config);
    }
}
