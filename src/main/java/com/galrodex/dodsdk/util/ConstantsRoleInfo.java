/*
 * Holds the current role's details as process-wide static strings that all start empty, and
 * IsEnterGame starts false. Any code can read or write the public fields directly. Six of them
 * also have static getter and setter pairs, and nothing synchronises access, so the last write
 * from any thread wins.
 */
package com.galrodex.dodsdk.util;

/**
 * Values that look numeric, such as level, power and recharge total, are kept as strings. An unset
 * value therefore reads as the empty string rather than zero, and callers parse the values
 * themselves.
 */
public class ConstantsRoleInfo {
    /**区服ID*/
    public static String AreaID = "";
    /**区服名字*/
    public static String AreaName = "";
    /**角色ID*/
    public static String RoleId = "";
    /**角色名字*/
    public static String RoleName = "";
    /**角色等级*/
    public static String RoleLevel = "";
    /**角色战力*/
    public static String FightVal = "";
    /**角色最近登陆时长*/
    public static String LastLoginTime = "";
    /**角色最近充值时间*/
    public static String LastBuyTime = "";
    /**角色关卡进度，编号进度ID*/
    public static String LevelIdProgress = "";
    /**角色累计充值总金额*/
    public static String CumulativeRecharge = "";
    /**是否进入游戏*/
    public static boolean IsEnterGame = false;

    public static String getRoleLevel() {
        return RoleLevel;
    }

    public static void setRoleLevel(String roleLevel) {
        ConstantsRoleInfo.RoleLevel = roleLevel;
    }

    public static String getFightVal() {
        return FightVal;
    }

    public static void setFightVal(String fightVal) {
        ConstantsRoleInfo.FightVal = fightVal;
    }

    public static String getLastLoginTime() {
        return LastLoginTime;
    }

    public static void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    public static String getLastBuyTime() {
        return LastBuyTime;
    }

    public static void setLastBuyTime(String lastBuyTime) {
        LastBuyTime = lastBuyTime;
    }

    public static String getLevelIdProgress() {
        return LevelIdProgress;
    }

    public static void setLevelIdProgress(String levelIdProgress) {
        LevelIdProgress = levelIdProgress;
    }

    public static String getCumulativeRecharge() {
        return CumulativeRecharge;
    }

    public static void setCumulativeRecharge(String cumulativeRecharge) {
        CumulativeRecharge = cumulativeRecharge;
    }
}
