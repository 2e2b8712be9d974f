package com.baidu.idl.stu.data;

import com.baidu.idl.stu.data.listener.DataResponseListener;
import com.baidu.idl.stu.data.out.AllData;
import com.baidu.idl.stu.data.out.FaceData;
import com.baidu.idl.stu.data.out.FaceFriendData;
import com.baidu.idl.stu.data.out.HwDepthDetectData;
import com.baidu.idl.stu.data.out.ProductData;
import com.baidu.idl.stu.data.out.SameData;
import com.baidu.idl.stu.data.out.SimilarData;

/**
 * Image-search requests. Each call reports its result through the listener passed to it.
 */
public interface DataProvider {
	public void requestAll(String imageUrl, String sign, String from, String cuid,
                            String appVersion, int picNum, int pageCount, int aiType, int sort,
                            int productMinPrice, int productMaxPrice, int category, boolean isProduct,
                            DataResponseListener<AllData> listener);

	public void requestSame(String imageUrl, String sign, int pageNum, int pageSize, String from,
			 DataResponseListener<SameData> listener);

	public void requestSimilar(String imageUrl, String sign, int pageNum, int pageSize, String from,
			
							   DataResponseListener<SimilarData> listener);

	public void requestFace(String imageUrl, String sign, int pageNum, int pageSize, String from,
				DataResponseListener<FaceData> listener);

	public void requestFaceFriend(String imageUrl, int pageNum, int pageSize, String from,
            DataResponseListener<FaceFriendData> listener);

	public void requestHwDepthDetect(String image, int patio, int vBokeh, int sType, int verion,
			DataResponseListener<HwDepthDetectData> listener);

	/**
	 * Each request carries its own listener typed to the data it returns. requestUploadImage
	 * delivers the raw response text as a String.
	 */
	public void requestProduct(int pageNum, String imageUrl, String sign, int pageSize, int category, int sort,
							   String[] filters, String logId, String appVersion, int type,
							   DataResponseListener<ProductData> listener);

	public void requestUploadImage(String imagepath,
			DataResponseListener<String> listener);

	public void cancelRequestAll();

	public void destory();

    /**
     * Values for product category arguments.
     */
    public interface PRODUCT_TYPE {
		public static final int NONE = 0;
        public static final int CLOTH = 1;
        public static final int BAG = 2;
    }

    /**
     * Values for product sort arguments: default order, price ascending, price descending.
     */
    public interface PRODUCT_SORT_TYPE {
        public static final int DEFAULT = 0;
        public static final int PRICE_UP = 1;
        public static final int PRICE_DOWN = 2;
    }

	/**
	 * Values for the upload image type argument.
	 */
	public interface PRODUCT_UPLOAD_IMAGE_TYPE {
		public static final int DEFAULT = 0;
		public static final int GUESS = 3;
	}
}
