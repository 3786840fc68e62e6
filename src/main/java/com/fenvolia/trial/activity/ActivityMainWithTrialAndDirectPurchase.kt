/*
 * Adds a direct-purchase license section to the settings screen on top of ActivityMainWithTrial.
 * When isDirect() is false the whole section is removed and nothing else is set up. Otherwise
 * three listeners are installed: one loads a key from a file, one checks a new key with the
 * server, and one releases the stored key. All three share the stored keyPreferences value and the
 * server state in directPurchase. handlePrefsEnabled turns both of these into which preference is
 * enabled and what the summary shows. Work in fromAction blocks waits on dialogs and network calls
 * with blockingGet, while preference changes go through fromActionOnUi.
 */
package com.fenvolia.trial.activity

import rxutil.FilePicker
import rxutil.fromAction
import rxutil.fromActionOnUi
import rxutil.handleError
import rxutil.subscribeSingle
import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceGroup
import com.fenvolia.common.GsonHolder
import com.fenvolia.common.StringPref
import com.fenvolia.common.Util
import com.fenvolia.common.getAppName
import com.fenvolia.common.getStringRes
import com.fenvolia.common.isNullOrEmptyString
import com.fenvolia.common.showMessage
import com.fenvolia.common.withForegroundColor
import com.fenvolia.reactive.getWithActivity
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.retrofit.RetrofitException
import com.fenvolia.retrofit.direct.ErrorTaskerServer
import com.fenvolia.retrofit.direct.directPurchase
import com.fenvolia.trial.R
import progress.LoadingDialog
import dialogs.MessageDialog
import java.io.File

abstract class ActivityMainWithTrialAndDirectPurchase : ActivityMainWithTrial() {
    /**
     * Uses the same preference name as the insert-key EditTextPreference, so this property and
     * that preference's text refer to the same stored setting.
     */
    private var keyPreferences by StringPref(prefName = getStringRes(R.string.setings_direct_purchase_insert_key))
    private val screen by lazy {
        preferenceScreen
    }
    private val prefGroupDirectPurchase by lazy {
        findPreference(getStringRes(R.string.directversioncategory)) as PreferenceGroup?
    }
    private val prefDirectPurchaseInsertKey by lazy {
        findPreference(getStringRes(R.string.setings_direct_purchase_insert_key)) as EditTextPreference?
    }
    private val prefDirectPurchaseReleaseKey by lazy {
        findPreference(getStringRes(R.string.setings_direct_purchase_release_key))
    }

    /**
     * Subclass hook, invoked through doOnLicenseStatusChanged with true after a successful check
     * and false after a successful release.
     */
    protected open fun onLicenseStatusChanged(isValid: Boolean) {}
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without direct mode the category is dropped and the method returns early, so none of the
        // license listeners below exist.
        if (!isDirect()) {
            screen.removePreference(prefGroupDirectPurchase)
            return
        }

