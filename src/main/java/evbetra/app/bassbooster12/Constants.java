/*
 * Shared app values: the notification icon resource, the control accent color as hex and parsed
 * int, and a ratio.
 */
package evbetra.app.bassbooster12;

import android.graphics.Color;

/**
 * constants file .
 */

public class Constants {

    public static final int notification_icon = R.drawable.bass_icon;
    public static final String CONTROL_COLOR = "#ff0a47";
    public static final int CONTROLLER_THEME_COLOR = Color.parseColor(CONTROL_COLOR);
    public static final float RATIO = 1.4f;

}
