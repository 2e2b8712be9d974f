/*
 * Posts a QueryFriendParams to the friend query endpoint and overrides parsing, so the reply is
 * URL-decoded as UTF-8 before Gson maps it to the response class.
 */
package com.baidu.idl.faceapisdk.request.friend;

import com.baidu.idl.faceapisdk.request.base.RequestBase;
import com.baidu.idl.faceapisdk.request.base.ResponseContentError;
import com.baidu.idl.faceapisdk.request.base.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QueryAllFriendsRequest extends RequestBase<QueryFriendParams, QueryAllFriendsResponse> {

    public QueryAllFriendsRequest(QueryFriendParams postparams, ResponseListener<QueryAllFriendsResponse> listener) {
        super("https://203.0.113.10:8081/queryfacefriend", postparams, QueryAllFriendsResponse.class, listener);
    }

    @Override
    public QueryAllFriendsResponse onParse(String responseJsonString) throws ResponseContentError, JsonSyntaxException, UnsupportedEncodingException {
        Gson gson = new Gson();
        // Decoding comes before parsing, so an escaped reply such as %7B%22errno%22 becomes
        // {"errno" first; URLDecoder also turns every '+' into a space, and a malformed escape
        // throws IllegalArgumentException.
        return gson.fromJson(URLDecoder.decode(responseJsonString, "UTF-8"), mClazz);
    }
}
