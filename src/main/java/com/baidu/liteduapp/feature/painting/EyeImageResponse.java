/*
 * Holds a parsed JSON-RPC reply whose data sits in result._ret. Each accessor checks both levels
 * for null and falls back when either is missing, and toString serializes the object back to JSON
 * through JsonUtil.
 */
package com.baidu.liteduapp.feature.painting;

import com.baidu.liteduapp.util.JsonUtil;

public class EyeImageResponse {
    public int id;
    public Result result;

    public boolean isActiveSearch() {
        // Compares cmdid as a string, so it must match "0x1001" exactly.
        return (result != null && result._ret != null) ?
                result._ret.cmdid.equals("0x1001") : false;
    }

    public int getErrNum() {
        // Returns -1 when result or _ret is missing.
        return (result != null && result._ret != null)? result._ret.errnum : -1;
    }

    public String getDesc() {
        return (result != null && result._ret != null)? result._ret.description : null;
    }

    /**
     * Does nothing when there is no _ret to write to.
     */
    public void setDesc(String desc) {
        if (result != null && result._ret != null) {
            result._ret.description = desc;
        }
    }
    
    public String getProductID() {
        return (result != null && result._ret != null)? result._ret.productid : null;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public static class Result {
        public Ret _ret;

        public static class Ret {
            public String type;
            public String cmdid;
            public String productid;
            public int errnum;
            public String errmsg;
            public String description;
        }
    }
}
