/*
 * Reply of the friend query: an error number and message, the uid that was queried, and the list
 * of FriendItem entries.
 */
package com.baidu.idl.faceapisdk.request.friend;

import java.util.ArrayList;

public class QueryAllFriendsResponse  {
    public int errno;
    public String errmsg;
    public String uid ;
    
    public ArrayList<FriendItem> result;

    @Override
    public String toString() {
        return "AllFriendsResponse [errno=" + errno + ", errmsg=" + errmsg + ", uid=" + uid + ", result=" + result + "]";
    }
    
}
