/*
 * Holds a result with keyword, face-character and dating sections, and derives display text and a
 * gender code from them. The list getters walk data with null checks and return null when any
 * level is missing. getFaceDescription, getFriendGender and isValid build on those getters. Only
 * the first entry of a list ever decides the description or the gender.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

import java.util.List;

public class FaceFriendData extends ResponseJsonData {

    /**
     * Codes returned by getFriendGender and matched against the number parsed from
     * CharacterData.gender in getFaceDescription.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_NONE = 2;

    public PageInfo extra;
    public FaceFriendInfo data;

    public static class FaceFriendInfo {
        public List<Keyword> keywords;
        public Character facecharacterResult;
        public Friend datingResult;
    }

    public static class Keyword {
        public String keyword;
        public String score;
    }

    public static class Character {
        public int LocateInExprerimentSample;
        public int crowdsourcingStatus;
        public int errnum;
        public String errmsg;
        public String imgUrl;
        public int imgWidth;
        public int imgHeight;
        public String querysign;
        public String imagemaskurl;
        public int faceNum;
        public String imagemaskquerysign;
        public List<CharacterData> facecharacterdata;
    }

    public static class CharacterData {
        public String race;
        public String age;
        public String expressionprob;
        public String raceprob;
        /**
         * Parsed with Integer.valueOf in getFaceDescription: "0" maps to the female text, "1" to
         * the male text, and anything else, including null or non-numeric text, maps to "大众脸".
         */
        public String gender;
        public String beauty;
        public String expression;
        public String genderprob;

    }

    public static class Friend {
        public int LocateInExprerimentSample;
        public int crowdsourcingStatus;
        public int errnum;
        public String errmsg;
        public String imgUrl;
        public int imgWidth;
        public int imgHeight;
        public String querysign;
        public String imagemaskurl;
        public int faceNum;
        public String imagemaskquerysign;
        public int listNum;
        public List<DatingData> datingdata;
    }

    public static class DatingData {

        public int pic_width;
        public int pic_height;
        public float race_prob;
        public String face_gender;
        public int race;
        public String ori_gender;
        public String pcUrl;
        public String mobileUrl;
        public String objUrl;
        public String thumbnail_url;
        public String location;
        public String data_source;
        public String userId;
        public String userName;
        public float score;
        public String ori_age;
        public String face_age;
        public float beauty;
        public int expression;
        public float expression_prob;
        public String extend1;
        public String extend2;
    }

    /**
     * Returns null, not an empty list, when data or its keywords are missing, so callers must
     * check for null.
     */
    public List<Keyword> getKeywordList() {
        if (data != null && data.keywords != null) {
            return data.keywords;
        }
        return null;
    }

    /**
     * Prefers the first keyword's text and falls back to the first CharacterData gender. For
     * example, no keywords and gender "1" give "帅哥一枚", and an empty character list gives "大众脸".
     */
    public String getFaceDescription() {
        List<Keyword> list;
        if ((list = getKeywordList()) != null && list.size() > 0) {
            Keyword keyword = list.get(0);
            // A null or blank first keyword falls through to the gender path; later keywords are
            // never tried.
            if (keyword != null && keyword.keyword != null && !"".equals(keyword.keyword)) {
                return keyword.keyword;
            }
        }

        List<CharacterData> characterDataList = getCharacterDataList();
        if (characterDataList == null || characterDataList.size() == 0) {
            return "大众脸";
        } else {
            // Starts at GENDER_NONE so that a null or non-numeric gender, which makes
            // Integer.valueOf throw, lands in the default branch.
            int gender = GENDER_NONE;
            try {
                gender = Integer.valueOf(characterDataList.get(0).gender);
            } catch (Exception e) {
            }
            switch (gender) {
                case GENDER_FEMALE:
                    return "美女一枚";
                case GENDER_MALE:
                    return "帅哥一枚";
                default:
                    return "大众脸";
            }
        }
    }

    /**
     * A missing or empty dating list gives GENDER_NONE; otherwise the first entry alone decides.
     */
    public int getFriendGender() {
        List<DatingData> datingDataList = getDatingDataList();
        if (datingDataList == null || datingDataList.size() == 0) {
            return GENDER_NONE;
        } else {
            // equals is called on the literal, so a null ori_gender does not throw. Any value
            // other than "female", null included, yields GENDER_MALE.
            if ("female".equals(datingDataList.get(0).ori_gender)) {
                return GENDER_FEMALE;
            } else {
                return GENDER_MALE;
            }
        }
    }

    public List<CharacterData> getCharacterDataList() {
        if (data != null && data.facecharacterResult != null && data.facecharacterResult.facecharacterdata != null) {
            return data.facecharacterResult.facecharacterdata;
        }
        return null;
    }

    public List<DatingData> getDatingDataList() {
        if (data != null && data.datingResult != null && data.datingResult.datingdata != null) {
            return data.datingResult.datingdata;
        }
        return null;
    }

    /**
     * Reads errno directly rather than getErrorNum. Keywords and character data play no part, so a
     * response that has only keywords is invalid.
     */
    public boolean isValid() {
        List<DatingData> datingDataList = getDatingDataList();
        return errno == 0 && data != null && datingDataList != null && datingDataList.size() != 0;
    }
}
