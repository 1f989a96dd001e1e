package com.galrodex.juhe.sdk.plugin;

import android.util.Log;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.UserExtraData;

/**
 * Account calls of the game, handed to the Dod SDK.
 */
public class JuHeUser {

    private static final String TAG = "JuHeUser";
    private static JuHeUser instance;

    // The last role the game submitted; the pay report and the ad plug-in use it.
    UserExtraData extraData;

    public static JuHeUser getInstance() {
        if (instance == null) {
            instance = new JuHeUser();
        }
        return instance;
    }

    public void login() {
        try {
            DodSDKApi.login(FenriDor.getInstance().getContext(), null);
        } catch (Exception e) {
            Log.e(TAG, "login failed", e);
            FenriDor.getInstance().onResult(5, e.getMessage());
        }
    }

    /**
     * The Dod SDK has a logout (its account centre) but no exit dialog of its own.
     */
    public boolean isSupport(String method) {
        return "logout".equals(method);
    }

    public void logout() {
        try {
            DodSDKApi.logout();
        } catch (Exception e) {
            Log.e(TAG, "logout failed", e);
        }
    }

    /**
     * Not offered (isSupport("exit") is false); releases the Dod SDK if called anyway.
     */
    public void exit() {
        try {
            DodSDKApi.freeAll();
        } catch (Exception e) {
            Log.e(TAG, "exit failed", e);
        }
    }

    public void submitExtraData(UserExtraData data) {
        extraData = data;
        String type = data.getDataType();
        String serverId = String.valueOf(data.getServerID());
        DodSDKApi.submitRoleInfo(data.getRoleID(), data.getRoleName(), data.getServerName(), data.getRoleLevel(),
                "", serverId, "enter".equals(type));
        // XH data types: 1 create, 2 enter, 3 level-up.
        int xhType = "create".equals(type) ? 1 : "enter".equals(type) ? 2 : "levelup".equals(type) ? 3 : 0;
        if (xhType == 0 || !DodCoreConfig.isDodXHAD) {
            return;
        }
        DodSDKApi.submitRoleInfoXH(data.getRoleID(), data.getRoleName(), data.getRoleLevel(), serverId,
                data.getServerName(), String.valueOf(data.getVip()), xhType);
    }
}
