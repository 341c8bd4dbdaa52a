/*
 * Gives sound and vibration feedback for an alert level. playAlert first checks the ringer mode
 * and the notification volume through AudioManager, then plays either a raw media resource or a
 * generated tone, and finally vibrates briefly unless the phone is silenced. Each AlertLevel
 * constant carries the sound type and sound id that select the playback branch, and a global flag
 * can replace the INFO sound with a bundled media resource. A new player or tone generator is
 * created on each call and released after playback, so repeated alerts share no audio objects.
 */
package com.ixrarel.easycaseepc.manager;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.util.GlobalFlags;

public class AlertNotifier {

    private static final String TAG = DebugTag.buildTag(AlertNotifier.class);
    private Activity activity;

    public AlertNotifier(Activity activity) {
        this.activity = activity;
    }

    /**
     * Checks whether sound is audible or not.
     */
    private boolean isSoundAudible() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Sound counts as audible only in normal ringer mode with a non-zero notification
            // volume, so both vibrate and silent modes suppress it.
            return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0);
        }
        // Without an AudioManager, sound is assumed audible so that the alert still plays.
        return true; // default response
    }

    /**
     * checks whether vibrate is allowed or not based on the ringer mode
     */
    private boolean isVibrateAllowed() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Vibration is allowed in normal and vibrate modes, and also when no AudioManager is
        // available.
        return audioManager == null || audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Plays an alert sound and vibrates when allowed
     */
    public void playAlert(final AlertLevel alertLevel) {

        if (isSoundAudible()) {
            Log.d(TAG, "beep: BEEEEEEEEP ! " + alertLevel + " easter: " + GlobalFlags.blasterSound);
            // The flag is checked first, so for INFO it wins over the level's own TONE setting,
            // while ERROR always follows its sound type.
            if (GlobalFlags.blasterSound && alertLevel == AlertLevel.INFO) {
                MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.starwar_blaster);
                mediaPlayer.start();
                // The player releases itself on completion, so nothing has to keep a reference to
                // it.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            }
            else if (alertLevel.soundType == SoundType.RAW) {
                MediaPlayer mediaPlayer = MediaPlayer.create(activity, alertLevel.soundId);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            } else if (alertLevel.soundType == SoundType.TONE) {
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                // For TONE levels, soundId is a ToneGenerator tone constant, not a resource id.
                tg.startTone(alertLevel.soundId, 500 /* duration ms */);
                // Release waits 50 ms past the 500 ms tone so the tone is not cut off; new
                // Handler() binds to the calling thread's looper, so playAlert must run on a
                // thread that has one.
                new Handler().postDelayed(tg::release, 550 /* duration ms */); // release after 550ms
            }
        }

        if (isVibrateAllowed()) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
        }
    }

    enum SoundType {
        TONE, RAW
    }

    public enum AlertLevel {
        INFO(SoundType.TONE, ToneGenerator.TONE_PROP_BEEP),
        ERROR(SoundType.TONE, ToneGenerator.TONE_CDMA_ABBR_ALERT);

        /**
         * Read according to soundType: a ToneGenerator tone for TONE, a raw resource id for RAW.
         */
        int soundId;
        SoundType soundType;

        AlertLevel(SoundType soundType, int soundId) {
            this.soundId = soundId;
            this.soundType = soundType;
        }
    }
}
