package evbetra.app.bassbooster12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MyService registers this for the device shutdown broadcast; stopping the service releases the
 * effects and saves the booster as off, the same as switching it off.
 */
public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, MyService.class));
    }
}
