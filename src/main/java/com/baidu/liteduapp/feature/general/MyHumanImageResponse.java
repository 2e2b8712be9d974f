/*
 * Reply fields: an error code, its description and a capability string.
 */
package com.baidu.liteduapp.feature.general;

public class MyHumanImageResponse {
    public int error_code;
    public String error_desc;
    public String capability;
}
