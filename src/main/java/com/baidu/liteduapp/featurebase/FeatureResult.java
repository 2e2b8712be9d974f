/*
 * Holds a feature's outcome as one text string for the result callback.
 */
package com.baidu.liteduapp.featurebase;

public class FeatureResult {
    
    public String content; //保存结果的字符串

}
