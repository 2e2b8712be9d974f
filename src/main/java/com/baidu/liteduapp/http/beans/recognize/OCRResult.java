/*
 * Pairs a word string with an Android Rect, and toString prints both with the word quoted.
 */
package com.baidu.liteduapp.http.beans.recognize;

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
