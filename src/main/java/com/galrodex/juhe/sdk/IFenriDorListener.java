package com.galrodex.juhe.sdk;

import com.galrodex.juhe.sdk.verify.UToken;

/**
 * What the game hears from the juhe layer. onResult carries the codes: 1/2 init, 4/5 login,
 * 10/11 pay, 31/32/35 ads.
 */
public interface IFenriDorListener {

    void onResult(int code, String msg);

    /**
     * Called after onLoginResult with the same login's token; never for a repeated login.
     */
    void onAuthResult(UToken authResult);

    void onPayResult(PayResult result);

    void onInitResult(InitResult result);

    void onLoginResult(String result);

    void onSwitchAccount();

    void onSwitchAccount(String result);

    void onLogout();
}
