/*
 * Plays a bundled notification sound through one MediaPlayer owned by a lazily created singleton.
 * The player, the context and the last opened sound descriptor live in static fields, so
 * getInstance must run before playNotification or stop, and destroy clears them. Each
 * playNotification opens the raw resource, resets and prepares the player synchronously, then
 * starts it. A completion listener rewinds the player once playback ends.
 */
package com.dranodor.core.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.dranodor.core.R;
import com.dranodor.core.utils.Log;

import java.io.IOException;

public class AudioPlayer {
    private static final String TAG = "AUDIO_PLAYER";

    private static AudioPlayer thisPointer;

    private static final float BEEP_VOLUME = 1.00f;

    private static Context context;

    private static MediaPlayer mediaPlayer;

    private static AssetFileDescriptor fileNotification;

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static AudioPlayer getInstance(Context context) {
        if (thisPointer == null)
            thisPointer = new AudioPlayer(context);
        return thisPointer;
    }

    private AudioPlayer(Context context) {
        Log.d(TAG, "Creating Audio Player");

        AudioPlayer.context = context;
        mediaPlayer = new MediaPlayer();
        // Android 5.0 (API 21) and newer take audio attributes; older releases only accept a
        // stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setOnCompletionListener(beepListener);
    }

    /**
     * Loads the descriptor into the shared player and prepares it. On an I/O failure the player is
     * released and set to null, so callers skip start.
     */
    private void prepareFileForPlaying(AssetFileDescriptor file, boolean loop) {
        try {
            Log.w(TAG, "    Preparing to play file : " + file.toString());
            // After an earlier IOException the player is null. It stays null until destroy and a
            // new getInstance construct one again; the unused descriptor is closed.
            if (mediaPlayer == null) {
                file.close();
                return;
            }
            // Reset returns the player to its idle state, which setDataSource needs even after an
            // earlier play.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // Closed whether or not setDataSource throws, since the player no longer needs it
                // once the call returns.
                file.close();
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.setLooping(loop);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.w(TAG, "    Cannot create Audio Player: " + e.getMessage());
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            mediaPlayer.reset();
        }

    }

    public static void destroy() {
        Log.d(TAG, "Destroying Audio Player");
        try {
            // Clearing the instance lets the next getInstance build a fresh player.
            thisPointer = null;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (fileNotification != null) {
                fileNotification.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playNotification() {
        // The field holds only the latest descriptor, because each call opens a new one.
        fileNotification = context.getResources()
                .openRawResourceFd(R.raw.notify);
        prepareFileForPlaying(fileNotification, false);
        Log.w(TAG, "    Start playing");
        // Null here means preparing failed with an I/O error.
        if (mediaPlayer != null) {
            Log.w(TAG, "    playing");
            mediaPlayer.start();
        }
    }

    public void stop() {
        Log.w(TAG, "    Stop playing");
        if (mediaPlayer != null) {
            Log.w(TAG, "    stopping");
            mediaPlayer.stop();
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Rewinds the shared player to its start after playback completes.
                    AudioPlayer.mediaPlayer.seekTo(0);
                }
            };
}
