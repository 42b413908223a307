package evbetra.app.bassbooster12;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. MainActivity saves every control here and MyService reads the same
 * values back; the device equalizer's bands and presets are cached here after the first run.
 */
public class MyShared {
    private final SharedPreferences preferences;

    public MyShared(Context context) {
        preferences = context.getSharedPreferences("MyShared", Context.MODE_PRIVATE);
    }

    ////////////equalizer cache, written on the first run/////////////////////
    public boolean getIsEqualizerSettingsSaved() {
        return preferences.getBoolean("isEqualizerSettingsSaved", false);
    }

    public void setIsEqualizerSettingsSaved(boolean saved) {
        preferences.edit().putBoolean("isEqualizerSettingsSaved", saved).apply();
    }

    public int getEqualizerLowerBandLevel() {
        return preferences.getInt("equalizerLowerBandLevel", 0);
    }

    public void setEqualizerLowerBandLevel(int level) {
        preferences.edit().putInt("equalizerLowerBandLevel", level).apply();
    }

    public int getEqualizerUpperBandLevel() {
        return preferences.getInt("equalizerUpperBandLevel", 0);
    }

    public void setEqualizerUpperBandLevel(int level) {
        preferences.edit().putInt("equalizerUpperBandLevel", level).apply();
    }

    public int getNumberFrequencyBands() {
        return preferences.getInt("numberFrequencyBands", 0);
    }

    public void setNumberFrequencyBands(int count) {
        preferences.edit().putInt("numberFrequencyBands", count).apply();
    }

    public String getFrequencyCenter(int band) {
        return preferences.getString("frequencyCenter" + band, "");
    }

    public void setFrequencyCenter(String label, int band) {
        preferences.edit().putString("frequencyCenter" + band, label).apply();
    }

    public int getNumberOfPresetsCount() {
        return preferences.getInt("numberOfPresetsCount", 0);
    }

    public void setNumberOfPresetsCount(int count) {
        preferences.edit().putInt("numberOfPresetsCount", count).apply();
    }

    public String getPresetName(int preset) {
        return preferences.getString("presetName" + preset, "");
    }

    public void setPresetName(String name, int preset) {
        preferences.edit().putString("presetName" + preset, name).apply();
    }

    /**
     * Band level in millibels at the flat index preset * numberFrequencyBands + band.
     */
    public int getPresetFrequency(int index) {
        return preferences.getInt("presetFrequency" + index, 0);
    }

    public void setPresetFrequency(int level, int index) {
        preferences.edit().putInt("presetFrequency" + index, level).apply();
    }

    ////////////user settings/////////////////////
    public boolean getIsOn() {
        return preferences.getBoolean("isOn", false);
    }

    public void setIsOn(boolean isOn) {
        preferences.edit().putBoolean("isOn", isOn).apply();
    }

    /**
     * Loudness boost, 0..100.
     */
    public int getSpeakerBoost() {
        return preferences.getInt("speakerBoost", 0);
    }

    public void setSpeakerBoost(int boost) {
        preferences.edit().putInt("speakerBoost", boost).apply();
    }

    /**
     * BassBoost strength, 0 or 1000.
     */
    public int getBassBoost() {
        return preferences.getInt("bassBoost", 0);
    }

    public void setBassBoost(int strength) {
        preferences.edit().putInt("bassBoost", strength).apply();
    }

    /**
     * Band slider progress, the level minus the lower band level. A band never moved reads as the
     * flat level, 0 mB.
     */
    public int getBandFrequency(int band) {
        return preferences.getInt("bandFrequency" + band, -getEqualizerLowerBandLevel());
    }

    public void setBandFrequency(int band, int progress) {
        preferences.edit().putInt("bandFrequency" + band, progress).apply();
    }

    /**
     * Chosen position in the presets list, 0 for Custom.
     */
    public int getNumberOfPreset() {
        return preferences.getInt("numberOfPreset", 0);
    }

    public void setNumberOfPreset(int position) {
        preferences.edit().putInt("numberOfPreset", position).apply();
    }
}
