/*
 * Holds fixed request identifiers and builds the add, delete and query friend endpoint URLs by
 * appending a path to BUSINESS_URL.
 */
package com.baidu.idl.faceapisdk.request;

public class FaceApiContanst {
    public static final String APPID = "YOUR_APPID";

    public static final String TPYE = "st_groupverify";

    public static final String VERSIONNUM = "1.0.0";

    public static final String BUSINESS_URL = "https://203.0.113.30:8081/";

    public static final String ADD_FACE_FRIEND = BUSINESS_URL + "addfacefriend";

    public static final String DELETE_FACE_FRIEND = BUSINESS_URL + "deletefacefriend";

    public static final String QUERY_FACE_FRIEND = BUSINESS_URL + "queryfacefriend";
}
