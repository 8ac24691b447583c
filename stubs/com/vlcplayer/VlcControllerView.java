// Stand-in for the VLC player's controller bar, which no registry serves: a plain bar with a
// full-screen toggle that, through the VlcMediaController it was given to, tells the
// FullScreenListener true and false in turn.
package com.vlcplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class VlcControllerView extends LinearLayout {

    VlcMediaController controller;
    private boolean fullScreen;

    public VlcControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        Button toggle = new Button(context);
        toggle.setText("Full screen");
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen = !fullScreen;
                if (controller != null && controller.fullScreenListener != null)
                    controller.fullScreenListener.Fullscreen(fullScreen);
            }
        });
        addView(toggle);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
