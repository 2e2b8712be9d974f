/*
 * Wraps an online license check as a Callable so it can run on an executor or in a FutureTask;
 * call delegates to the jury's getOnlineAuthInfo with the parameters given at construction.
 */
package com.baidu.tts.answer.auth;

import com.baidu.tts.engine.synthesizer.params.OnlineAuthParams;

import java.util.concurrent.Callable;

class OnlineAuthCallable implements Callable<AuthInfo> {

    final AuthJury jury;
    private OnlineAuthParams onlineParams;

    public OnlineAuthCallable(AuthJury jury, OnlineAuthParams onlineParams) {
        this.jury = jury;
        this.onlineParams = onlineParams;
    }

    public AuthInfo runOnline() {

        return jury.getOnlineAuthInfo(onlineParams);
    }

    @Override
    public AuthInfo call() {

        return runOnline();
    }

}
