package com.galrodex.dodsdk.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * The image loader handed to the Qiyu service SDK. Images are read from http(s), file and
 * content uris on a worker thread and reported on the main thread; there is no cache, so
 * loadImageSync returns null.
 */
public class GlideImageLoader implements UnicornImageLoader {
    private final Application mApplication;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public GlideImageLoader(Application application) {
        mApplication = application;
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(final String uri, final int width, final int height, final ImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = decode(uri, width, height);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error != null ? error : new IllegalArgumentException("cannot decode " + uri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onLoadComplete(result);
                        } else {
                            listener.onLoadFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(String uri, int width, int height) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = open(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        is = open(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    private InputStream open(String uri) throws Exception {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return new URL(uri).openStream();
        }
        return mApplication.getContentResolver().openInputStream(Uri.parse(uri));
    }
}
