/*
 * Poll body that holds only the id being queried.
 */
package com.baidu.liteduapp.feature.general;

public class MyLoopHumanRequest {
    long id;

    public MyLoopHumanRequest(long id){
        this.id = id;
    }
}
