/*
 * Declares the search and upload requests a data backend serves and the int codes that go with
 * them. Each request method takes its query values and a DataResponseListener typed to its result
 * class, such as AllData or SimilarData. Results therefore arrive through that listener, never as
 * return values. requestUploadImage's listener receives a plain String.
 */
package com.baidu.idl.stu.data;

import com.baidu.idl.stu.data.listener.DataResponseListener;
import com.baidu.idl.stu.data.out.AllData;
import com.baidu.idl.stu.data.out.FaceData;
import com.baidu.idl.stu.data.out.FaceFriendData;
import com.baidu.idl.stu.data.out.HwDepthDetectData;
import com.baidu.idl.stu.data.out.ProductData;
import com.baidu.idl.stu.data.out.SameData;
import com.baidu.idl.stu.data.out.SimilarData;

public interface DataProvider {
	public void requestAll(String imageUrl, String faceUrl, String productUrl, String clothMask,
                            String bagMask, int pn, int rn, int productRn, int bagProductRn,
                            int faceFriendRn, int maxSameProductNum, int showGuessWordNum, boolean needGuessWordImage,
                            DataResponseListener<AllData> listener);

	public void requestSame(String imageUrl, String querySign, int pn, int rn, String sort,
			 DataResponseListener<SameData> listener);

	public void requestSimilar(String imageUrl, String querySign, int pn, int rn, String sort,
			
							   DataResponseListener<SimilarData> listener);

	public void requestFace(String faceUrl, String querySign, int pn, int rn, String sort,
				DataResponseListener<FaceData> listener);

	public void requestFaceFriend(String faceUrl, int pn, int rn, String gender,
            DataResponseListener<FaceFriendData> listener);

	/**
	 * Unlike the other requests, this one takes the image itself as Base64 text plus a left, top,
	 * width and height box.
	 */
	public void requestHwDepthDetect(String imageBase64, int left, int top, int width, int height,
			DataResponseListener<HwDepthDetectData> listener);

	public void requestProduct(int productType, String imageUrl, String querySign, int pn, int rn, int sortByPrice,
							   String[] brands, String categoryText, String imageTitle, int uploadImageType,
							   DataResponseListener<ProductData> listener);

	public void requestUploadImage(String imageBase64,
			DataResponseListener<String> listener);

	public void cancelRequestAll();

	public void destory();

    /**
     * Constant-holder interfaces: nothing implements them, and they only group named int codes,
     * e.g. PRODUCT_TYPE.BAG is 2 and PRODUCT_SORT_TYPE.PRICE_DOWN is 2.
     */
    public interface PRODUCT_TYPE {
		public static final int NONE = 0;
        public static final int CLOTH = 1;
        public static final int BAG = 2;
    }

    public interface PRODUCT_SORT_TYPE {
        public static final int DEFAULT = 0;
        public static final int PRICE_UP = 1;
        public static final int PRICE_DOWN = 2;
    }

	public interface PRODUCT_UPLOAD_IMAGE_TYPE {
		public static final int DEFAULT = 0;
		/**
		 * The values jump from DEFAULT 0 to GUESS 3.
		 */
		public static final int GUESS = 3;
	}
}
