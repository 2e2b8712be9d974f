/*
 * Holds a video layout made of a focus user ID and a layout mode, both set by the constructor.
 */
package com.baidu.rtc.sdk;

public class McuCtrlInfo {
    public class VideoLayout {
        public VideoLayout() {
        }

        String focus_user;
        String layout_mode;
    }

    public VideoLayout video_layout = new VideoLayout();

    public McuCtrlInfo(String id, String mode) {
        video_layout.focus_user = id;
        video_layout.layout_mode = mode;
    }

}
