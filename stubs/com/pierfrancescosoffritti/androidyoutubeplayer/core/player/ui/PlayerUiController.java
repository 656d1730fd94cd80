// Stand-in for the YouTube player library (com.pierfrancescosoffritti.androidyoutubeplayer), because no registry serves it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui;

import android.view.View;

/** Stores the player's UI settings; the fullscreen setting shows/hides the given button. */
public class PlayerUiController {

    private final View fullscreenButton;
    private boolean fullscreenButtonShown;
    private boolean youTubeButtonShown = true;
    private boolean menuButtonShown;

    public PlayerUiController(View fullscreenButton) {
        this.fullscreenButton = fullscreenButton;
        fullscreenButton.setVisibility(View.GONE);
    }

    public PlayerUiController showFullscreenButton(boolean show) {
        fullscreenButtonShown = show;
        fullscreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public PlayerUiController showYouTubeButton(boolean show) {
        youTubeButtonShown = show;
        return this;
    }

    public PlayerUiController showMenuButton(boolean show) {
        menuButtonShown = show;
        return this;
    }

    public PlayerUiController setFullScreenButtonClickListener(View.OnClickListener listener) {
        fullscreenButton.setOnClickListener(listener);
        return this;
    }

    public boolean isFullscreenButtonShown() { return fullscreenButtonShown; }

    public boolean isYouTubeButtonShown() { return youTubeButtonShown; }

    public boolean isMenuButtonShown() { return menuButtonShown; }
}
