/*
 * Two kinds of values live in one private preferences file: PreferenceBiState booleans and Timer
 * start times, each under its own key and read fresh on every call. Before DSContext has a
 * context, reads fall back to the default (the given value for flags, expired for timers) and
 * writes are dropped. The shouldShow...View methods consult only the timers, not the BiState
 * flags.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.valvono.DSContext;
import de.valvono.ui.state.BiState;

/**
 * Tutorial flags and timers kept in the SDK's shared preferences. A tutorial hidden "forever"
 * comes back after SHOW_TUTORIAL_AGAIN_AFTER_MILLIS.
 */
public class DSSharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "de.valvono.preferences";
    /**
     * Thirty days, 2,592,000,000 ms. The long literal is needed because the product is larger than
     * the int maximum.
     */
    private static final long SHOW_TUTORIAL_AGAIN_AFTER_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public static final BiState shouldShowCaptureTutorial = new PreferenceBiState("shouldShowCaptureTutorial", true);
    public static final BiState shouldShowStartTutorial = new PreferenceBiState("shouldShowStartTutorial", true);
    public static final Timer showCapturingTutorialTimer = new Timer("showCapturingTutorialTimer");
    public static final Timer showStartTutorialTimer = new Timer("showStartTutorialTimer");

    static SharedPreferences preferences() {
        Context context = DSContext.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean shouldShowCapturingTutorialView() {
        return showCapturingTutorialTimer.hasExpired();
    }

    public static boolean shouldShowStartTutorialView() {
        return showStartTutorialTimer.hasExpired();
    }

    public static class PreferenceBiState implements BiState {
        private final String mKey;
        private final boolean mDefaultValue;

        PreferenceBiState(String key, boolean defaultValue) {
            mKey = key;
            mDefaultValue = defaultValue;
        }

        @Override
        public boolean get() {
            SharedPreferences preferences = preferences();
            return preferences == null ? mDefaultValue : preferences.getBoolean(mKey, mDefaultValue);
        }

        @Override
        public void set(boolean value) {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                // apply() updates the in-memory preferences at once and writes the file in the
                // background.
                preferences.edit().putBoolean(mKey, value).apply();
            }
        }
    }

    public static class Timer {
        private final String mKey;

        Timer(String key) {
            mKey = key;
        }

        /**
         * Stores "now" as the start of the waiting time.
         */
        public void start() {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                preferences.edit().putLong(mKey, System.currentTimeMillis()).apply();
            }
        }

        /**
         * True when the timer never started or its waiting time is over.
         */
        public boolean hasExpired() {
            SharedPreferences preferences = preferences();
            // Zero doubles as "never started". With a start 31 days ago the difference exceeds the
            // 30-day span and the tutorial shows again; with one 10 days ago it stays hidden.
            long started = preferences == null ? 0 : preferences.getLong(mKey, 0);
            return started == 0 || System.currentTimeMillis() - started > SHOW_TUTORIAL_AGAIN_AFTER_MILLIS;
        }
    }
}
