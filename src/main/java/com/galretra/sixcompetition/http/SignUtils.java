/*
 * Builds a request signature: parameters are sorted by key, joined as key=value pairs, suffixed
 * with a fixed key parameter, hashed with MD5 and upper-cased.
 */
package com.galretra.sixcompetition.http;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SignUtils {

    /**
     * 按键进行字典排序，并拼接成 key=value&key=value 形式
     */
    public static String buildQueryString(Map<String, String> hashMap) {

        List<Map.Entry<String, String>> entryList = new ArrayList<>(hashMap.entrySet());
        // String.compareTo orders by UTF-16 code unit, so "Z" sorts before "a"; values are
        // appended without encoding.
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> p1, Map.Entry<String, String> p2) {
                return compareByKey(p1, p2);
            }

            public int compareByKey(Map.Entry<String, String> p1, Map.Entry<String, String> p2) {
                return p1.getKey().compareTo(p2.getKey());
            }
        });

        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : entryList) {
            stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // Drops the trailing "&", e.g. {b=2, a=1} gives "a=1&b=2"; an empty map gives an empty
        // result.
        return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "";
    }

    public static String buildSign(Map<String, String> map){
        // The MD5 hex digest is 32 characters, upper-cased here.
        return md5((buildQueryString(map)+"&key=SIGN_KEY_PLACEHOLDER").getBytes()).toUpperCase();
    }


    public static String md5(byte[] input) {
        // Stays null if MessageDigest throws, so md5 then returns null instead of an exception.
        String digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : messageDigest.digest()) {
                // 与 0xff 相与，取字节的无符号值
                 stringBuffer.append(String.format("%02x", b & 0xff));
            }
            digest =  stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }
}
