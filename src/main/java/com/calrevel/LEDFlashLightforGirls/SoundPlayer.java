/*
 * Holds the app's two click sounds in one shared SoundPool; loadSounds must run before playSound,
 * which dereferences the pool.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
    /**
     * These ids index soundIds, so they must stay below maxStreams.
     */
    public static int pressSoundId = 0;
    public static int releaseSoundId = 1;
    
    private static SoundPool soundPool;
    private static int maxStreams = 2;
    private static int[] soundIds = new int[maxStreams];
    
    public static void playSound(int sound, float speed, float pitch) {
        // The second argument is the volume for both channels and the last the playback rate;
        // priority 1 and loop 0 play the sound once.
        soundPool.play(
        		soundIds[sound], 
                speed, 
                speed, 
                1, 
                0, 
                pitch);
    }
    
    public static void loadSounds(Context context) {    	
    	// The sounds load once a process, for whichever of MainActivity and the light widget comes first.
    	if (soundPool != null) return;

    	soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    	
    	soundIds[pressSoundId] = soundPool.load(context, R.raw.button1, 1);
    	soundIds[releaseSoundId] = soundPool.load(context, R.raw.button2, 1);
    }
}
