/*
 * Holds errno, errmas, querysign and a list of OCRResult entries.
 */
package com.baidu.liteduapp.http.beans.recognize;

import java.util.List;

public class OCRRecognizeResponse {

    public int errno;
    public String errmas;
    public String querysign;

    public List<OCRResult> ret;
}
