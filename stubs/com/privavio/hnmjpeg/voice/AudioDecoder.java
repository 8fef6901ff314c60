// Stand-in for the drone camera SDK (com.privavio.hnmjpeg), which no registry serves: see README.
package com.privavio.hnmjpeg.voice;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays an audio file through the framework's MediaPlayer and calls endPlay when it ends. It hands
 * out no PCM.
 */
public class AudioDecoder {
    public interface AudioListener {
        void onPcmData(byte[] pcm, int size);

        void endPlay();
    }

    public AudioListener audioListener;
    /** false plays the file silently. */
    public boolean isVoicePlay;
    public final Worker mWorker = new Worker();
    private final String path;

    public AudioDecoder(String path) {
        this.path = path;
    }

    public class Worker {
        MediaPlayer player;

        public void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void start() {
        mWorker.release();
        MediaPlayer player = new MediaPlayer();
        mWorker.player = player;
        try {
            player.setDataSource(path);
            if (!isVoicePlay) {
                player.setVolume(0, 0);
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mWorker.release();
                    if (audioListener != null) {
                        audioListener.endPlay();
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("AudioDecoder", "can't play " + path, e);
            mWorker.release();
            if (audioListener != null) {
                audioListener.endPlay();
            }
        }
    }

    public void stop() {
        mWorker.release();
    }
}
