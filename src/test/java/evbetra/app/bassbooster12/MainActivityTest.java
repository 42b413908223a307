package evbetra.app.bassbooster12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of ../shared/JOBS.md, driven through the screen as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MyShared myShared = new MyShared(app);

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String bandLabel(MainActivity activity, int band) {
        LinearLayout column = (LinearLayout) activity.equalizerContainer.getChildAt(band);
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
        assertEquals(5, activity.equalizerContainer.getChildCount());
        assertEquals("0 Hz", bandLabel(activity, 0));
        assertEquals("Custom", activity.spinnerPresets.getItemAtPosition(0));
        assertTrue(myShared.getIsEqualizerSettingsSaved());
        assertEquals(5, myShared.getNumberFrequencyBands());

        // A later start reads the cache only.
        myShared.setFrequencyCenter("60 Hz", 0);
        assertEquals("60 Hz", bandLabel(open(), 0));
    }
}
