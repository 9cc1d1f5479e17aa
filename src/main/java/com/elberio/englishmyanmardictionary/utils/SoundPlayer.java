/*
 * Plays short sound files from the app's assets under sounds/ through one reused MediaPlayer, and
 * returns without playing when the quiz-sound preference is off. getInstance keeps the context
 * from its first call for every later call.
 */
package com.elberio.englishmyanmardictionary.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer {

    static SoundPlayer instance;
    MediaPlayer player;
    Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public static SoundPlayer getInstance(Context context){
        if(instance == null){
            instance = new SoundPlayer(context);
        }

        return instance;
    }

    public void playSound(String fileName) {

        if(!AppPreferences.getInstance(context).isQuizSoundEnabled()){
            return;
        }

        // The player is created on first use and reset before each sound, so a new sound cuts off
        // one that is still playing.
        if(player == null) {
            player = new MediaPlayer();
        }
        player.reset();

        try {
            // A missing file throws IOException, which is printed, and no sound plays; the
            // descriptor is closed once setDataSource has taken it.
            AssetFileDescriptor afd = context.getAssets().openFd("sounds/"+fileName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
            afd.close();
            player.prepare();
            player.setVolume(1f,1f);
            player.setLooping(false);
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
