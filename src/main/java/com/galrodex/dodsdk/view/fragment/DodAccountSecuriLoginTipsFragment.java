/*
 * Shows a tip dialog with two buttons, in one of two modes chosen by whether a show type has been
 * set. With no type it shows an unblock notice ending in a formatted wait time. Confirm then just
 * closes, and cancel swaps in the account security page. With a type set it shows an
 * account-deleted notice, and either button logs the user out with a toast and closes. The caller
 * must set the type and time before the view is created, because init() reads them only once.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodAccountSecuriLoginTipsFragment extends DodLoginBaseFragment{
    private Button mConfirmBtn;
    private Button mCancel;
    private static final String TAG = "DodSDK";
    /**
     * Wait time in seconds, as timeFormatted divides it; it is only read when the view is built.
     */
    private int mUnBlockTime;
    private TextView mDescText;
    /**
     * Null selects the unblock mode, and any value selects the account-deleted mode.
     */
    private AccountShowTipsType mShowType;
    private TextView mTipsContent;

    public void SetShowType(AccountShowTipsType showType){
        mShowType = showType;
    }

    public void SetUnBlockTime(int unBlockTime){
        mUnBlockTime = unBlockTime;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the set type and time on this instance across configuration changes, so a rebuilt
        // view shows the same mode.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_delete_finish_tips_layout"), null);
        init();
        return mView;
    }
    private void init() {
        mConfirmBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_confirm_btn"));
        mConfirmBtn.setOnClickListener(this);
        mCancel = mView.findViewById(ResourceUtils.getId(mContext,"dod_cancel"));
        mCancel.setOnClickListener(this);
        mTipsContent = mView.findViewById(ResourceUtils.getId(mContext,"dod_content_tips_tv"));
        String utime = timeFormatted(mUnBlockTime);
        // The time-suffixed text is always built, but the next branch replaces it when a show type
        // is set.
        String tipinfo = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_protect_tips"))+utime;
        if (mShowType != null){
            tipinfo = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_delete_finish_tips"));
            mConfirmBtn.setText(mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_ok")));
            mCancel.setText(mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_sdk_change_account_text")));
        }

        // If the resolved string is empty, the layout's own text stays in place.
        if (!TextUtils.isEmpty(tipinfo)) {
            mTipsContent.setText(tipinfo);
        }

    }
    /**
     * Splits a seconds count into days, hours and minutes, each followed by its unit label, and
     * drops leftover seconds. For example, 90061 gives 1 day (86400), 3661 left, then 1 hour and 1
     * minute.
     */
    public String timeFormatted(int orignTime){
        int day = orignTime/(24*60*60);
        int hour = (orignTime%(24*60*60))/(60*60);
        int min = (orignTime%(24*60*60)%(60*60))/60;
        return day+"天"+hour+"小时"+min+"分钟";
    }




    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mConfirmBtn) {
            if (mShowType != null){
                String tip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                ToastUtil.getInstance(mContext).showLoginSuccessToast(tip,Toast.LENGTH_LONG);
                DodUserManager.getInstance().logout();
            }

            // Closes in both modes, after the logout when a type is set.
            finish();
        }
        if (v == mCancel) {
            if (mShowType != null){
                String tip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                ToastUtil.getInstance(mContext).showLoginSuccessToast(tip,Toast.LENGTH_LONG);
                DodUserManager.getInstance().logout();
                finish();
            }
            else {
                // setAccountCenterPush(false) makes the security page's close button finish
                // instead of returning to the account center.
                DodAccountSecurityFragment fragment = new DodAccountSecurityFragment();
                fragment.setAccountCenterPush(false);
                DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodAccountSecurityFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }

        }
    }

    public enum AccountShowTipsType{
        Account_DELETE_FINISH_TIPS
    }


}
