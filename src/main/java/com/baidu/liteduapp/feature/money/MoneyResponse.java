/*
 * Response holder with package-private string fields. Only result and errnum have getters, and
 * toString prints all four fields.
 */
package com.baidu.liteduapp.feature.money;

public class MoneyResponse {
    String errnum ;

    String score ;

    String result ;

    String errmsg ;

    public String getResult(){
        return result ;
    }
    public String getErrnum(){
        return errnum ;
    }

    @Override
    public String toString() {
        return "MoneyResponse [errnum=" + errnum + ", score=" + score + ", result=" + result + ", errmsg=" + errmsg + "]";
    }
}
