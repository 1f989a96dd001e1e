/*
 * Defines the string names of logging events as interface constants. Each value is spelled exactly
 * like its constant's name, so the name seen in code is the string that gets recorded. The plain
 * dod_ names come first: request names, then names with an on_ prefix that mostly end in _ret. The
 * dod_event_sdk_ names follow, covering SDK start-up, the login screens and the real-name form,
 * and they carry their own notes.
 */
package com.galrodex.dodsdk.util;

/**
 * Fields in an interface are implicitly public, static and final, so these are compile-time
 * constants reached as ConstantsEvenLog.name or inherited by implementing the interface. Changing
 * a value changes the event string that is recorded, not just the identifier.
 */
public interface ConstantsEvenLog {
    /**
     * The names from here down to dod_find_account have no on_ prefix. Several pair by name only
     * with the on_ group below, such as dod_quick_login_msg with dod_on_quick_login_msg_ret.
     */
    String dod_guest_login = "dod_guest_login";
    String dod_quick_login_msg = "dod_quick_login_msg";
    String dod_find_pwd_code = "dod_find_pwd_code";
    String dod_set_password = "dod_set_password";
    String dod_active_game = "dod_active_game";
    String dod_mobile_verify_code = "dod_mobile_verify_code";
    String dod_mobile_verify_code_get_token = "dod_mobile_verify_code_get_token";
    String dod_mobile_flash_login = "dod_mobile_flash_login";
    String dod_mobile_verify_vode = "dod_mobile_verify_vode";
    String dod_mobile_verify_pwd = "dod_mobile_verify_pwd";
    String dod_bind_mobile_send_sms = "dod_bind_mobile_send_sms";
    String dod_mobile_send_sms = "dod_mobile_send_sms";
    String dod_old_mobile_send_sms = "dod_old_mobile_send_sms";
    String dod_account_register = "dod_account_register";
    String dod_find_account = "dod_find_account";
    /**
     * Names in this block start with dod_on_ and most end in _ret. Nothing in the interface links
     * a name to its partner, so callers keep the pairs consistent.
     */
    String dod_on_quick_login_msg_ret = "dod_on_quick_login_msg_ret";
    String dod_onset_pwd_msg_ret = "dod_onset_pwd_msg_ret";
    String dod_on_active_game_msg_ret = "dod_on_active_game_msg_ret";
    String dod_on_guest_login_msg_ret = "dod_on_guest_login_msg_ret";
    String dod_on_account_register_msg_ret = "dod_on_account_register_msg_ret";
    String dod_on_account_login_msg_ret = "dod_on_account_login_msg_ret";
    String dod_on_get_token_ret = "dod_on_get_token_ret";
    String dod_on_mobile_get_account_msg_ret = "dod_on_mobile_get_account_msg_ret";
    String dod_on_mobile_login_check = "dod_on_mobile_login_check";
    String dod_on_mobile_bind_msg_ret = "dod_on_mobile_bind_msg_ret";
    String dod_on_mobile_send_sms_ret = "dod_on_mobile_send_sms_ret";
    String dod_on_get_flash_verify_ret = "dod_on_get_flash_verify_ret";
    String dod_on_check_old_mobile_verify_ret = "dod_on_check_old_mobile_verify_ret";
    String dod_on_reg_mobile_account_ret = "dod_on_reg_mobile_account_ret";
    String dod_on_change_mobile_ret = "dod_on_change_mobile_ret";
    String dod_on_old_mobile_send_msg_ret = "dod_on_old_mobile_send_msg_ret";
    /**
     * These two names sit among the on_ names but do not have the on_ prefix.
     */
    String dod_old_bind_mobile_verify_code = "dod_old_bind_mobile_verify_code";
    String dod_old_mobile_change_to_new_mobile = "dod_old_mobile_change_to_new_mobile";
    String dod_on_mobile_verify_code_msg_ret = "dod_on_mobile_verify_code_msg_ret";
    String dod_on_mobile_verify_pwd_msg_ret = "dod_on_mobile_verify_pwd_msg_ret";
    String dod_on_parse_login_ret = "dod_on_parse_login_ret";
    /**
     * From here on every name starts with dod_event_sdk_. The init pair marks the start and the
     * success of SDK initialisation, and the rest follow the user through login and real-name
     * screens.
     */
    String dod_event_sdk_init = "dod_event_sdk_init";
    String dod_event_sdk_init_succ = "dod_event_sdk_init_succ";
    String dod_event_sdk_login_pull_up = "dod_event_sdk_login_pull_up"; // 点击sdk登录按钮
    String dod_event_sdk_login_pull_up_succ = "dod_event_sdk_login_pull_up_succ"; // sdk向用户界弹出登录界面成功
    String dod_event_sdk_account_pull_up_succ = "dod_event_sdk_account_pull_up_succ"; // 账号登陆界面弹出
    String dod_event_sdk_guest_login_click = "dod_event_sdk_guest_login_click"; // 点击游客登录
    String dod_event_sdk_account_login_click = "dod_event_sdk_account_login_click"; // 点击登录按钮
    String dod_event_sdk_reg_click = "dod_event_sdk_reg_click"; // 点击注册按钮
    String dod_event_sdk_verify_code_click = "dod_event_sdk_verify_code_click"; // 点击验证码登录
    String dod_event_sdk_reg_verify_code_click = "dod_event_sdk_reg_verify_code_click"; // 注册点击验证码
    String dod_event_sdk_shanyan_click = "dod_event_sdk_shanyan_click"; // 点击闪验登录
    String dod_event_sdk_account_login_succ = "dod_event_sdk_account_login_succ"; // 用户成功输入账号密码
    String dod_event_sdk_login_succ = "dod_event_sdk_login_succ"; // 登录
    String dod_event_sdk_account_reg_succ = "dod_event_sdk_account_reg_succ"; // 成功注册
    String dod_event_sdk_shanyan_authorization_succ = "dod_event_sdk_shanyan_authorization_succ"; // 闪验授权后自动登录
    String dod_event_sdk_shanyan_login_succ = "dod_event_sdk_shanyan_login_succ"; // 用户成功使用闪验登录
    String dod_event_sdk_callback_succ = "dod_event_sdk_callback_succ"; // sdk回调始用户登录成功界面
    String dod_event_sdk_realName_pull_up_succ = "dod_event_sdk_realName_pull_up_succ"; // 实名制弹出成功
    String dod_event_sdk_realName_view_click_kefuBtn = "dod_event_sdk_realName_view_click_kefuBtn"; // 点击联系客服
    String dod_event_sdk_realName_view_close = "dod_event_sdk_realName_view_close"; // 实名界面关闭
    String dod_event_sdk_realName_name_edt_click = "dod_event_sdk_realName_name_edt_click"; // 点击名字
    String dod_event_sdk_realName_id_edt_click = "dod_event_sdk_realName_id_edt_click"; // 点击证件号
    String dod_event_sdk_realName_btn_click = "dod_event_sdk_realName_btn_click"; // 点击保存更新btn
    String dod_event_sdk_set_real_name_ret = "dod_event_sdk_set_real_name_ret"; // 提交实名信息的返回回调
}
