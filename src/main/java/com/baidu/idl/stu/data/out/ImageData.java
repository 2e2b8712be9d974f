/*
 * Holds an image search result list plus paging info; its getters hand back empty defaults instead
 * of null.
 */
package com.baidu.idl.stu.data.out;

import java.util.ArrayList;
import java.util.List;

public class ImageData extends ResponseJsonData {

    public List<ImageItem> data;

    public PageInfo extra;

    /**
     * When data is null a new empty list is returned each call and not stored, so adding to it
     * does not change this object; otherwise the stored list itself is returned.
     */
    public List<ImageItem> getList() {
        if (data == null) {
            return new ArrayList<ImageItem>();
        }

        return data;
    }

    /**
     * Same rule: a fresh default PageInfo when extra is null, not stored.
     */
    public PageInfo getPageInfo() {
        if (extra == null) {
            return new PageInfo();
        }
        return extra;
    }

    /** 图片项 */
    public static class ImageItem {

        /** 缩略图链接 */
        public String thumbURL;

        public int currentNum;

        /** 图片类别id */
        public int classid;

        /** 图片高度 */
        public int height;

        /** 图片宽度 */
        public int width;

        public int price;

        /** 文件大小 */
        public int fileSize;

        /** 图片详情页URL*/
        public String flowURL;

        /** 源页面标题 */
        public String fromPageTitle;

        /** 图片定位页 */
        public String fromURL;

        /** 图片下载链接 */
        public String objURL;

        /** 来源机构域名 */
        public String textHost;

        /** 来源站点 */
        public String fromURLHost;

        /** 图片特征串 */
        public String querysign;

        public Long objTime;

    }
}
