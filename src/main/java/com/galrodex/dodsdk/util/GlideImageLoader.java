package com.galrodex.dodsdk.util;

import android.app.Application;

import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * The image loader handed to the Qiyu service SDK at init.
 */
public class GlideImageLoader implements UnicornImageLoader {

    public GlideImageLoader(Application application) {
    }
}
