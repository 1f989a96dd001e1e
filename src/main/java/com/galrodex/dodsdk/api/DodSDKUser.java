/*
 * Holds the signed-in account's profile and anti-addiction state, and drives the play-time
 * countdown. setLeftGameTime starts a per-minute DodOnlineTimer that subtracts 60 seconds per tick
 * and reports through DodUserManager's tips. initDodSDKUser clears every field and stops that
 * timer. mSetTime is static, so the countdown starts at most once across all instances until a
 * reset or setSetTime(false); constructing a new user also resets it.
 */
package com.galrodex.dodsdk.api;

import android.text.TextUtils;
import android.util.Log;

import com.galrodex.dodsdk.callback.DodOnlineCallBack;
import com.galrodex.dodsdk.util.DodSdkLogger;

public class DodSDKUser {
    private static final String TAG = "DodSDK";
    private String mUin = "";
    private int mCreateTime = 0;
    private int mLoginTime = 0;
    private int mAccountType = 0;
    private String mToken = "";
    private int mVerifyType = 0;
    private boolean mNeedSetPwd = false;
    private boolean mForceSetPwd = false;
    private boolean mNeedActivate = false;

    private String mUserName = "";
    private String mPhoneNum = "";
    private String mPwd = "";
    private int mUnBlockTime = 0;
    private boolean mAccDeleteTag = false;

    private boolean mNeedSetMobile = false;
    private boolean mNeedSetReal = false;

    private boolean mIsNotAdult = false;
    private boolean mFcm = false;
    /**
     * Shared by all instances. It is set when a countdown starts and cleared by initDodSDKUser or
     * setSetTime.
     */
    private static boolean mSetTime = false;

    private String mBindPhoneNum = "";
    private String mCertificName = "";
    private String mIdCard = "";
    private int mLeftGameTime = 0;
    private int mShowCnt = 0;
    /**
     * The running countdown, or null. It is replaced each time a countdown starts and is stopped
     * by setIsNotAdult or a reset.
     */
    DodOnlineTimer mDtimer;

    private int mNppaRealNameState = 0; //0：未实名 1：已实名

    public int getNppaRealNameState() {
        return mNppaRealNameState;
    }

    public void setNppaRealNameState(int state) {
        this.mNppaRealNameState = state;
    }

    /**
     * Values stored in mAccountType; the 0 left by initDodSDKUser matches none of them.
     */
    public class AccountType{
        public static final int MobileAccountType = 1;
        public static final int AccountAccountType = 2;
        public static final int GuestAccountType = 3;
    }

    /**
     * Values stored in mVerifyType; the 0 left by a reset matches none of them.
     */
    public class VerifyType{
        public static final int SmsVerifyType = 1;
        public static final int AccountVerifyType = 2;
        public static final int GuestVerifyType = 3;
    }

    public DodSDKUser(){
        DodSdkLogger.d(TAG, "This is DodSDKUser");
        initDodSDKUser();
    }

    public  String getUserName(){
        return mUserName;
    }

    public  String getUserPwd(){
        return mPwd;
    }

    /**
     * Stops the countdown when the user is no longer under age and no real-name step is pending;
     * otherwise the timer keeps running.
     */
    public synchronized void setIsNotAdult(boolean isNotAdult)  {
        mIsNotAdult = isNotAdult;
        if (!mNeedSetReal && !isNotAdult && mDtimer != null) {
            mDtimer.StopTimer();
        }
    }

    public synchronized void setFcm(boolean fcm)  {
        mFcm = fcm;
    }

    public  boolean getIsFcm(){
        return mFcm;
    }

    public static void setSetTime(boolean s){
        mSetTime = s;
    }

    public int getmUnBlockTime(){
        return mUnBlockTime;
    }

    public void setmUnBlockTime(int time){
        mUnBlockTime = time;
    }

    public boolean isAccDeleteTag(){
        return mAccDeleteTag;
    }

    public void setAccDeleteTag(boolean deleteTag){
        mAccDeleteTag = deleteTag;
    }

    /**
     * Stores the remaining seconds. When Fcm is on and no countdown has started, it starts one if
     * real-name is pending, the user is under age, or mNppaRealNameState is 0. A value of zero or
     * less only shows the timeout tip. Trace with 300: tip(false) now, then ticks leave 240, 180,
     * 120 (the two-minute tip shows once), 60, then 0, which stops the timer and shows tip(true).
     */
    public synchronized void setLeftGameTime(int leftTime)  {
        mLeftGameTime = leftTime;
        Log.e(TAG, "mFcm: " + mFcm + ",mSetTime:" + mSetTime);

        if (mFcm && !mSetTime){
            if ((mNeedSetReal || mIsNotAdult || mNppaRealNameState == 0) && mFcm) {
                // Set before the tips so a repeat call cannot start a second timer.
                mSetTime = true;
                if(mLeftGameTime <= 0){
                    DodUserManager.getInstance().onLineTimeTips(true);
                }
                else
                    DodUserManager.getInstance().onLineTimeTips(false);
                if (mLeftGameTime > 0 ) {
                    mDtimer = new DodOnlineTimer(60000);

                    mDtimer.Begin(new DodOnlineCallBack() {
                        @Override
                        public void onUpdate() {
                            mLeftGameTime = mLeftGameTime -60;
                            DodUserManager.getInstance().upLeftGameTime();
                            // When isInNotLoginTime returns false, the remaining time is zeroed,
                            // so the timeout branch runs on this same tick.
                            if (!DodUserManager.getInstance().isInNotLoginTime()) {
                                mLeftGameTime = 0;
                            }

                            if(mLeftGameTime <= 0){
                                mLeftGameTime = 0;
                                mDtimer.StopTimer();
                                mShowCnt = 0;
                                DodUserManager.getInstance().onLineTimeTips(true);
                                Log.e("logout", "game time over");
                            }
                            else if(mLeftGameTime <= 2*60 && mShowCnt == 0){
                                mShowCnt ++;
                                DodUserManager.getInstance().onLineTimeTips(false);
                            }

                        }
                    }, false);
                }

            }
        }
    }

