// Stand-in for the YouTube player library (com.pierfrancescosoffritti.androidyoutubeplayer), because no registry serves it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/** Listener with empty callbacks, to override only what is needed. */
public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
    }
}
