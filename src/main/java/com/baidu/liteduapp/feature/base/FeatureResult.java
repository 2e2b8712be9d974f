/*
 * Carries a feature's text answer, such as a recognized name or a face caption.
 */
package com.baidu.liteduapp.feature.base;

public class FeatureResult {

    public String content;
}
