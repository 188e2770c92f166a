/*
 * Plain mutable holder for the user fields passed to the game's callback, a smaller set than
 * UserBean carries. Every field is a string with a matching getter and setter and no validation or
 * default, so an unset field reads as null; even age is kept as text.
 */
package com.mitatec.sdk.bean;

/**
 * 交给游戏回调的用户信息
 */
public class OpenUserBean {
    private String openId;
    private String age;
    private String avatar;
    private String userName;
    private String nickname;
    private String sessionId;
    private String pi;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }
}
