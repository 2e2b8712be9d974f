/*
 * Holds the OCR reply, which Gson fills by matching JSON keys to field names: errno, errmas,
 * querysign and a list ret of entries, each with a box, a word and a prob value. A field whose key
 * is absent keeps its Java default, so ret may be null. The toString methods only format values
 * for logs.
 */
package com.baidu.idl.ocrapi.request.ocr;

import java.util.ArrayList;

public class OcrResponse {
    public int errno;
    public String errmas;
    public String querysign;
    public ArrayList<OcrInternalResult> ret;

    @Override
    public String toString() {
        return "OcrResponse{" +
                "errno=" + errno +
                ", errmas='" + errmas + '\'' +
                ", querysign='" + querysign + '\'' +
                ", ret=" + ret +
                '}';
    }

    public static class MyRect {
        /**
         * A box is given by its top-left corner and its size, so its right edge is left + width,
         * e.g. 10 + 30 = 40.
         */
        public int left, top, width, height;

        @Override
        public String toString() {
            return "MyRect{" +
                    "left=" + left +
                    ", top=" + top +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    public static class OcrInternalResult {
        public MyRect rect;
        public String word;
        public double prob;

        @Override
        public String toString() {
            return "OcrResult{" +
                    "rect=" + rect +
                    ", word='" + word + '\'' +
                    ", prob=" + prob +
                    '}';
        }
    }
}
