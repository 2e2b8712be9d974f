/*
 * Holder for a face analysis result: the image size, a face count, and a list ret with one
 * FaceInfo per face. image_width and image_height are strings, while face_num is an int.
 */
package com.baidu.idl.faceapisdk.request.facecaption;

import java.util.ArrayList;

public class FaceCaptionResult {
	public int errno;
	public String errmas;
	
	public String querysign;
	
	public String image_width;
	public String image_height;
	public int face_num;
	
	public ArrayList<FaceInfo> ret;
	
	@Override
	public String toString() {
		return "FaceCaptionResult [errno=" + errno + ", errmas=" + errmas
				+ ", querysign=" + querysign + ", image_width=" + image_width
				+ ", image_height=" + image_height + ", face_num=" + face_num
				+ ", ret=" + ret + "]";
	}

	/**
	 * Per-face values: age and the two probabilities are floats, while gender and expression are
	 * int codes.
	 */
	public static class FaceInfo{
		public float age;
		public int gender;
		public float genderprob;
		public int expression;
		public float expressionprob;

		@Override
		public String toString() {
			return "FaceInfo [age=" + age + ", gender=" + gender
					+ ", genderprob=" + genderprob + ", expression="
					+ expression + ", expressionprob=" + expressionprob + "]";
		}
	}
}
