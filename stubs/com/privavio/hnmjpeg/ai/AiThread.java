// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
// Gesture recognition needs a model that can't be had here: this thread takes the frames handed
// to it and recognises nothing.
package com.privavio.hnmjpeg.ai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AiThread {
    private static final String TAG = "AiThread";
    private final Activity activity;
    private final BlockingQueue<Bitmap> frames = new ArrayBlockingQueue<>(1);
    private volatile Thread worker;
    /** Frames taken since the app was started. */
    public volatile int framesTaken;

    public AiThread(Activity activity) {
        this.activity = activity;
    }

    public void initClassifier() {
        Log.d(TAG, "initClassifier: no gesture model here, nothing will be recognised");
    }

    /**
     * Called by the device link with each frame while the app's AI flag is set; a frame that the
     * thread has not taken yet is replaced.
     */
    public void handFrame(Bitmap frame) {
        if (worker != null && !frames.offer(frame)) {
            frames.clear();
            frames.offer(frame);
        }
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (worker == Thread.currentThread()) {
                    try {
                        if (frames.poll(100, TimeUnit.MILLISECONDS) != null) {
                            framesTaken++;
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        worker.start();
    }

    public synchronized void stopRunning() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
        frames.clear();
    }
}
