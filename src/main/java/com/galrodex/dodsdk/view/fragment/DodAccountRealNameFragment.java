/*
 * Collects a name and ID and recolours the commit button on simple length checks. On commit it
 * validates both fields fully, then shows a confirmation overlay whose confirm button submits
 * through DodUserManager.setRealName. Closing depends on mshowPay. In pay mode it queries
 * remaining time and finishes. Otherwise a tips overlay appears, and its cancel choice routes to
 * phone registration, to password reset, or to the remaining-time query and finish. A single
 * cached instance is handed out by newInstance and retained across configuration changes.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodAccountRealNameFragment extends DodLoginBaseFragment {

    /**
     * mCloseBtn and mBackBtn are alternatives; init shows exactly one of them according to
     * mShowClose.
     */
    private RelativeLayout mCloseBtn;
    private RelativeLayout mBackBtn;
    private Button mCommitBtn;
    private RelativeLayout mSubmit;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private EditText mNameEdit;
    private EditText mIDEdit;
    private TextView mRealNameTxt;
    /**
     * Static, so setShowClose changes it for every instance, and the last value set stays in
     * effect for later views.
     */
    private static boolean mShowClose = false;
    private static final String TAG = "DodSDK";
    private RelativeLayout mAuthenticationTips;
    private TextView mCloseSubmitBtn,mCloseCancelBtn;
    /**
     * nameLengthOk and idLengthOk track length-only readiness of name and ID for the button
     * colour. They are reset in init because the instance is reused.
     */
    private boolean nameLengthOk = false;
    private boolean idLengthOk = false;
    /** Name and ID as validated by commit and shown on the confirmation overlay. */
    private String mCommitName, mCommitId;

    /**
     * Pay mode switches the description text in init and makes the close button skip the tips
     * overlay.
     */
    private boolean mshowPay = false;
    public void setPayShow(boolean mshowPay){
        this.mshowPay=mshowPay;
    }

    public void setShowClose(boolean isShow){
        this.mShowClose = isShow;
    }

    /**
     * Once created, this instance is returned by every later newInstance call, so instance fields
     * such as mshowPay carry over between uses unless set again.
     */
    private static DodAccountRealNameFragment dodRealNameFragment;

    public static DodAccountRealNameFragment newInstance() {
        if(null==dodRealNameFragment){
            dodRealNameFragment= new DodAccountRealNameFragment();
        }
        return dodRealNameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through mContext rather than the supplied inflater, and with a null parent.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_account_realname_layout"),null);
        init();
        return mView;
    }

    private TextView mRealNameDescTxt;

    private void init(){
        Log.e(TAG, "init: =======================```````````````");
        nameLengthOk = false;
        idLengthOk = false;
        mCloseBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_close_btn"));
        mCloseBtn.setOnClickListener(this);
        mBackBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_back_rl"));
        mSubmit = mView.findViewById(ResourceUtils.getId(mContext,"dod_submit_info_rl"));
        // Both overlays start hidden on each rebuild, so the reused instance does not reopen with
        // an old confirmation or tips panel showing.
        mSubmit.setVisibility(View.INVISIBLE);
        mRealNameTxt = mView.findViewById(ResourceUtils.getId(mContext,"dod_real_name_tv"));
        mConfirmBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_confirm_tv"));
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_cancel_tv"));
        mCancelBtn.setOnClickListener(this);
        mCommitBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_commit_btn"));
        mBackBtn.setOnClickListener(this);

        mCommitBtn.setOnClickListener(this);
        mAuthenticationTips = mView.findViewById(ResourceUtils.getId(mContext, "dod_authentication_rl"));
        mAuthenticationTips.setVisibility(View.INVISIBLE);
        mCloseSubmitBtn = mView.findViewById(ResourceUtils.getId(mContext,"tips_confirm"));
        mCloseSubmitBtn.setOnClickListener(this);
        mCloseCancelBtn = mView.findViewById(ResourceUtils.getId(mContext,"tips_cancel"));
        mCloseCancelBtn.setOnClickListener(this);

        mRealNameDescTxt=mView.findViewById(ResourceUtils.getId(mContext,"textdesc"));

        if(mshowPay){
            mRealNameDescTxt.setText(ResourceUtils.getStringId(mContext,"dodsdk_pay_relname_tips"));
        }else{
            mRealNameDescTxt.setText(ResourceUtils.getStringId(mContext,"dod_account_center_realname_desc_text"));
        }

        mNameEdit = mView.findViewById(ResourceUtils.getId(mContext,"edt_login_acc"));
        mIDEdit = mView.findViewById(ResourceUtils.getId(mContext,"edt_login_pwd"));
        mNameEdit.setSaveEnabled(false);
        mIDEdit.setSaveEnabled(false);
        // The button is always enabled and only its background shows readiness; the real checks
        // are in onClick.
        mCommitBtn.setEnabled(true);
        mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_button_lan_hui")));

        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // Two or more characters count as ready. If the ID is already 15 to 18 long,
                // typing the second name character switches the button to the selector background.
                nameLengthOk = string.length()>=2;
                if (nameLengthOk && idLengthOk){
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_button_lan_selector")));
                }else {
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_button_lan_hui")));
                }
            }
        });

        mIDEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                // Only length is checked, 15 to 18 inclusive, regardless of content; an
                // 18-character value is ready and a 19-character one is not.
                idLengthOk = string.length()>=15 && string.length()<=18;
                if (idLengthOk && nameLengthOk){
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_button_lan_selector")));
                }else {
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_button_lan_hui")));
                }
            }
        });



        // Close is shown when mShowClose is true and back otherwise; the other one is hidden.
        if (!mShowClose){
            mCloseBtn.setVisibility(View.INVISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
        }else {
            mCloseBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.INVISIBLE);
        }
       mNameEdit.requestFocus();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view==mBackBtn){
            ColseMask();
            DodSdkUtils.closeFragment(this,getFragmentManager());
        }
        if (mCommitBtn == view){
            String name = mNameEdit.getText().toString();
            // Length readiness does not imply legality, so a recoloured button can still fail here
            // with the name or ID toast.
            if (TextUtils.isEmpty(name)||!DodSdkUtils.isLegalName(name)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_account_center_realname_nameerror"));
                return;
            }

            String id = mIDEdit.getText().toString();
            if (TextUtils.isEmpty(id) || !DodSdkUtils.isLegalId(id)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_account_center_realname_iderror"));
                return;
            }
            mCommitName = name;
            mCommitId = id;
            // The confirmation text comes from formatting the string resource with the name and
            // the unmasked ID as its two arguments.
            mRealNameTxt.setText(mContext.getResources().getString(ResourceUtils.getStringId(mContext,"dod_account_center_realname_commit_tips_content"),name,id));
            mSubmit.setVisibility(View.VISIBLE);

        }

        // Submits the name and ID that commit validated and the overlay shows, not edits made
        // while the overlay is open.
        if (mConfirmBtn == view){
            // Nothing in this class hides the overlay or dismisses the dialog after setRealName.
            DodSdkUtils.showProgressDialog(this,false);
            DodUserManager.getInstance().setRealName(mCommitName,mCommitId);
        }

        if (mCancelBtn == view){
            mSubmit.setVisibility(View.INVISIBLE);
        }

        if (view==mCloseBtn){
            // In pay mode, closing skips the tips overlay and exits straight after the
            // remaining-time query.
            if(mshowPay){
                showLeftTime();
                finish();
            }else{
                mAuthenticationTips.setVisibility(View.VISIBLE);
            }

        }

        // tips_confirm only hides the tips overlay, so the user stays on the form.
        if (view == mCloseSubmitBtn){
            mAuthenticationTips.setVisibility(View.INVISIBLE);
        }
        if (view ==mCloseCancelBtn){

            // Phone registration takes priority over password reset. setPwdType 1 opens the reset
            // screen without a back button, and any other value queries remaining time and
            // finishes.
            int setPwdType = DodUserManager.getInstance().getSetPwdType();

            if(DodUserManager.getInstance().getNeedSetPhone()){
                DodMobileRegisterFragment dodMobileRegisterFragment = DodMobileRegisterFragment.newInstance();
                dodMobileRegisterFragment.setShowClose(true);
                DodSdkUtils.removeToFragment(this,dodMobileRegisterFragment,getFragmentManager(),DodMobileRegisterFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
            }else if(setPwdType==1){
                DodMobileReSetPasswordFragment dodMobileReSetPasswordFragment = new DodMobileReSetPasswordFragment();
                dodMobileReSetPasswordFragment.setShowBack(false);
                DodSdkUtils.removeToFragment(this,dodMobileReSetPasswordFragment,getFragmentManager(),DodMobileReSetPasswordFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
            }else{
                showLeftTime();
                finish();
            }
        }
    }

    /**
     * Only calls DodUserManager.getCanOnlineTime; no result is read back here, and both callers
     * call finish right after.
     */
    private void showLeftTime(){
        Log.e(TAG, "showLeftTime: ~~~~~~~~~~~~~~~~~~~" );
        DodUserManager.getInstance().getCanOnlineTime();
    }
}
