/*
 * Request body for the friend query, carrying only the uid whose friends are wanted.
 */
package com.baidu.idl.faceapisdk.request.friend;

public class QueryFriendParams {
    public String uid ;
}
