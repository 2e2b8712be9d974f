/*
 * Holds the caption service's parsed JSON reply, with status and a list of scored answers. Only
 * the first answer is read.
 */
package com.baidu.liteduapp.feature.general;

import android.util.Log;

import java.util.List;

public class MyImageCapResponse {  
	public String status;
	public List<Answer> ans;
	
   public String getAnswer() {  
	   String word = null;
	   if (ans != null && !ans.isEmpty() && ans.get(0) != null) {
		   word = ans.get(0).content;
	   }
	   
	   Log.d("imageqa", "the answer is " + word);
	   return word;
   }
   
   public float getScore() {
	   if (ans != null && !ans.isEmpty() && ans.get(0) != null) {
		   return ans.get(0).score;
	   } 
	   
	   // -100 marks "no answer" and always fails the caller's score check.
	   return -100;
   }

   public static class Answer {
	   float score;
	   String content;
   }
}
