// Stand-in for the YouTube player library (com.pierfrancescosoffritti.androidyoutubeplayer), because no registry serves it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui;

import android.view.View;

/** The player's UI settings; the fullscreen setting shows/hides the given button, the others change nothing here. */
public class PlayerUiController {

    private final View fullscreenButton;

    public PlayerUiController(View fullscreenButton) {
        this.fullscreenButton = fullscreenButton;
        fullscreenButton.setVisibility(View.GONE);
    }

    public PlayerUiController showFullscreenButton(boolean show) {
        fullscreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public PlayerUiController showYouTubeButton(boolean show) {
        return this;
    }

    public PlayerUiController showMenuButton(boolean show) {
        return this;
    }

    public PlayerUiController setFullScreenButtonClickListener(View.OnClickListener listener) {
        fullscreenButton.setOnClickListener(listener);
        return this;
    }
}
