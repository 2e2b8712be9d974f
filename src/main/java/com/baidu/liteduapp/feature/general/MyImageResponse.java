/*
 * Parsed caption reply holding a status and a list of answers; only the first entry's content and
 * score are read.
 */
package com.baidu.liteduapp.feature.general;

import android.util.Log;

import java.util.List;

public class MyImageResponse {
    public String status;
    public List<Answer> ans;

    public static class Answer{
        String content;
        float score;
    }

    public String getAnswer(){
        String ret = null;
        if(ans!=null&&!ans.isEmpty()&&ans.get(0)!=null){
            ret = ans.get(0).content;
        }

        Log.d("imageqa", "the answer is " + ret);
        return ret;
    }

    /**
     * Returns -100 when there is no first answer, which fails the score > -3 check in
     * MyImageRequest.
     */
    public float getScore(){
        if(ans!=null&&!ans.isEmpty()&&ans.get(0)!=null){
            return ans.get(0).score;
        }

        return -100;
    }
}
