// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.UnicornImageLoader): the image loader handed to
// Unicorn.init (the project's com.galrodex.dodsdk.util.GlideImageLoader implements it).
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    /** The image at uri scaled to width x height, or null when it is not at hand without waiting. */
    Bitmap loadImageSync(String uri, int width, int height);

    /** Loads the image at uri and tells the listener once it is loaded or has failed. */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
