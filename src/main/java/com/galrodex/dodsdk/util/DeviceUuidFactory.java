/*
 * Produces two device identifiers kept in app-private SharedPreferences. The constructor fills a
 * class-wide UUID once per process. It reuses the string stored under dod_device_id, and otherwise
 * derives a name-based UUID from ANDROID_ID or the telephony device id, falling back to a random
 * UUID, and stores the result. getDodUuid keeps a separate random UUID in its own file. Both
 * getters depend on an earlier construction, which sets the shared context.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    /**
     * This field is static, so each new instance replaces the context that getDodUuid uses for
     * every instance.
     */
    protected static Context mContext;

    protected static UUID uuid;
    protected static final String PREFS_UUID_FILE = "dod_uuid.xml";
    protected static final String PREFS_UUID = "dod_uuid";
    protected static final String dod_uuid = "";

    protected static final String PREFS_FILE = "dod_device_id.xml";
    protected static final String PREFS_DEVICE_ID = "dod_device_id";

    public DeviceUuidFactory(Context context) {
        mContext = context;
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    // Once a value has been stored, the derivation below never runs again on this
                    // install, so the id stays the same even if ANDROID_ID changes.
                    // UUID.fromString throws IllegalArgumentException if the stored text is not a
                    // UUID.
                    final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null );

                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );
                        try {
                            // One specific ANDROID_ID value is excluded; for it the telephony
                            // device id is used, and a random UUID if that is null. A null
                            // androidId also gets a random UUID.
                            if(!"9774d56d682e549c".equals(androidId )){
                                // nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID
                                // always maps to the same UUID.
                                uuid = androidId!=null?UUID.nameUUIDFromBytes(androidId.getBytes("utf8")):UUID.randomUUID();
                            }else{
                                final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                uuid = deviceId!=null?UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")):UUID.randomUUID();
                            }
                        } catch ( UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // commit writes synchronously before the constructor returns, so a later
                        // process reads the same id back.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
    /**
     * 获取dod自定义UUID
     * 优先级：预留UUID（dod_uuid）>独立存放UUID>生成UUID并独立存放
     */
    public String getDodUuid(){
        if (!TextUtils.isEmpty(dod_uuid))return dod_uuid;

        // This file and key are separate from the device id, so this value does not depend on
        // ANDROID_ID or the telephony id.
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_UUID_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_UUID, null);
        // A missing or empty stored value causes a fresh random UUID to be generated and
        // committed, so every later call returns that same string.
        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_UUID, uuid).commit();
        }
        return uuid;
    }
}
