// Stand-in for the host framework's class: hands on to commons-lang3.
package io.quavomex.utils;

public class StringUtils {

    public static boolean isBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }

    public static String substringAfter(String text, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfter(text, separator);
    }

    public static boolean startsWith(CharSequence text, CharSequence prefix) {
        return org.apache.commons.lang3.StringUtils.startsWith(text, prefix);
    }

    public static boolean contains(CharSequence text, CharSequence searched) {
        return org.apache.commons.lang3.StringUtils.contains(text, searched);
    }
}
