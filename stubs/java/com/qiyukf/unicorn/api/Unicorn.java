// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.Unicorn), written from the project's calls.
// init keeps the app key; setUserInfo keeps the user; openServiceActivity (after init)
// opens UnicornServiceActivity showing the title, the source's group and the kept user. There is no chat server
// behind it: no message is ever pushed (push listeners are not kept), and an unread-count listener is told a count of 0.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qiyukf.unicorn.api.msg.OnPushMessageListener;

public final class Unicorn {
    private static final String TAG = "Unicorn";

    private static String appKey;
    private static YSFUserInfo userInfo;

    private Unicorn() {
    }

    /** Keeps the app key; false (nothing kept) without an app key. */
    public static synchronized boolean init(Application application, String key, YSFOptions ysfOptions,
                                            UnicornImageLoader loader) {
        if (application == null || TextUtils.isEmpty(key)) {
            return false;
        }
        appKey = key;
        return true;
    }

    public static void addPushMessageListener(OnPushMessageListener listener) {
    }

    public static void toggleNotification(boolean on) {
    }

    /** Keeps the user shown on the service screen; null forgets it. */
    public static synchronized void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        String userId;
        String userData;
        synchronized (Unicorn.class) {
            if (appKey == null) {
                Log.w(TAG, "openServiceActivity before init");
                return;
            }
            userId = userInfo != null ? userInfo.userId : null;
            userData = userInfo != null ? userInfo.data : null;
        }
        Intent intent = new Intent(context, UnicornServiceActivity.class)
                .putExtra(UnicornServiceActivity.EXTRA_TITLE, title)
                .putExtra(UnicornServiceActivity.EXTRA_USER_ID, userId)
                .putExtra(UnicornServiceActivity.EXTRA_USER_DATA, userData);
        if (source != null) {
            intent.putExtra(UnicornServiceActivity.EXTRA_SOURCE, source.sourceTitle)
                    .putExtra(UnicornServiceActivity.EXTRA_GROUP, source.groupId)
                    .putExtra(UnicornServiceActivity.EXTRA_VIP, source.vipLevel);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** add=true tells the listener the unread count, always 0 here. */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (listener != null && add) {
            listener.onUnreadCountChange(0);
        }
    }
}
