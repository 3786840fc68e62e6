package config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvolia.common.CommonApplication;

import io.reactivex.Scheduler;

/**
 * The app's remote settings. No remote source is configured in this build, so fetching keeps the
 * values stored on the device, each falling back to its default.
 */
public final class RemoteConfig {
    private static final String PREFIX = "remoteconfig_";

    private RemoteConfig() {
    }

    public static Value adsEnabled() {
        return new Value("ads_enabled", true);
    }

    public static Fetch fetch(boolean force) {
        return new Fetch(force);
    }

    public static final class Value {
        private final String key;
        private final boolean defaultValue;

        Value(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public Object getValue() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CommonApplication.getContext());
            return preferences.getBoolean(PREFIX + key, defaultValue);
        }
    }

    public static final class Fetch {
        private final boolean force;

        Fetch(boolean force) {
            this.force = force;
        }

        /**
         * Runs the fetch on the scheduler; with nothing remote to read, the stored values stay.
         */
        public void runOn(Scheduler scheduler) {
            scheduler.scheduleDirect(() -> {
            });
        }
    }
}
