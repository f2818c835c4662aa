/*
 * Plays preloaded raw sounds on the alarm audio stream through a one-stream SoundPool. The
 * constructor starts loading each given resource id, and the load-complete listener marks the
 * matching entry as loaded. play polls every 50 ms for up to 15 s until the sound is ready, then
 * plays it once or in a loop. setVolume and stopPlay act on the stream returned by the latest
 * play, and release frees the pool.
 */
package com.landevia.wx.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.Utl;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {

    private SoundPool soundPool; 
    /**
     * Keyed by the resource id given to the constructor. Each value holds the SoundPool sample id
     * and a loaded flag.
     */
    private Map<Integer,SoundInfo> loadedIds = new HashMap<Integer, SoundInfo>();
    private int soundPlaying;

    public SoundPlayer(Context c, int... idsToLoad) {
        super();
        
        // With one stream at most, only one sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0); 
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A status of 0 means the sample loaded. Any other value is reported and leaves
                // the entry unloaded, so play times out.
                if (status == 0) {
                    synchronized (loadedIds) {
                        //Inefficient but only a 1 - 2 items in this map, so no biggie
                        for (SoundInfo info : loadedIds.values()) {
                            if (info.loadedId == sampleId) {
                                info.loaded = true;
                                if (L.dbg()) {
                                    L.dbg("Loaded alarm id: " + sampleId + ", status:" + status);
                                }
                            }
                        }
                    }
                } else {
                    Bug.major(this, "Got status " + status +  " loading alarm id: " + sampleId);   
                }
            }
        });

        for (int id :  idsToLoad) {
            int loadedId = soundPool.load(c, id, 1);
            // A duplicate resource id overwrites the earlier map entry, so only the last sample id
            // is tracked.
            loadedIds.put(id, new SoundInfo(loadedId, false));
        }
    }
    
    public void play(int soundResourceId, float volume, boolean loop) throws InterruptedException {
        long start = System.currentTimeMillis();
        int loopTimes = 0;
        
        // soundResourceId has to be one of the ids given to the constructor, because get returns
        // null for any other.
        while(!loadedIds.get(soundResourceId).loaded && Utl.elapsedTimeMs(start) < 15000) {
            Thread.sleep(50);
        }
        
        if (loadedIds.get(soundResourceId).loaded) { 

            if (loop) {
                // In SoundPool, -1 loops until stopped and 0 plays once.
                loopTimes = -1;
            }
            int id = loadedIds.get(soundResourceId).loadedId;
            if (L.dbg()) {
                L.dbg("playing sound:"  + id + " at volume:" + volume + " loop:" + loopTimes);
            }
            // SoundPool returns 0 when play fails, and setVolume and stopPlay then act on no
            // stream.
            soundPlaying = soundPool.play(id, volume, volume, 1, loopTimes, 1f);
        } else {
            Bug.major(this, "Timed out loading alarm sound: " + soundResourceId);   
        }
    }
    
    public void setVolume(float volume) {
        if (L.dbg()) {
            L.dbg("set volume sound:" + soundPlaying + " at volume:" + volume);
        }
        soundPool.setVolume(soundPlaying, volume, volume);
    }
    
    public void stopPlay() {
        if (L.dbg()) {
            L.dbg("stop playing sound:" + soundPlaying);
        }
        soundPool.stop(soundPlaying);
    }
    
    public void release() {
        soundPool.release();
    }

    
    static class SoundInfo{
        int loadedId;
        /**
         * Volatile, so the thread polling in play sees the flag set by the load listener without
         * taking the map lock.
         */
        volatile boolean loaded;
        
        public SoundInfo(int loadedId, boolean loaded) {
            this.loadedId = loadedId;
            this.loaded = loaded;
        }
    }
    
}
