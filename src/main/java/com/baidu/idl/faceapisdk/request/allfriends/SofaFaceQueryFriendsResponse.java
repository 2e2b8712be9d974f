/*
 * JSON-RPC reply shape: the request id plus a result wrapper whose _ret field holds the
 * FaceQueryFriendsResponse.
 */
package com.baidu.idl.faceapisdk.request.allfriends;

public class SofaFaceQueryFriendsResponse {
	public int id;
	public SofaFaceQueryFriendsInternal result;
	
	@Override
	public String toString() {
		return "SofaFaceQueryFriendsResponse [id=" + id + ", result=" + result + "]";
	}

	public class SofaFaceQueryFriendsInternal {
		public FaceQueryFriendsResponse _ret;

		@Override
		public String toString() {
			return "SofaResponseInternal [_ret=" + _ret + "]";
		}
	}
}
