// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.UnicornImageLoader): the type of the image loader
// handed to Unicorn.init (the project's com.galrodex.dodsdk.util.GlideImageLoader implements it). The stand-in service
// screen shows no images, so nothing is called on it.
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
}
