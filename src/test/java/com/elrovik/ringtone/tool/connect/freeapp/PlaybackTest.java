/*
 * Checks playing a gallery sound: the play and pause buttons, looping, the volume warning,
 * releasing an old player, and stopping on back, the call key and pause. The activity's private
 * mediaPlayer field is read by reflection after each action, so every check sees the player
 * currently held. Volume is set on the music stream before the play click, and row visibilities
 * come from freshly bound rows.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Job 5: playing a sound. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        controller = Phone.start();
        main = controller.get();
    }

    /**
     * The field name must match the activity's field exactly. It is looked up again on every call,
     * so a replaced player is picked up.
     */
    private MediaPlayer player() throws Exception {
        Field field = MainActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(main);
    }

    /**
     * Binds row 0 anew, so the visibility reflects state the adapter keeps rather than an old
     * view.
     */
    private int visibility(int id) {
        return Phone.row(main, 0).findViewById(id).getVisibility();
    }

    /**
     * Robolectric's AudioManager keeps the volume, so the activity reads back the value set here;
     * 0 turns the music stream off.
     */
    private void setMediaVolume(int volume) {
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void play() {
        Phone.click(main, 0, R.id.button_play);
    }

    @Test
    public void playLoopsUntilPause() throws Exception {
        // A volume above zero means no toast is expected when play starts.
        setMediaVolume(5);
        play();
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertEquals(View.VISIBLE, visibility(R.id.button_pause));
        assertEquals(View.GONE, visibility(R.id.button_play));
        assertEquals(View.VISIBLE, visibility(R.id.vumeter));
        assertNull(ShadowToast.getLatestToast());

        Phone.click(main, 0, R.id.button_pause);
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.button_play));
        assertEquals(View.GONE, visibility(R.id.button_pause));
    }

    @Test
    public void aSecondSoundReleasesTheFirstPlayer() throws Exception {
        play();
        MediaPlayer first = player();
        Phone.click(main, 1, R.id.button_play);
        // State.END means release() was called on the first player, and a new one is playing the
        // second row.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player().isPlaying());
    }

    @Test
    public void warnsWhenTheMediaVolumeIsOff() {
        // With the music volume at 0, play warns with a toast.
        setMediaVolume(0);
        play();
        assertEquals("The media volume is off", Phone.latestToast());
    }

    @Test
    public void backCallKeyAndLeavingStopIt() throws Exception {
        play();
        // Back while playing stops the sound and opens no quit dialog, so the latest dialog stays
        // null.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player().isPlaying());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, visibility(R.id.button_play));

        play();
        main.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        assertFalse(player().isPlaying());

        play();
        // controller.pause runs the activity's onPause, which must stop playback too.
        controller.pause();
        assertFalse(player().isPlaying());
    }
}
