/*
 * Mutable bean for one role report, filled by setters and read by getters with no validation;
 * strings stay null and ints 0 until set.
 */
package com.galrodex.juhe.sdk;

/**
 * A role report from the game. dataType is "create", "enter" or "levelup".
 */
public class UserExtraData {

    /**
     * Not checked against the three values listed above; any string, including null, is stored as
     * given.
     */
    private String dataType;
    private String roleID;
    private String roleName;
    /**
     * A String here, unlike the int roleLevel in PayParams.
     */
    private String roleLevel;
    /**
     * An int here, while PayParams keeps serverId as a String.
     */
    private int serverID;
    private String serverName;
    private int vip;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
