/*
 * Runs license checks for the online, offline or mixed engine type on a background executor and
 * waits a bounded time for each. Interruption, task failure and timeout become an AuthInfo
 * carrying an error instead of an exception. Each auth method submits a callable, and that
 * callable calls back into getOfflineAuthInfo or getOnlineAuthInfo. Those register a question
 * under a fixed key, ask it, then read the answer under the same key and wrap its bean. Mixed
 * checks run both sides inside a MixAuthCallable and, on timeout, keep whatever side already
 * finished. One shared instance comes from getInstance; release shuts the executor down, and the
 * next submission builds a new one.
 */
package com.baidu.tts.answer.auth;

import android.content.Context;

import com.baidu.tts.answer.Jury;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.engine.synthesizer.params.OfflineAuthParams;
import com.baidu.tts.engine.synthesizer.params.OnlineAuthParams;
import com.baidu.tts.enums.AuthErrorCode;
import com.baidu.tts.enums.EngineType;
import com.baidu.tts.enums.TimeoutConfig;
import com.baidu.tts.global.error.ErrorFactory;
import com.baidu.tts.global.resource.ResourceCenter;
import com.baidu.tts.lifecycle.Lifecycle;
import com.baidu.tts.params.AuthParams;
import com.baidu.tts.params.ParamsProvider;
import com.baidu.tts.threads.factory.NamedThreadFactory;
import com.baidu.tts.tools.TokenManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AuthJury extends Jury implements Lifecycle {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AuthJury instance = null;
    /**
     * One worker thread, so submitted auth tasks run one at a time in submission order; release
     * nulls this and executorService recreates it on demand.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("AuthJuryPoolThread"));

    private AuthJury() {
    }

    /**
     * Builds an ONLINE AuthInfo whose online bean holds only an error made from the code and
     * cause; package-private so MixAuthCallable can report a failed side the same way.
     */
    AuthInfo onlineErrorInfo(AuthErrorCode errorCode, Throwable e) {
        OnlineAuthBean onlineAuthBean = new OnlineAuthBean();
        onlineAuthBean.setTtsError(ErrorFactory.getInstance().createError(errorCode, e));
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineType.ONLINE);
        authInfo.setOnlineAuthBean(onlineAuthBean);

        return authInfo;
    }

    /**
     * Goes through executorService so a pool closed by release is replaced before the task is
     * submitted.
     */
    private Future<AuthInfo> submit(Callable<AuthInfo> task) {
        ExecutorService service = executorService();
        return service.submit(task);
    }

    /**
     * Offline counterpart of onlineErrorInfo, setting the offline bean and the OFFLINE type.
     */
    final AuthInfo offlineErrorInfo(AuthErrorCode errorCode, Throwable e) {
        OfflineAuthBean offlineAuthBean = new OfflineAuthBean();
        offlineAuthBean.setTtsError(ErrorFactory.getInstance().createError(errorCode, e));
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineType.OFFLINE);
        authInfo.setOfflineAuthBean(offlineAuthBean);

        return authInfo;
    }

    /**
     * The key must be the same string fetchOfflineBean reads; the question is registered before
     * ask is called with that key.
     */
    private void requestOffline(OfflineAuthParams params) {
        String key = "offlineAuth";
        OfflineAuthQuestion question = new OfflineAuthQuestion(key, params);
        addQuestion(question);
        ask(key);
    }

    private void requestOnline(OnlineAuthParams params) {
        String key = "onlineAuth";
        OnlineAuthQuestion question = new OnlineAuthQuestion(key, params);
        addQuestion(question);
        ask(key);
    }

    /**
     * Runs on a worker thread via OfflineAuthCallable and blocks through request and fetch; the
     * time limit is enforced by the caller waiting on the future, not here.
     */
    AuthInfo getOfflineAuthInfo(OfflineAuthParams params) {
        LoggerProxy.d("AuthJury", "enter getOfflineAuthInfo");
        requestOffline(params);
        OfflineAuthBean offlineBean = fetchOfflineBean();
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineType.OFFLINE);
        authInfo.setOfflineAuthBean(offlineBean);
        LoggerProxy.d("AuthJury", "end getOfflineAuthInfo");
        return authInfo;
    }

    AuthInfo getOnlineAuthInfo(OnlineAuthParams params) {
        LoggerProxy.d("AuthJury", "enter getOnlineAuthInfo");
        requestOnline(params);
        OnlineAuthBean onlineBean = fetchOnlineBean();
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineType.ONLINE);
        authInfo.setOnlineAuthBean(onlineBean);
        LoggerProxy.d("AuthJury", "end getOnlineAuthInfo");
        return authInfo;
    }

    /**
     * Unlike the per-side helpers, the error sits on the AuthInfo itself and neither bean is set.
     */
    private AuthInfo mixErrorInfo(AuthErrorCode errorCode, Throwable e) {
        TtsError ttsError = ErrorFactory.getInstance().createError(errorCode, e);
        AuthInfo authInfo = new AuthInfo();
        authInfo.setTtsEnum(EngineType.MIX);
        authInfo.setTtsError(ttsError);

        return authInfo;
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AuthJury getInstance() {
        if (instance == null) {
            synchronized (AuthJury.class) {
                if (instance == null) {
                    instance = new AuthJury();
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized so two concurrent callers that both find the pool missing or shut down create
     * only one replacement.
     */
    private synchronized ExecutorService executorService() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Casts the answer stored under the key to AuthAnswer; a different type throws
     * ClassCastException and a null answer throws NullPointerException, which reach the waiting
     * caller as an ExecutionException.
     */
    private OnlineAuthBean fetchOnlineBean() {
        Object answerSheet = getAnswer("onlineAuth");
        AuthAnswer<OnlineAuthBean> synthesizerAnswerImp = (AuthAnswer<OnlineAuthBean>) answerSheet;
        OnlineAuthBean onlineAuthBean = (OnlineAuthBean) synthesizerAnswerImp.getResult();
        return onlineAuthBean;
    }

    private OfflineAuthBean fetchOfflineBean() {
        Object answerSheet = getAnswer("offlineAuth");
        AuthAnswer<OfflineAuthBean> synthesizerAnswerImp = (AuthAnswer<OfflineAuthBean>) answerSheet;
        OfflineAuthBean offlineAuthBean = (OfflineAuthBean) synthesizerAnswerImp.getResult();
        return offlineAuthBean;
    }

    /**
     * 只进行离线鉴权，不进行在线鉴权。
     */
    public AuthInfo authOffline(OfflineAuthParams offlineParams) {
        LoggerProxy.d("AuthJury", "enter authOffline");
        OfflineAuthCallable callable = new OfflineAuthCallable(this, offlineParams);
        Future<AuthInfo> future = submit(callable);

        // Waits at most the default timeout; each failure kind maps to its own offline error code
        // instead of propagating.
        long timeout = TimeoutConfig.DEFAULT.getMillis();
        AuthInfo offlineInfo = null;
        try {
            offlineInfo = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LoggerProxy.d("AuthJury", "offline InterruptedException");
            // cancel(true) interrupts the worker if it is still running, so it does not keep
            // working after the caller gives up.
            future.cancel(true);
            // Restores the interrupt flag that was cleared when get threw, so code further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
            offlineInfo = offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_INTERRUPTED_EXCEPTION, e);
        } catch (ExecutionException e) {
            LoggerProxy.d("AuthJury", "offline ExecutionException cause=" + e.getCause());
            // Reports the task's own exception as the cause rather than the ExecutionException
            // wrapper.
            offlineInfo = offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_EXECUTION_EXCEPTION, e.getCause());
        } catch (TimeoutException e) {
            LoggerProxy.d("AuthJury", "offline TimeoutException");
            future.cancel(true);
            offlineInfo = offlineErrorInfo(AuthErrorCode.OFFLINE_AUTH_TIMEOUT_EXCEPTION, e);
        }
        LoggerProxy.d("AuthJury", "enter authOffline");

        return offlineInfo;
    }

    /**
     * 只进行在线鉴权
     */
    public AuthInfo authOnline(OnlineAuthParams onlineParams) {
        LoggerProxy.d("AuthJury", "enter authOnline");
        OnlineAuthCallable callable = new OnlineAuthCallable(this, onlineParams);
        Future<AuthInfo> future = submit(callable);

        long timeout = TimeoutConfig.DEFAULT.getMillis();
        AuthInfo onlineInfo = null;
        try {
            onlineInfo = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LoggerProxy.d("AuthJury", "InterruptedException");
            // Stops the token manager before cancelling, as the timeout branch does too.
            Context context = ResourceCenter.getInstance().getContext();
            TokenManager.getInstance(context).stop();
            future.cancel(true);
            Thread.currentThread().interrupt();
            onlineInfo = onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_INTERRUPTED_EXCEPTION, e);
        } catch (ExecutionException e) {
            onlineInfo = onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_EXECUTION_EXCEPTION, e.getCause());
        } catch (TimeoutException e) {
            Context context = ResourceCenter.getInstance().getContext();
            TokenManager.getInstance(context).stop();
            future.cancel(true);
            onlineInfo = onlineErrorInfo(AuthErrorCode.ONLINE_AUTH_TIMEOUT_EXCEPTION, e);
        }
        LoggerProxy.d("AuthJury", "end authOnline");

        return onlineInfo;
    }

    /**
     * Reads both parameter sets from one AuthParams so the mixed check gets the whole object; an
     * engine type with no case returns null.
     */
    public AuthInfo authByType(EngineType ttsEnum, ParamsProvider provider) {
        AuthInfo authInfo = null;
        AuthParams authParams = provider.getAuthParams();
        switch (ttsEnum) {
            case ONLINE:
                // 只进行在线权限
                authInfo = authOnline(authParams.getOnlineParams());
                break;
            case OFFLINE:
                // 只进行离线权限
                authInfo = authOffline(authParams.getOfflineParams());
                break;
            case MIX:
                // 进行在线＋离线鉴权
                authInfo = authMix(authParams);
                break;
            default:
                break;
        }

        return authInfo;
    }

    /**
     * 同时进行离线和在线鉴权
     */
    public AuthInfo authMix(AuthParams authParams) {
        LoggerProxy.d("AuthJury", "enter authMix");
        MixAuthCallable mixTask = new MixAuthCallable(this, authParams);
        Future<AuthInfo> future = submit(mixTask);

        long timeout = TimeoutConfig.DEFAULT.getMillis();
        AuthInfo mixInfo;
        try {
            mixInfo = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            mixInfo = mixErrorInfo(AuthErrorCode.MIX_AUTH_INTERRUPTED_EXCEPTION, e);
        } catch (ExecutionException e) {
            mixInfo = mixErrorInfo(AuthErrorCode.MIX_AUTH_EXECUTION_EXCEPTION, e.getCause());
        } catch (TimeoutException e) {
            future.cancel(true);
            // Unlike the single-side methods, a timeout here salvages partial work: collectResult
            // keeps any side that already finished and marks the unfinished one as timed out.
            // Example: offline done in time and online still waiting gives a real offline bean
            // plus an online timeout error.
            mixInfo = mixTask.collectResult();
        }
        LoggerProxy.d("AuthJury", "end authMix");
        return mixInfo;
    }

    @Override
    public TtsError init() {
        // Creates the executor eagerly; init always reports no error.
        executorService();
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
        if (executor != null) {
            // shutdownNow interrupts a running auth task and drops queued ones; nulling the field
            // makes the next submit build a fresh single-thread pool.
            executor.shutdownNow();
            executor = null;
        }
    }

}
