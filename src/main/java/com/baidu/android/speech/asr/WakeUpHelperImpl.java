/*
 * Wraps one wake-up session at a time around a shared speech engine, a worker thread and a small
 * thread pool, all created in the constructor. start() builds a WakeUpTask wired to start and
 * error callbacks and runs it on the pool; cancel() and destroy() signal the task to stop and
 * block until it reports finished. The volatile working flag is the only guard against overlapping
 * sessions: start() sets it, and cancel() and destroy() clear it. After destroy(), the context and
 * engine are null, so any later start() reports error 2.
 */
package com.baidu.android.speech.asr;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.speech.asr.engine.SpeechEngine;
import com.baidu.android.speech.asr.engine.WorkerThread;
import com.baidu.android.speech.asr.engine.WakeUpTask;
import com.baidu.android.speech.asr.audiosource.IAudioSource;
import com.baidu.android.speech.asr.util.SpeechLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WakeUpHelperImpl {
    private Context context;

    private ThreadPoolExecutor executor;
    private WakeUpTask task;
    private SpeechEngine engine;
    WorkerThread worker;
    volatile boolean working = false;

    public WakeUpHelperImpl(Context context) {
        this.context = context;
        engine = new SpeechEngine(context);
        worker = new WorkerThread();
        worker.start();
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its core
        // size, so at most 2 pool threads run and extra tasks wait in the queue.
        executor = new ThreadPoolExecutor(2, 4, 1500L, TimeUnit.MILLISECONDS, workQueue);
    }


    public synchronized void cancel() {
        SpeechLog.info("WakeUpHelperImpl", "cancel");
        // wait(50) releases this object's monitor while polling, so other synchronized calls can
        // run during the wait; an interrupt is only logged and polling continues until the task
        // reports finished.
        if (task != null) {
            task.setStop(true);
            // Poll until the running task has actually finished.
            while (!task.isFinished()) {
                try {
                    this.wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            task = null;
            SpeechLog.info("WakeUpHelperImpl", "finish cancel");
        }
        working = false;
    }

    public synchronized void start(final IAudioSource audioSource, final IWakeUpListener listener, Bundle params) {
        SpeechLog.info("WakeUpHelperImpl", "startListening mWorking " + working);
        // Error codes: 1 means no audio source, 2 means the helper was destroyed, and 3 means a
        // session is already running.
        if (audioSource == null) {
            if (listener != null) {
                listener.onError(1);
            }
            return;
        }
        if (this.context == null || this.engine == null) {
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        if (working) {
            if (listener != null) {
                listener.onError(3);
            }
            return;
        }
        if (params == null) {
            params = new Bundle();
        }
        // The callbacks and the task each need the other, so the callbacks are built first and
        // given the task once it exists.
        StartCallback startCallback = new StartCallback(this, listener);
        ErrorCallback errorCallback = new ErrorCallback(this, listener);
        task = new WakeUpTask(context, executor, audioSource, engine, params, startCallback, errorCallback);
        startCallback.setTask(task);
        errorCallback.setTask(task);
        executor.execute(task);
        working = true;
    }

    public synchronized void destroy() {
        SpeechLog.info("WakeUpHelperImpl", "destroy ");
        if (task != null) {
            task.setStop(true);
            while (!task.isFinished()) {
                try {
                    this.wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            task = null;
        }
        // Teardown follows the same stop-then-wait polling as cancel(), so the task has finished
        // before the engine and pool it uses are released.
        if (worker != null) {
            worker.setStop(true);
            worker = null;
        }
        if (engine != null) {
            SpeechEngine.release();
            engine = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        context = null;
        working = false;
    }
}
