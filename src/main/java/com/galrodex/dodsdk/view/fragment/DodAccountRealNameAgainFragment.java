/*
 * Shows a real-name verification form with name and ID fields. When the user manager already holds
 * a certified name and ID, the form is read-only and the ID is masked; otherwise it is editable
 * and has a commit button. Text watchers recolour the commit button once both fields are legal.
 * The commit click checks the fields again, then passes them to one of two verification calls
 * chosen by DodCoreConfig.nppa_real_name. The close button runs the remaining-time check, which
 * either logs out to a mobile login screen or leaves toward the account center or by finishing.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

public class DodAccountRealNameAgainFragment extends DodLoginBaseFragment {

    private EditText mNameEdt,mIDEdt;

    private TextView mRealNameDesc;

    private Button mCommitBtn,mSkipBtn;

    private View mMeetProblemsBtn;

    private View mCloseBtn;

    /**
     * Static, so the value set through setAccountCenterPush is shared by every instance of this
     * class and stays until set again; init and ShowFcmDialog both read it.
     */
    private static boolean isAccountCenterPush = false;

    /**
     * Decides close-button visibility only when isAccountCenterPush is true; otherwise
     * Constants.Hidden_Close_Btn overrides it in init.
     */
    private boolean mShowClose = true;

    public void setAccountCenterPush(boolean isAccountCenterPush){
        this.isAccountCenterPush=isAccountCenterPush;
    }
    public void setShowClose(boolean isShow){
        this.mShowClose = isShow;
    }

    /**
     * Consulted only when DodCoreConfig.nppa_real_name is non-zero; then stored name and ID are
     * shown read-only only if this is also true.
     */
    private boolean IsRealName = false;
    public void setIsRealName(boolean isRealName){
        this.IsRealName = isRealName;
    }

    private static final String TAG = "DodSDK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the flags set through the setters across configuration
        // changes, since they are plain fields and are not saved in the bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the XML root are not resolved
        // against container.
        mView =inflater.inflate(ResourceUtils.getLayoutId(mContext,"dod_account_real_name_layout"),null);
        init();
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_pull_up_succ");
        return mView;
    }
    private void init(){
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);
        mNameEdt = mView.findViewById(ResourceUtils.getId(mContext,"dod_real_name_edt"));
        mIDEdt = mView.findViewById(ResourceUtils.getId(mContext,"dod_id_card_edt"));
        // With state saving off, text restored by the framework does not overwrite what updateView
        // or the user put in the fields.
        mNameEdt.setSaveEnabled(false);
        mIDEdt.setSaveEnabled(false);
        mRealNameDesc = mView.findViewById(ResourceUtils.getId(mContext,"dod_real_name_desc"));
        mCommitBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_confirm_btn"));
        mCommitBtn.setOnClickListener(this);
        mCloseBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_close_btn"));
        mCloseBtn.setOnClickListener(this);
        mNameEdt.requestFocus();
        // mShowClose is applied first, but the block below replaces it whenever
        // isAccountCenterPush is false; for example, mShowClose false with Hidden_Close_Btn false
        // still shows the button.
        if (mShowClose){
            mCloseBtn.setVisibility(View.VISIBLE);
        }else {
            mCloseBtn.setVisibility(View.INVISIBLE);
        }

        if (isAccountCenterPush==false) {
            if (Constants.Hidden_Close_Btn) {
                mCloseBtn.setVisibility(View.INVISIBLE);
            } else {
                mCloseBtn.setVisibility(View.VISIBLE);
            }
        }
        mNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers test both fields, so the red background appears only when the name
                // and the ID are both legal, whichever field was edited last. The button stays
                // clickable either way, and onClick validates again.
                if (DodSdkUtils.isLegalName(mNameEdt.getText().toString()) && DodSdkUtils.isLegalId(mIDEdt.getText().toString())){
                    mCommitBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }else {
                    mCommitBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
                }
            }
        });

        mIDEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (DodSdkUtils.isLegalName(mNameEdt.getText().toString()) && DodSdkUtils.isLegalId(mIDEdt.getText().toString())){
                    mCommitBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }else {
                    mCommitBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
                }
            }
        });
        mNameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    // Reports on every focus gain, not once per screen; the requestFocus call in
                    // init runs before this listener is attached.
                    DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_name_edt_click");
                }
            }
        });
        mIDEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_id_edt_click");
                }
            }
        });
        updateView();
    }
    /**
     * Also run at the end of init. With nppa_real_name 0, any stored name and ID switch the form
     * to read-only; with any other value, IsRealName must also be true.
     */
    public void updateView(){
        String name = DodUserManager.getInstance().getCertificName();
        String id = DodUserManager.getInstance().getIdCard();

        if (DodCoreConfig.nppa_real_name == 0) {
            if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(id)){
                mRealNameDesc.setText(ResourceUtils.getStringId(mContext,"dod_real_name_info_tip"));
                mCommitBtn.setVisibility(View.INVISIBLE);
                mNameEdt.setText(name);
                mNameEdt.setEnabled(false);
                // The mask keeps indices 0 to 2 and everything from index 14 on; for an
                // 18-character ID that gives 3 visible characters, 11 asterisks and the last 4.
                String idHead = id.substring(0,3);
                String idTail = id.substring(14);
                String maskedId = idHead + "***********" + idTail;
                mIDEdt.setText(maskedId);
                mIDEdt.setEnabled(false);
            }else {
                // Nothing in this branch clears earlier text or re-enables the fields, so calling
                // updateView again after read-only mode leaves them disabled.
                mCommitBtn.setVisibility(View.VISIBLE);
                SpannableString spannableString = getSpannableString();
                mRealNameDesc.setText(spannableString);
            }
        }else {
            if (IsRealName==true&&!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(id)){
                mRealNameDesc.setText(ResourceUtils.getStringId(mContext,"dod_real_name_info_tip"));
                mCommitBtn.setVisibility(View.INVISIBLE);
                mNameEdt.setText(name);
                mNameEdt.setEnabled(false);
                String idHead = id.substring(0,3);
                String idTail = id.substring(14);
                String maskedId = idHead + "***********" + idTail;
                mIDEdt.setText(maskedId);
                mIDEdt.setEnabled(false);
            }else {
                mCommitBtn.setVisibility(View.VISIBLE);
                SpannableString spannableString = getSpannableString();
                mRealNameDesc.setText(spannableString);
            }
        }
        // The help button is only ever hidden here and never shown again; otherwise its visibility
        // comes from the layout.
        if (!DodCoreConfig.isShowKeFuView()){
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Colours two fixed ranges red: indices 53 up to 59 exclusive, and 75 up to the last character
     * exclusive, so the final character keeps the default colour. The offsets are tied to this
     * exact text, so editing the sentence shifts which characters are highlighted.
     */
    private SpannableString getSpannableString() {
        String des = "根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》要求，游戏用户应使用有效身份证实名认证，否则将无法进行游戏，我们承诺依法保护您的隐私安全，不会泄漏于任何第三方。";
        SpannableString spannableString = new SpannableString(des);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan,53,59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan1,75,spannableString.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The checks run in order, name first and then ID. The first failure shows its toast and
        // returns before any progress dialog opens.
        if (view==mCommitBtn){
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_btn_click");

            String name = mNameEdt.getText().toString();
            if (TextUtils.isEmpty(name)||!DodSdkUtils.isLegalName(name)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_account_center_realname_nameerror"));
                return;
            }

            String id = mIDEdt.getText().toString();
            // For legal inputs longer than 15 characters, characters 6–13 are read as yyyyMMdd and
            // stored as the birthday. For example, "19900101" becomes "1990-01-01".
            if (id.length()>15 && DodSdkUtils.isLegalId(id)){
                String birthDigits = id.substring(6, 14);
                String year = birthDigits.substring(0, 4);
                String month = birthDigits.substring(4, 6);
                String day = birthDigits.substring(6, 8);
                String birthday = year + "-" + month + "-" + day;
                DodUserManager.getInstance().setUserBirthDay(birthday);
            }
            if (TextUtils.isEmpty(id) || !DodSdkUtils.isLegalId(id)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_account_center_realname_iderror"));
                return;
            }

            // The progress dialog opened here is not dismissed anywhere in this class.
            DodSdkUtils.showProgressDialog(this,false);
            // nppa_real_name 0 selects setRealName and any other value selects setNppaRealName;
            // the same flag drives the read-only rule in updateView.
            if (DodCoreConfig.nppa_real_name==0){
                Log.d(TAG, "nppa_real_name: 星岚实名");
                DodUserManager.getInstance().setRealName(name,id);
            }else {
                Log.d(TAG, "nppa_real_name:统一实名 ");
                DodUserManager.getInstance().setNppaRealName(name,id);
            }
        }
        if (view==mCloseBtn){
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_view_close");

            ShowFcmDialog();
        }

        if (view==mMeetProblemsBtn){
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_view_click_kefuBtn");
            // qiyu_Kefu_enable equal to 1 uses QiYuConfig; any other value opens
            // DodCustomerActivity. FLAG_ACTIVITY_NEW_TASK lets that start work from a context that
            // is not an Activity.
            if (DodCoreConfig.qiyu_Kefu_enable == 1){
                DodUserManager.getInstance().QiYuConfig();
            }else {
                Intent keFuIntent = new Intent(mContext, DodCustomerActivity.class);
                keFuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(keFuIntent);
            }
        }
    }

    /**
     * 防沉迷逻辑
     * */
    private void ShowFcmDialog(){

        //判断是否还有游戏时长
        boolean hasOnlineTime = DodUserManager.getInstance().hasOnlineTime();
        DodSdkLogger.i(TAG, "ShowFcmDialog hasTime :" + hasOnlineTime);
        // With no time left, the user is logged out and this fragment is swapped for a mobile
        // login fragment in rl_login_root, with login type ShanYan.
        if(!hasOnlineTime){
           DodUserManager.getInstance().logout();
            DodMobileLoginFragment dodMobileLoginFragment = DodMobileLoginFragment.newInstance();
            dodMobileLoginFragment.setLoginType("ShanYan");
            DodSdkUtils.removeToFragment(this
                    ,dodMobileLoginFragment
                    ,getFragmentManager()
                    ,DodMobileLoginFragment.class.getName()
                    ,ResourceUtils.getId(mContext,"rl_login_root"));
        }else{
            // With time left, an account-center origin returns to the account center; any other
            // origin just closes this fragment.
            if (isAccountCenterPush){
                DodSdkUtils.removeToFragment(this
                        ,DodAccountCenterFragment.newInstance()
                        ,getFragmentManager()
                        ,DodAccountCenterFragment.class.getName()
                        ,ResourceUtils.getId(mContext,"rl_login_root"));
            }else {
                finish();
            }
        }

    }

    /**
     * If any fragment already carries the tag, the passed fragment is shown rather than added.
     * Otherwise the passed fragment replaces the content of rl_account_root under that tag. The
     * shown instance is the argument, not necessarily the fragment the lookup found.
     */
    private void toFragement(Fragment fragment, String tag,FragmentManager fragmentManager){
        if (fragmentManager.findFragmentByTag(tag)!=null){
            fragmentManager.beginTransaction().show(fragment).commit();
        }else {
            fragmentManager.beginTransaction().replace(ResourceUtils.getId(mContext,"rl_account_root"),fragment,tag).commit();
        }
    }
}
