package com.galrodex.dodsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.DodTestKit;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import org.json.JSONObject;

/**
 * Drives the Dod login screens the way a player does: the game calls DodSDKApi.init and login, the
 * activities the SDK starts are brought up, fields are typed into and buttons tapped. The stand-in
 * server (stubs/server) answers the API and tells the SMS code it "sent".
 */
final class LoginKit extends DodTestKit {
    /**
     * A bare object, so assertSame proves the SDK returns this instance, not a copy.
     */
    final Object customParams = new Object();

    /** A fresh install: no saved login, and the SIM reports lineNumber (null: none). */
    void start(String lineNumber) throws Exception {
        start("5e1f0a2b3c4d5e6f", lineNumber);
    }

    /** The app is closed and started again; what it saved stays. */
    void restart() throws Exception {
        // Only the activities close. What the SDK saved stays for the quick login.
        closeActivities();
        // The last login is cleared so the next onLoginSuccess is a new report.
        loginUin = loginToken = null;
        loginParams = null;
        startGame();
    }

    /** The game asks for a login; returns the login screen the SDK opens. */
    DodLoginActivity login() throws Exception {
        DodSDKApi.login(game, customParams);
        return follow(DodLoginActivity.class);
    }

    /** Waits for DodLoginCallback.onLoginSuccess and checks its uin and token with the server. */
    String assertLoggedIn(String phone) throws Exception {
        awaitLogin();
        // The params given to login must come back unchanged in the callback.
        assertSame(customParams, loginParams);
        JSONObject session = session(loginToken);
        // The whole session is the failure message, so a non-zero ret shows its cause.
        assertEquals(session.toString(), 0, session.getInt("ret"));
        assertEquals(session.getString("uin"), loginUin);
        assertEquals(phone, session.getString("mobile"));
        return loginUin;
    }
}
