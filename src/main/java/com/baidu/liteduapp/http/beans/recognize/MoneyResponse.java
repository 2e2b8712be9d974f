/*
 * Holds four string fields (errnum, score, result, errmsg), with getters for result and errnum and
 * a toString that prints all four.
 */
package com.baidu.liteduapp.http.beans.recognize;

public class MoneyResponse {

    public String errnum;
    public String score;
    public String result;
    public String errmsg;

    public String getResult() {
        return result;
    }

    public String getErrnum() {
        return errnum;
    }

    @Override
    public String toString() {
        return "MoneyResponse [errnum=" + errnum + ", score=" + score
                + ", result=" + result + ", errmsg=" + errmsg + "]";
    }
}
