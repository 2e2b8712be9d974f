/*
 * Holds a human recognition reply as a single result string.
 */
package com.baidu.liteduapp.http.beans.recognize;

public class HummanRecogResult {

    public String result;
}
