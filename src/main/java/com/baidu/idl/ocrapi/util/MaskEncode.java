/*
 * Run-length encodes a width × height byte mask, checks the code by decoding it back, and returns
 * only the used part of the code buffer.
 */
package com.baidu.idl.ocrapi.util;

import android.util.Log;

public class MaskEncode {

    public static byte[] getMaskByteEncoded(byte[] mask, int width, int height){
        // In the worst case every byte differs from the one before and costs a two-byte pair,
        // hence twice the pixel count.
        byte[] codeBuffer = new byte[width*height*2];
        int relLen = RLEencoding.rel_encode(codeBuffer, mask, width * height);
        byte[] decodeBuffer = new byte[width*height];
        int maskLen = RLEencoding.rel_decode(decodeBuffer, codeBuffer, relLen);
        if (maskLen != width * height) {
            Log.d("MaskEncode", "length not match");
        }
        // The sum of absolute differences between the input and the decoded mask is 0 when the
        // round trip is exact. It is only logged.
        long sub = 0;
        for (int i = 0 ; i < width*height ; i++) {
            sub += Math.abs(mask[i] - decodeBuffer[i]);
        }
        Log.d("MaskEncode", "code sub : " + sub);
        byte[] code = new byte[relLen];
        System.arraycopy(codeBuffer, 0, code, 0 , relLen);
        Log.d("MaskEncode", "code relLen : " + relLen);
        return code;
    }
}
