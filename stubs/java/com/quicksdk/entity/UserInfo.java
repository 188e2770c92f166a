package com.quicksdk.entity;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public class UserInfo {
    private String UID;
    private String userName;
    private String token;
    private String realName;
    private String age;
    private String extra;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getExtra() {
        return extra;
    }
}
