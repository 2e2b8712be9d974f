/*
 * Root of a combined query reply: data bundles same, similar, face-friend, clothing, bag and face
 * results with a query sign and guess words.
 */
package com.baidu.idl.stu.data.out;

import java.util.List;

public class AllData extends ResponseJsonData {

    public AllDataInfo data;

    public static class AllDataInfo{

        public SameData same;

        public SimilarData similar;

        public FaceFriendData faceFriend;

        public ProductData cloth;

        public ProductData bag;

        public FaceData face;

        public String querySign;

        public List<String> guessWords;

    }




}
