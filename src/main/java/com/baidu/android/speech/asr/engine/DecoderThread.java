/*
 * Runs one recognition session on its own thread while another thread feeds it audio. run() points
 * the engine at the resource path from params, initializes it, starts recognition, then takes
 * AudioFrames in FIFO order from a list that enqueue() fills, optionally dumps them as PCM, and
 * hands each frame to both decoders. The loop ends on setStop(true), on an empty frame, or when
 * either decoder reports it has finished. The pending list and frontEnd are guarded by this
 * object's monitor, and enqueue() and setStop() notify it to wake the loop. The idle and done
 * flags let other threads watch progress.
 */
package com.baidu.android.speech.asr.engine;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.baidu.android.speech.asr.util.SpeechLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class DecoderThread implements Runnable {
    /**
     * idle is true before run() starts and again once cleanup is complete. done is set on init or
     * start failure, an empty frame or a decoder finishing, but not when the loop ends through
     * setStop().
     */
    private volatile boolean idle = true;
    private volatile boolean stopRequested = false;
    private volatile boolean done = false;

    private List<AudioFrame> pending = new LinkedList<AudioFrame>();

    private SpeechEngine engine;
    private DecoderListener listener;
    private Bundle params;
    private Preprocessor frontEnd;
    private PrimaryDecoder primaryDecoder;
    private SecondaryDecoder secondaryDecoder;

    public DecoderThread(SpeechEngine engine, Bundle params, DecoderListener listener, AudioConfig audioConfig, ResultCallback resultCallback, DecoderCallback decoderCallback) {
        this.params = params;
        this.listener = listener;
        this.engine = engine;

        frontEnd = new Preprocessor(audioConfig);
        primaryDecoder = new PrimaryDecoder(engine, resultCallback);
        secondaryDecoder = new SecondaryDecoder(engine, decoderCallback);
    }

    /**
     * frontEnd is cleared under the lock so a concurrent enqueue() sees null and skips
     * preprocessing. Frames enqueued after this point are still added to pending, but nothing
     * consumes them.
     */
    private void release() {
        synchronized (this) {
            frontEnd.release();
            frontEnd = null;
        }

        primaryDecoder.release();
        primaryDecoder = null;

        secondaryDecoder.release();
        secondaryDecoder = null;

        engine = null;
        listener = null;

        synchronized (this) {
            pending.clear();
        }
    }

    // Opens a timestamped PCM file on external storage for dumping the decoded audio, if enabled.
    private static FileOutputStream openDumpFile() {
        FileOutputStream os = null;
        if (SpeechLog.isDumpEnabled()) {
            try {
                File audioPath = Environment.getExternalStorageDirectory();
                audioPath = new File(audioPath + File.separator + "easr_audio");
                if (!audioPath.exists()) {
                    audioPath.mkdirs();
                }

                Date now = new Date();
                // Names have one-second resolution, and FileOutputStream truncates an existing
                // file, so two dumps started in the same second share one file. A null return
                // means no dump, and run() then skips writing.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String fileDate = sdf.format(now);

                File pcmFile = new File(audioPath, fileDate + ".pcm");
                if (!pcmFile.exists()) {
                    pcmFile.createNewFile();
                }
                os = new FileOutputStream(pcmFile);
            } catch (FileNotFoundException e) {
                SpeechLog.error("DecoderThread", "e " + e);
                os = null;
            } catch (IOException e) {
                SpeechLog.error("DecoderThread", "e " + e);
                os = null;
            }
        }
        return os;
    }


    /**
     * Each frame reaches the preprocessor at enqueue time on the caller's thread, before run()
     * takes it from the queue.
     */
    public synchronized void enqueue(AudioFrame frame) {
        if (frontEnd != null) {
            frontEnd.feed(frame.data, frame.length);
        }
        pending.add(frame);
        this.notify();
    }

    public synchronized void setStop(boolean stop) {
        SpeechLog.info("DecoderThread", "setStop " + stop);
        stopRequested = stop;
        // Wakes a run() loop blocked in wait() so it sees the new stop flag.
        this.notify();
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public final void run() {
        SpeechLog.info("DecoderThread", "run ");
        idle = false;
        String recogResPath=this.params.getString("com.baidu.easr.RECOG_RES_PATH");
        if(recogResPath != null){
        this.engine.setResourcePath(recogResPath);
        } else {
        this.engine.setResourcePath(null);
        }
        // A return of 2 maps to listener error 7, and any other nonzero value maps to error 5.
        int retval = engine.initialize(false, params);
        if (retval != 0) {
            if (listener != null) {
                if (retval == 2){
                listener.onError(7);
                } else {
                    listener.onError(5);
                }
            }
            SpeechLog.info("DecoderThread", "ERROR_AUTHORIZATION, exit thread");
            // done is set before release(), but idle turns true only after cleanup finishes, so
            // pollers waiting on idle see a fully released thread.
            done=true;
            release();
            idle = true;
            return;
        }

        if (listener != null) {
            listener.onReady();
        }

        // Bundle.getIntArray returns null for a missing key, so scenario may be null. The float
        // limits default to -1.0f.
        int[] scenario = this.params.getIntArray("scenario");
        boolean disableVad = this.params.getBoolean("disable_vad", false);
        float maxSpeechLength = this.params.getFloat("max_speech_length", -1.0f);
        float speechPauseLength = this.params.getFloat("max_speech_pasue_length", -1.0f);

        boolean result = engine.startRecognition(scenario, disableVad, maxSpeechLength, speechPauseLength);
        if (!result) {
            if (listener != null) {
                listener.onError(4);
            }
            SpeechLog.info("DecoderThread", "ERROR_BUSY, exit thread");
            done=true;
            release();
            idle = true;
            return;
        }

        int candidateCount = 1;
        if (params != null) {
            candidateCount = params.getInt("expect_result_count", 1);
        }
        // A configured count of 0 or -3, for example, is raised to 1.
        if (candidateCount <= 0) {
            candidateCount = 1;
        }

        FileOutputStream pcmDump = openDumpFile();

        while (!stopRequested) {
            AudioFrame frame = null;
            synchronized (this) {
                if (pending.size() > 0) {
                    frame = pending.get(0);
                    pending.remove(0);
                }
            }

            // Nothing queued yet: wait for enqueue() or setStop() to wake us up.
            if (frame == null) {
                synchronized (this) {
                    try {
                        // The emptiness check and wait() share one synchronized block, and
                        // enqueue() needs the same lock, so a frame added in between cannot be
                        // missed.
                        if (pending.isEmpty() && !stopRequested) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        SpeechLog.error("DecoderThread", "e " + e);
                    }
                }
                continue;
            }

            // A frame with null data or a nonpositive length ends the session with error 1.
            if (frame.data == null || frame.length <= 0) {
                if (listener != null) {
                    listener.onError(1);
                }
                done=true;
                break;
            }

            short[] data = frame.data;
            int dataLength = frame.length;

            if (pcmDump != null && data != null) {
                try {
                    int length = data.length;
                    // Each sample becomes two bytes in native order, but only frame.length samples
                    // are written. A 320-sample array with length 160, for example, fills a
                    // 640-byte buffer and writes 320 bytes.
                    ByteBuffer bb = ByteBuffer.allocate(length << 1);
                    bb.order(ByteOrder.nativeOrder());
                    for (int i = 0; i < length; i++) {
                        bb.putShort(i << 1, data[i]);
                    }
                    pcmDump.write(bb.array(), 0, dataLength << 1);
                    pcmDump.flush();
                } catch (IOException e) {
                    SpeechLog.error("DecoderThread", "e " + e);
                }
            }
            Log.d("DecoderThread", "decode isLast: " + frame.isLast);
            boolean primaryFinished = primaryDecoder.decode(frame.data, frame.length, frame.isLast);
            // Both decoders receive every frame, so the secondary decoder still decodes a frame on
            // which the primary finished.
            boolean secondaryFinished = secondaryDecoder.decode(frame.data, frame.length, frame.isLast, candidateCount);
            if (primaryFinished || secondaryFinished) {
                done=true;
                break;
            }
        }

        if (pcmDump != null) {
            try {
                pcmDump.close();
            } catch (IOException e) {
                SpeechLog.error("DecoderThread", "e " + e);
            }
        }

        // Recognition is stopped before release() so the engine reference is still set when it is
        // used.
        engine.stopRecognition();
        release();
        idle = true;
        SpeechLog.info("DecoderThread", "exit thread ");
    }
}
