/*
 * Built like the add request but aimed at the delete endpoint: RequestBase receives the FriendItem
 * to post, the StatusResponse reply type and the listener.
 */
package com.baidu.idl.faceapisdk.request.friend;

import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.base.StatusResponse;

public class DeleteFriendRequest extends RequestBase<FriendItem, StatusResponse> {

    public DeleteFriendRequest(FriendItem postparams, ResponseListener<StatusResponse> listener) {
        super("https://203.0.113.10:8081/deletefacefriend", postparams, StatusResponse.class, listener);
    }

    
}
