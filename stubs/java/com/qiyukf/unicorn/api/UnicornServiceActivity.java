// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api): its service screen, opened by
// Unicorn.openServiceActivity. Built in code: it shows the title, the entry, the group, the VIP level and the user
// it was given (no chat). Text views carry tags for tests: "unicorn_title", "unicorn_group", "unicorn_user".
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class UnicornServiceActivity extends Activity {
    static final String EXTRA_TITLE = "unicorn.title";
    static final String EXTRA_SOURCE = "unicorn.source";
    static final String EXTRA_GROUP = "unicorn.group";
    static final String EXTRA_VIP = "unicorn.vip";
    static final String EXTRA_USER_ID = "unicorn.userId";
    static final String EXTRA_USER_DATA = "unicorn.userData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        setTitle(title);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        addLine(column, "unicorn_title", title);
        addLine(column, null, "入口: " + orNone(intent.getStringExtra(EXTRA_SOURCE)));
        addLine(column, "unicorn_group", "客服组: " + intent.getLongExtra(EXTRA_GROUP, 0L)
                + "  VIP: " + intent.getIntExtra(EXTRA_VIP, 0));
        addLine(column, "unicorn_user", "用户: " + orNone(intent.getStringExtra(EXTRA_USER_ID)));
        addLine(column, null, orNone(intent.getStringExtra(EXTRA_USER_DATA)));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    private void addLine(LinearLayout column, String tag, String text) {
        TextView view = new TextView(this);
        view.setTag(tag);
        view.setText(text);
        column.addView(view);
    }

    private static String orNone(String s) {
        return TextUtils.isEmpty(s) ? "-" : s;
    }
}
