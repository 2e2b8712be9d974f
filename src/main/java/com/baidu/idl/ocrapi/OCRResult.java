/*
 * Holds one recognized text string and its bounding rectangle in left, top, right, bottom form.
 */
package com.baidu.idl.ocrapi;

import android.graphics.Rect;

public class OCRResult {
    public Rect rect;
    public String word;

    @Override
    public String toString() {
        return "OCRResult{" +
                "rect=" + rect +
                ", word='" + word + '\'' +
                '}';
    }
}
