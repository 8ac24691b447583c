// Stand-in for the VLC player's video view, which no registry serves: nothing decodes video here.
// It keeps the play state and the position, sizes itself for a zoom mode, and opens a path
// asynchronously like the real view: playback begins on a later turn of the main looper.
package com.vlcplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class VlcVideoView extends View {

    public static final int ZOOM_FIT_PARENT = 0;
    public static final int ZOOM_ZOOM = 1;
    public static final int ZOOM_ORIGINAL = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean opened;
    private boolean playing;
    private long position;
    private int opens;

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlay(String path) {
        opened = false;
        playing = false;
        position = 0;
        final int open = ++opens;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (open == opens) {
                    opened = true;
                    playing = true;
                }
            }
        });
    }

    /** Pauses what plays; a path that is still opening plays once it is open. */
    public void pause() {
        playing = false;
    }

    /** Plays again what was opened and paused. */
    public void start() {
        if (opened)
            playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long position) {
        this.position = position;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void setLoop(boolean loop) {
    }

    public void zoomFill(int width, int height, int mode) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public int getOrig_videoWidth() {
        return getWidth();
    }

    public int getOrig_videoHeight() {
        return getHeight();
    }

    public void setMediaListenerEvent(VlcMediaController controller) {
    }

    public void onStop() {
        opens++;
        opened = false;
        playing = false;
    }

    public void onDestory() {
        onStop();
    }
}
