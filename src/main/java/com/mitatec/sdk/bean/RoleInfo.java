/*
 * Holds a game role's name, id, level, server, money and fight value for role reporting; all are
 * set once in the constructor and only read afterwards.
 */
package com.mitatec.sdk.bean;

import android.text.TextUtils;

/**
 * 游戏角色信息，用于角色上报
 */
public class RoleInfo {
    private String roleName;
    private String roleId;
    private int roleLevel;
    private String roleServer;
    private int roleMoney;
    private String fightValue;

    public RoleInfo(String roleName, String roleId, int roleLevel, String roleServer, int roleMoney, String fightValue) {
        this.roleName = roleName;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleServer = roleServer;
        this.roleMoney = roleMoney;
        this.fightValue = fightValue;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public int getRoleMoney() {
        return roleMoney;
    }

    public String getFightValue() {
        return fightValue;
    }

    /**
     * 没有角色名或角色ID的角色无法上报
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so a role with a level and money but a null
        // id still counts as empty.
        return TextUtils.isEmpty(roleName) || TextUtils.isEmpty(roleId);
    }
}