    public boolean getIsNotAdult(){
        return  mIsNotAdult;
    }

    public int getmLeftGameTime(){
        return  mLeftGameTime;
    }

    public synchronized void setUserPwd(String pwd)  {
        mPwd = pwd;
    }

    public  synchronized void setUserName(String name)  {
        mUserName = name;
    }

    public String getPhoneNum(){
        return  mPhoneNum;
    }

    public synchronized void setPhoneNum(String num){
        mPhoneNum = num;
    }

    /**
     * Null is stored as an empty string, so getUin never returns null.
     */
    public synchronized void setUin(String uin){
        if(uin == null)
            uin = "";
        mUin = uin;
    }

    public  String getUin(){
        if(mUin == null)
            return "";
        return mUin;
    }

    public  synchronized void setCreateTime(int createTime)  {
        mCreateTime = createTime;
    }

    public int getCreateTime(){
        return mCreateTime;
    }

    public synchronized void setLoginTime(int time){
        mLoginTime = time;
    }

    public  int getLoginTime(){
        return mLoginTime;
    }

    public  synchronized void setAccountType(int type)  {
        mAccountType = type;
    }

    public int getAccountType(){
        return mAccountType;
    }

    public void setToken(String token){
        mToken = token;
    }

    public  String getToken(){
        return mToken;
    }

    public void setBindPhone(String phone){
        mBindPhoneNum = phone;
    }

    public String getBindPhone(){
        return mBindPhoneNum;
    }

    public void setCertificName(String Name){
        mCertificName = Name;
    }

    public String getCertificName(){
        return mCertificName;
    }

    public void setIdCard(String IdCard){
        mIdCard = IdCard;
    }

    public String getIdCard(){
        return mIdCard;
    }

    public synchronized void setVerifyType(int type)  {
        mVerifyType = type;
    }

    public  int getVerifyType(){
        return mVerifyType;
    }

    public synchronized void setNeedSetPwd(boolean needset)  {
        mNeedSetPwd = needset;
    }

    public synchronized void setForceSetPwd(boolean forceset)  {
        mForceSetPwd = forceset;
    }

    public boolean getNeedSetPwd(){
        return mNeedSetPwd ;
    }

    public boolean getForceSetPwd(){
        return  mForceSetPwd;
    }

    public synchronized void setNeedActive(boolean active) {
        mNeedActivate = active;
    }

    public boolean getNeedActivate(){
        return mNeedActivate;
    }

    /**
     * Prefers the bound phone number and falls back to the user name when the phone is empty or
     * null.
     */
    public String getLoginName(){
        if (!TextUtils.isEmpty(mBindPhoneNum)) {
            return mBindPhoneNum;
        }
        return mUserName;
    }

    public synchronized void setNeedSetMobile(boolean needSetMobile){
        mNeedSetMobile = needSetMobile;
    }

    /**
     * Once a certificate name is stored, the argument is ignored and the flag is forced to false.
     * So call order matters: a later setCertificName does not clear a flag already set.
     */
    public synchronized void setNeedSetReal(boolean needSetReal){
        if(mCertificName == null || mCertificName.length() == 0) {
            mNeedSetReal = needSetReal;
        }else{
            mNeedSetReal = false;
        }
    }

    public boolean getNeedSetMobile(){
        return mNeedSetMobile;
    }

    public boolean getNeedSetReal(){
        return mNeedSetReal;
    }

    /**
     * Returns every field to its empty state, including the shared static mSetTime. It also stops
     * and drops the countdown, so no further ticks reach DodUserManager.
     */
    public void initDodSDKUser(){
        mUin = "";
        mCreateTime = 0;
        mLoginTime = 0;
        mAccountType = 0;
        mToken = "";
        mVerifyType = 0;
        mNeedSetPwd = false;
        mNeedActivate = false;
        mForceSetPwd = false;
        mNeedSetMobile = false;
        mNeedSetReal = false;
        mUserName = "";
        mPhoneNum = "";
        mPwd = "";

        mBindPhoneNum = "";
        mCertificName = "";
        mIdCard = "";
        mNppaRealNameState = 0;
        mIsNotAdult = false;
        mLeftGameTime = 0;
        mFcm = false;
        mSetTime = false;
        mShowCnt = 0;

        mUnBlockTime = 0;
        mAccDeleteTag = false;

        if (null != mDtimer) {
            mDtimer.StopTimer();
        }
        mDtimer = null;
    }
}
