/*
 * Parsed reply for clothing recognition, each part holding a text label and probability.
 */
package com.baidu.liteduapp.http.beans.recognize;

public class ClothesRecognizeResponse {
    public DetailData clothes;
    public DetailData color;
    public DetailData gender;

    public static class DetailData {
        public String data;
        public double probablility;
    }
}
