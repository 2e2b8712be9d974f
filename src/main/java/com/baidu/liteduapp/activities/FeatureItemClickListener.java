/*
 * Reacts to a tap in the feature grid. The help entry starts the activity named by the item's
 * class and leaves the current feature unchanged. Every other entry goes to the shared feature
 * manager as the new active feature.
 */
package com.baidu.liteduapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.liteduapp.feature.FeatureManager;
import com.baidu.liteduapp.feature.FeatureRegister;
import com.baidu.liteduapp.feature.base.FeatureItem;

class FeatureItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    FeatureItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeatureItem item = this.activity.features.get(position);
        if (FeatureRegister.FEAUTRE_HELP == item.id) {
            Intent intent = new Intent(this.activity, item.clazz);
            this.activity.startActivity(intent);
            // Returning here keeps the help entry from becoming the selected feature.
            return;
        }
        FeatureManager.getInstance().changeFeature(item.id);
    }
}
