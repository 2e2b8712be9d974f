/*
 * Stand-in for the serenegiant UVC service client's callback
 * (com.serenegiant.serviceclient.ICameraClientCallback). CameraClient calls both on the main thread.
 */
package com.serenegiant.serviceclient;

public interface ICameraClientCallback {
    void onConnect();

    void onDisconnect();
}
