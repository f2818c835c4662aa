/*
 * Plays the alarm sound through SoundPlayer and tracks ringing and stopped state for the alarm
 * screen. The constructor reads volume, the fine and rainy sound ids, and the snooze length from
 * preferences, and preloads both sounds. Starting plays the chosen sound in a loop at 0.01 volume,
 * and VolumeIncrementTask raises it to the preferred level. Stop and snooze both silence the sound
 * and cancel any pending one-time alarm through Alarm, and snooze then schedules a new one.
 * stopPlayers and disposePlayers are called before the instance is dropped.
 */
package com.landevia.wx.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;

public class AlarmPlayer {

    private Context context;
    private MediaPlayer player;

    private Alarm alarms;

    /* 1.0 is full volume */
    private float volume = 1.0f; 
    /**
     * True from alarmStart until the next stop or snooze.
     */
    private boolean alarmRinging;
    /**
     * Starts false and is reset to false on each start. The alarm screen reads it to decide
     * whether leaving it should snooze.
     */
    private boolean alarmStoppedOrSnoozed;
    private int snoozeMinutes;
    private SoundPlayer soundPlayer;
    private int alarmIdFine;
    private int alarmIdRainy;

    String happy = "content://media/internal/audio/media/94";
    String happy1 = "content://media/internal/audio/media/93";
    String happy2 = "content://media/internal/audio/media/92";
    
    public AlarmPlayer(final Context c) {
        super();
        context = c;
        
        alarms = new Alarm(c);

        WxAppPreferences preferences = new WxAppPreferences(c);
        volume = preferences.getAlarmVolumeNormalized();
        alarmIdFine = preferences.getAlarmSoundId();
        alarmIdRainy = preferences.getAlarmSoundIdRainy();
        soundPlayer = new SoundPlayer(c, alarmIdFine, alarmIdRainy);
        snoozeMinutes = preferences.getAlarmSnoozeMinutes();
    }

        
    public void alarmStartFine() throws InterruptedException {
        alarmStart(alarmIdFine, true);
    }


    public void alarmStartRain() throws InterruptedException {
        alarmStart(alarmIdRainy, true);
    }


    /**
     * The flags are set before play, so isRinging is already true during play's wait of up to 15 s
     * for the sound to load. That wait blocks the calling thread.
     */
    private void alarmStart(int alarmId, boolean loop) throws InterruptedException {
        alarmRinging = true;
        alarmStoppedOrSnoozed = false;
        soundPlayer.play(alarmId, 0.01f, loop);
        new VolumeIncrementTask().execute();
    }

    private void listRingtones() {
    }

    private void stopRingtone() {
        if (player != null) {
            player.stop();
        }
    }

    private void playRingtone() {
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                // alert is null, using backup
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alert == null) {
                    // alert backup is null, using 2nd backup
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            } 
            if (L.dbg()) {
                L.dbg(alert.toString());
            }
            alert = Uri.parse(happy1);
            player = new MediaPlayer();
            player.setDataSource(context, alert);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decrementMediaPlayerVolume() {
        volume -= 0.2f;
        player.setVolume(volume, volume);
    }

    private void stopRinging() {
        alarmRinging = false;
        soundPlayer.stopPlay();
    }
    
    
    public boolean isRinging() {
        return alarmRinging;
    }
    
    /**
     * Cancels only the one-time snooze alarm. The daily repeating alarm stays scheduled.
     */
    public void alarmStop() {
        alarmStoppedOrSnoozed = true;
        alarms.clearOneTimeAlarms(); 
        stopRinging(); 
    }


    /**
     * The old snooze is cleared before the new one is added, so only one is ever pending. With 9
     * snooze minutes, it rings again nine minutes after this call.
     */
    public void alarmSnooze() {
        alarmStoppedOrSnoozed = true;
        alarms.clearOneTimeAlarms(); 
        stopRinging(); 
        
        alarms.addOneTimeIn(snoozeMinutes); 
    }

    
    public void stopPlayers() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
            }
        }
        soundPlayer.stopPlay();
    }


    /**
     * After this the SoundPool is released and this player cannot play again. init builds a new
     * AlarmPlayer.
     */
    public void disposePlayers() {
        if (player != null) {
           player.release();
        }
        soundPlayer.release();
    }
    


    /**
     * The volume doubles from 0.01 every four seconds while it stays below the target, then jumps
     * to the target. For a target of 0.5, the steps are 0.01, 0.02, 0.04, 0.08, 0.16 and 0.32 over
     * about 24 s, then 0.5.
     */
    class VolumeIncrementTask extends MyAsyncTask<Void, Float, Void> {
        
        protected Void doInBackground(Void... param) {
            try {
                for (float v = 0.01f; v < volume; v = v + v) {
                    publishProgress(v);
                    if (L.dbg()) {
                        L.dbg("Setting volume:"  + v);
                    }
                    Thread.sleep(4000);
                }
            } catch (InterruptedException e) {
            }
            return null;
        }
        
        protected void onPostExecute(final Void result) {
            soundPlayer.setVolume(volume);
        }
                
        protected void onProgressUpdate(final Float... v) {
            soundPlayer.setVolume(v[0]);
        }
    }

    public boolean isAlarmStoppedOrSnoozed() {
        return alarmStoppedOrSnoozed;
    }
    
}
