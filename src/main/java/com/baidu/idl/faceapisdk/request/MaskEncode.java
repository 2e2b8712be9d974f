/*
 * Run-length encodes a width-by-height mask and returns only the bytes used. It decodes its own
 * output once as a check, logging any length mismatch and the summed byte difference, and returns
 * the encoding either way.
 */
package com.baidu.idl.faceapisdk.request;

import android.util.Log;

public class MaskEncode {
    public static byte[] getMaskByteEncoded(byte[] seg, int mask_width, int mask_height) {
        // In the worst case every run has length one and costs two bytes, so a 4x4 mask needs at
        // most 32.
        int max_enc_len = mask_width * mask_height * 2;

        byte[] src_code = new byte[max_enc_len];
        int len = RLEencoding.rel_encode(src_code, seg, mask_width * mask_height);

        //验证编码解码过程是否正确
        byte[] dst_arr = new byte[mask_width * mask_height];
        int decoded_len = RLEencoding.rel_decode(dst_arr, src_code, len);
        if (decoded_len != mask_width * mask_height) {
            Log.d("MaskEncode", "length not match");
        }
        long sub = 0;
        for (int i = 0; i < mask_width * mask_height; i++) {
            sub += Math.abs(seg[i] - dst_arr[i]);
        }
        Log.d("MaskEncode", "code sub : " + sub);

        // Trims to len, e.g. a 4x4 all-zero mask leaves just the pair (16, 0).
        byte[] code = new byte[len];
        System.arraycopy(src_code, 0, code, 0, len);
        Log.d("MaskEncode", "code relLen : " + len);

        return code;
    }
}
