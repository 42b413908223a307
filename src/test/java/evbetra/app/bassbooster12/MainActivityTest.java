/*
 * Drives MainActivity under Robolectric as a user would, then checks what reaches MyShared, the
 * MyService effects and the system services. switchOn takes the Intent that the screen's switch
 * queued and builds the service from it, so the service sees only what the screen sent. Tests idle
 * the main looper after each control change, so that posted work and local broadcasts finish
 * before the asserts. cacheEqualizer seeds the first-run equalizer cache, giving a known two-band
 * device instead of the one Robolectric reports.
 */
package evbetra.app.bassbooster12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The jobs of ../shared/JOBS.md, driven through the screen as a user does, with MyService
 * started from the Intent that the screen's switch starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences file as the app, so values written here are what the activity and
     * service read.
     */
    private final MyShared myShared = new MyShared(app);

    private static void idle() {
        // Runs the tasks queued on the main looper; without it, callbacks the screen posted would
        // still be pending at the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity open() {
        // setup() runs create, start, postCreate, resume and visible, so the screen has already
        // read MyShared when it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Switches the booster on from the screen and starts the service that the screen asked for. */
    private ServiceController<MyService> switchOn(MainActivity activity) {
        activity.switchButton.setChecked(true);
        idle();
        // Takes the oldest queued start request, so each call consumes one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1: the Intent reaches onStartCommand after onCreate, as on a
        // device.
        return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    /** A device equalizer of two bands, -1500..1500 mB, with two presets, as cached on a first run. */
    private void cacheEqualizer() {
        myShared.setEqualizerLowerBandLevel(-1500);
        myShared.setEqualizerUpperBandLevel(1500);
        myShared.setNumberFrequencyBands(2);
        myShared.setFrequencyCenter("60 Hz", 0);
        myShared.setFrequencyCenter("230 Hz", 1);
        myShared.setNumberOfPresetsCount(2);
        myShared.setPresetName("Normal", 0);
        myShared.setPresetName("Rock", 1);
        // Flat index is preset * 2 + band: Normal is 300 and 0 mB, Rock is 500 and -200 mB.
        int[] levels = {300, 0, 500, -200};
        for (int i = 0; i < levels.length; i++) myShared.setPresetFrequency(levels[i], i);
        myShared.setIsEqualizerSettingsSaved(true);
    }

    private static LoudnessEnhancer loudnessEnhancer(MyService service) throws Exception {
        // The field is read by reflection because the test has no other handle on the service's
        // loudness effect.
        Field field = MyService.class.getDeclaredField("loudnessEnhancer");
        field.setAccessible(true);
        return (LoudnessEnhancer) field.get(service);
    }

    private static String bandLabel(MainActivity activity, int band) {
        LinearLayout column = (LinearLayout) activity.equalizerContainer.getChildAt(band);
        // Each child of equalizerContainer is one band's column; child 1 is read as its
        // centre-frequency label.
        return ((TextView) column.getChildAt(1)).getText().toString();
    }

    @Test
    public void job1_opensWithSavedSettingsAndCachesTheDeviceEqualizer() {
        myShared.setSpeakerBoost(40);
        myShared.setBassBoost(1000);
        MainActivity activity = open();
        assertFalse(activity.switchButton.isChecked());
        assertEquals("Booster off", activity.mainBoosterText.getText().toString());
        assertEquals(40, activity.volumeBoostController.getProgress());
        assertTrue(activity.bassController.isChecked());
        assertEquals("Bass on", activity.bassText.getText().toString());
        // With no cache, the first start takes five bands from the equalizer Robolectric provides,
        // whose first centre reads 0 Hz.
        assertEquals(5, activity.equalizerContainer.getChildCount());
        assertEquals("0 Hz", bandLabel(activity, 0));
        assertEquals("Custom", activity.spinnerPresets.getItemAtPosition(0));
        assertTrue(myShared.getIsEqualizerSettingsSaved());
        assertEquals(5, myShared.getNumberFrequencyBands());

        // A later start reads the cache only.
        myShared.setFrequencyCenter("60 Hz", 0);
        // The changed cached label shows on the next start, so the device was not queried again.
        assertEquals("60 Hz", bandLabel(open(), 0));
    }

    @Test
    public void job2_boosterSwitchRunsTheServiceInTheForeground() throws Exception {
        myShared.setSpeakerBoost(40);
        myShared.setBassBoost(1000);
        MainActivity activity = open();
        // Written after the screen opened, so only the service's start can have picked it up.
        myShared.setBandFrequency(1, 300);
        ServiceController<MyService> service = switchOn(activity);
        assertEquals("Booster on", activity.mainBoosterText.getText().toString());
        assertTrue(myShared.getIsOn());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.booster_is_on), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.bass_icon, notification.getSmallIcon().getResId());
        assertEquals(1000, service.get().bassBoost.getRoundedStrength());
        LoudnessEnhancer loudness = loudnessEnhancer(service.get());
        // The gain is the saved boost times 7.5 mB: 40 gives 300.
        assertEquals(300f, loudness.getTargetGain(), 0f);
        assertEquals(300, service.get().mEqualizer.getBandLevel((short) 1)); // saved band, lower level 0 here

        activity.switchButton.setChecked(false);
        idle();
        assertEquals("Booster off", activity.mainBoosterText.getText().toString());
        // The screen only asks for the stop; destroy() below runs the service's own teardown.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The effect references still point at the objects the service held, now released by
        // onDestroy.
        for (AudioEffect effect : new AudioEffect[] {loudness, service.get().bassBoost, service.get().mEqualizer}) {
            assertThrows(IllegalStateException.class, effect::getEnabled); // released
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Teardown saved the booster as off.
        assertFalse(myShared.getIsOn());
    }

    @Test
    public void job3_loudnessBoostSetsTheTargetGainAndIsEnabledOnlyAboveZero() throws Exception {
        MainActivity activity = open();
        LoudnessEnhancer loudness = loudnessEnhancer(switchOn(activity).get());
        activity.volumeBoostController.setProgress(100);
        idle();
        assertEquals(100, myShared.getSpeakerBoost());
        // 100 * 7.5 = 750 mB.
        assertEquals(750f, loudness.getTargetGain(), 0f);
        assertTrue(loudness.getEnabled());

        activity.volumeBoostController.setProgress(0);
        idle();
        // At 0 the effect is disabled, not left running at zero gain.
        assertFalse(loudness.getEnabled());
    }

    @Test
    public void job4_bassSwitchSetsTheBassBoostStrength() {
        MainActivity activity = open();
        MyService service = switchOn(activity).get();
        activity.bassController.setChecked(true);
        idle();
        assertEquals("Bass on", activity.bassText.getText().toString());
        assertEquals(1000, myShared.getBassBoost());
        // The switch maps on to strength 1000 and off to 0.
        assertEquals(1000, service.bassBoost.getRoundedStrength());

        activity.bassController.setChecked(false);
        idle();
        assertEquals(0, service.bassBoost.getRoundedStrength());
    }

    @Test
    public void job5_bandSliderSetsItsBandAndTouchingItSelectsCustom() {
        cacheEqualizer();
        MainActivity activity = open();
        MyService service = switchOn(activity).get();
        // The service maps progress to level as progress + lowerFrequency, so the test sets the
        // cached lower level here instead of the one the Robolectric device reports.
        service.lowerFrequency = -1500; // as the cached device reports
        // Position 1 is Normal, since position 0 is Custom.
        activity.spinnerPresets.setSelection(1);
        idle();

        // Band sliders carry their band index as view id.
        SeekBar band = activity.findViewById(1);
        long now = SystemClock.uptimeMillis();
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        // A touch down alone switches the list to Custom before any progress change.
        assertEquals(0, myShared.getNumberOfPreset());

        band.setProgress(1800);
        idle();
        assertEquals(1800, myShared.getBandFrequency(1));
        // 1800 + (-1500) = 300 mB, while MyShared keeps the raw progress.
        assertEquals(300, service.mEqualizer.getBandLevel((short) 1));
    }

    @Test
    public void job6_presetMovesEveryBandAndIsRestored() {
        cacheEqualizer();
        MainActivity activity = open();
        MyService service = switchOn(activity).get();
        service.lowerFrequency = -1500;
        // Position 2 is Rock: progress is level minus -1500, so 500 gives 2000 and -200 gives
        // 1300.
        activity.spinnerPresets.setSelection(2);
        idle();
        assertEquals(2000, ((SeekBar) activity.findViewById(0)).getProgress());
        assertEquals(1300, ((SeekBar) activity.findViewById(1)).getProgress());
        assertEquals(1300, myShared.getBandFrequency(1));
        assertEquals(500, service.mEqualizer.getBandLevel((short) 0));
        assertEquals(-200, service.mEqualizer.getBandLevel((short) 1));

        MainActivity restarted = open();
        // A new screen restores the saved preset position.
        assertEquals(2, restarted.spinnerPresets.getSelectedItemPosition());
        restarted.spinnerPresets.setSelection(0);
        idle();
        // Picking Custom leaves the sliders where Rock put them.
        assertEquals(2000, ((SeekBar) restarted.findViewById(0)).getProgress());
    }

    @Test
    public void job7_volumeSliderAndKeysSetTheMusicVolume() {
        MainActivity activity = open();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        activity.volumeController.setProgress(10000);
        // 10000 is taken as the top of the slider, which maps to the stream maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // onKeyDown returning true means the screen handled the key and lowered the volume itself
        // by one step.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The slider moved to the new volume, and that position maps back to the same volume.
        int shown = activity.volumeController.getProgress();
        assertTrue(shown < 10000);
        // Moving to 0 first makes the next setProgress a real change; SeekBar does not report a
        // progress equal to the current one.
        activity.volumeController.setProgress(0);
        activity.volumeController.setProgress(shown);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void job8_resumeRereadsTheSavedSettings() {
        cacheEqualizer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ServiceController<MyService> service = switchOn(activity);
        activity.spinnerPresets.setSelection(2);
        idle();
        // Pause, stop the service and change the saved values while the screen is hidden, so
        // onResume must reread them.
        controller.pause();
        service.destroy();
        myShared.setBandFrequency(0, 100);
        myShared.setNumberOfPreset(0);
        controller.resume();
        idle();
        // Destroying the service saved the booster as off, which the switch now shows.
        assertFalse(activity.switchButton.isChecked());
        assertEquals(0, activity.spinnerPresets.getSelectedItemPosition());
        assertEquals(100, ((SeekBar) activity.findViewById(0)).getProgress());
    }

    @Test
    public void job9_shutdownStopsTheService() {
        switchOn(open());
        // The shutdown broadcast reaches the ShutdownReceiver the service registered, which asks
        // for the stop.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nothingIsSentToTheServiceWhileTheBoosterIsOff() {
        final int[] received = {0};
        // Counts every local broadcast on the service's action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter(MyService.MSERVICEBROADCASTRECEIVERACTION));
        MainActivity activity = open();
        activity.volumeBoostController.setProgress(60);
        activity.bassController.setChecked(true);
        idle();
        assertEquals(0, received[0]);
        assertEquals(60, myShared.getSpeakerBoost());
        // The settings are still saved while off, but no broadcast is sent and no service is
        // started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
