/*
 * Pins the form checks through boundary cases: user names of 6 to 16 characters or a phone number,
 * passwords of 6 to 15, mobile numbers, six-digit codes, real names and 18-character ID numbers,
 * with a space failing both the name and the password check.
 */
package com.mitatec.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormVerifyUtilsTest {

    @Test
    public void userNameTakesSixToSixteenCharactersOrAPhone() {
        // 5 characters fail, 16 pass and 17 fail; the underscore is accepted.
        assertFalse(FormVerifyUtils.checkUserName("abcde"));
        assertTrue(FormVerifyUtils.checkUserName("abc_12"));
        assertTrue(FormVerifyUtils.checkUserName("abcdefghij123456"));
        assertFalse(FormVerifyUtils.checkUserName("abcdefghij1234567"));
        // An 11-digit phone number passes as a user name as well.
        assertTrue(FormVerifyUtils.checkUserName("13800138000"));
        assertFalse(FormVerifyUtils.checkUserName("abc 12"));
    }

    @Test
    public void passwordTakesSixToFifteenCharacters() {
        assertFalse(FormVerifyUtils.checkPassword("12345"));
        // A symbol is accepted in a password; 15 characters pass and 16 fail.
        assertTrue(FormVerifyUtils.checkPassword("a#3456"));
        assertTrue(FormVerifyUtils.checkPassword("123456789012345"));
        assertFalse(FormVerifyUtils.checkPassword("1234567890123456"));
        assertFalse(FormVerifyUtils.checkPassword("123 456"));
    }

    @Test
    public void mobileAndSmsCode() {
        assertTrue(FormVerifyUtils.checkMobile("13800138000"));
        // A second digit of 2 fails, and so does a ten-digit number.
        assertFalse(FormVerifyUtils.checkMobile("12800138000"));
        assertFalse(FormVerifyUtils.checkMobile("1380013800"));
        assertTrue(FormVerifyUtils.checkCode("123456"));
        assertFalse(FormVerifyUtils.checkCode("12345"));
        // Exactly six digits pass; five, or a letter among them, fail.
        assertFalse(FormVerifyUtils.checkCode("12345a"));
    }

    @Test
    public void realNameAndIdNumber() {
        assertTrue(FormVerifyUtils.checkRealName("张三"));
        // Two Chinese characters pass; a single one or a Latin name fails.
        assertFalse(FormVerifyUtils.checkRealName("张"));
        assertFalse(FormVerifyUtils.checkRealName("Zhang San"));
        // An X or a digit is accepted as the last character; 17 characters, or letters elsewhere,
        // fail.
        assertTrue(FormVerifyUtils.checkCardId("11010519491231002X"));
        assertTrue(FormVerifyUtils.checkCardId("110105194912310021"));
        assertFalse(FormVerifyUtils.checkCardId("11010519491231002"));
        assertFalse(FormVerifyUtils.checkCardId("1101051949123100AX"));
    }
}
