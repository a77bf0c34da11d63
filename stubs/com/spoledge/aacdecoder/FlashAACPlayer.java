// Stand-in for the AAC decoder library's stream player, a native decoder and a sound device: it reads
// the stream and reports through the callback, but decodes nothing, plays no sound and reads no metadata.
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URL;

public class FlashAACPlayer {
    private static final int BUFFER_CAPACITY_MS = 1500;
    private final PlayerCallback callback;
    private InputStream stream;

    public FlashAACPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        new Thread(new Runnable() {
            public void run() {
                play(url);
            }
        }).start();
    }

    private void play(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            synchronized (this) {
                stream = in;
            }
            callback.playerStarted();
            byte[] buffer = new byte[4096];
            while (in.read(buffer) >= 0) {
                synchronized (this) {
                    if (stream != in) {
                        break;
                    }
                    // Reports a full buffer of fixed size on every read, where the library reports
                    // the real fill and capacity.
                    callback.playerPCMFeedBuffer(true, BUFFER_CAPACITY_MS, BUFFER_CAPACITY_MS);
                }
            }
            if (release(in)) {
                // Passes 0 as perf, where the library passes its measured decoding performance.
                callback.playerStopped(0);
            }
        } catch (Exception e) {
            if (in == null || release(in)) {
                callback.playerException(e);
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops the stream now; its reading thread lets go of the connection once it next wakes. */
    public void stop() {
        InputStream in;
        synchronized (this) {
            in = stream;
            stream = null;
        }
        if (in != null) {
            callback.playerStopped(0);
        }
    }

    private synchronized boolean release(InputStream in) {
        if (stream != in) {
            return false;
        }
        stream = null;
        return true;
    }
}
