/*
 * Generic reply hook taking an error code, a typed response and a message.
 */
package com.baidu.liteduapp.feature.base;

public interface ResponseListener<T> {
    void onResponse(int errcode, T response, String msg);
}
