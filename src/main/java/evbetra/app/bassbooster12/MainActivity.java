package evbetra.app.bassbooster12;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

/**
 * Main screen. It restores every control from MyShared, writes each change back there, and
 * notifies MyService only while the booster is on.
 */
public class MainActivity extends AppCompatActivity {

    SeekBar volumeController;
    SeekBar volumeBoostController;
    AudioManager am;
    Context context;
    SwitchButton switchButton;
    SwitchButton bassController;
    LinearLayout equalizerContainer;
    TextView mainBoosterText;
    TextView bassText;
    MyShared myShared;
    Spinner spinnerPresets;
    /**
     * Resolution of the 0..SLIDER_MAX scale used by toSlider and fromSlider.
     */
    int SLIDER_MAX = 10000;
    public final int NOMINAL_RANGE_HIGH = 1500;
    final int BASS_MAX_VALUE = 1000;
    final int VOLUME_BOOST_MAX_VALUE = 10000;
    int displayWidth = 0;
    int displayHeight = 0;
    /**
     * Band levels are in millibels. Seekbar progress is the level minus lowerEqualizerBandLevel,
     * so a -1500..1500 range becomes progress 0..3000.
     */
    short lowerEqualizerBandLevel=0;//from -x mdb to+x mdb maximum and minimum equalizer gains for all bands ,used to compute how much it is changing
    short upperEqualizerBandLevel=0;
    short numberFrequencyBands=0;//number oof freq bands(seekbars)
    short numberOfPresets=0;
    ArrayList <String>  equalizerCenterFrequencies=new ArrayList<String>();//center frequencies strings
    /**
     * Flat list: preset p, band b is at index p * numberFrequencyBands + b. With 5 bands, preset 2
     * band 3 is index 13.
     */
    ArrayList <Integer> presetsList=new ArrayList<Integer>();//list of all presets settings
    ArrayList <String>  presetsNames=new ArrayList<String>();//spinner list, names of presets, include custom (default user seting)

    AdView mAdView;

    //Let's instialize and add AdMob Banner Ad!
    void updateAd(){
        // Called from onResume, so a new ad request goes out on every resume.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Order matters. myShared must exist before setEqualizerVariables, and the equalizer lists
     * must be filled before setUI builds the seekbars and spinner from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000"); //Inicijalizacija
        context=this;

        setShared();//shared variables to save user settings

        Log.d("MyLog","Inside OnCreate!!!!!!!!!!!!!!!!!!!11");

        setEqualizerVariables();

        setUI();

    }

