/*
 * Sends image upload and image query calls to a remote service through a Volley request queue.
 * Each request method fills a string map with the fixed appid and its own arguments, wraps it in a
 * POST DataRequest typed by the class the listener expects, and adds it to the queue. The methods
 * return nothing, so results reach the caller only through the given listener. Every request is
 * tagged with this provider, and that tag is how cancelRequestAll finds them. After destory the
 * queue field is null, and later request methods build a request but never send it.
 */
package com.baidu.idl.stu.data;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.baidu.android.common.logging.Log;
import com.baidu.idl.stu.data.listener.DataResponseListener;
import com.baidu.idl.stu.data.out.AllData;
import com.baidu.idl.stu.data.out.FaceData;
import com.baidu.idl.stu.data.out.FaceFriendData;
import com.baidu.idl.stu.data.out.HwDepthDetectData;
import com.baidu.idl.stu.data.out.ProductData;
import com.baidu.idl.stu.data.out.SameData;
import com.baidu.idl.stu.data.out.SimilarData;

import java.util.HashMap;
import java.util.Map;

public class HttpDataProvider implements DataProvider {

    /**
     * These three fields are public and not final, so assigning a new value changes what every
     * later request from any instance sends.
     */
    public static String FROM_MOBILE = "1";
    public static String FROM_PRODUCT_APP = "app";
    /**
     * Sent as the appid field by every request method in this class.
     */
    public static String APPID = "10038";

    /**
     * Null when none was given or after destory; each request method checks it and then drops the
     * request without calling the listener.
     */
    private RequestQueue mRequestQueue;

