/*
 * Holds three int paging counters, pn, rn and totalNum, all zero by default.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

public class PageInfo {
    public int pn;
    public int rn;
    public int totalNum;
}
