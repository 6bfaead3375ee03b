package cn.lansatec.libproject.util;

public class NullUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
