package com.baidu.idl.faceapisdk.request.register;

import com.baidu.idl.faceapisdk.request.SDKUtil;
import com.baidu.idl.faceapisdk.request.SofaParams;

import java.util.ArrayList;

/**
 * 注册参数
 *
 */
public class SofaFaceRegisterParams extends SofaParams {
    private ArrayList<FaceRegisterParams> params = new ArrayList<FaceRegisterParams>();

    public SofaFaceRegisterParams(FaceRegisterParams _parmas) { //初始化的时候，参数由外部传入
        super("Register");
        params.add(_parmas);
    }
    
    /**
     * 注册使用的参数
     *
     */
    public static class FaceRegisterParams {
        public String groupid; // 主题或群id
        public String username; // 用户名
        public String email;    // 邮箱
        public String phone;    // 手机
        private String cmdid = "1000";// 命令接口 常量 1000 用于注册场景
        private String appid = "YOUR_APP_ID";// appid 常量 用于注册场景
        private String clientip = SDKUtil.getIPAddress(); // 客户端ip
        private String type = "st_groupverify";// 方法名 常量 用于注册场景
        private String versionnum = "1.0.0"; // 接口版本号 常量
        public ArrayList<String> images = new ArrayList<String>(); // base64 编码后的图片
    }

}
