// Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk): told when a custom view of the auth
// screen (ShanYanUIConfig.Builder.addCustomView) is tapped.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
