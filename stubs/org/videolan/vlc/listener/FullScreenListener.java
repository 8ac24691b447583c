// Stand-in for the VLC player's full-screen listener, which no registry serves.
package org.videolan.vlc.listener;

public interface FullScreenListener {
    void Fullscreen(boolean is_full);
}
