/*
 * Maps integer results from the license library into a fixed set of outcomes. Any non-negative
 * value is valid, and it is split at 1000 into a retained range and a temporary range. Negative
 * values are matched exactly against the listed error constants, and anything unlisted falls back
 * to UNKNOW.
 */
package com.baidu.tts.answer.auth;

public enum AuthCode {

    /**
     * 0~999
     */
    VALID_RETAIN(0, "[0, 1000)"),
    /**
     * temp valid 1000 +
     */
    VALID_TEMP(1000, "[1000, ...)"),
    /**
     * 包名不匹配
     */
    PACKAGE_UNMATCH(-2, "包名不匹配"),
    /**
     * 开发者签名或者appCode不匹配
     */
    SIGN_UNMATCH(-3, "开发者签名或者appCode不匹配"),
    /**
     * cuid不匹配
     */
    CUID_UNMATCH(-4, "cuid不匹配"),
    /**
     * 正式license过期
     */
    FORMAL_EXPIRED(-5, "正式license过期"),
    /**
     * 还有一个月过期
     */
    WILL_EXPIRED(-6, "还有一个月过期"),
    /**
     * 平台错误
     */
    PLATFORM_ERROR(-7, "平台错误"),
    /**
     * 文件有问题
     */
    INVALID_FILE(-8, "文件不存在或者长度为0(下载失败)"),
    /**
     * 临时license 过期
     */
    TEMP_EXPIRED(-10, "temp license expired"),
    /**
     * 无效的返回值
     */
    UNKNOW(-99, "not a valid code");

    private final int code;

    private final String message;

    private AuthCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Exact lookup by code; returns null when no constant matches, e.g. -1 or -9. VALID_RETAIN and
     * VALID_TEMP match only 0 and 1000 exactly here, so range handling is left to resolve.
     */
    public static AuthCode fromCode(int code) {
        for (AuthCode val : AuthCode.values()) {
            if (code == val.getCode()) {
                return val;
            }
        }

        return null;
    }

    /**
     * 解释返回值
     */
    public static AuthCode resolve(int code) {
        AuthCode authCode = UNKNOW;
        // Examples: 5 gives VALID_RETAIN, 1000 or 2500 gives VALID_TEMP, -5 gives FORMAL_EXPIRED,
        // and -1 gives UNKNOW after fromCode returns null.
        if (code >= 0) {
            if (code < 1000) {
                authCode = VALID_RETAIN;
            } else {
                authCode = VALID_TEMP;
            }
        } else {
            // 库的返回是负数
            authCode = AuthCode.fromCode(code);
            if (authCode == null) {
                authCode = UNKNOW;
            }
        }
        return authCode;
    }

    /**
     * number - 1000
     */
    public static int toTempCode(int number) {
        // Offset inside the temporary range, e.g. 1003 gives 3; inputs below 1000 come out
        // negative.
        return number - 1000;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

}
