/*
 * Checks md5 against known digests of the empty string and abc. It also checks that getParamsSign
 * is md5 of the parameters sorted by key, written as key=value joined with &, with the key
 * appended directly after.
 */
package com.mitatec.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void md5IsThirtyTwoLowercaseHexDigits() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5("abc"));
    }

    @Test
    public void signSortsTheParamsAndAppendsTheKey() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("versionCode", "1");
        params.put("appId", "1001");
        // The map is filled versionCode first, yet the signed string starts with appId, so the
        // order comes from sorting, not insertion.
        assertEquals(CommonUtils.md5("appId=1001&versionCode=1key"), CommonUtils.getParamsSign(params, "key"));
        Map<String, String> other = new HashMap<>(params);
        other.put("appId", "1002");
        // Changing one value or the key must change the signature.
        assertNotEquals(CommonUtils.getParamsSign(params, "key"), CommonUtils.getParamsSign(other, "key"));
        assertNotEquals(CommonUtils.getParamsSign(params, "key"), CommonUtils.getParamsSign(params, "key2"));
    }
}
