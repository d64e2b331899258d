/*
 * Flags text with anything outside printable non-space ASCII; an empty string matches the pattern
 * and returns false.
 */
package com.galretra.sixcompetition.utils;

/**
 * Input checks.
 */
public class RegularUtils {

    /**
     * 含有数字、字母和ASCII符号以外的字符（如空格、中文）时为true
     */
    public static boolean hasIllegalChars(String text) {
        return !text.matches("[\\x21-\\x7E]*");
    }
}
