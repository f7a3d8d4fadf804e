package io.dcloud.uniplugin;

public class Utils {
    /**
     * The text inside the first "(" ... ")", e.g. "abc" for "Bank(abc)"; empty when there is none.
     */
    public static String getBracketContent(String text) {
        int start = text.indexOf('(');
        int end = text.indexOf(')', start + 1);
        return start < 0 || end < 0 ? "" : text.substring(start + 1, end);
    }
}
