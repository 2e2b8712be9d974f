/*
 * Gives null-safe access to the parts of one AllData. Each getter walks mAllData, its data and the
 * requested field, and returns null when any level is missing, so callers get null both for an
 * absent response and for an absent section. The getters keep no copy: they return the objects
 * held inside AllData.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

import java.util.List;

public class QueryResult {

    public AllData mAllData;

    /**
     * Returns the live ProductData, so its in-place pruning and sorting also change what AllData
     * holds.
     */
    public ProductData getQueryClothData() {
        ProductData productData = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.cloth != null) {
            productData = mAllData.data.cloth;
        }
        return productData;
    }

    public ProductData getQueryBagData() {
        ProductData productData = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.bag != null) {
            productData = mAllData.data.bag;
        }
        return productData;
    }

    public FaceFriendData getQueryFaceFriendData() {
        FaceFriendData faceFriendData = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.faceFriend != null) {
            faceFriendData = mAllData.data.faceFriend;
        }
        return faceFriendData;
    }

    public SameData getQuerySameData() {
        SameData sameData = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.same != null) {
            sameData = mAllData.data.same;
        }
        return sameData;
    }

    public SimilarData getQuerySimilarData() {
        SimilarData similarData = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.similar != null) {
            similarData = mAllData.data.similar;
        }
        return similarData;
    }

    public List<String> getQueryGuesswords() {
        List<String> guesswords = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.guessWords != null) {
            guesswords = mAllData.data.guessWords;
        }
        return guesswords;
    }

    public String getQuerySign() {
        String querySign = null;
        if (mAllData != null && mAllData.data != null && mAllData.data.querySign != null) {
            querySign = mAllData.data.querySign;
        }
        return querySign;
    }
}
