package com.belbeza.lucid.mobile.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for strings.
 */
public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isNotBlank(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * @return the trimmed, non-empty entries of a comma separated list
     */
    public static List<String> getListFromString(String string) {
        List<String> list = new ArrayList<String>();
        for (String each : string.split(",")) {
            if (each.trim().length() > 0) {
                list.add(each.trim());
            }
        }
        return list;
    }

    /**
     * @return the number, or -1 when the string is not a number
     */
    public static int toInt(String string) {
        try {
            return Integer.parseInt(string.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
