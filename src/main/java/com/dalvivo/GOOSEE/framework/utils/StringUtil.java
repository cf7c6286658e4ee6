/*
 * Static string checks: an alphanumeric rule of 1 to 8 characters, a case-insensitive prefix
 * comparison, and a null-to-empty conversion.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 *
 */
public class StringUtil {
    public StringUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断字符串是否符合规则
     * 由字母、数字组成的1~8位字符
     *
     * @param value
     * @return
     */
    public static boolean isRule(String value) {
        // Example: "abc123" matches, while "", "abcdefghi" (nine characters) and "ab-1" do not.
        String regex = "^[a-zA-Z0-9]{1,8}$";// 只能为字符和数字
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 判断2个字符串的前length是否相似
     *
     * @param str       固定字符串
     * @param matchStr  比较字符串
     * @return  如果两个字符串的前length相似返回true,不相似返回false
     */
    public static boolean isSimilar(String str,String matchStr){
        int length=str.length();
        boolean isSimilar=matchStr.length()>=length
                && str.equalsIgnoreCase(matchStr.substring(0,length));
        return isSimilar;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str 待判断值
     * @return   不为空则返回str,否则返回""
     */
    public static String formatEmpty(String str) {
        // Both null and the empty string return "".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }
}
