/*
 * Wraps an offline license check as a Callable so it can run on an executor or in a FutureTask;
 * call delegates to the jury's getOfflineAuthInfo with the parameters given at construction.
 */
package com.baidu.tts.answer.auth;

import com.baidu.tts.engine.synthesizer.params.OfflineAuthParams;

import java.util.concurrent.Callable;

class OfflineAuthCallable implements Callable<AuthInfo> {

    private OfflineAuthParams offlineParams;
    final AuthJury jury;

    public OfflineAuthCallable(AuthJury jury, OfflineAuthParams offlineParams) {
        this.jury = jury;
        this.offlineParams = offlineParams;
    }

    public AuthInfo runOffline() {

        return jury.getOfflineAuthInfo(offlineParams);
    }

    @Override
    public AuthInfo call() {
        return runOffline();
    }
}
