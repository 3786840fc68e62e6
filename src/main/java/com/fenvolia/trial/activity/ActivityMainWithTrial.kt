package com.fenvolia.trial.activity

import android.app.Activity
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceScreen
import com.fenvolia.common.getStringRes
import com.fenvolia.trial.R
import com.fenvolia.trial.UtilTrial
import java.text.DateFormat

/**
 * Main preference screen of an app with a trial: loads the subclass's preferences and offers the
 * trial (ActivityStartTrial) through the "buy" preference, whose summary tells the trial's state.
 */
abstract class ActivityMainWithTrial : PreferenceActivity() {
    val context: Activity
        get() = this

    protected abstract fun getPreferencesResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(getPreferencesResId())
        findPreference(getStringRes(R.string.settings_buy))?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            ActivityStartTrial.startTrial(this, null)
            true
        }
        refreshTrialStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshTrialStatus()
    }

    private fun refreshTrialStatus() {
        val end = UtilTrial.getTrialDateCache()
        findPreference(getStringRes(R.string.settings_buy))?.summary = when {
            UtilTrial.isInTrialPeriod() -> "In trial until " + DateFormat.getDateTimeInstance().format(end)
            end != null -> "Trial ended"
            else -> "Start a free trial"
        }
    }

    /**
     * Builds that are unlocked another way don't offer the trial.
     */
    fun removeBuyPref(screen: PreferenceScreen) {
        findPreference(getStringRes(R.string.settings_buy))?.let { screen.removePreference(it) }
    }
}
