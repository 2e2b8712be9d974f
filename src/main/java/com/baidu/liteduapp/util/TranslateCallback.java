/*
 * Receives the outcome of Translator.translate: either the translated text or a failure with no
 * detail.
 */
package com.baidu.liteduapp.util;

public interface TranslateCallback {
    void onSuccess(String result);
    void onError();
}
