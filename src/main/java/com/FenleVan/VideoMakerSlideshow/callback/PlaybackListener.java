/*
 * Callback for playback pause, play and integer position change events.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

public interface PlaybackListener {
    void onPlaybackPaused();

    void onPlay();

    void onPositionChanged(int position);
}
