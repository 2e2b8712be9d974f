/*
 * Performs the offline license check that AuthJury asks for under its offline key. checkLicense
 * resolves the license path and verifies any existing file, deleting and downloading it again when
 * verification fails or the file is missing. It then verifies once more and maps the result
 * through AuthCode to an error on the bean, if there is one. solve returns that bean, and
 * createAnswer supplies the AuthAnswer container that AuthJury later reads.
 */
package com.baidu.tts.answer.auth;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.answer.Answer;
import com.baidu.tts.answer.Question;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.engine.synthesizer.params.OfflineAuthParams;
import com.baidu.tts.enums.AuthErrorCode;
import com.baidu.tts.global.error.ErrorFactory;
import com.baidu.tts.global.resource.AppResource;
import com.baidu.tts.global.resource.ResourceCenter;
import com.baidu.tts.jni.EmbeddedSynthesizerEngine;

import java.io.File;
import java.util.Arrays;

public class OfflineAuthQuestion extends Question {

    private OfflineAuthParams offlineParams;

    public OfflineAuthQuestion(String key, OfflineAuthParams offlineParams) {
        super(key);
        this.offlineParams = offlineParams;
    }

    /**
     * Records the download result on the bean and sets a detailed error only when it is negative;
     * checkLicense still verifies afterwards, and its switch may overwrite this error.
     */
    private void downloadLicense(OfflineAuthBean meAuthBean, Context context, String appCode, String cuid, String licenseFilePath) {
        LoggerProxy.d("OfflineAuthQuestion", "enter downloadLicense");
        int getLicenseResult = EmbeddedSynthesizerEngine.bdTTSGetLicense(context, appCode, cuid, "0",
                "", licenseFilePath);
        LoggerProxy.d("OfflineAuthQuestion", "getLicense ret = " + getLicenseResult);
        meAuthBean.setLicenseResult(getLicenseResult);
        if (getLicenseResult < 0) {
            TtsError ttsError = ErrorFactory.getInstance().createDetailedError(AuthErrorCode.OFFLINE_ENGINE_DOWNLOAD_LICENSE_FAILED, getLicenseResult,
                    "appCode=" + appCode
                            + "--licensePath=" + licenseFilePath);
            meAuthBean.setTtsError(ttsError);
        }
    }

    @Override
    public Answer<OfflineAuthBean> createAnswer(Object... parts) {
        return new AuthAnswer<OfflineAuthBean>();
    }

    @Override
    public Object solve() {
        return checkLicense();
    }

    public OfflineAuthBean checkLicense() {
        OfflineAuthBean meAuthBean = new OfflineAuthBean();
        Context context = ResourceCenter.getInstance().getContext();
        AppResource speechResource = ResourceCenter.getInstance().getAppResource();
        // Without app resources there is no cuid or fallback path, so the bean returns early with
        // only an error and no verify result or AuthCode set.
        if (speechResource == null) {
            TtsError ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.APP_RESOURCE_IS_NULL);
            meAuthBean.setTtsError(ttsError);
            return meAuthBean;
        }
        String appCode = offlineParams.getAppCode();
        LoggerProxy.d("OfflineAuthQuestion", "appCode=" + appCode);
        String licenseFilePath = offlineParams.getLicenseFilePath();
        // An empty path in the params falls back to the path from the app resource.
        if (TextUtils.isEmpty(licenseFilePath)) {
            licenseFilePath = speechResource.getLicenseFilePath();
        }
        LoggerProxy.d("OfflineAuthQuestion", "licenseFilePath=" + licenseFilePath);
        String cuid = speechResource.getCuid();
        LoggerProxy.d("OfflineAuthQuestion", "cuid=" + cuid);
        int verifyResult;
        // Buffer that the verify call writes into; its contents end up on the bean as the text
        // produced by Arrays.toString.
        byte[] output = new byte[32];
        File licenseFile = new File(licenseFilePath);
        if (licenseFile.exists()) {
            LoggerProxy.d("OfflineAuthQuestion", "license exist");
            verifyResult = EmbeddedSynthesizerEngine.bdTTSVerifyLicense(context, appCode,
                    cuid, licenseFilePath, output);
            LoggerProxy.d("OfflineAuthQuestion", "1verifyResult=" + verifyResult);
            // Any negative first result deletes the file and downloads a new one into the same
            // path; a non-negative result keeps the file as is.
            if (verifyResult < 0) {
                boolean result = licenseFile.delete();
                LoggerProxy.d("OfflineAuthQuestion", "isDelete=" + result);
                downloadLicense(meAuthBean, context, appCode, cuid, licenseFilePath);
            }
        } else {
            LoggerProxy.d("OfflineAuthQuestion", "license not exist");
            downloadLicense(meAuthBean, context, appCode, cuid, licenseFilePath);
        }
        // Verification always runs again, so the reported code comes from this second call; when
        // the file verified at first, the same file is checked twice.
        verifyResult = EmbeddedSynthesizerEngine.bdTTSVerifyLicense(context,
                appCode, cuid, licenseFilePath, output);
        LoggerProxy.d("OfflineAuthQuestion", "2verifyResult = " + verifyResult);

        AuthCode code = AuthCode.resolve(verifyResult);

        String authCrypt = null;
        if (output != null) {
            authCrypt = Arrays.toString(output);
        }
        meAuthBean.setVerifyResult(verifyResult);
        meAuthBean.setAuthCode(code);
        meAuthBean.setAuthCrypt(authCrypt);

        // Non-negative codes set no error; e.g. verifyResult 1005 resolves to VALID_TEMP and
        // stores temp label 5. WILL_EXPIRED falls to default and adds no error of its own.
        switch (code) {
            case VALID_RETAIN:
                break;
            case VALID_TEMP:
                // 通过
                int label = AuthCode.toTempCode(verifyResult);
                meAuthBean.setTempLabel(label);
                break;
            case FORMAL_EXPIRED:
            // Formal and temporary expiry share one error code.
            case TEMP_EXPIRED:
                TtsError ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_EXPIRED);
                meAuthBean.setTtsError(ttsError);
                break;
            case PACKAGE_UNMATCH:
                // 包名不匹配
                ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_PACKAGE_UNMATCH);
                meAuthBean.setTtsError(ttsError);
                break;
            case SIGN_UNMATCH:
                // 开发者签名或者appCode不匹配
                ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_SIGN_UNMATCH);
                meAuthBean.setTtsError(ttsError);
                break;
            case CUID_UNMATCH:
                // cuid不匹配 失败
                ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_CUID_UNMATCH);
                meAuthBean.setTtsError(ttsError);
                break;
            case PLATFORM_ERROR:
                // 平台错误
                ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_PLATFORM_ERROR);
                meAuthBean.setTtsError(ttsError);
                break;
            case INVALID_FILE:
                // 文件不存在或者长度为0（下载失败) 失败
                ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_LICENSE_FILE_INVALID);
                meAuthBean.setTtsError(ttsError);
                break;
            case UNKNOW:
                // 未知 失败
                ttsError = ErrorFactory.getInstance().createPlainError(AuthErrorCode.OFFLINE_ENGINE_AUTH_FAILURE);
                meAuthBean.setTtsError(ttsError);
                break;
            default:
                break;
        }

        return meAuthBean;
    }

}
