/*
 * Holds a list of ImageItem results and PageInfo paging on top of the base error fields. getList
 * and getPageInfo return a fresh empty list or a zeroed PageInfo when the field is null, and that
 * substitute is not stored back into the field.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

import java.util.ArrayList;
import java.util.List;

public class ImageData extends ResponseJsonData {

    public List<ImageItem> data;
    public PageInfo extra;

    public List<ImageItem> getList() {
        return data != null ? data : new ArrayList<ImageData.ImageItem>();
    }

    public PageInfo getPageInfo() {
        return extra != null ? extra : new PageInfo();
    }

    public static class ImageItem {
        public String querysign;
        public String fromURL;
        public String textHost;
        public String flowURL;
        public String objURL;
        public String thumbURL;
        public String fromPageTitle;
        public int width;
        public int height;
        public int fileSize;
        public int price;
        public int classid;
        public Long objTime;
        public int currentNum;
        public String fromURLHost;
    }
}
