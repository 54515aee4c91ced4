/*
 * Keeps volume, looping and play position for one asset so that its MediaPlayer can be released
 * and later rebuilt in the same condition. prepare builds the player from the descriptor and
 * reapplies the stored settings, release saves the current position before dropping the player,
 * and the setters store their value and also apply it when a player exists.
 */
package com.welletec.android.library;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

final class MediaPlayerWrapper
{
    MediaPlayer player;
    AssetFileDescriptor descriptor;
    int state; // 0 = not started, 1 = playing, other values only restore the position
    private float volume;
    private boolean looping;
    int position;
    
    MediaPlayerWrapper(AssetFileDescriptor descriptor)
    {
        this.descriptor = descriptor;
        state = 0;
        volume = 1f;
        looping = false;
        position = 0;
    }
    
    final void prepare()
    {
        // With no descriptor nothing is built, and player stays null.
        if (descriptor != null) {
            player = MusicPlayer.newMediaPlayer(descriptor);
            player.setVolume(volume, volume);
            player.setLooping(looping);
            
            // Example: after release at 12000 ms with state 1, prepare seeks to 12000 and starts
            // again; with state 0 no seek is made.
            if (state != 0) {
                player.seekTo(position);
                if (state == 1) {
                    player.start();
                }
            }
        }
    }
    
    public final void setVolume(float v)
    {
        volume = v;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }
    
    public final void setLooping(boolean loop)
    {
        looping = loop;
        if (player != null) {
            player.setLooping(looping);
        }
    }
    
    final void release()
    {
        if (player != null) {
            // Saved before release, because the position cannot be read afterwards.
            position = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }
}
