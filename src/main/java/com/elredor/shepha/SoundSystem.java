/*
 * Plays short sound effects through a single MediaPlayer field, so starting any effect stops and
 * releases the one before it. Each of the four effect methods creates a new player for its raw
 * resource at its own volume. destroy stops and releases the current player when the owner is done
 * with it.
 */
package com.elredor.shepha;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundSystem{
    /**
     * Holds at most one live player; the one made by the constructor is released by the first
     * effect or by destroy.
     */
    MediaPlayer mediaPlayer;
    Context context;

    public SoundSystem(Context context){
        mediaPlayer = new MediaPlayer();
        this.context=context;
    }

    public void click(){
        if(mediaPlayer!=null){
            // Stopping before release ends a sound still playing, so rapid clicks restart the
            // click instead of overlapping.
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // MediaPlayer.create returns a prepared player, so start can follow directly; 0.5 on both
        // channels is louder than the other effects.
        mediaPlayer = MediaPlayer.create(context,R.raw.liquid_click);
        mediaPlayer.setVolume(0.5f,0.5f);
        mediaPlayer.start();
    }

    public void correctAnswer(){
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = MediaPlayer.create(context,R.raw.correct_answer);
        mediaPlayer.setVolume(0.2f,0.2f);
        mediaPlayer.start();
    }

    public void wrongAnswer(){
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = MediaPlayer.create(context,R.raw.wrong_answer);
        mediaPlayer.setVolume(0.2f,0.2f);
        mediaPlayer.start();
    }

    public void unlockStage(){
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(context,R.raw.unlock_stage);
        mediaPlayer.setVolume(0.3f,0.3f);
        mediaPlayer.start();
    }

    /**
     * Stops a playing sound, then resets and releases the player.
     */
    public void destroy(){
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }
}
