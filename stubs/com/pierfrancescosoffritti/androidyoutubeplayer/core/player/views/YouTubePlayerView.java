// Stand-in for the YouTube player library (com.pierfrancescosoffritti.androidyoutubeplayer), because no registry serves it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a player: a view whose text tells which video it was asked to load
 * ("YouTube video: <id>"). Child 0 is that TextView, child 1 the fullscreen button.
 * Listeners get onReady at once when the view is attached, otherwise when it gets attached.
 */
public class YouTubePlayerView extends FrameLayout implements DefaultLifecycleObserver {

    private final TextView label;
    private final PlayerUiController uiController;
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private boolean released;
    private String videoId;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void loadVideo(String id, float start) {
            if (released) return;
            videoId = id;
            label.setText("YouTube video: " + id);
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("YouTube video");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button fullscreen = new Button(context);
        fullscreen.setText("Fullscreen");
        fullscreen.setContentDescription("Fullscreen");
        addView(fullscreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        uiController = new PlayerUiController(fullscreen);
    }

    public PlayerUiController getPlayerUiController() {
        return uiController;
    }

    public void addYouTubePlayerListener(final YouTubePlayerListener listener) {
        if (released || listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                if (!released && listeners.contains(listener)) listener.onReady(player);
            }
        };
        if (isAttachedToWindow()) ready.run(); else post(ready);
    }

    /** The id passed to the last loadVideo, or null. */
    public String getVideoId() {
        return videoId;
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        release();
    }
}
