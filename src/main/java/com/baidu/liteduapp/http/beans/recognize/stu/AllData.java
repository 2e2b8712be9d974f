/*
 * Adds an AllDataInfo to ResponseJsonData's errno and errmsg. AllDataInfo groups querySign,
 * guessWords and separate cloth, bag, face, faceFriend, same and similar results.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

import java.util.List;

public class AllData extends ResponseJsonData {

    public AllDataInfo data;

    public static class AllDataInfo {
        public String querySign;
        public List<String> guessWords;
        public ProductData cloth;
        public ProductData bag;
        public FaceData face;
        public FaceFriendData faceFriend;
        public SameData same;
        public SimilarData similar;
    }

}