    /**
     * Volume keys are handled here so the music stream changes and the volume seekbar follows.
     * Returning true stops the default handler from adjusting the volume again, and flag 0 shows
     * no system volume panel.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean handled = false;
        if( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
            am.adjustStreamVolume( AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, 0 );
            handled = true;
            updateVolumeDisplay();
        }

        if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
            am.adjustStreamVolume( AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, 0);
            handled = true;
            updateVolumeDisplay();
        }

        if( !handled ) handled = super.onKeyDown( keyCode, event );

        return handled;
    }

    public void setShared() {
        myShared =new MyShared(context);


    }

    /**
     * Fills the band range, center-frequency labels, preset names and flat preset levels. The
     * first run reads them from an equalizer on session 0 and caches them in MyShared; later runs
     * read only the cache.
     */
    public void setEqualizerVariables() {
        //1. clear all the lists
        equalizerCenterFrequencies.clear();
        presetsNames.clear();
        presetsList.clear();

        //2. check in shared variables
        //3. if they are foud: load them
        if(myShared.getIsEqualizerSettingsSaved()==false) {
            //4. if they are not found:send request to :equalizer load them, save them all

            Equalizer mEqualizer = new Equalizer(0, 0);

            //read equalizer levels and save them
            lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];//read equalizer levels and save them
            myShared.setEqualizerLowerBandLevel(lowerEqualizerBandLevel);
            upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
            myShared.setEqualizerUpperBandLevel(upperEqualizerBandLevel);

            //read number of center frequencies, save them
            numberFrequencyBands = mEqualizer.getNumberOfBands();
            myShared.setNumberFrequencyBands(numberFrequencyBands);


            //read all frequency strings, save them
            for (short i = 0; i < numberFrequencyBands; i++) {
                // getCenterFreq returns milliHertz, so 60000 becomes "60 Hz".
                equalizerCenterFrequencies.add((mEqualizer.getCenterFreq(i) / 1000) + " Hz");//frequencies
                myShared.setFrequencyCenter(equalizerCenterFrequencies.get(i), i);//frequencies
            }

            //read all presets names and their settings i.e. db values for bands range from lower to upper eq.band level,save them all
            numberOfPresets = mEqualizer.getNumberOfPresets();
            myShared.setNumberOfPresetsCount(numberOfPresets);

            for (short i = 0; i < numberOfPresets; i++) {

                presetsNames.add(mEqualizer.getPresetName(i));//spinner list
                myShared.setPresetName(presetsNames.get(i), i);//save name of presets
                // Must come before getBandLevel, which then returns this preset's levels.
                mEqualizer.usePreset(i);//choose current preset

                for (short j = 0; j < numberFrequencyBands; j++) {//for all frequency bands from 0 to have db values
                    presetsList.add((int) mEqualizer.getBandLevel(j));//get values and save them
                    // Index of the value just added, which is also its flat key in MyShared.
                    int currentFrequency = presetsList.size() - 1;//calculate current freq so we save it with proper id
                    myShared.setPresetFrequency(presetsList.get(currentFrequency), currentFrequency);
                }
            }
            if (mEqualizer != null) mEqualizer.release();//release current equalizer for presets reading

            // Set only after every value is written; if anything throws earlier, the next launch
            // reads the equalizer again.
            myShared.setIsEqualizerSettingsSaved(true);


                            } else {

            //4. if they are found:load them from shared:
            //read equalizer levels and save them
            lowerEqualizerBandLevel = (short)myShared.getEqualizerLowerBandLevel();//read equalizer levels and save them

            upperEqualizerBandLevel = (short)myShared.getEqualizerUpperBandLevel();

            //read number of center frequencies, save them
            numberFrequencyBands = (short)myShared.getNumberFrequencyBands();

            //read all frequency strings, save them
            for (int i = 0; i < numberFrequencyBands; i++) {
                equalizerCenterFrequencies.add(myShared.getFrequencyCenter(i));//frequencies
            }

            //read all presets names and their settings i.e. db values for bands range from lower to upper eq.band level,save them all

            numberOfPresets = (short)myShared.getNumberOfPresetsCount();
            
            // Never reset between presets, so it matches the flat keys written on the first run.
            int currentFrequency=0;//we need it so we could sequentially read all bands as it is saved in one long subsequent list
            for (int i = 0; i < numberOfPresets; i++) {

                presetsNames.add(myShared.getPresetName(i));//spinner list 

                for (short j = 0; j < numberFrequencyBands; j++) {//for all frequency bands from 0 to have db values
                    presetsList.add(myShared.getPresetFrequency(currentFrequency));//get values and save them
                    currentFrequency++;

                    Log.d("MyLog", "" + String.valueOf(presetsList.get(i)));
                }
            }


             }


    }

    /**
     * Order matters. am is needed by setVolumeController and updateVolumeDisplay, and
     * updateVolumeDisplay needs volumeController. setSpinnerPresets must follow setEqualizer
     * because restoring the selection looks up band seekbars by id.
     */
    @SuppressLint("NewApi")
    public void setUI() {
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setDisplayResolutions();

        setSwitchButtonsText();//first this , second ,setSwitchButton,because text depends on values.

        setSwitchButtonOnOff();

        setVolumeBoostController();

        setBassController();

        setVolumeController();

        updateVolumeDisplay();

        setEqualizer();

        setSpinnerPresets();


    }

    private void setDisplayResolutions() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayHeight=metrics.heightPixels;
        displayWidth=metrics.widthPixels;
    }

    private void setSwitchButtonsText() {
        mainBoosterText = (TextView) findViewById(R.id.main_booster_text);
        bassText = (TextView) findViewById(R.id.bass_text);
    }

    private void setSwitchButtonOnOff() {
        switchButton=(SwitchButton) findViewById(R.id.switch_button);
        switchButton.setChecked(myShared.getIsOn());//checked? if not read from shared

        if (myShared.getIsOn()) {
            mainBoosterText.setText(getString(R.string.booster_on));
        } else {
            mainBoosterText.setText(getString(R.string.booster_off));
        }

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                myShared.setIsOn(isChecked);

                if (isChecked) {
                    mainBoosterText.setText(getString(R.string.booster_on));
                    startService(new Intent(context, MyService.class));


                } else {
                    mainBoosterText.setText(getString(R.string.booster_off));
                    stopService(new Intent(context, MyService.class));
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void setVolumeBoostController() {
        volumeBoostController = (SeekBar) findViewById(R.id.volume_boost_controller);
        setSeekBarColor(volumeBoostController);
        // With range 0..VOLUME_BOOST_MAX_VALUE this returns the stored value unchanged, e.g. 2500
        // gives (25000000 + 5000) / 10000 = 2500. That matches the raw progress saved below.
        int currentVolumeBoostValue=toSlider(myShared.getSpeakerBoost(),0,VOLUME_BOOST_MAX_VALUE);

        volumeBoostController.setProgress(currentVolumeBoostValue);//check shared


        volumeBoostController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Saved before broadcasting, because MyService re-reads MyShared rather than the
                // message.
                myShared.setSpeakerBoost(progress);//save to shared

                sendMyDataToService("1",""+progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setBassController() {
        bassController=(SwitchButton) findViewById(R.id.bass_switch);

        // Bass is on/off only. Strength is either BASS_MAX_VALUE or 0, and any stored value above
        // 0 shows as on.
        if (myShared.getBassBoost() > 0) {
            bassController.setChecked(true);
            bassText.setText(getString(R.string.bass_on));
        } else {
            bassController.setChecked(false);
            bassText.setText(getString(R.string.bass_off));
        }

        bassController.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (isChecked) {
                    bassText.setText(getString(R.string.bass_on));
                    // BassBoost strength runs 0..1000, so this is full strength.
                    myShared.setBassBoost(BASS_MAX_VALUE);//save to shared


                } else {
                    bassText.setText(getString(R.string.bass_off));
                    myShared.setBassBoost(0);//save to shared
                }

                sendMyDataToService("2",""+isChecked);

            }
        });
    }

    private void setVolumeController() {
        final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeController = (SeekBar) findViewById(R.id.volume_controller);
        setSeekBarColor(volumeController);

        volumeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Converts the slider position to a stream volume index, e.g. 4667 with max 15
                // gives 7.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, fromSlider(progress, 0, maxVolume), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    ////////////////////////////////Functions///////////////////////////////
    private void updateVolumeDisplay() {
        // A maximum volume of 0 would make toSlider divide by zero.
        int progress=toSlider(am.getStreamVolume(AudioManager.STREAM_MUSIC), 0, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeController.setProgress(progress);
    }

    @SuppressLint("NewApi")
    private void setEqualizer() {
        equalizerContainer=(LinearLayout)findViewById(R.id.equalizer_container);

        //create equalizer seekBars and add it to container
        int layoutHeight=displayHeight/3;

        ViewGroup.LayoutParams params=equalizerContainer.getLayoutParams();
        params.height = layoutHeight;
        equalizerContainer.setLayoutParams(params);

        //PROGRAMATICALLY CREATE SEEK-BARS DEPENDING ON NUMBER OF FREQ BANDS FROM 0 FROM NUMBER OF i
        for(short i=0;i<numberFrequencyBands;i++){
            final short equalizerBandIndex=i;

            VerticalSeekBarWrapper verticalSeekBarWrapper = new VerticalSeekBarWrapper(context);
            int verticalSeekBarHeight=(int)(layoutHeight/1.2);
            int textHeaderHeight=layoutHeight-verticalSeekBarHeight;
            //set layout height and width..weight is used to make seekbars the same
            verticalSeekBarWrapper.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalSeekBarHeight ,1));

            final VerticalSeekBar verticalSeekBar = new VerticalSeekBar(context);
            //set layout height and width..weight is used to make seekbars the same
            verticalSeekBar.setLayoutParams(new ViewGroup.LayoutParams(0,0));
            // The band index doubles as the view id. setSpinnerPresets and updateUI find band
            // seekbars by ids 0..numberFrequencyBands-1.
            verticalSeekBar.setId(equalizerBandIndex);//big equalizerBandsCount!!!!!
            verticalSeekBar.setRotationAngle(VerticalSeekBar.ROTATION_ANGLE_CW_270);
            // Zero-based range; MyService adds the lower band level back.
            verticalSeekBar.setMax(upperEqualizerBandLevel-lowerEqualizerBandLevel);

            int currentProgress=myShared.getBandFrequency(equalizerBandIndex);//check shared
            verticalSeekBar.setProgress(currentProgress);
            setSeekBarColor(verticalSeekBar);

            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int currentProgress=0;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Also runs for setProgress calls from the spinner and updateUI, since
                    // fromUser is not checked. Those changes are saved and sent too.
                    currentProgress=progress;

                    myShared.setBandFrequency(equalizerBandIndex,currentProgress);


                    sendMyDataToService("3",""+currentProgress);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching a band switches the spinner to Custom, whose listener then stores
                    // preset number 0.
                    spinnerPresets.setSelection(0);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            verticalSeekBarWrapper.addView(verticalSeekBar);


            TextView frequencyHeaderTextView = new TextView(context);

            frequencyHeaderTextView.setTextColor(Color.WHITE);
            frequencyHeaderTextView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeaderHeight,1));
            frequencyHeaderTextView.setText(equalizerCenterFrequencies.get(equalizerBandIndex));

            LinearLayout seekBarContainer = new LinearLayout(context);
            seekBarContainer.setOrientation(LinearLayout.VERTICAL);
            TableLayout.LayoutParams seekBarContainerLayoutParams=new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);//weight is used to make seekbars the same
            seekBarContainer.setLayoutParams(seekBarContainerLayoutParams);

            seekBarContainer.addView(verticalSeekBarWrapper);
            seekBarContainer.addView(frequencyHeaderTextView);

            equalizerContainer.addView(seekBarContainer);

        }

    }

    @SuppressLint("NewApi")
    private void setSpinnerPresets() {
        spinnerPresets = (Spinner) findViewById(R.id.spinner_presets);

        ArrayList<String>  listOfPresets=new ArrayList<String>();//spinner list, poaluejemo sa labelama iz equalizera i sa costume jot
        // Custom takes position 0, so equalizer preset i appears at position i + 1.
        listOfPresets.add(context.getString(R.string.custom));
        for(int i=0;i<presetsNames.size();i++){
            listOfPresets.add( presetsNames.get(i));
        }

    // Creating adapter for spinner
    ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listOfPresets);
    adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerPresets.setAdapter(adp1);

        spinnerPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            myShared.setNumberOfPreset(position);//save to shared

            if(position>0) {
                Log.d("MyLog", position - 1 + "selected");

                //position-1 because custom is the first word.
                //compute the change of every seek bar from imported values
                int startFromPresetsList = (position - 1) * numberFrequencyBands;
                // E.g. position 3 with 5 bands covers flat indices 10 through 14.
                int endFromPresetsList = (position - 1) * numberFrequencyBands + numberFrequencyBands;

                int currentSeekBarId=0;

                // Subtracting lowerEqualizerBandLevel turns a millibel level into progress. Each
                // setProgress then saves and broadcasts that band.
                for (int currentBand = startFromPresetsList; currentBand < endFromPresetsList; currentBand++) {

                    ((VerticalSeekBar) findViewById(currentSeekBarId)).setProgress(presetsList.get(currentBand)-lowerEqualizerBandLevel);
                    currentSeekBarId++;//for

                }
            }

        }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
        }
     });
        // Restoring the saved choice can fire onItemSelected, which reapplies that preset's levels
        // over the saved bands.
        spinnerPresets.setSelection(myShared.getNumberOfPreset());

}

    /**
     * Re-syncs the switch, bands and spinner from MyShared. MyService clears isOn when destroyed,
     * so the switch can change while the activity is paused.
     */
    public void updateUI() {


        //4.1. switch button
        switchButton.setChecked(myShared.getIsOn());
        //4.2. seekBars
        for(int i=0;i<numberFrequencyBands;i++)
        {
            VerticalSeekBar v=(VerticalSeekBar)findViewById(i);
            int newProgressValue=myShared.getBandFrequency(i);
            v.setProgress(newProgressValue);
        }
        //4.3 spinner
        spinnerPresets.setSelection(myShared.getNumberOfPreset());

    }


    ////////////LOCAL BROADCASTERS/////////////////////
    //Broadcaster
    public void sendDataToService(String key,String message) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent i = new Intent(MyService.MSERVICEBROADCASTRECEIVERACTION);
        // The key only labels the change; MyService ignores the extras and re-reads MyShared.
        i.putExtra(key,message);
        lbm.sendBroadcast(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        updateAd();




    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    public void sendMyDataToService(String key,String message){
        // Nothing is sent while the booster is off, but the values are already saved in MyShared.
        if(myShared.getIsOn()) sendDataToService(key,message);
    }


    ///////////////////////////////////////////////////Helper Function/////////////////////////////////////////////////////
    private int fromSlider(int value, int min, int max) {
        //The e.g. volume = value * maxVolume / sliderMax but with rounding
        //and using min and maxVolume
        return ((SLIDER_MAX - value) * min + max * value + SLIDER_MAX / 2) / SLIDER_MAX;
    }

    /**
     * Rounds to nearest. Volume 7 of max 15 gives (70000 + 7) / 15 = 4667, and fromSlider(4667, 0,
     * 15) gives (70005 + 5000) / 10000 = 7. max must exceed min or the division throws, and large
     * values overflow int once multiplied by SLIDER_MAX.
     */
    private int toSlider(int value, int min, int max) {
        //The inverse of fromSlider()
        return ((value - min) * SLIDER_MAX + (max - min) / 2) / (max - min);
    }

    @SuppressLint("NewApi")
    private void setSeekBarColor(SeekBar currentSeekBar){
        // SRC_IN replaces the drawable's colors with CONTROL_COLOR but keeps its alpha shape.
        currentSeekBar.getProgressDrawable().setColorFilter(Color.parseColor(Constants.CONTROL_COLOR), PorterDuff.Mode.SRC_IN);
        currentSeekBar.getThumb().setColorFilter(Color.parseColor(Constants.CONTROL_COLOR), PorterDuff.Mode.SRC_IN);
    }

}
