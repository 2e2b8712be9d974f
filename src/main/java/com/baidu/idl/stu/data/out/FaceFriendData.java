/*
 * Wraps a face-match response: data holds a character result, a dating result and keywords, each
 * reached through a null-safe getter that returns null when any link in the chain is missing.
 * getFriendGender and isValid both read the dating list, while getFaceDescription prefers the
 * first keyword and falls back to the first character entry's gender, so a blank keyword list
 * still yields a label. extra carries paging info.
 */
package com.baidu.idl.stu.data.out;

import java.util.List;

public class FaceFriendData extends ResponseJsonData {

    /**
     * These gender codes belong to this class only; CategoryNode in ProductData uses different
     * numbers (female 2, none 0), so the two sets must not be mixed.
     */
    public static final int GENDER_FEMALE = 0;

    public static final int GENDER_MALE = 1;

    public static final int GENDER_NONE = 2;

    public FaceFriendInfo data;

    public PageInfo extra;

    /**
     * Returns NONE when there is no dating list or it is empty; otherwise only the first entry
     * decides.
     */
    public int getFriendGender() {
        int gender = GENDER_NONE;
        List<DatingData> datings = getDatingDataList();

        if (datings == null || datings.size() == 0) {
            return gender;
        }

        DatingData data = datings.get(0);

        // Only the exact string "female" maps to female; any other value, including null or an
        // unknown string, gives MALE.
        if ("female".equals(data.ori_gender)) {
            gender = GENDER_FEMALE;
        } else {
            gender = GENDER_MALE;
        }

        return gender;
    }

    /**
     * Picks a label in three steps: a non-blank first keyword is returned as is; else the first
     * character entry's gender, parsed as a number, selects male or female text; else the default
     * label.
     */
    public String getFaceDescription() {
        String result = "大众脸";
        List<Keyword> keywords = getKeywordList();

        if (keywords != null && keywords.size() > 0) {
            Keyword keyword = keywords.get(0);
            // A null or empty first keyword falls through to the gender-based label instead of
            // returning.
            if (keyword == null || keyword.keyword == null || "".equals(keyword.keyword)) {
            } else {
                return keyword.keyword;
            }
        }

        List<CharacterData> charas = getCharacterDataList();
        if (charas == null || charas.size() == 0) {
            return result;
        }

        CharacterData characterData = charas.get(0);
        int gender = GENDER_NONE;
        // A null entry, null gender or non-numeric text throws here and is swallowed, so gender
        // stays NONE; e.g. "1" gives the male label, "0" the female one, "7" the default.
        try {
            gender = Integer.valueOf(characterData.gender);
        } catch (Exception e) {
        }

        switch (gender) {
            case GENDER_MALE:
                result = "帅哥一枚";
                break;

            case GENDER_FEMALE:
                result = "美女一枚";
                break;

            case GENDER_NONE:
            default:
                result = "大众脸";
                break;
        }

        return result;
    }

    /**
     * Needs a zero errno, a data object and at least one dating entry; keywords and character data
     * are not checked.
     */
    public boolean isValid() {
        List<DatingData> datings = getDatingDataList();
        return (errno == 0 && data != null && datings != null && datings.size() != 0);
    }

    /**
     * Unlike ImageData's getters, these return null rather than an empty list when the chain is
     * incomplete, so callers must null-check.
     */
    public List<CharacterData> getCharacterDataList() {
        List<CharacterData> result = null;

        if (data != null && data.facecharacterResult != null
                && data.facecharacterResult.facecharacterdata != null) {
            return data.facecharacterResult.facecharacterdata;
        }

        return result;
    }

    public List<DatingData> getDatingDataList() {
        List<DatingData> result = null;

        if (data != null && data.datingResult != null && data.datingResult.datingdata != null) {
            return data.datingResult.datingdata;
        }

        return result;
    }
    
    public List<Keyword> getKeywordList() {
        List<Keyword> result = null;

        if (data != null && data.keywords != null) {
            return data.keywords;
        }

        return result;
    }

    public static class FaceFriendInfo {
        public Character facecharacterResult;

        public Friend datingResult;

        public List<Keyword> keywords;
    }

    public static class Keyword {
        public String keyword;
        public String score;
    }

    public static class Character {

        public int crowdsourcingStatus;

        public String errmsg;

        public int errnum;

        public int faceNum;

        public String imagemaskquerysign;

        public String imagemaskurl;

        public int imgHeight;

        public String imgUrl;

        public int imgWidth;

        public int LocateInExprerimentSample;

        public String querysign;

        public List<CharacterData> facecharacterdata;
    }

    public static class CharacterData {

        /** 年龄 */
        public String age;

        /** 美貌值 */
        public String beauty;

        /** 表情 */
        public String expression;

        /** 表情类别置信度 */
        public String expressionprob;

        /** 性别 */
        public String gender;

        /** 性别类别置信度 */
        public String genderprob;

        /** 种族 */
        public String race;

        /** 种族类别置信度 */
        public String raceprob;
    }

    public static class Friend {

        public int crowdsourcingStatus;

        public String errmsg;

        public int errnum;

        public int faceNum;

        public String imagemaskquerysign;

        public String imagemaskurl;

        public int imgHeight;

        public String imgUrl;

        public int imgWidth;

        public int LocateInExprerimentSample;

        public int listNum;

        public String querysign;

        public List<DatingData> datingdata;
    }

    public static class DatingData {
        public String data_source;

        public float score;

        /** 美貌值 */
        public float beauty;

        /** 用户id */
        public String userId;

        /** 用户名 */
        public String userName;

        /** 图片缩略图url */
        public String thumbnail_url;

        /** 图片url */
        public String objUrl;

        /** pc落地页url */
        public String pcUrl;

        /** 无线落地页url */
        public String mobileUrl;

        public int expression;

        /** 表情类别置信度 */
        public float expression_prob;

        public String face_gender;

        public String face_age;

        public String extend1;

        /** 地理位置 */
        public String location;

        /** 性别 */
        public String ori_gender;

        /** 年龄 */
        public String ori_age;

        /** 图片高 */
        public int pic_height;

        /** 图片宽 */
        public int pic_width;

        /** 种族 */
        public int race;

        /** 种族类别置信度 */
        public float race_prob;

        public String extend2;
    }
}
