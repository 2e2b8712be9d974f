/*
 * Lets an observer hear which feature id is now selected.
 */
package com.baidu.liteduapp.feature;

public interface OnFeatureChangeListener {

    void onFeatureChange(int featureId);
}
