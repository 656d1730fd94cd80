// Stand-in for the YouTube player library (com.pierfrancescosoffritti.androidyoutubeplayer), because no registry serves it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

/** A player handed to listeners once the view is ready. */
public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);
}