    public HttpDataProvider(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    @Override
    public void requestHwDepthDetect(String imageBase64, int left, int top,
                                     int width, int height, DataResponseListener<HwDepthDetectData> listener) {
        // Sends the base64 image plus one rectangle as four decimal strings, for example left 10
        // becomes "10". Unlike the other requests, it adds no isMobile or fromProduct fields.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        paramsMap.put("image", imageBase64);

        paramsMap.put("left", String.valueOf(left));
        paramsMap.put("top", String.valueOf(top));

        paramsMap.put("width", String.valueOf(width));
        paramsMap.put("height", String.valueOf(height));

        DataRequest<HwDepthDetectData> req = new DataRequest<HwDepthDetectData>(HwDepthDetectData.class,
                Method.POST, DataUrl.HW_DEPTH_DETECT_URL, paramsMap, listener);

        // The tag ties the request to this provider so that cancelRequestAll can find it later.
        req.setTag(this);
        // With no queue the request is dropped silently, and the listener never hears of it.
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    @Override
    public void requestUploadImage(String imageBase64, DataResponseListener<String> listener) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        paramsMap.put("image", imageBase64);
        paramsMap.put("needRawImageUrl", "true");
        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        // The listener is typed to String, so the answer comes back as a plain string;
        // UploadImageDataResponseListener, for one, rejects any string that does not start with
        // http.
        DataRequest<String> req = new DataRequest<String>(String.class,
                Method.POST, DataUrl.UPLOAD_IMAGE_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    public void requestAllLite(String imageUrl, DataResponseListener<AllData> listener) {

        // Uses the same endpoint as requestAll, but sends only the image URL and fixed flags, with
        // no face, product or paging fields.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        paramsMap.put("queryImageUrl", imageUrl);
        paramsMap.put("needGuessWordImage", "true");
        paramsMap.put("guessCategoryTree", "true");
        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        DataRequest<AllData> req = new DataRequest<AllData>(AllData.class, Method.POST,
                DataUrl.ALL_SEARCH_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }


    @Override
    public void requestAll(String imageUrl, String faceUrl, String productUrl,
                           String clothMask, String bagMask,
                           int pn, int rn, int productRn, int bagProductRn,
                           int faceFriendRn, int maxSameProductNum, int showGuessWordNum, boolean needGuessWordImage,
                           DataResponseListener<AllData> listener) {

        // HashMap keeps null values, so a null faceUrl, productUrl or mask is stored as null here,
        // unlike requestProduct, which swaps nulls for "".
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        paramsMap.put("queryImageUrl", imageUrl);

        paramsMap.put("queryFaceUrl", faceUrl);

        paramsMap.put("pn", String.valueOf(pn));
        paramsMap.put("rn", String.valueOf(rn));

        paramsMap.put("faceFriendRn", String.valueOf(faceFriendRn));
        paramsMap.put("maxSameProductNum", String.valueOf(maxSameProductNum));

        paramsMap.put("showGuessWordNum", String.valueOf(showGuessWordNum));
        // String.valueOf turns the flag into "true" or "false".
        paramsMap.put("needGuessWordImage", String.valueOf(needGuessWordImage));

        paramsMap.put("guessCategoryTree", "true");
        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        // productRn and bagProductRn go out as productClothRn and productBagRn, each next to its
        // own mask.
        paramsMap.put("queryProductUrl", productUrl);
        paramsMap.put("queryProductClothMask", clothMask);
        paramsMap.put("productClothRn", String.valueOf(productRn));
        paramsMap.put("queryProductBagMask", bagMask);
        paramsMap.put("productBagRn", String.valueOf(bagProductRn));

        // Writes every key and value, the URLs included, to the debug log under the tag "foo"
        // before the request is built.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            Log.d("foo", entry.getKey() + "/" + entry.getValue());
        }


        DataRequest<AllData> req = new DataRequest<AllData>(AllData.class, Method.POST,
                DataUrl.ALL_SEARCH_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    @Override
    public void requestSimilar(final String imageUrl,
                               final String querySign, int pn, int rn, String sort,
                               DataResponseListener<SimilarData> listener) {

        // requestSimilar, requestSame and requestFace build the same fields, with pn and rn as
        // decimal strings, and differ only in endpoint and response class.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        paramsMap.put("queryImageUrl", imageUrl);
        paramsMap.put("querySign", querySign);
        paramsMap.put("pn", String.valueOf(pn));
        paramsMap.put("rn", String.valueOf(rn));
        paramsMap.put("sort", sort);
        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        DataRequest<SimilarData> req = new DataRequest<SimilarData>(SimilarData.class, Method.POST,
                DataUrl.SIMILAR_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    @Override
    public void requestSame(final String imageUrl,
                            final String querySign, int pn, int rn, String sort,
                            DataResponseListener<SameData> listener) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        paramsMap.put("queryImageUrl", imageUrl);
        paramsMap.put("querySign", querySign);
        paramsMap.put("pn", String.valueOf(pn));
        paramsMap.put("rn", String.valueOf(rn));
        paramsMap.put("sort", sort);
        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        DataRequest<SameData> req = new DataRequest<SameData>(SameData.class, Method.POST,
                DataUrl.SAME_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    @Override
    public void requestFace(final String faceUrl,
                            final String querySign, int pn, int rn, String sort,
                            DataResponseListener<FaceData> listener) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        // The face image goes under the same queryImageUrl key that the other searches use for
        // their image.
        paramsMap.put("queryImageUrl", faceUrl);
        paramsMap.put("querySign", querySign);
        paramsMap.put("pn", String.valueOf(pn));
        paramsMap.put("rn", String.valueOf(rn));
        paramsMap.put("sort", sort);
        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        DataRequest<FaceData> req = new DataRequest<FaceData>(FaceData.class, Method.POST,
                DataUrl.FACE_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    @Override
    public void requestProduct(final int productType, final String imageUrl,
                               final String querySign, int pn, int rn, int sortByPrice, String[] brands,
                               String categoryText, String imageTitle,
                               int uploadImageType,
                               DataResponseListener<ProductData> listener) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);
        // The product type goes out as objectType, written as a decimal string.
        paramsMap.put("objectType", String.valueOf(productType));
        // Unlike the other requests, null strings here become "", so no key in this map holds
        // null.
        paramsMap.put("queryImageUrl", imageUrl == null ? "" : imageUrl);
        // querySign is sent under the key imageId here, not under querySign as in the other
        // searches.
        paramsMap.put("imageId", querySign == null ? "" : querySign);

        paramsMap.put("pn", String.valueOf(pn));
        paramsMap.put("rn", String.valueOf(rn));

        paramsMap.put("sortByPrice", String.valueOf(sortByPrice));
        // Brands are joined with "|", so {"a","b"} becomes "a|b"; a null or empty array becomes
        // "".
        paramsMap.put("brands", Util.join(brands, "|"));
        paramsMap.put("categoryText", categoryText == null ? "" : categoryText);

        paramsMap.put("imageTitle", imageTitle == null ? "" : imageTitle);
        paramsMap.put("uploadImageType", String.valueOf(uploadImageType));

        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        DataRequest<ProductData> req = new DataRequest<ProductData>(ProductData.class,
                Method.POST,
                DataUrl.PRODUCT_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    @Override
    public void requestFaceFriend(String faceUrl, int pn, int rn, String gender,
                                  DataResponseListener<FaceFriendData> listener) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appid", APPID);

        paramsMap.put("queryImageUrl", faceUrl);
        paramsMap.put("gender", gender);
        paramsMap.put("pn", String.valueOf(pn));
        paramsMap.put("rn", String.valueOf(rn));

        // The same faceUrl is sent twice, once as queryImageUrl and once as maskUrl.
        paramsMap.put("maskUrl", faceUrl);

        paramsMap.put("isMobile", FROM_MOBILE);
        paramsMap.put("fromProduct", FROM_PRODUCT_APP);

        DataRequest<FaceFriendData> req = new DataRequest<FaceFriendData>(FaceFriendData.class,
                Method.POST,
                DataUrl.FACE_FRIEND_URL, paramsMap, listener);

        req.setTag(this);
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }

    /**
     * Volley cancels only requests whose tag is this provider object, which every request above
     * carries. Other requests on the same queue keep running.
     */
    @Override
    public void cancelRequestAll() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
        }
    }

    @Override
    public void destory() {
        // Cancels this provider's tagged requests before dropping the queue; afterwards
        // cancelRequestAll and every request method do nothing. A second call finds null and has
        // no effect.
        if (mRequestQueue != null) {
            cancelRequestAll();
            mRequestQueue = null;
        }
    }

}
