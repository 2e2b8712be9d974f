/*
 * Lets an owner follow a FeatureRunnable through start, finish, cancel and post.
 */
package com.baidu.liteduapp.feature;

public interface OnFeatureRunnableCallback {
    void OnFinish(FeatureRunnable runnable);

    void onStart(FeatureRunnable runnable);

    void onCancel(FeatureRunnable runnable);

    void onPost(FeatureRunnable runnableCall);
}
