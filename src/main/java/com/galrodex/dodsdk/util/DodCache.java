/*
 * A process-wide singleton that remembers the host activity and its application context, keeps
 * deques of the activities and fragments handed to it, and wraps the SDK's SharedPreferences file.
 * setApplicationContext has to run before any preferences call, because getDodSharedPreferences
 * throws when no context is set. Values are saved through SaveDataToSP, which is also how the
 * first-run activation time is stored.
 */
package com.galrodex.dodsdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;

public class DodCache {
    /**
     * These are empty arrays used only as monitors: sync_instance guards creation of the instance,
     * and sync_save serialises writes.
     */
    private static byte[] sync_instance = new byte[0];
    private final Deque<Fragment> mFragmentRef;
    private final Deque<Activity> mActivityRef;
    /**
     * The field is volatile so that a thread which sees a non-null instance outside the lock also
     * sees the finished constructor writes.
     */
    private static volatile DodCache instance;
    private Context mContext;
    private Activity mActivity;
    /**
     * The preferences object is static and created on first use from whatever context is set at
     * that time. A later change of context does not reopen it.
     */
    private static SharedPreferences sPreferences;
    private static byte[] sync_save = new byte[0];
    private final String DOD_SDK_COFIG = "dod_sdk_cofig";
    public static final String LOGIN_KEY_FLAG = "login_key_flag";
    private static String DOD_SDK_ACTIVE_TIME = "dod_sdk_active_time";

    private DodCache() {
        mFragmentRef = new ArrayDeque<Fragment>(0);
        mActivityRef = new ArrayDeque<Activity>(0);
    }

    /**
     * Re-checks instance under the lock, so two threads passing the null check create only one
     * instance.
     */
    public static DodCache getInstance() {
        if (instance == null) {
            synchronized (sync_instance) {
                if (instance == null)
                    instance = new DodCache();
            }
        }
        return instance;
    }

    /**
     * ArrayDeque rejects null elements with a NullPointerException, so null activities are skipped
     * rather than added. Entries are appended at the tail and never removed here.
     */
    public synchronized void addActivityRef(Activity activity) {
        if (activity != null)
            mActivityRef.add(activity);
    }

    /**
     * Returns the live deque, not a copy, so changes made by the caller affect this cache.
     */
    public Deque<Activity> getActivityRef() {
        return mActivityRef;
    }

    public synchronized void setFragmentRef(Fragment fragment) {
        if (fragment != null)
            mFragmentRef.add(fragment);
    }

    public Deque<Fragment> getFragmentRef() {
        return mFragmentRef;
    }

    /**
     * When no context is set, this only prints a stack trace and returns null, so callers must
     * handle null.
     */
    public Context getApplicationContext() {
        if (mContext == null)
            try {
                throw new Exception("Context in DodCache should not be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return mContext;
    }

    public Activity getApplicationActivity() {
        if (mActivity == null)
            try {
                throw new Exception("Activity in DodCache should not be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return mActivity;
    }

    /**
     * Keeps the activity itself and its application context, which the preferences calls need. A
     * null activity fails here with a NullPointerException.
     */
    public void setApplicationContext(Activity mActivity) {
        this.mActivity = mActivity;
        this.mContext = mActivity.getApplicationContext();
    }

    public SharedPreferences getDodSharedPreferences() {
        if (mContext == null) {
            throw new RuntimeException("Context is null, please invoke DodSDKApi.int() first!");
        }

        if (sPreferences == null) {
            sPreferences = mContext.getSharedPreferences(DOD_SDK_COFIG, Context.MODE_PRIVATE);
        }
        return sPreferences;
    }

    /**
     * Supports only String, Integer, Float, Long and Boolean. Any other type, including null or a
     * Double, stores nothing and returns false. Otherwise the result is commit's success flag, and
     * the write is synchronous.
     */
    public boolean SaveDataToSP(String key, Object object) {
        SharedPreferences sp = getDodSharedPreferences();
        synchronized (sync_save) {
            if (null == sp) {
                return false;
            } else {
                if (object instanceof String) {
                    return sp.edit().putString(key, (String) object).commit();
                } else if (object instanceof Integer) {
                    return sp.edit().putInt(key, (Integer) object).commit();
                } else if (object instanceof Float) {
                    return sp.edit().putFloat(key, (Float) object).commit();
                } else if (object instanceof Long) {
                    return sp.edit().putLong(key, (Long) object).commit();
                } else if (object instanceof Boolean) {
                    return sp.edit().putBoolean(key, (Boolean) object).commit();
                }
                return false;
            }
        }
    }


    public String GetDodToken() {
        SharedPreferences sp = getDodSharedPreferences();
        // Reads the key "token", and an absent token comes back as the empty string. The log
        // records only whether a token exists, never its value.
        String mCachedToken = sp.getString("token", "");
        DodSdkLogger.i("DodSDK", "mCachedToken present: " + !TextUtils.isEmpty(mCachedToken));
        return mCachedToken;
    }


    /**
     * Treats the first call as the activation time. If nothing is stored, the current time in
     * whole seconds is saved, so 1234567890123 ms gives "1234567890". Every later call returns
     * that same stored string.
     */
    public String getDodSdkActiveTime() {
        SharedPreferences sp = getDodSharedPreferences();
        String mActiveTime = sp.getString(DOD_SDK_ACTIVE_TIME, "");
        if (TextUtils.isEmpty(mActiveTime) || mActiveTime == null) {
            mActiveTime = String.valueOf(System.currentTimeMillis() / 1000);
            DodCache.getInstance().SaveDataToSP(DOD_SDK_ACTIVE_TIME, mActiveTime);
            DodSdkLogger.i("DodSDK", "save mActiveTime: " + mActiveTime);
        }

        return mActiveTime;
    }


}
