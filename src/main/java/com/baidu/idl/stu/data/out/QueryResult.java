/*
 * Gives null-safe access to the parts of a parsed AllData response: each getter walks mAllData,
 * its data and the requested field and returns null if any of them is missing, so callers need
 * only one null check. mAllData is public and set from outside; until it is, every getter returns
 * null. The face part of AllData has no getter here.
 */
package com.baidu.idl.stu.data.out;

import java.util.List;

public class QueryResult  {

    public AllData mAllData;

    public String getQuerySign() {
        if (mAllData != null && mAllData.data != null && mAllData.data.querySign != null) {
            return mAllData.data.querySign;
        }
        return null;

    }

    public SameData getQuerySameData() {
        if (mAllData != null && mAllData.data != null && mAllData.data.same != null) {
            return mAllData.data.same;
        }
        return null;
    }

    public SimilarData getQuerySimilarData() {
        if (mAllData != null && mAllData.data != null && mAllData.data.similar != null) {
            return mAllData.data.similar;
        }
        return null;
    }

    public FaceFriendData getQueryFaceFriendData() {
        if (mAllData != null && mAllData.data != null && mAllData.data.faceFriend != null) {
            return mAllData.data.faceFriend;
        }
        return null;
    }

    public ProductData getQueryClothData() {
        if (mAllData != null && mAllData.data != null && mAllData.data.cloth != null) {
            return mAllData.data.cloth;
        }
        return null;
    }

    public ProductData getQueryBagData() {
        if (mAllData != null && mAllData.data != null && mAllData.data.bag != null) {
            return mAllData.data.bag;
        }
        return null;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getQueryGuesswords() {
        if (mAllData != null && mAllData.data != null && mAllData.data.guessWords != null) {
            return mAllData.data.guessWords;
        }
        return null;
    }


}
