/*
 * Joins an array of strings into one string with a delimiter.
 */
package com.baidu.idl.stu.data;

public class Util {
    public static String join(String[] strings, String delimiter) {
        if ((strings == null) || (strings.length == 0)) {
            return "";
        }

        StringBuilder strbuilder = new StringBuilder();
        for (String str : strings) {
            strbuilder.append(delimiter).append(str);
        }

        // Every element gets a delimiter in front, then the first is cut off: {"a","b"} with "|"
        // gives "|a|b", then "a|b".
        return strbuilder.toString().substring(delimiter.length());
    }
}
