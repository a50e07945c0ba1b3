/*
 * Holds the role data the game reports, all six values as strings, so numbers arrive as text such
 * as "12". Getters and setters only copy values. toString lists all six fields in declaration
 * order, each in single quotes, and prints null as null.
 */
package com.game.sdk.domain;

/**
 * 游戏上报的角色信息。
 */
public class RoleInfo {
    private String roleID;
    private String roleName;
    private String serverID;
    private String serverName;
    /**
     * Level and VIP are Strings, not ints, so nothing here parses or range-checks them; "" or null
     * is kept as given.
     */
    private String roleLevel;
    private String roleVIP;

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

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVIP() {
        return roleVIP;
    }

    public void setRoleVIP(String roleVIP) {
        this.roleVIP = roleVIP;
    }

    @Override
    public String toString() {
        // Example: roleID 7 and roleName Hero give RoleInfo{roleID='7', roleName='Hero', ...}.
        return "RoleInfo{" +
                "roleID='" + roleID + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleVIP='" + roleVIP + '\'' +
                '}';
    }
}
