/*
 * Data holder for a face analysis result: top-level status, image size and face count, plus a list
 * with one entry per face holding age, gender, expression and their probabilities. The outer
 * toString prints that list through each FaceInfo's own toString.
 */
package com.baidu.liteduapp.http.beans.friend;

import java.util.ArrayList;

public class FaceCaptionResult {

		public int errno;
		public String errmas;
		public String image_width;
		public String image_height;
		public int face_num;
		public String querysign;

		public ArrayList<FaceInfo> ret;

		public static class FaceInfo {
			public float age;
			public int gender;
			public float genderprob;
			public int expression;
			public float expressionprob;

			@Override
			public String toString() {
				return "FaceInfo [age=" + age + ", gender=" + gender + ", genderprob=" + genderprob + ", expression="
						+ expression + ", expressionprob=" + expressionprob + "]";
			}
		}
	

	@Override
	public String toString() {
		return "FaceCaptionResult [errno=" + errno + ", errmas=" + errmas + ", querysign=" + querysign + ", image_width=" + image_width
				+ ", image_height=" + image_height + ", face_num=" + face_num + ", ret=" + ret + "]";
	}

}