        // The result of this request arrives in onRequestPermissionsResult, which closes the
        // activity in direct mode if it is refused.
        Util.checkAndRequestPermissions(this, *directPurchase.neededPermissions)
        removeBuyPref(screen)
        prefDirectPurchaseInsertKey?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                fromAction {
                    try {
                        // Answering No ends this path without touching the key.
                        if (DialogRx.showYesNoDialog(
                                this,
                                "License",
                                "Want to read the license from a file?"
                            ).blockingGet() == false
                        ) {
                            return@fromAction
                        }
                        // If storage permission is missing, the request is made and this attempt
                        // stops, so the user has to click again after granting it.
                        if (!Util.checkAndRequestPermissions(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                            showMessage("Need file permissions to read license file")
                            return@fromAction
                        }
                        // Only one file may be picked; firstOrError fails when nothing is
                        // returned, and the outer catch shows that error.
                        val newKey =
                            getWithActivity { FilePicker.pick(this, FilePicker.Builder().setAllowMultiple(false)).firstOrError() }.blockingGet()
                        // The whole file content becomes the key, unchanged.
                        val key = File(newKey).readText()
                        fromActionOnUi {
                            try {
                                prefDirectPurchaseInsertKey?.text = key
                                keyPreferences = key
                                Util.refreshDialog(prefDirectPurchaseInsertKey?.dialog)
                                // Setting the text in code does not fire the change listener, so
                                // it is called by hand to run the same license check as typed
                                // input.
                                prefDirectPurchaseInsertKey?.onPreferenceChangeListener?.onPreferenceChange(
                                    prefDirectPurchaseInsertKey,
                                    key
                                )
                            } catch (e: Exception) {
                                DialogRx.showError(e)
                            }
                        }
                    } catch (e: Exception) {
                        DialogRx.showError(e)
                    }
                }
                true
            }
        // Always returns true, so the value is accepted at once while the check runs separately; a
        // failed check clears keyPreferences afterwards. A null or empty value is accepted without
        // any check.
        prefDirectPurchaseInsertKey?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                val key = newValue as String?
                if (key == null || key.isNullOrEmpty()) {
                    return@OnPreferenceChangeListener true
                }
                val loading = LoadingDialog.show(this, "License", "Checking license...")
                fromAction {
                    try {
                        if (!Util.hasPermissions(this, *directPurchase.neededPermissions)) {
                            // Waits for the user to dismiss the message; the finally block still
                            // refreshes the enabled state.
                            dialogPermissionsNotSet.blockingGet()
                            return@fromAction
                        }
                        directPurchase.checkLicense(key).blockingGet()
                        DialogRx.showMessage(
                            this,
                            "License",
                            "License checked successfully! You can now use the full version of the app! :)\n\nThank you very much!"
                        ).blockingGet()
                        // Passes the new key explicitly instead of relying on the default argument
                        // read from keyPreferences.
                        handlePrefsEnabled(key)
                        doOnLicenseStatusChanged(true)
                    } catch (e: RetrofitException) {
                        // Clearing the key re-enables insertion. The device id is appended to the
                        // server's message, for example "Invalid key (this device's id: X)".
                        keyPreferences= null
                        toToast(e, " (this device's id: ${directPurchase.androidId.blockingGet()})")
                    } catch (e: Exception) {
                        keyPreferences= null
                        handleError(e)
                    } finally {
                        loading.dismiss()
                        // This call reads keyPreferences again. After a failure it is null, so
                        // insert is enabled and release is disabled.
                        handlePrefsEnabled()
                    }
                }
                true
            }
        prefDirectPurchaseReleaseKey?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                val loading = LoadingDialog.show(this, "License", "Releasing license...")
                fromAction {
                    try {
                        // Only null is rejected here; an empty stored string continues to the
                        // confirmation dialog.
                        val key = keyPreferences
                        if (key == null) {
                            DialogRx.showMessage(this, "License", "You didn't set a key yet")
                            return@fromAction
                        }
                        val confirmRelease =
                            DialogRx.showYesNoDialog(
                                this,
                                "License",
                                "Are you sure you want to release this license so it can be used on another device?"
                            ).blockingGet()
                        if (!confirmRelease) return@fromAction
                        // The local key is cleared only after the server call returns; a failure
                        // lands in the catch blocks, which clear it as well.
                        directPurchase.releaseKey(key).blockingGet()
                        keyPreferences= null
                        // This message is not awaited, so the status hook runs while it is still
                        // showing.
                        MessageDialog.show(
                            this,
                            "License",
                            "Success! You can now use this license on another device."
                        )
                        doOnLicenseStatusChanged(false)
                    } catch (e: RetrofitException) {
                        keyPreferences= null
                        toToast(e, " (this device's id: ${directPurchase.androidId.blockingGet()})")
                    } catch (e: Exception) {
                        keyPreferences= null
                        DialogRx.showError(e)
                    } finally {
                        handlePrefsEnabled()
                        loading.dismiss()
                    }
                }
                true
            }
        handlePrefsEnabled()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = Util.handlePermissionResult(
            this,
            requestCode,
            permissions,
            grantResults,
            false
        )
        // A refusal only matters in direct mode, where the activity closes once the message is
        // dismissed.
        if (isDirect() && !granted) {
            dialogPermissionsNotSet.subscribeSingle {
                finish()
            }
        }
    }

    /**
     * A getter, so each read builds a new dialog call rather than reusing one.
     */
    private val dialogPermissionsNotSet
        get() = DialogRx.showMessage(
            context,
            "License",
            "You need to allow ${getAppName()} to access your device ID to check the direct purchase license."
        )

    protected abstract fun isDirect(): Boolean

    private fun doOnLicenseStatusChanged(isValid: Boolean) = fromActionOnUi { onLicenseStatusChanged(isValid) }

    /**
     * An empty or null key enables insert and disables release; a key such as "abc" does the
     * opposite. The green summary depends only on directPurchase.lastLicenseCheck, not on the key.
     */
    private fun handlePrefsEnabled(key: String? = keyPreferences) {
        val isBlankOrEmpty = key.isNullOrEmptyString()
        fromActionOnUi {
            prefDirectPurchaseReleaseKey?.isEnabled = !isBlankOrEmpty
            prefDirectPurchaseInsertKey?.isEnabled = isBlankOrEmpty
            if (directPurchase.lastLicenseCheck) {
                prefDirectPurchaseInsertKey?.summary = "License validated!".withForegroundColor(Color.GREEN)
            } else {
                prefDirectPurchaseInsertKey?.summary = null
            }
        }
    }

    // Shows the server's error message for a failed license call, or the generic error handling when there is none
    private fun toToast(e: RetrofitException, extraMessage: String? = null) {
        // The error body can be read only once, so its string is kept here. A missing response,
        // missing body or null parse result falls back to handleError and returns.
        val errorBody = e.response?.errorBody()
        val stringError = errorBody?.string()
        val errorFromServer =
            stringError?.let { GsonHolder.getGson().fromJson(it, ErrorTaskerServer::class.java) }
                ?: run {
                    handleError(e)
                    return
                }
        MessageDialog.show(
            this,
            "License",
            if (extraMessage.isNullOrEmpty()) errorFromServer.errorMessage else "${errorFromServer.errorMessage}$extraMessage"
        )
    }
}
