/*
 * Sends a FriendItem to the add-friend endpoint through RequestBase, which gets the URL, the body
 * object, the StatusResponse class for the reply and the listener.
 */
package com.baidu.idl.faceapisdk.request.friend;

import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.baidu.idl.faceapisdk.request.base.StatusResponse;

public class AddFriendRequest extends RequestBase<FriendItem, StatusResponse> {

    public AddFriendRequest(FriendItem postparams, ResponseListener<StatusResponse> listener) {
        super("https://203.0.113.10:8081/addfacefriend", postparams, StatusResponse.class, listener);
    }

}
