package com.tencent.zebra.util.decible;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.android.camera.CameraActivity;
import com.tencent.zebra.util.log.ZebraLog;

/**
 * Sound pressure level meter for the decibel watermark. While running, it records from the
 * microphone (8 kHz, mono, 16 bit PCM) on its own thread and, for every 200 ms of sound, sends
 * CameraActivity.MSG_COLLECT_DECIBEL with the level in dB (a Double, 20 * log10 of the RMS sample
 * value, from 0 for silence to about 90 at full scale) to the handler it was given.
 */
public class SplEngine {
    private static final String TAG = "SplEngine";
    private static final int SAMPLE_RATE = 8000;
    /** Samples per reported level: 200 ms. */
    private static final int WINDOW = SAMPLE_RATE / 5;

    private final Handler mHandler;
    /** The recording thread; null when stopped. A thread runs only while it is the current one. */
    private volatile Thread mThread;

    /**
     * The context is not needed by the recorder; levels go to handler.
     */
    public SplEngine(Handler handler, Context context) {
        mHandler = handler;
    }

    public boolean isRunning() {
        return mThread != null;
    }

    /**
     * Starts recording on a new thread unless already running. Without a usable microphone the
     * thread ends at once and isRunning turns false again.
     */
    public synchronized void start_engine() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                measure();
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Asks the recording thread to stop; it releases the microphone after its current read.
     */
    public synchronized void stop_engine() {
        mThread = null;
    }

    private void measure() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        Thread self = Thread.currentThread();
        short[] buffer = new short[WINDOW];
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, WINDOW * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                ZebraLog.e(TAG, "microphone not available");
                return;
            }
            record.startRecording();
            long started = SystemClock.elapsedRealtime();
            long recorded = 0;
            while (mThread == self) {
                int filled = 0;
                while (filled < WINDOW && mThread == self) {
                    int read = record.read(buffer, filled, WINDOW - filled);
                    if (read < 0) {
                        ZebraLog.e(TAG, "read failed: " + read);
                        return;
                    }
                    filled += read;
                }
                if (mThread != self) {
                    break;
                }
                double sum = 0;
                for (int i = 0; i < WINDOW; i++) {
                    sum += (double) buffer[i] * buffer[i];
                }
                double rms = Math.sqrt(sum / WINDOW);
                double db = rms < 1 ? 0 : 20 * Math.log10(rms);
                mHandler.obtainMessage(CameraActivity.MSG_COLLECT_DECIBEL, Double.valueOf(db))
                        .sendToTarget();
                // A real microphone blocks in read(); a source that answers at once is held to
                // the pace of real time so that it reports five levels a second too.
                recorded += WINDOW;
                long ahead = recorded * 1000 / SAMPLE_RATE
                        - (SystemClock.elapsedRealtime() - started);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (Exception e) {
            ZebraLog.e(TAG, "decibel sampling failed", e);
        } finally {
            synchronized (this) {
                if (mThread == self) {
                    mThread = null;
                }
            }
            if (record != null) {
                record.release();
            }
        }
    }
}
