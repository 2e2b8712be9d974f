/*
 * Holds the service endpoint URLs and builds a query string from a parameter map.
 */
package com.baidu.idl.stu.data;

import com.baidu.android.common.logging.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataUrl {

    public static final String ALL_SEARCH_URL = "https://shitu.baidu.com/n/all";
    public static final String SAME_URL = "https://shitu.baidu.com/n/same";
    public static final String SIMILAR_URL = "https://shitu.baidu.com/n/similar";
    public static final String FACE_URL = "https://shitu.baidu.com/n/face";
    public static final String FACE_FRIEND_URL = "https://shitu.baidu.com/n/facefriend";
    public static final String HW_DEPTH_DETECT_URL = "https://shitu.baidu.com/n/huawei";
    public static final String PRODUCT_URL = "https://shitu.baidu.com/n/productfilter";
    /**
     * This one already carries a query, so DataRequest.getUrl would add GET parameters after "&".
     */
    public static final String UPLOAD_IMAGE_URL = "https://shitu.baidu.com/n/image?fr=app";

    public static String mapToUrlParams(Map<String, String> paramValues) {
        // Keys are written as given and values are URL-encoded as UTF-8, joined by "&". For
        // example, q "a b" and pn "0" give "q=a+b&pn=0" in the map's iteration order. An
        // exception, such as from a null value, is printed, and the pairs built so far are
        // returned.
        String params = "";
        Set<String> keys = paramValues.keySet();
        Iterator<String> it = keys.iterator();
        try {
            while (it.hasNext()) {
                String name = it.next();
                if (params.equals(""))
                    params += name + "=" + URLEncoder.encode(paramValues.get(name), "UTF-8");
                else
                    params += "&" + name + "=" + URLEncoder.encode(paramValues.get(name), "UTF-8");
            }
            Log.d("DataRequest", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
