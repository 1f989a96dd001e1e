/*
 * Shows an anti-addiction notice that tells the player how much play time is left or that none is
 * allowed. The caller must call SetShowType before the view is created, because init switches on
 * mShowType and a switch on a null enum throws. For onlineLeftType, a DodOnlineTimer created with
 * 30 * 1000 repeatedly rebuilds the message from DodUserManager state. noTimeTogame shows a fixed
 * message once, and any other type keeps the layout's text. Confirm stops the timer and then
 * either runs the handler given to SetShowType or finishes the screen.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodOnlineTimer;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodAction;
import com.galrodex.dodsdk.callback.DodOnlineCallBack;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * 展示 防沉迷不可操作UI。
 */
public class DodMaskTipsFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    private TextView mDescText;
    private Button mConfirmBtn;
    private Button mUpAccountBtn;
    private MaskShowTipsType mShowType;
    private DodOnlineTimer timer;
    /**
     * When set, Confirm calls this instead of finish, so the caller decides what closes the
     * notice.
     */
    private DodAction.Action mFinishHandler;

    public enum MaskShowTipsType {
        onlineLeftType, // 在线时长
        noAdultType, // 非成年人
        guestUserType, // 游客账号
        noTimeTogame // 不允许进入游戏
    }

    public void SetShowType(MaskShowTipsType type, DodAction.Action handler) {
        mShowType = type;
        mFinishHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mShowType, mFinishHandler and timer across activity
        // recreation, so the view rebuilt after a rotation shows the same kind of notice.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_mask_tips_layout"), null);
        init();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's timer goes with it, also when the tip is closed without Confirm or rebuilt
        // after a rotation; init starts a new one with the next view.
        if (timer != null) {
            timer.StopTimer();
        }
    }


    private void init() {
        mDescText = mView.findViewById(ResourceUtils.getId(mContext, "dod_content_tips_tv"));
        mConfirmBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_confirm_btn"));
        mConfirmBtn.setOnClickListener(this);
        mUpAccountBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_update_account_btn"));
        mUpAccountBtn.setOnClickListener(this);
        // The button layout is fixed before the message is filled in, for every show type.
        updateBtnState();
        switch (mShowType) {
            case onlineLeftType:
                timer = new DodOnlineTimer(30 * 1000);
                timer.Begin(new DodOnlineCallBack() {
                    @Override
                    public void onUpdate() {
                        // This is integer division by 60: 119 gives 1, and anything under 60 gives
                        // 0 or less, which selects the no-time message instead of a count.
                        int onlineTime = DodUserManager.getInstance().getLeftGameTime() / 60;
                        String tipsMsg;
                        if (onlineTime <= 0) {
                            tipsMsg = mContext.getResources().getString(
                                    ResourceUtils.getStringId(mContext, "dod_not_time_togame_tips"));
                        } else {
                            String strCard = DodUserManager.getInstance().getCertificName();
                            // The minor-player wording needs the account to be flagged not adult.
                            // With nppa_real_name at 0 it also needs a non-empty certificate name;
                            // otherwise it needs a non-zero real-name state. Every other case gets
                            // the general left-time wording with the same number.
                            if (DodCoreConfig.nppa_real_name == 0) {
                                if (!TextUtils.isEmpty(strCard) && DodUserManager.getInstance().getIsNotAdult()) {
                                    tipsMsg = mContext.getResources().getString(
                                            ResourceUtils.getStringId(mContext, "dod_account_not_adult_left_gametime"),
                                            onlineTime);
                                } else {
                                    tipsMsg = mContext.getResources().getString(
                                            ResourceUtils.getStringId(mContext, "dod_account_left_gametime"),
                                            onlineTime);
                                }

                            } else {
                                if (DodUserManager.getInstance().getRealNameState() != 0 && DodUserManager.getInstance().getIsNotAdult()) {
                                    tipsMsg = mContext.getResources().getString(
                                            ResourceUtils.getStringId(mContext, "dod_account_not_adult_left_gametime"),
                                            onlineTime);
                                } else {
                                    tipsMsg = mContext.getResources().getString(
                                            ResourceUtils.getStringId(mContext, "dod_account_left_gametime"),
                                            onlineTime);
                                }
                            }
                        }
                        // The text is replaced on each timer callback, so the figure follows the
                        // manager's current remaining time.
                        mDescText.setText(tipsMsg);
                    }
                }, true);
                break;
            case noTimeTogame:
                String tipsMsg = mContext.getResources().getString(
                        ResourceUtils.getStringId(mContext, "dod_not_time_togame_tips"));
                mDescText.setText(tipsMsg);
                break;
            default:
                break;
        }
    }

    private void updateBtnState() {
        DodUserManager.getInstance().getBindPhone();
        // The update-account button is hidden but keeps its space, and Confirm is given full width
        // and no padding.
        mUpAccountBtn.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mConfirmBtn.setPadding(0, 0, 0, 0);
        mConfirmBtn.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mConfirmBtn) {
            // Stopping the timer first keeps the callback from writing into a view that is going
            // away.
            if (timer != null) {
                timer.StopTimer();
            }
            if (mFinishHandler == null) {
                finish();
            } else {
                mFinishHandler.invoke();
            }
        }
        // Update account opens the guest phone-binding screen in rl_login_root when no phone is
        // bound, and otherwise just closes.
        if (v == this.mUpAccountBtn) {
            String bindPhone = DodUserManager.getInstance().getBindPhone();
            if (TextUtils.isEmpty(bindPhone)) {
                DodSdkUtils.removeToFragment(this, DodGuestMobileBindFragment.newInstance(),
                        getFragmentManager(), DodGuestMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                finish();
            }
        }
    }
}
