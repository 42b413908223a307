/*
 * Foreground service that holds global audio effects (equalizer, bass boost, loudness enhancer) on
 * output session 0 and applies the settings saved in MyShared. onCreate must create the effects
 * through initializeUtils before it reads the band count and lowest level and applies the saved
 * values. Any local broadcast on the action re-reads all three settings, whatever its extras hold.
 * onDestroy releases the effects, unregisters both receivers, clears the notification and stores
 * the off state.
 */
package evbetra.app.bassbooster12;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class MyService extends Service {
    Equalizer mEqualizer=null;
    private LoudnessEnhancer loudnessEnhancer=null;
    BassBoost bassBoost=null;

    short numberOfBands=0;
    /**
     * Holds the lowest equalizer band level in millibels, not a frequency, and is used as the
     * offset that turns slider progress back into a level.
     */
    short lowerFrequency=0;

    static Context context;
    MyShared myShared;
    NotificationUtils notificationUtils;
    int boostValue;
    ShutdownReceiver shutdownReceiver;


    /**
     * Passed as the effect priority when the equalizer and bass boost are created.
     */
    private static final int PRIORITY = 87654325;
    static final int SERVICE_ID = 7310;
    /**
     * The activity's sender and this service's receiver filter both use this value, so they must
     * stay equal.
     */
    public static String MSERVICEBROADCASTRECEIVERACTION = "evbetra.app.speakerbooster60_84933043938402";
    public static final int NOMINAL_RANGE_HIGH=1500;
    /**
     * Comes to 750, so the gain in millibels is 750 * boost / 100, and a boost of 40 gives 300.
     */
    public static final int LOUDNESS_RANGE = NOMINAL_RANGE_HIGH / 2;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        //created notification
        context = getApplicationContext();
        notificationUtils = NotificationUtils.getInstance(getApplicationContext());
        // Runs the service in the foreground with a visible notification.
        startForeground(SERVICE_ID,
                notificationUtils.createInfoNotification(context.getString(R.string.booster_is_on)));

        myShared = new MyShared(getApplicationContext());

        /////////LOCAL BROADCASTERS///////////////////////////////////////
        //I am local broadcaster so register a reciever
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceBroadcastReceiver, new IntentFilter(MSERVICEBROADCASTRECEIVERACTION));


        //create the equalizer and bass boost effects
        initializeUtils();

        mEqualizer.setEnabled(true);//enabling equalizer.
    /*
     * to set how more bass is applied we need to get the low frequency that
     * equalizer works with
     */
        numberOfBands = mEqualizer.getNumberOfBands();
        // The band count and lowest level are read once here and reused by setMyEqualizer.
        lowerFrequency = mEqualizer.getBandLevelRange()[0];


        bassBoost.setEnabled(true);

        try {
            // On failure the enhancer stays null and setLoudnessEnhancer then skips the gain.
            loudnessEnhancer = new LoudnessEnhancer(0);
        } catch (Exception e) {
            loudnessEnhancer = null;
        }

        /////REGISTER SHUTDOWN RECEIVER
        shutdownReceiver = new ShutdownReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        // Registered here and unregistered in onDestroy.
        registerReceiver(shutdownReceiver, filter);

        // Applies the saved boost, bass and band levels now.
        setSpeakerBoost();//set initial positions
        setBassBoost();
        setMyEqualizer();
    }


    @TargetApi(16)
    public  void initializeUtils(){
        mEqualizer = new Equalizer(PRIORITY, 0);

        bassBoost =new BassBoost(PRIORITY, 0);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so a restarted service runs onCreate again and reapplies the saved settings.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, and settings arrive only by local broadcast.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(loudnessEnhancer!=null) loudnessEnhancer.release();
        if(mEqualizer!=null) mEqualizer.release();
        if(bassBoost!=null) bassBoost.release();
        unregisterReceiver(shutdownReceiver);
        notificationUtils.clearNotification();

        //local
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceBroadcastReceiver);
        // Stores the off state so the activity's switch shows off on its next updateUI.
        myShared.setIsOn(false);//save it again as false set ui accordingly

    }

    private BroadcastReceiver mServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Extras are ignored, and every broadcast reapplies all three settings from MyShared.
            setSpeakerBoost();
            setBassBoost();
            setMyEqualizer();
        }
    };


    ///////////////////////////////////////////////////Helper Function/////////////////////////////////////////////////////
    public void setSpeakerBoost(){
        boostValue=myShared.getSpeakerBoost();
        setLoudnessEnhancer();
    }

    private void setBassBoost() {
        // The activity saves either 0 or 1000 here.
        bassBoost.setStrength((short)myShared.getBassBoost());//check shared
    }

    @SuppressLint("NewApi")
    public void setLoudnessEnhancer() {
        if (loudnessEnhancer != null) {
            int gain = LOUDNESS_RANGE * boostValue / 100;
            Log.v("SpeakerBoost", "setting loudness boost to " + gain + " in state " + loudnessEnhancer.getEnabled() + " " + loudnessEnhancer.hasControl());
            try {
                // Changes the enabled state only when it differs, so a gain of 0 turns the
                // enhancer off.
                if (loudnessEnhancer.getEnabled() != (gain > 0)) loudnessEnhancer.setEnabled(gain > 0);
                loudnessEnhancer.setTargetGain(gain);
            }
            catch(Exception e){
                Log.e("SpeakerBoost","le "+e);
            }
        }
    }


    @SuppressLint("NewApi")
    private void setMyEqualizer() {
        for (int i = 0; i < numberOfBands; i++) {
            // The saved value is slider progress from 0 to upper minus lower. With a range of
            // -1500 to 1500, a progress of 1500 gives 0 mB.
            mEqualizer.setBandLevel((short) i, (short) (myShared.getBandFrequency(i) + lowerFrequency));
        }
    }


}
