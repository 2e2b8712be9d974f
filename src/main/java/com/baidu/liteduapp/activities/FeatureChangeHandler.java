/*
 * Forwards each feature-change notification to the main screen, which records the new feature id
 * as selected.
 */
package com.baidu.liteduapp.activities;

import com.baidu.liteduapp.feature.OnFeatureChangeListener;

class FeatureChangeHandler implements OnFeatureChangeListener {
    final MainActivity activity;

    FeatureChangeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeatureChange(int featureId) {
        this.activity.setSelectedFeature(featureId);
    }
}
