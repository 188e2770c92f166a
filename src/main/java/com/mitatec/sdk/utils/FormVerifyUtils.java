/*
 * Regex checks for the login, registration and real-name forms; each returns false on null and
 * must match the whole string, not a part of it.
 */
package com.mitatec.sdk.utils;

/**
 * 表单校验，长度限制与各对话框提示一致
 */
public class FormVerifyUtils {

    /**
     * 6-16位字母、数字或下划线（11位手机号同样可用）
     */
    public static boolean checkUserName(String userName) {
        return userName != null && userName.matches("[A-Za-z0-9_]{6,16}");
    }

    /**
     * 6-15位不含空白的字符
     */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("\\S{6,15}");
    }

    public static boolean checkMobile(String mobile) {
        // 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        return mobile != null && mobile.matches("1[3-9][0-9]{9}");
    }

    /**
     * 6位数字短信验证码
     */
    public static boolean checkCode(String code) {
        return code != null && code.matches("[0-9]{6}");
    }

    /**
     * 2-15个汉字，可含间隔号
     */
    public static boolean checkRealName(String realName) {
        // The range covers the basic CJK ideographs, and the middle dot allows names written with
        // a separator.
        return realName != null && realName.matches("[\\u4e00-\\u9fa5·]{2,15}");
    }

    /**
     * 18位身份证号：17位数字加一位数字或X
     */
    public static boolean checkCardId(String cardId) {
        return cardId != null && cardId.matches("[0-9]{17}[0-9Xx]");
    }
}
