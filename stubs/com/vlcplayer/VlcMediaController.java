// Stand-in for the VLC player's media controller, which no registry serves: it joins the
// controller bar to the video view and hands the bar's full-screen toggle to the listener.
package com.vlcplayer;

import org.videolan.vlc.listener.FullScreenListener;

public class VlcMediaController {

    FullScreenListener fullScreenListener;

    public VlcMediaController(VlcControllerView controllerView, VlcVideoView videoView) {
        controllerView.controller = this;
    }

    public void setFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }
}
