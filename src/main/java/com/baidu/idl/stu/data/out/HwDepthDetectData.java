/*
 * Unwraps a depth-detection RPC reply nested as data.result._ret into a box (left, top, width,
 * height) with a confidence and an error code.
 */
package com.baidu.idl.stu.data.out;

public class HwDepthDetectData extends ResponseJsonData {

    public RpcData data;

    /**
     * True only when the nested info exists and its err_code is zero; the outer errno is not
     * consulted.
     */
    public boolean isValid() {
        HwDepthDetectInfo info = getHwDepthDetectInfo();
        return info != null && info.err_code == 0;
    }

    public HwDepthDetectInfo getHwDepthDetectInfo() {
        // Any missing level yields null.
        return data != null && data.result != null && data.result._ret != null ? data.result._ret
                : null;
    }

    public static class RpcData {
        public RpcResult result;
    }

    public static class RpcResult {
        public HwDepthDetectInfo _ret;
    }

    public static class HwDepthDetectInfo {
        public int err_code;

        public int left;

        public int top;

        public int width;

        public int height;

        public float confidence;

        @Override
        public String toString() {
            return "HwDepthDetectInfo [err_code=" + err_code + ", left=" + left + ", top=" + top
                    + ", width=" + width + ", height=" + height + ", confidence=" + confidence
                    + "]";
        }

    }
}
