/*
 * Runs the online and offline license checks in parallel and merges their beans into one MIX
 * AuthInfo. runMixAuth starts each side as a FutureTask on its own new thread and waits for
 * online, then offline. If one side fails, that side gets an error bean and the other side is
 * unaffected. collectResult is the fallback used when the overall wait times out: it reads the
 * tasks that runMixAuth stored in the fields, takes finished results and cancels unfinished ones.
 * Both methods fill the same authInfo object created in the constructor.
 */
package com.baidu.tts.answer.auth;

import android.content.Context;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.engine.synthesizer.params.OfflineAuthParams;
import com.baidu.tts.engine.synthesizer.params.OnlineAuthParams;
import com.baidu.tts.enums.AuthErrorCode;
import com.baidu.tts.enums.EngineType;
import com.baidu.tts.global.error.ErrorFactory;
import com.baidu.tts.global.resource.ResourceCenter;
import com.baidu.tts.params.AuthParams;
import com.baidu.tts.tools.TokenManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class MixAuthCallable implements Callable<AuthInfo> {

    final AuthJury jury;

    /**
     * Set by runMixAuth and read by collectResult from the thread whose wait timed out; null means
     * that side was never started, which collectResult reports as a timeout.
     */
    private FutureTask<AuthInfo> onlineTask;
    private FutureTask<AuthInfo> offlineTask;
    private AuthParams authParams;
    /**
     * Shared result, MIX-typed from construction, that runMixAuth and collectResult both write
     * beans into and return.
     */
    private AuthInfo authInfo;

    public MixAuthCallable(AuthJury jury, AuthParams authParams) {
        this.jury = jury;
        this.authParams = authParams;
        authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineType.MIX);
    }

    public AuthInfo runMixAuth() throws InterruptedException {
        LoggerProxy.d("AuthJury", "enter mix auth");
        AuthInfo onlineInfo = null;
        AuthInfo offlineInfo = null;

        OnlineAuthParams onlineParams = authParams.getOnlineParams();
        OnlineAuthCallable onlineAuth = new OnlineAuthCallable(jury, onlineParams);
        onlineTask = new FutureTask<>(onlineAuth);
        // A new thread rather than the jury's executor: that executor has one thread, busy running
        // this mix task, so a task queued there would not start until the mix task returned.
        new Thread(onlineTask).start();

        OfflineAuthParams offlineParams = authParams.getOfflineParams();
        OfflineAuthCallable offlineAuth = new OfflineAuthCallable(jury, offlineParams);
        offlineTask = new FutureTask<>(offlineAuth);
        new Thread(offlineTask).start();

        // The online side is awaited first with no limit here; the overall limit comes from the
        // timed get in authMix. Interruption cancels the side being awaited and is rethrown, while
        // a failure inside a side becomes that side's error info.
        try {
            onlineInfo = onlineTask.get();
        } catch (InterruptedException e) {
            // Stops the token manager, as the other online interruption paths do.
            Context context = ResourceCenter.getInstance().getContext();
            TokenManager.getInstance(context).stop();
            onlineTask.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            onlineInfo = jury.onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_EXECUTION_EXCEPTION, e.getCause());
        }

        try {
            offlineInfo = offlineTask.get();
        } catch (InterruptedException e) {
            offlineTask.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            offlineInfo = jury.offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_EXECUTION_EXCEPTION, e.getCause());
        }

        // Reading the bean sits inside a try, so any exception while reading the side result is
        // replaced by an online bean carrying ONLINE_ENGINE_AUTH_FAILURE.
        try {
            OnlineAuthBean onlineAuthBean = onlineInfo.getOnlineAuthBean();
            authInfo.setOnlineAuthBean(onlineAuthBean);
        } catch (Exception e) {
            TtsError ttsError =
                    ErrorFactory.getInstance().createError(AuthErrorCode.ONLINE_ENGINE_AUTH_FAILURE, e);
            OnlineAuthBean onlineAuthBean = new OnlineAuthBean();
            onlineAuthBean.setTtsError(ttsError);
            authInfo.setOnlineAuthBean(onlineAuthBean);
        }

        try {
            OfflineAuthBean offlineAuthBean = offlineInfo.getOfflineAuthBean();
            authInfo.setOfflineAuthBean(offlineAuthBean);
        } catch (Exception e) {
            TtsError ttsError = ErrorFactory.getInstance().createError(AuthErrorCode.OFFLINE_ENGINE_AUTH_FAILURE, e);
            OfflineAuthBean offlineBean = new OfflineAuthBean();
            offlineBean.setTtsError(ttsError);
            authInfo.setOfflineAuthBean(offlineBean);
        }
        LoggerProxy.d("AuthJury", "end mix auth");

        return authInfo;
    }

    /**
     * For each side, a finished task yields its result or its error, an unfinished one is
     * cancelled and reported as a timeout, and a task never created is also reported as a timeout.
     * Example: offline finished and online still running gives the offline bean plus an
     * ONLINE_AUTH_TIMEOUT_EXCEPTION bean.
     */
    public AuthInfo collectResult() {
        AuthInfo onlineInfo = null;
        AuthInfo offlineInfo = null;
        if (onlineTask != null) {
            if (onlineTask.isDone()) {
                try {
                    // isDone was checked just before, so this get does not block.
                    onlineInfo = onlineTask.get();
                } catch (InterruptedException e) {
                    onlineInfo = jury.onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_INTERRUPTED_EXCEPTION, e);
                } catch (ExecutionException e) {
                    onlineInfo = jury.onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_EXECUTION_EXCEPTION, e.getCause());
                }
            } else {
                // The token manager is stopped only when the online side is still running.
                Context context = ResourceCenter.getInstance().getContext();
                TokenManager.getInstance(context).stop();
                onlineTask.cancel(true);
                onlineInfo = jury.onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_TIMEOUT_EXCEPTION, null);
            }
        } else {
            onlineInfo = jury.onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_TIMEOUT_EXCEPTION, null);
        }
        if (offlineTask != null) {
            if (offlineTask.isDone()) {
                try {
                    offlineInfo = offlineTask.get();
                } catch (InterruptedException e) {
                    offlineInfo =
                            jury.offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_INTERRUPTED_EXCEPTION, e);
                } catch (ExecutionException e) {
                    offlineInfo =
                            jury.offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_EXECUTION_EXCEPTION, e.getCause());
                }
            } else {
                offlineTask.cancel(true);
                offlineInfo = jury.offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_TIMEOUT_EXCEPTION, null);
            }

        } else {
            offlineInfo = jury.offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_TIMEOUT_EXCEPTION, null);
        }

        // Same merge as at the end of runMixAuth, writing into the shared authInfo.
        try {
            OnlineAuthBean onlineAuthBean = onlineInfo.getOnlineAuthBean();
            authInfo.setOnlineAuthBean(onlineAuthBean);
        } catch (Exception e) {
            TtsError ttsError = ErrorFactory.getInstance()
                    .createError(AuthErrorCode.ONLINE_ENGINE_AUTH_FAILURE, e);
            OnlineAuthBean onlineAuthBean = new OnlineAuthBean();
            onlineAuthBean.setTtsError(ttsError);
            authInfo.setOnlineAuthBean(onlineAuthBean);
        }

        try {
            OfflineAuthBean offlineAuthBean = offlineInfo.getOfflineAuthBean();
            authInfo.setOfflineAuthBean(offlineAuthBean);
        } catch (Exception e) {
            TtsError ttsError =
                    ErrorFactory.getInstance().createError(AuthErrorCode.OFFLINE_ENGINE_AUTH_FAILURE, e);
            OfflineAuthBean offlineBean = new OfflineAuthBean();
            offlineBean.setTtsError(ttsError);
            authInfo.setOfflineAuthBean(offlineBean);
        }

        return authInfo;
    }

    @Override
    public AuthInfo call() throws InterruptedException {
        return runMixAuth();
    }
}
