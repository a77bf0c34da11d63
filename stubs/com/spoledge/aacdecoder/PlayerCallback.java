// Stand-in for the AAC decoder library's player callback (see FlashAACPlayer).
package com.spoledge.aacdecoder;

import java.util.HashMap;

public interface PlayerCallback {
    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerMetadataReceived(HashMap<String, String> meta);

    void playerStopped(int perf);

    void playerException(Throwable t);
}
