/*
 * Shows the game activation screen, where the player types an activation code and either confirms
 * it or closes the screen to cancel login. newInstance reuses one static fragment until onDestroy
 * clears it. onCreateView inflates the layout looked up by name through ResourceUtils before init
 * binds the views, so init needs mView to be set already. A text watcher keeps Confirm enabled
 * only while the field holds exactly 8 characters. Clicks go through the base class's onClick
 * before being matched against the bound views.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * 激活游戏UI
 */
public class DodLoginActiveFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    private final String key = "Active_Login";

    /**
     * Single instance until it is destroyed, so newInstance hands back the same fragment, and its
     * fields, each time the screen is shown again.
     */
    private static DodLoginActiveFragment dodLoginActiveFragment;

    private EditText mActiveEdit;

    private Button mGetActiveBtn;

    private Button mConfirmBtn;

    private RelativeLayout mCloseBtn;

    public DodLoginActiveFragment() {
    }

    public static DodLoginActiveFragment newInstance() {
        if (dodLoginActiveFragment == null) {
            dodLoginActiveFragment = new DodLoginActiveFragment();
        }
        return dodLoginActiveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared instance is let go with its screen, so it holds no destroyed activity
        if (dodLoginActiveFragment == this) {
            dodLoginActiveFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's KEY is set to this screen's tag each time the view is built; it is the
        // same string the key field holds.
        KEY = "Active_Login";
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_active_game_layout"), null);
        init();
        return mView;
    }


    private void init() {
        mActiveEdit = mView.findViewById(ResourceUtils.getId(mContext, "dod_active_active_code_edit"));
        mGetActiveBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_active_get_active_btn"));
        mGetActiveBtn.setOnClickListener(this);
        mConfirmBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_active_confirm_btn"));
        mConfirmBtn.setOnClickListener(this);
        // Confirm starts disabled and only the watcher below enables it: typing 7 characters
        // leaves it off, the 8th turns it on, and a 9th turns it off again.
        mConfirmBtn.setEnabled(false);
        mCloseBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_close_rl"));
        mCloseBtn.setOnClickListener(this);
        mActiveEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 激活码为8位时才允许确认
                if (s.toString().length() == 8) {
                    mConfirmBtn.setEnabled(true);
                } else {
                    mConfirmBtn.setEnabled(false);
                }
            }
        });
        // With state saving off, a rebuilt view comes back with an empty field, which matches
        // Confirm starting disabled.
        mActiveEdit.setSaveEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCloseBtn) {
            // Closing tells DodUserManager that login was cancelled before the screen finishes.
            DodUserManager.getInstance().cancelLogin();
            finish();
        } else if (v == mConfirmBtn) {
            String activeCode = mActiveEdit.getText().toString();
            // Empty input shows a prompt toast and returns without calling activeGame.
            if (TextUtils.isEmpty(activeCode) && activeCode.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_input_active_code"));
                return;
            }
            // The fragment stays open here; what follows activation is left to DodUserManager.
            DodUserManager.getInstance().activeGame(activeCode);
        }
    }
}
