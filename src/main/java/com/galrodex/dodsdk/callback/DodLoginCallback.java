/*
 * Login lifecycle callbacks; each one also receives an untyped customParams object along with its
 * event.
 */
package com.galrodex.dodsdk.callback;

import com.galrodex.dodsdk.api.DodSDKUser;

public interface DodLoginCallback {
    void onLoginSuccess(DodSDKUser user, Object customParams);

    void onLoginCancel(Object customParams);

    void onLogout(Object customParams);
}
