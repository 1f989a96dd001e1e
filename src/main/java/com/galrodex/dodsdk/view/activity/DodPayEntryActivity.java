/*
 * Receives WeChat SDK callbacks and turns payment responses into manager success or cancel calls.
 * Both onCreate and onNewIntent hand the current intent to an IWXAPI built for
 * Constants.WX_APP_ID, which calls back onReq or onResp. Each callback ends by asking
 * DodUserManager to finish its activities.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class DodPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Static, so it is shared across instances. Each onCreate replaces it, and onNewIntent reuses
	 * the latest one.
	 */
	private static IWXAPI mIWXAPI;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
			AbScreenUtils.hideBottomUIMenu(this);
			Log.i("DodSDK",getClass().getSimpleName() + " onCreate");
			DodCache.getInstance().addActivityRef(this);
			mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
			mIWXAPI.handleIntent(getIntent(), this);
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// Stores the new intent so later getIntent calls return it rather than the launch
			// intent.
			setIntent(intent);
			mIWXAPI.handleIntent(intent, this);
		}

		@Override
		public void onReq(BaseReq req) {
			Log.i("DodSDK",getClass().getSimpleName() + " onReq");
			// Incoming requests are not processed; they only close the SDK activities.
			DodUserManager.getInstance().finishActivities();
		}

		@Override
		public void onResp(BaseResp resp) {
			Log.i("DodSDK",getClass().getSimpleName() + " onResp:" + resp.errCode);
			// Codes not listed below are reported as a generic failure carrying the numeric code.
			// For example, errCode -1 becomes onPayCancel("dodsdk_pay_failed", "-1").
			switch(resp.errCode){  
            case BaseResp.ErrCode.ERR_OK:  
            	DodUserManager.getInstance().onPaySuccess("");
                break;  
            case BaseResp.ErrCode.ERR_USER_CANCEL:  
            	DodUserManager.getInstance().onPayCancel("dodsdk_pay_user_cancel","");
                break;  
            case BaseResp.ErrCode.ERR_AUTH_DENIED:  
            	DodUserManager.getInstance().onPayCancel("dodsdk_pay_wx_auth_denied","");
                break;  
            default:  
            	DodUserManager.getInstance().onPayCancel("dodsdk_pay_failed", resp.errCode + "");
            } 
			DodUserManager.getInstance().finishActivities();
			}
		}
