package com.quicksdk.apiadapter.mitatec;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 保存游戏最近一次设置的角色信息
 */
public class CheckGameRoleInfo {

    /**
     * Shared by the whole process; each call replaces the previous role.
     */
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        gameRoleInfo = roleInfo;
    }
}
